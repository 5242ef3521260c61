/*
 * Raises each dimension's physics substeps per tick in proportion to the runtime's effective
 * factor, and puts them back when the server stops. The first retune of a dimension records its
 * original substep count, and later retunes scale from that record, never from the
 * already-modified config. A per-dimension record of the last applied value means the config is
 * rewritten only when the target changes. Both maps are cleared on start and on stop, so a new
 * server session captures fresh baselines.
 */
package com.jalvolia.aeronauticstpscompensator;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.PhysicsConfigData;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

final class PhysicsRetuning {
    /**
     * Upper bound on scaled substeps; scaleSubsteps leaves a baseline that is already above this
     * cap unchanged.
     */
    private static final int MAX_SUBSTEPS_PER_TICK = 12;

    private final Map<ResourceKey<Level>, PhysicsBaseline> baselinesByLevel = new HashMap<>();
    private final Map<ResourceKey<Level>, Integer> appliedSubstepsByLevel = new HashMap<>();

    void onServerStarted() {
        this.baselinesByLevel.clear();
        this.appliedSubstepsByLevel.clear();
    }

    void onServerStopped(MinecraftServer server) {
        if (server != null) {
            this.restoreDefaults(server);
        }

        this.baselinesByLevel.clear();
        this.appliedSubstepsByLevel.clear();
    }

    void retune(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null || container.physicsSystem() == null) {
                continue;
            }

            SubLevelPhysicsSystem physicsSystem = container.physicsSystem();
            PhysicsConfigData config = physicsSystem.getConfig();
            ResourceKey<Level> levelKey = level.dimension();
            // computeIfAbsent captures only on the first visit, while the config still holds its
            // original value; capturing later would record a retuned count and compound the
            // scaling.
            PhysicsBaseline baseline = this.baselinesByLevel.computeIfAbsent(levelKey, ignored -> PhysicsBaseline.capture(config));

            int targetSubsteps = scaleSubsteps(baseline.substepsPerTick(), TpsCompensationRuntime.getEffectiveFactor());
            Integer appliedSubsteps = this.appliedSubstepsByLevel.get(levelKey);
            // Skipping unchanged targets avoids reconfiguring the physics system on every tick.
            boolean alreadyApplied = appliedSubsteps != null && appliedSubsteps == targetSubsteps;
            if (!alreadyApplied) {
                config.substepsPerTick = targetSubsteps;
                physicsSystem.onConfigUpdated();
                this.appliedSubstepsByLevel.put(levelKey, targetSubsteps);
            }
        }
    }

    private void restoreDefaults(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null || container.physicsSystem() == null) {
                continue;
            }

            // Dimensions that were never retuned have no baseline and are left untouched.
            PhysicsBaseline baseline = this.baselinesByLevel.get(level.dimension());
            if (baseline == null) {
                continue;
            }

            SubLevelPhysicsSystem physicsSystem = container.physicsSystem();
            PhysicsConfigData config = physicsSystem.getConfig();
            config.substepsPerTick = baseline.substepsPerTick();
            physicsSystem.onConfigUpdated();
        }
    }

    // Scales the baseline substeps by the factor, never going below the baseline or above the cap.
    private static int scaleSubsteps(int baselineSubsteps, double factor) {
        // Example: with baseline 4, factor 1.5 gives round(6.0) = 6, and factor 3.5 gives 14,
        // which is capped to 12. A factor below 1 counts as 1, and a baseline of 0 is treated as
        // 1.
        int minimum = Math.max(1, baselineSubsteps);
        int scaled = (int) Math.round(minimum * Math.max(1.0D, factor));
        return Math.max(minimum, Math.min(MAX_SUBSTEPS_PER_TICK, scaled));
    }
}
