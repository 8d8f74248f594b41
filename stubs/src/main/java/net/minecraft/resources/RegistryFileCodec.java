// Stand-in for Minecraft's RegistryFileCodec (not the real game): a registry entry written as its id, or inline as the element itself.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;

public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;
    private final boolean allowInline;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
        this.allowInline = allowInline;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return create(registryKey, elementCodec, true);
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec,
            boolean allowInline) {
        return new RegistryFileCodec<>(registryKey, elementCodec, allowInline);
    }

    /** A registry entry as its id; a direct holder as its element. */
    @Override
    public DataResult<JsonElement> encode(Holder<E> input) {
        // Unlike the game's codec, this stub writes any keyed holder as its id even without
        // RegistryOps, and fails on a direct holder when inlining is off. The game's codec writes
        // ids only under RegistryOps that own the registry, otherwise writing the element inline
        // whatever allowInline says.
        Optional<ResourceKey<E>> key = input.unwrapKey();
        if (key.isPresent()) {
            return ResourceLocation.CODEC.encode(key.get().location());
        }
        if (!allowInline) {
            return DataResult.error(() -> "Elements from registry " + registryKey.location() + " can't be serialized to a value");
        }
        return elementCodec.encode(input.value());
    }

    /** An id is looked up in the registry the running {@link RegistryOps} reach; anything else is read as an inline element. */
    @Override
    public DataResult<Holder<E>> decode(JsonElement input) {
        Optional<RegistryOps<?>> ops = RegistryOps.current();
        if (ops.isEmpty()) {
            return elementCodec.decode(input).map(Holder::direct);
        }
        Optional<HolderGetter<E>> getter = ops.get().getter(registryKey);
        if (getter.isEmpty()) {
            return DataResult.error(() -> "Registry does not exist: " + registryKey.location());
        }
        if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()) {
            DataResult<ResourceLocation> id = ResourceLocation.CODEC.decode(input);
            // Unlike the game's codec, which takes a string that is no valid id to the inline
            // decode (or the inline-not-allowed error), this stub fails with the id's parse error.
            if (id.isError()) {
                return DataResult.error(() -> id.error().get().message());
            }
            ResourceKey<E> key = ResourceKey.create(registryKey, id.getOrThrow());
            return getter.get().get(key).<DataResult<Holder<E>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key));
        }
        if (!allowInline) {
            return DataResult.error(() -> "Inline definitions not allowed here");
        }
        return elementCodec.decode(input).map(Holder::direct);
    }

    @Override
    public String toString() {
        return "RegistryFileCodec[" + registryKey + " " + elementCodec + "]";
    }
}
