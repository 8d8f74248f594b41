// Stand-in for Minecraft's DefaultedMappedRegistry (not the real game): a mapped registry typed as a defaulted one.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
	public DefaultedMappedRegistry(ResourceKey<? extends Registry<T>> key) {
		super(key);
	}
}
