/*
 * Snapshot of a physics config's substep count, taken before any retuning changes it.
 */
package com.jalvolia.aeronauticstpscompensator;

import dev.ryanhcode.sable.physics.config.PhysicsConfigData;

record PhysicsBaseline(int substepsPerTick) {
    static PhysicsBaseline capture(PhysicsConfigData config) {
        return new PhysicsBaseline(config.substepsPerTick);
    }
}
