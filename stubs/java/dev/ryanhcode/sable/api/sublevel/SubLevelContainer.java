// Stand-in for the physics mod's SubLevelContainer: the physics held by a level.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected SubLevelContainer(Level level) {
        CONTAINERS.put(level, this);
    }

    // Null for a level that holds no container.
    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.get(level);
    }
}
