// Stand-in for Minecraft's NoiseBasedChunkGenerator (not the real game): terrain where the router's final density is positive, sea water below sea level.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    /**
     * Scans the column down from the top of the terrain range: solid where the final density is above 0; the surface
     * and motion-blocking types also stop at sea water (below the sea level, where there is no solid block).
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseSettings noise = settings.value().noiseSettings();
        int minY = Math.max(noise.minY(), level.getMinBuildHeight());
        int maxY = Math.min(noise.minY() + noise.height(), level.getMaxBuildHeight());
        boolean fluidCounts = type != Heightmap.Types.OCEAN_FLOOR && type != Heightmap.Types.OCEAN_FLOOR_WG;
        int seaLevel = settings.value().seaLevel();
        DensityFunction density = random.router().finalDensity();
        for (int y = maxY - 1; y >= minY; y--) {
            if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0 || fluidCounts && y < seaLevel) {
                return y + 1;
            }
        }
        return minY;
    }
}
