// Stand-in for NeoForge's ServerTickEvent: posted before and after each tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerLifecycleEvent;

public abstract class ServerTickEvent extends ServerLifecycleEvent {
    /**
     * NeoForge's version also takes a BooleanSupplier for remaining tick time.
     */
    protected ServerTickEvent(MinecraftServer server) {
        super(server);
    }

    public static class Pre extends ServerTickEvent {
        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
