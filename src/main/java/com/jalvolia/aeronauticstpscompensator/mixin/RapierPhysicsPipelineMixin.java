/*
 * Makes the Rapier pipeline's pre-physics step use the tick length held by TpsCompensationRuntime
 * instead of a fixed 0.05 seconds.
 */
package com.jalvolia.aeronauticstpscompensator.mixin;

import com.jalvolia.aeronauticstpscompensator.TpsCompensationRuntime;

import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(RapierPhysicsPipeline.class)
public abstract class RapierPhysicsPipelineMixin {
    // Swaps the fixed 0.05 s tick length for the runtime base tick length.
    @ModifyConstant(
        method = "prePhysicsTicks",
        constant = @Constant(doubleValue = 0.05D),
        remap = false
    )
    private double aerotps$replacePrePhysicsTickLength(double original) {
        // The original argument is ignored. Since no ordinal is set, every 0.05 double literal in
        // prePhysicsTicks is routed here, and each one reads the current runtime value.
        return TpsCompensationRuntime.getBaseTickSeconds();
    }
}
