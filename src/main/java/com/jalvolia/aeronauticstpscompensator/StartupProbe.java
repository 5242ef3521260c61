/*
 * Logs one informational line when common setup finishes and changes no state.
 */
package com.jalvolia.aeronauticstpscompensator;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

final class StartupProbe {
    private StartupProbe() {
    }

    static void onCommonSetup(FMLCommonSetupEvent event) {
        AeronauticsTpsCompensatorMod.LOGGER.info(
            "Common setup complete. New implementation will target time-step aware control compensation, not velocity rescaling."
        );
    }
}
