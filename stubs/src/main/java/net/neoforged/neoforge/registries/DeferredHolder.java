// Stand-in for NeoForge's DeferredHolder (not the real NeoForge): a registry entry known by id before it exists.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	protected final ResourceKey<R> key;
	private final ResourceKey<? extends Registry<R>> registryKey;

	protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
		this.registryKey = registryKey;
		this.key = ResourceKey.create(registryKey, id);
	}

	/** The value registered under this id when the host fired registration. */
	@Override
	@SuppressWarnings("unchecked")
	public T get() {
		Object value = BuiltInRegistries.REGISTRIES.get(registryKey).get(key.location());
		if (value == null) {
			throw new NullPointerException("Trying to access unbound value: " + key);
		}
		return (T) value;
	}

	public ResourceLocation getId() {
		return key.location();
	}
}
