// Part of the Brigadier stand-in: a number within an inclusive range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

abstract class NumberArgumentType<T extends Comparable<T>> implements ArgumentType<T> {
    private final String kind;
    private final Function<String, T> parser;
    private final T minimum;
    private final T maximum;

    NumberArgumentType(String kind, Function<String, T> parser, T minimum, T maximum) {
        this.kind = kind;
        this.parser = parser;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public T parse(String token) throws CommandSyntaxException {
        T value;
        try {
            value = this.parser.apply(token);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid " + this.kind + " '" + token + "'");
        }
        if (value.compareTo(this.minimum) < 0 || value.compareTo(this.maximum) > 0) {
            // One message covers both bounds; Brigadier has separate too-low and too-high errors.
            throw new CommandSyntaxException(
                "The " + this.kind + " must be between " + this.minimum + " and " + this.maximum + ", found " + token
            );
        }
        return value;
    }
}
