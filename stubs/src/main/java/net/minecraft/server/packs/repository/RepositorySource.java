// Stand-in for Minecraft's RepositorySource (not the real game): finds packs and hands them to the repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
