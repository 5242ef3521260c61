// Stand-in for the physics mod's ServerSubLevelContainer.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem();

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return this.physicsSystem;
    }
}
