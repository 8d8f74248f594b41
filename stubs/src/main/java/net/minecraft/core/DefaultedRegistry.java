// Stand-in for Minecraft's DefaultedRegistry (not the real game): the type of the registries the game gives a default entry (blocks, items).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
