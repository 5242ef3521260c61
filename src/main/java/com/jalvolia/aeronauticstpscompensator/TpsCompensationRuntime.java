/*
 * Static state for tick-time measurement and the correction factor derived from it.
 * onServerTickEnd turns the gap between consecutive tick ends into a smoothed
 * milliseconds-per-tick, a TPS estimate and an automatic factor. getEffectiveFactor combines that
 * factor with the enable switch and the manual factor for the physics retuner and the base-tick
 * readout. Server start and stop reset only the measurements; the enable switch, manual factor,
 * debug lag, max factor and smoothing keep their values for the life of the process.
 */
package com.jalvolia.aeronauticstpscompensator;

import net.minecraft.server.MinecraftServer;

public final class TpsCompensationRuntime {
    private static final double VANILLA_TICK_SECONDS = 0.05D;
    private static final double MIN_FACTOR = 1.0D;
    private static final double DEFAULT_MAX_FACTOR = 3.0D;
    private static final double MIN_SMOOTHING = 0.0D;
    private static final double MAX_SMOOTHING = 0.99D;
    private static final double DEFAULT_SMOOTHING = 0.85D;
    static final int MAX_DEBUG_LAG_MILLIS = 5_000;
    static final double MIN_MANUAL_FACTOR = 0.0D;
    static final double MAX_MANUAL_FACTOR = 10.0D;
    static final double DEFAULT_MANUAL_FACTOR = 1.5D;

    /**
     * Volatile makes each single read see the latest write from any thread, but the fields are
     * updated one by one, not as an atomic group.
     */
    private static volatile boolean enabled = true;
    private static volatile double maxFactor = DEFAULT_MAX_FACTOR;
    private static volatile double smoothing = DEFAULT_SMOOTHING;
    /**
     * Starts at 50 ms, one vanilla tick, so a fresh session reports 20 TPS and a factor of 1.
     */
    private static volatile double smoothedMspt = 50.0D;
    private static volatile double sampledTps = 20.0D;
    private static volatile double compensationFactor = MIN_FACTOR;
    private static volatile long lastTickNanos = 0L;
    private static volatile int debugLagMillis = 0;
    private static volatile double manualFactor = DEFAULT_MANUAL_FACTOR;

    private TpsCompensationRuntime() {
    }

    public static void onServerStarted() {
        resetMeasurements();
    }

    public static void onServerStopped() {
        resetMeasurements();
    }

    public static void onServerTickEnd(MinecraftServer server) {
        long now = System.nanoTime();
        long previous = lastTickNanos;
        lastTickNanos = now;
        // The first tick after a reset only records its timestamp, because there is no earlier
        // tick to measure against.
        if (previous == 0L) {
            return;
        }

        // Exponential moving average of the tick duration.
        double currentMspt = Math.max(1.0D, (now - previous) / 1_000_000.0D);
        // The interval runs from one tick end to the next, so it includes any time the server
        // waits between ticks and a healthy server reads about 50 ms. A higher alpha makes the
        // average react more slowly.
        double alpha = clamp(smoothing, MIN_SMOOTHING, MAX_SMOOTHING);
        // Example with alpha 0.85: a smoothed value of 50 and a 100 ms tick give 50 × 0.85 + 100 ×
        // 0.15 = 57.5 ms. TPS then becomes 1000 / 57.5 ≈ 17.39 and the factor becomes 57.5 / 50 =
        // 1.15.
        smoothedMspt = (smoothedMspt * alpha) + (currentMspt * (1.0D - alpha));
        sampledTps = Math.min(20.0D, 1000.0D / Math.max(1.0D, smoothedMspt));
        // The factor never drops below 1, so a server running faster than 20 TPS gets no
        // reduction.
        compensationFactor = clamp(smoothedMspt / 50.0D, MIN_FACTOR, maxFactor);
    }

    public static double getBaseTickSeconds() {
        // Example: an effective factor of 2.5 reports 0.05 × 2.5 = 0.125 s.
        return VANILLA_TICK_SECONDS * getEffectiveFactor();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static double getSampledTps() {
        return sampledTps;
    }

    public static double getCompensationFactor() {
        return compensationFactor;
    }

    public static double getManualFactor() {
        return manualFactor;
    }

    public static void setManualFactor(double value) {
        manualFactor = clamp(value, MIN_MANUAL_FACTOR, MAX_MANUAL_FACTOR);
    }

    // Only the part of the automatic factor above 1 is scaled by the manual factor.
    public static double getEffectiveFactor() {
        // Example: an automatic factor of 2.0 and a manual factor of 1.5 give 1 + 1.0 × 1.5 = 2.5.
        // With compensation disabled, or with a manual factor of 0, the result is exactly 1.
        double autoFactor = enabled ? compensationFactor : MIN_FACTOR;
        double compensationDelta = Math.max(0.0D, autoFactor - MIN_FACTOR);
        return MIN_FACTOR + (compensationDelta * manualFactor);
    }

    public static double getSmoothedMspt() {
        return smoothedMspt;
    }

    public static double getMaxFactor() {
        return maxFactor;
    }

    public static void setMaxFactor(double value) {
        maxFactor = clamp(value, MIN_FACTOR, 8.0D);
        // Re-clamping keeps the current factor within a lowered maximum at once, instead of
        // waiting for the next tick.
        compensationFactor = clamp(compensationFactor, MIN_FACTOR, maxFactor);
    }

    public static double getSmoothing() {
        return smoothing;
    }

    public static void setSmoothing(double value) {
        smoothing = clamp(value, MIN_SMOOTHING, MAX_SMOOTHING);
    }

    public static int getDebugLagMillis() {
        return debugLagMillis;
    }

    public static void setDebugLagMillis(int value) {
        debugLagMillis = Math.max(0, Math.min(MAX_DEBUG_LAG_MILLIS, value));
    }

    public static void applyDebugLag() {
        int lagMillis = debugLagMillis;
        if (lagMillis <= 0) {
            return;
        }

        try {
            // Blocks the thread that fires the pre-tick event for the whole duration.
            Thread.sleep(lagMillis);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so that code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void resetMeasurements() {
        smoothedMspt = 50.0D;
        sampledTps = 20.0D;
        compensationFactor = MIN_FACTOR;
        lastTickNanos = 0L;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
