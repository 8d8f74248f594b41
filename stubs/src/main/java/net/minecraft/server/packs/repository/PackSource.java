// Stand-in for Minecraft's PackSource (not the real game): where a pack comes from, and whether it is on by default.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource DEFAULT = () -> true;
    PackSource BUILT_IN = () -> true;
    PackSource FEATURE = () -> false;
    PackSource WORLD = () -> true;
    PackSource SERVER = () -> true;

    boolean shouldAddAutomatically();
}
