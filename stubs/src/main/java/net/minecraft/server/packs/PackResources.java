// Stand-in for Minecraft's PackResources (not the real game): the files of one pack.
package net.minecraft.server.packs;

import java.io.InputStream;

import javax.annotation.Nullable;

import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root (pack.mcmeta, pack.png), or null when there is none. */
    @Nullable
    IoSupplier<InputStream> getRootResource(String... elements);

    PackLocationInfo location();

    default String packId() {
        return location().id();
    }

    @Override
    void close();
}
