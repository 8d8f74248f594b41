// Stand-in for Minecraft's RegistryOps (not the real game): a data format that also reaches the world's registries, so codecs can read entries by id.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

public class RegistryOps<T> implements DynamicOps<T> {
    /** The registry ops of the decode or encode running on this thread (the stand-in codecs carry no ops). */
    private static final ThreadLocal<RegistryOps<?>> CURRENT = new ThreadLocal<>();

    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    /** The entries of a registry, when these ops reach it. */
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return lookupProvider.<E>lookup(registryKey).map(lookup -> lookup);
    }

    @Override
    public JsonElement toJson(T input) {
        return delegate.toJson(input);
    }

    @Override
    public T fromJson(JsonElement json) {
        return delegate.fromJson(json);
    }

    @Override
    public <R> R withContext(Supplier<R> action) {
        RegistryOps<?> previous = CURRENT.get();
        CURRENT.set(this);
        try {
            return delegate.withContext(action);
        } finally {
            CURRENT.set(previous);
        }
    }

    /** Stand-in: the registry ops in effect on this thread, if any. */
    static Optional<RegistryOps<?>> current() {
        return Optional.ofNullable(CURRENT.get());
    }
}
