// Stand-in for Minecraft's IoSupplier (not the real game): opens something that may throw an IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
