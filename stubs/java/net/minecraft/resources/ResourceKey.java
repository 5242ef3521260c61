// Stand-in for Minecraft's ResourceKey: a key is its name, so two keys of one name are equal.
package net.minecraft.resources;

public record ResourceKey<T>(String location) {
}
