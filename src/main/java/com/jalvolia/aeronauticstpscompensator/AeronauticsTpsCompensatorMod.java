/*
 * Entry point that computes a short build fingerprint from the mod's version and then wires the
 * runtime into the game. It adds a common-setup listener on the mod event bus and registers an
 * instance of the server event handler on the main game event bus. The fingerprint is kept in a
 * static field so that commands and server-start logging can report it through getBuildSignature.
 */
package com.jalvolia.aeronauticstpscompensator;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(AeronauticsTpsCompensatorMod.MODID)
public final class AeronauticsTpsCompensatorMod {
    public static final String MODID = "aeronautics_tps_compensator";
    public static final String AUTHOR_SIGNATURE = "example-author";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the placeholder until the constructor runs, and the hashed fingerprint after that.
     */
    private static String buildSignature = "uninitialized";

    public AeronauticsTpsCompensatorMod(IEventBus modEventBus, ModContainer modContainer) {
        buildSignature = createBuildSignature(modContainer.getModInfo().getVersion().toString());
        modEventBus.addListener(StartupProbe::onCommonSetup);
        // Registering an instance rather than the class is what lets its non-static subscriber
        // methods receive events.
        NeoForge.EVENT_BUS.register(new ServerRuntimeEvents());
        LOGGER.info(
            "Initialized TPS compensation runtime for {} author={} buildSig={}",
            MODID,
            AUTHOR_SIGNATURE,
            buildSignature
        );
    }

    public static String getBuildSignature() {
        return buildSignature;
    }

    // Short hex fingerprint (first 6 bytes of a SHA-256) identifying this build.
    private static String createBuildSignature(String version) {
        String fingerprintSource = MODID + "|" + version + "|" + AUTHOR_SIGNATURE + "|dt-substeps";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(fingerprintSource.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();

            // Six bytes at two hex digits each give a 12-character lowercase string; %02x pads
            // bytes below 0x10 and prints negative bytes as their unsigned value.
            for (int index = 0; index < 6; index++) {
                builder.append(String.format("%02x", hash[index]));
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Missing SHA-256 support", exception);
        }
    }
}
