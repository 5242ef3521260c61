/*
 * Exercises the mod from outside: it posts loader and server events, types commands into a
 * Brigadier dispatcher, and drives the runtime through its static setters and getters. The mod is
 * constructed once for the class. Each test gets new levels, a new dispatcher and server, reset
 * settings, registered commands and a started server. A slow tick comes from debug lag slept in
 * ServerTickEvent.Pre.
 */
package com.jalvolia.aeronauticstpscompensator;

import static com.jalvolia.aeronauticstpscompensator.TpsCompensationRuntime.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.PhysicsConfigData;

import java.io.*;
import java.util.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.*;

// The mod as the loader joins it: its events posted on NeoForge.EVENT_BUS, its commands typed through
// the dispatcher that RegisterCommandsEvent filled.
class AeronauticsTpsCompensatorModTest {
    /**
     * The mod receives this bus at construction; commonSetupLogsProbeLine posts
     * FMLCommonSetupEvent here, not on NeoForge.EVENT_BUS.
     */
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();
    /**
     * Status as startServer leaves it with no tick measured: 20 TPS, 50 ms, automatic and
     * effective factor 1, and base tick 0.0500 s.
     */
    private static final List<String> STATUS = List.of(
        "[AeroTPS] enabled=true tps=20.00 mspt=50.00 autoFactor=1.000 manualFactor=1.500 effectiveFactor=1.000 baseTick=0.0500s debugLagMs=0",
        "[AeroTPS] author=example-author buildSig=102f4c2d488e"
    );
    /**
     * Static because construction runs only once, so checks use contains and may match text an
     * earlier test logged.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private final List<String> feedback = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * New per test; startServer gives only the overworld a container, and the nether gets one only
     * where a test builds it.
     */
    private final ServerLevel overworld = new ServerLevel(new ResourceKey<>("minecraft:overworld"));
    private final ServerLevel nether = new ServerLevel(new ResourceKey<>("minecraft:the_nether"));
    private final MinecraftServer server = new MinecraftServer(List.of(this.overworld, this.nether));

    @BeforeAll
    static void loadMod() {
        // Redirected before construction so that the initialization line the mod logs is captured.
        System.setOut(new PrintStream(LOG, true));
        new AeronauticsTpsCompensatorMod(MOD_BUS, new ModContainer(() -> new DefaultArtifactVersion("1.0.0")));
    }

    // Only the overworld holds physics at the start.
    @BeforeEach
    void startServer() {
        // The settings are static and outlive a test: smoothing 0 lets one slow tick carry the
        // factor all the way to max 3.
        setEnabled(true);
        setManualFactor(1.5D);
        setMaxFactor(3.0D);
        setSmoothing(0.0D);
        setDebugLagMillis(0);
        new ServerSubLevelContainer(this.overworld);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(this.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this.server));
    }

    @Test
    void loadLogsBuildSignatureOfVersion() {
        assertTrue(LOG.toString().contains("Initialized TPS compensation runtime for aeronautics_tps_compensator author=example-author buildSig=102f4c2d488e"));
    }

    @Test
    void commonSetupLogsProbeLine() {
        MOD_BUS.post(new FMLCommonSetupEvent());
        assertTrue(LOG.toString().contains("Common setup complete."));
    }

    @Test
    void serverStartResetsMeasurementsAndBaselines() {
        this.slowTick();
        // A hand edit after the retune: the restart must take 9 as the baseline instead of
        // restoring 4, and the tick after it keeps 9.
        config(this.overworld).substepsPerTick = 9;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this.server));
        // A restart reads as an unmeasured server: 50 ms, 20 TPS, factor 1.
        assertEquals(List.of(50.0D, 20.0D, 1.0D), List.of(getSmoothedMspt(), getSampledTps(), getCompensationFactor()));
        this.tick();
        assertEquals(9, config(this.overworld).substepsPerTick);
    }

    @Test
    void slowTickRaisesFactorUpToMax() {
        this.slowTick();
        // At least 150 ms per tick gives at most 1000 / 150 ≈ 6.67 TPS, and the factor stops at
        // max 3.
        assertTrue(getSmoothedMspt() >= 150.0D && getSampledTps() <= 1000.0D / 150.0D);
        assertEquals(3.0D, getCompensationFactor());
    }

    @Test
    void retuneScalesBaselineCapsAtTwelveAndKeepsLargerBaseline() {
        new ServerSubLevelContainer(this.nether).physicsSystem().getConfig().substepsPerTick = 14;
        setManualFactor(0.5D);
        this.slowTick();
        // Manual factor 0.5 takes the overworld from 4 to 8, while the nether keeps its larger 14.
        assertEquals(List.of(8, 14), List.of(config(this.overworld).substepsPerTick, config(this.nether).substepsPerTick));
        setManualFactor(1.5D);
        this.slowTick();
        // At manual factor 1.5 the overworld stops at the cap of 12.
        assertEquals(12, config(this.overworld).substepsPerTick);
    }

    @Test
    void retuneSkipsUnchangedTarget() {
        setEnabled(false);
        this.tick();
        // After a tick with compensation off, a hand edit to 9 survives the next tick, whose
        // target is unchanged.
        config(this.overworld).substepsPerTick = 9;
        this.tick();
        assertEquals(9, config(this.overworld).substepsPerTick);
    }

    @Test
    void serverStopResetsMeasurementsAndRestoresOnlyRetunedLevels() {
        this.slowTick();
        // The nether's container comes after the slow tick and is edited to 7, so only the
        // overworld was retuned; stop restores it to 4 and resets the factor.
        new ServerSubLevelContainer(this.nether).physicsSystem().getConfig().substepsPerTick = 7;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this.server));
        assertEquals(List.of(4, 7), List.of(config(this.overworld).substepsPerTick, config(this.nether).substepsPerTick));
        assertEquals(1.0D, getCompensationFactor());
    }

    @Test
    void debugLagSleepsInPreTick() {
        setDebugLagMillis(150);
        // Timed around Pre alone, so the 150 ms must be slept there.
        long start = System.nanoTime();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this.server));
        assertTrue(System.nanoTime() - start >= 150_000_000L);
    }

    @Test
    void statusPrintsLiveValues() throws CommandSyntaxException {
        assertEquals(STATUS, this.run("aerotpscomp"));
        assertEquals(STATUS, this.run("aerotpscomp status"));
    }

    @Test
    void onOffToggleSetEnabledAndBroadcast() throws CommandSyntaxException {
        this.run("aerotpscomp off");
        // The broadcast reaches LOG through sendSuccess; feedback index 1 is the status line that
        // follows the announcement.
        assertTrue(LOG.toString().contains("[Server: [AeroTPS] compensation disabled]"));
        assertTrue(this.feedback.get(1).startsWith("[AeroTPS] enabled=false "));
        this.run("aerotpscomp toggle");
        assertTrue(isEnabled());
        this.run("aerotpscomp off");
        this.run("aerotpscomp on");
        assertTrue(isEnabled());
    }

    @Test
    void manualFactorCommandSetsResetsAndRefusesOutOfRange() throws CommandSyntaxException {
        assertEquals("[AeroTPS] manual factor set to 2.000", this.run("aerotpscomp manualfactor 2").get(0));
        this.run("aerotpscomp manualfactor reset");
        // STATUS here shows that reset brought the factor back to 1.500.
        assertEquals(STATUS, this.run("aerotpscomp manualfactor"));
        // Out of the argument's range, so parsing throws before the command runs.
        assertThrows(CommandSyntaxException.class, () -> this.run("aerotpscomp manualfactor 10.5"));
    }

    @Test
    void debugLagCommandSetsTurnsOffAndRefusesOutOfRangeOrWords() throws CommandSyntaxException {
        assertEquals("[AeroTPS] debug tick lag set to 150 ms", this.run("aerotpscomp debuglag 150").get(0));
        assertTrue(this.feedback.get(1).endsWith(" debugLagMs=150"));
        this.run("aerotpscomp debuglag off");
        assertEquals(STATUS, this.run("aerotpscomp debuglag"));
        // 5001 is past the range; soon matches no literal, so it is parsed as the number argument
        // and fails.
        assertThrows(CommandSyntaxException.class, () -> this.run("aerotpscomp debuglag 5001"));
        assertThrows(CommandSyntaxException.class, () -> this.run("aerotpscomp debuglag soon"));
    }

    @Test
    void sourceBelowLevelFourGetsUnknownCommand() {
        // Level 3 fails the command's requirement, so the dispatcher finds no node and throws its
        // unknown-command message.
        Exception refused = assertThrows(
            CommandSyntaxException.class, () -> this.dispatcher.execute("aerotpscomp off", new CommandSourceStack(3, this.feedback::add))
        );
        assertTrue(refused.getMessage().startsWith("Unknown or incomplete command"));
        assertTrue(isEnabled() && this.feedback.isEmpty());
    }

    @Test
    void runtimeSettingsAreClampedAndLowerMaxReclampsFactor() {
        // Values that are too high clamp to 8 and 0.99, and values that are too low clamp to 1 and
        // 0.
        setMaxFactor(20.0D);
        setSmoothing(2.0D);
        assertEquals(List.of(8.0D, 0.99D), List.of(getMaxFactor(), getSmoothing()));
        setMaxFactor(0.5D);
        setSmoothing(-1.0D);
        assertEquals(List.of(1.0D, 0.0D), List.of(getMaxFactor(), getSmoothing()));
        setMaxFactor(3.0D);
        this.slowTick();
        setMaxFactor(2.0D);
        // Lowering the max below the factor of 3 brings the factor to 2 without a tick.
        assertEquals(2.0D, getCompensationFactor());
    }

    private void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this.server));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this.server));
    }

    // Ends a tick, then runs one of at least 150 ms: with smoothing 0 the automatic factor is its maximum.
    private void slowTick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this.server));
        setDebugLagMillis(150);
        this.tick();
        setDebugLagMillis(0);
    }

    /**
     * Clears and returns the same list, so the next run overwrites a result; level 4 meets the
     * permission requirement.
     */
    private List<String> run(String command) throws CommandSyntaxException {
        this.feedback.clear();
        this.dispatcher.execute(command, new CommandSourceStack(4, this.feedback::add));
        return this.feedback;
    }

    /**
     * Throws NullPointerException for a level without a container.
     */
    private static PhysicsConfigData config(ServerLevel level) {
        return ServerSubLevelContainer.getContainer(level).physicsSystem().getConfig();
    }
}
