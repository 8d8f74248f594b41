// Stand-in for Minecraft's WorldGenLevel (not the real game): the world access features are placed through.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
