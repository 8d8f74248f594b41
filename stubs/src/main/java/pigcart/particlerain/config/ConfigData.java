// Stand-in for Particle Rain's ConfigData (not the real mod): its settings, at plausible defaults.
package pigcart.particlerain.config;

import java.util.List;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;

public class ConfigData {
    public PerformanceOptions perf = new PerformanceOptions();
    public CompatibilityOptions compat = new CompatibilityOptions();
    public List<ParticleData> particles = List.of(
            new ParticleData("rain", 0.5F, List.of(Biome.Precipitation.RAIN), null),
            new ParticleData("snow", 0.2F, List.of(Biome.Precipitation.SNOW), null),
            new ParticleData("dust", 0.3F, null, new Whitelist.BlockList(List.of(Blocks.SAND))));

    public static class PerformanceOptions {
        public int maxParticleAmount = 1500;
        public int particleDensity = 100;
        public int particleDistance = 16;
    }

    public static class CompatibilityOptions {
        public boolean crossBiomeBorder = false;
    }
}
