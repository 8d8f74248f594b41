// Stand-in for Minecraft's BiomeSource (not the real game): which biome is at a biome position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** The biome at quarter-block coordinates, given the world's climate sampler. */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
