// Stand-in for Minecraft's RegistryAccess (not the real game): a world's registries by their keys.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /** Registries that no longer change (a running server's). */
    interface Frozen extends RegistryAccess {
    }

    /** Registries kept in a map. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = new LinkedHashMap<>(registries);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        /**
         * Unlike the game, where freezing also freezes each registry so later registration fails,
         * this stub only puts the same registries into a new access, and they stay open to
         * registration.
         */
        public RegistryAccess.Frozen freeze() {
            class FrozenAccess extends ImmutableRegistryAccess implements Frozen {
                FrozenAccess(Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries) {
                    super(registries);
                }
            }
            return new FrozenAccess(registries);
        }
    }
}
