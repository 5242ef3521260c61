/*
 * Builds the operator-only /aerotpscomp command tree and maps each branch onto a setter or getter
 * of the compensation runtime. Each branch that changes state calls the runtime first, announces
 * the change, and then falls through to the shared status report. The caller therefore sees the
 * values the runtime holds after clamping. Bare nodes (the root, manualfactor and debuglag) only
 * print status.
 */
package com.jalvolia.aeronauticstpscompensator;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class CommandRegistration {
    private CommandRegistration() {
    }

    /**
     * Argument ranges come from the runtime's constants, so Brigadier rejects out-of-range numbers
     * while parsing, before any setter runs.
     */
    static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("aerotpscomp")
                .requires(source -> source.hasPermission(4))
                .executes(context -> sendStatus(context.getSource()))
                .then(Commands.literal("status").executes(context -> sendStatus(context.getSource())))
                .then(Commands.literal("on")
                    .executes(context -> setEnabled(context, true)))
                .then(Commands.literal("off")
                    .executes(context -> setEnabled(context, false)))
                .then(Commands.literal("toggle")
                    .executes(context -> setEnabled(context, !TpsCompensationRuntime.isEnabled())))
                .then(
                    Commands.literal("manualfactor")
                        .requires(source -> source.hasPermission(4))
                        .executes(context -> sendStatus(context.getSource()))
                        .then(
                            Commands.argument("value", DoubleArgumentType.doubleArg(TpsCompensationRuntime.MIN_MANUAL_FACTOR, TpsCompensationRuntime.MAX_MANUAL_FACTOR))
                                .executes(context -> setManualFactor(context, DoubleArgumentType.getDouble(context, "value")))
                        )
                        .then(
                            Commands.literal("reset")
                                .executes(context -> setManualFactor(context, TpsCompensationRuntime.DEFAULT_MANUAL_FACTOR))
                        )
                )
                .then(
                    Commands.literal("debuglag")
                        .requires(source -> source.hasPermission(4))
                        .executes(context -> sendStatus(context.getSource()))
                        .then(
                            Commands.argument("milliseconds", IntegerArgumentType.integer(0, TpsCompensationRuntime.MAX_DEBUG_LAG_MILLIS))
                                .executes(context -> setDebugLagMillis(
                                    context,
                                    IntegerArgumentType.getInteger(context, "milliseconds")
                                ))
                        )
                        .then(
                            Commands.literal("off")
                                .executes(context -> setDebugLagMillis(context, 0))
                        )
                )
        );
    }

    /**
     * Sends two feedback lines only to the caller, since the false flag keeps them out of the
     * operator broadcast and log. The message suppliers read the runtime when the message is
     * built, so the output reflects any setter that was just called. Returns 1 as Brigadier's
     * success count.
     */
    private static int sendStatus(CommandSourceStack source) {
        source.sendSuccess(
            () -> Component.literal(String.format(
                "[AeroTPS] enabled=%s tps=%.2f mspt=%.2f autoFactor=%.3f manualFactor=%.3f effectiveFactor=%.3f baseTick=%.4fs debugLagMs=%d",
                TpsCompensationRuntime.isEnabled(),
                TpsCompensationRuntime.getSampledTps(),
                TpsCompensationRuntime.getSmoothedMspt(),
                TpsCompensationRuntime.getCompensationFactor(),
                TpsCompensationRuntime.getManualFactor(),
                TpsCompensationRuntime.getEffectiveFactor(),
                TpsCompensationRuntime.getBaseTickSeconds(),
                TpsCompensationRuntime.getDebugLagMillis()
            )),
            false
        );
        source.sendSuccess(
            () -> Component.literal(String.format(
                "[AeroTPS] author=%s buildSig=%s",
                AeronauticsTpsCompensatorMod.AUTHOR_SIGNATURE,
                AeronauticsTpsCompensatorMod.getBuildSignature()
            )),
            false
        );
        return 1;
    }

    private static int setEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        TpsCompensationRuntime.setEnabled(enabled);
        // The true flag broadcasts the change to other operators and the server log, unlike the
        // status lines that follow.
        context.getSource().sendSuccess(
            () -> Component.literal("[AeroTPS] compensation " + (enabled ? "enabled" : "disabled")),
            true
        );
        return sendStatus(context.getSource());
    }

    private static int setDebugLagMillis(CommandContext<CommandSourceStack> context, int lagMillis) {
        TpsCompensationRuntime.setDebugLagMillis(lagMillis);
        context.getSource().sendSuccess(
            () -> Component.literal("[AeroTPS] debug tick lag set to " + TpsCompensationRuntime.getDebugLagMillis() + " ms"),
            true
        );
        return sendStatus(context.getSource());
    }

    private static int setManualFactor(CommandContext<CommandSourceStack> context, double factor) {
        TpsCompensationRuntime.setManualFactor(factor);
        context.getSource().sendSuccess(
            () -> Component.literal(String.format("[AeroTPS] manual factor set to %.3f", TpsCompensationRuntime.getManualFactor())),
            true
        );
        return sendStatus(context.getSource());
    }
}
