// Stand-in for the physics mod's PhysicsConfigData.
package dev.ryanhcode.sable.physics.config;

public class PhysicsConfigData {
    public int substepsPerTick = 4;
}
