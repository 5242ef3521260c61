/*
 * Gives the sub-level physics system the same tick-length substitution as the Rapier pipeline, so
 * both read one value from TpsCompensationRuntime.
 */
package com.jalvolia.aeronauticstpscompensator.mixin;

import com.jalvolia.aeronauticstpscompensator.TpsCompensationRuntime;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(SubLevelPhysicsSystem.class)
public abstract class SubLevelPhysicsSystemMixin {
    // Swaps the fixed 0.05 s tick length for the runtime base tick length.
    @ModifyConstant(
        method = "tickPipelinePhysics",
        constant = @Constant(doubleValue = 0.05D),
        remap = false
    )
    private double aerotps$replaceBasePhysicsTick(double original) {
        // Each pass through tickPipelinePhysics queries the runtime again, so a changed base tick
        // length takes effect on the next physics tick without reloading anything.
        return TpsCompensationRuntime.getBaseTickSeconds();
    }
}
