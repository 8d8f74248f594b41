// Stand-in for Particle Rain's ParticleData (not the real mod): one configured particle kind (its size, the weather
// it falls in, and the blocks it rises from).
package pigcart.particlerain.config;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.biome.Biome;

public class ParticleData {
    public String id;
    public Float size;
    /** The weather this particle falls in; null for particles that rise from the ground. */
    @Nullable
    public List<Biome.Precipitation> precipitation;
    /** The ground it rises from; null for falling particles. */
    @Nullable
    public Whitelist.BlockList blocks;

    public ParticleData(String id, Float size, @Nullable List<Biome.Precipitation> precipitation,
            @Nullable Whitelist.BlockList blocks) {
        this.id = id;
        this.size = size;
        this.precipitation = precipitation;
        this.blocks = blocks;
    }
}
