// Stand-in for Minecraft's Registry (not the real game): ids to values for one kind of game object.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Maps ids to one kind of value, found by id, by key or as a holder.
 */
public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	T get(ResourceLocation id);

	ResourceLocation getKey(T value);

	/**
	 * A repeated id replaces the value here, where Minecraft throws on a duplicate key or a frozen
	 * registry.
	 */
	static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
		((MappedRegistry<? super T>) registry).register(id, value);
		return value;
	}

	/** Registers the value and gives its registry entry (key and value). */
	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
		register(registry, id, value);
		// A fresh holder on each call, not the registry's own holder that Minecraft returns.
		return new Holder.Reference<>(ResourceKey.create(registry.key(), id), value);
	}

	default boolean containsKey(ResourceLocation id) {
		return get(id) != null;
	}

	default Optional<T> getOptional(ResourceLocation id) {
		return Optional.ofNullable(get(id));
	}

	/** The value under that key, or null. */
	default T get(ResourceKey<T> key) {
		return key == null ? null : get(key.location());
	}

	default T getOrThrow(ResourceKey<T> key) {
		T value = get(key);
		if (value == null) {
			throw new IllegalStateException("Missing key in " + key() + ": " + key);
		}
		return value;
	}

	default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
		return asLookup().get(key);
	}

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	/** The registered entries as holders. */
	default HolderLookup.RegistryLookup<T> asLookup() {
		return new HolderLookup.RegistryLookup<>() {
			@Override
			public ResourceKey<? extends Registry<? extends T>> key() {
				return Registry.this.key();
			}

			@Override
			public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
				return Optional.ofNullable(Registry.this.get(key.location())).map(value -> new Holder.Reference<>(key, value));
			}

			@Override
			public java.util.stream.Stream<Holder.Reference<T>> listElements() {
				return java.util.stream.StreamSupport.stream(Registry.this.spliterator(), false)
						.map(value -> new Holder.Reference<>(ResourceKey.create(Registry.this.key(), getKey(value)), value));
			}
		};
	}

	/** Values written as their ids. */
	default Codec<T> byNameCodec() {
		return ResourceLocation.CODEC.comapFlatMap(id -> getOptional(id).map(DataResult::success)
				.orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)), this::getKey);
	}
}
