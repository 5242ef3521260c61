// Stand-in for the physics mod's SubLevelPhysicsSystem: a level's physics.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.physics.config.PhysicsConfigData;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;

public class SubLevelPhysicsSystem {
    private final PhysicsConfigData config = new PhysicsConfigData();
    private final RapierPhysicsPipeline pipeline = new RapierPhysicsPipeline(this.config.substepsPerTick);

    public PhysicsConfigData getConfig() {
        return this.config;
    }

    public void onConfigUpdated() {
        this.pipeline.setSubsteps(this.config.substepsPerTick);
    }

    public void tickPipelinePhysics() {
        // A local variable, so javac keeps the literal that the mod's mixin replaces.
        double tickSeconds = 0.05D;
        this.pipeline.prePhysicsTicks();
        this.pipeline.physicsTick(tickSeconds);
    }
}
