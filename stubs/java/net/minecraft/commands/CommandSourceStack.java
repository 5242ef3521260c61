// Stand-in for Minecraft's CommandSourceStack: a permission level and where feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);

    private final int permissionLevel;
    private final Consumer<String> feedback;

    public CommandSourceStack(int permissionLevel, Consumer<String> feedback) {
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
    }

    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    // A broadcast goes to the server log, where the other operators read it.
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        String text = message.get().getString();
        this.feedback.accept(text);
        if (broadcastToAdmins) {
            LOGGER.info("[Server: {}]", text);
        }
    }
}
