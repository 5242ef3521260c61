// Part of the start: a stand-in for Minecraft's dedicated server and the loader's events (neither is served).
// It constructs the mod, starts a server of three levels with physics, ticks it at 20 TPS and runs the
// console's lines as commands until "stop" or the end of input.
package net.minecraft.server.dedicated;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.io.*;
import java.util.List;
import java.util.concurrent.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class DedicatedServer {
    private DedicatedServer() {
    }

    public static void run(String modClass, String version) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class)
            .newInstance(modBus, new ModContainer(() -> new DefaultArtifactVersion(version)));
        // Only common setup follows construction; NeoForge's loader posts further lifecycle
        // events, such as FMLLoadCompleteEvent.
        modBus.post(new FMLCommonSetupEvent());

        List<ServerLevel> levels = List.of(level("overworld"), level("the_nether"), level("the_end"));
        levels.forEach(ServerSubLevelContainer::new);
        MinecraftServer server = new MinecraftServer(levels);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Only the started event is posted here and only the stopped event on stop; NeoForge also
        // posts ServerAboutToStartEvent, ServerStartingEvent and ServerStoppingEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(console::add);
            console.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        CommandSourceStack consoleSource = new CommandSourceStack(4, System.out::println);
        for (long nextTick = System.nanoTime(); ; ) {
            for (String line; (line = console.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
                    return;
                }
                try {
                    dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, consoleSource);
                } catch (CommandSyntaxException exception) {
                    System.out.println(exception.getMessage());
                }
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            levels.forEach(level -> SubLevelContainer.getContainer(level).physicsSystem().tickPipelinePhysics());
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            // A long tick is not made up for: the server runs behind.
            long now = System.nanoTime();
            nextTick = Math.max(nextTick + 50_000_000L, now);
            Thread.sleep((nextTick - now) / 1_000_000L);
        }
    }

    private static ServerLevel level(String name) {
        return new ServerLevel(new ResourceKey<>("minecraft:" + name));
    }
}
