/*
 * Routes server lifecycle, tick and command-registration events to the static runtime and to one
 * physics retuner owned by this handler. On each tick the debug lag runs before the tick's work,
 * and the measurement and retune run after it. The measured interval therefore includes any
 * injected lag.
 */
package com.jalvolia.aeronauticstpscompensator;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ServerRuntimeEvents {
    private final PhysicsRetuning physicsRetuning = new PhysicsRetuning();

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        TpsCompensationRuntime.onServerStarted();
        this.physicsRetuning.onServerStarted();
        AeronauticsTpsCompensatorMod.LOGGER.info(
            "Aeronautics TPS compensation runtime initialized. author={} buildSig={}",
            AeronauticsTpsCompensatorMod.AUTHOR_SIGNATURE,
            AeronauticsTpsCompensatorMod.getBuildSignature()
        );
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        TpsCompensationRuntime.onServerStopped();
        // Measurements are reset first; the retuner then restores each dimension's original
        // substeps using the server from the event.
        this.physicsRetuning.onServerStopped(event.getServer());
    }

    @SubscribeEvent
    public void onServerTickPre(ServerTickEvent.Pre event) {
        TpsCompensationRuntime.applyDebugLag();
    }

    @SubscribeEvent
    public void onServerTickPost(ServerTickEvent.Post event) {
        // The runtime must update first so that retune scales the substeps with this tick's
        // effective factor.
        TpsCompensationRuntime.onServerTickEnd(event.getServer());
        this.physicsRetuning.retune(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandRegistration.register(event);
    }
}
