// Stand-in for the physics mod's RapierPhysicsPipeline: it steps no bodies
// and logs each change of the substeps and tick length it runs with.
package dev.ryanhcode.sable.physics.impl.rapier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RapierPhysicsPipeline {
    private static final Logger LOGGER = LoggerFactory.getLogger(RapierPhysicsPipeline.class);

    private int substeps;
    private double substepSeconds;
    private String lastRun = "";

    public RapierPhysicsPipeline(int substeps) {
        this.substeps = substeps;
    }

    public void setSubsteps(int substeps) {
        if (substeps != this.substeps) {
            LOGGER.info("physics substeps per tick: {} -> {}", this.substeps, substeps);
        }
        this.substeps = substeps;
    }

    public void prePhysicsTicks() {
        // A local variable, so javac keeps the literal that the mod's mixin replaces.
        double tickSeconds = 0.05D;
        this.substepSeconds = tickSeconds / this.substeps;
    }

    public void physicsTick(double tickSeconds) {
        String run = String.format("physics tick: %d substeps of %.6f s, tick length %.4f s", this.substeps, this.substepSeconds, tickSeconds);
        if (!run.equals(this.lastRun)) {
            this.lastRun = run;
            LOGGER.info(run);
        }
    }
}
