// Stand-in for Particle Rain's CustomParticle (not the real mod): a weather particle sized by its config, which ends
// when it drifts out of the biome it was spawned in (unless the config lets it cross borders).
package pigcart.particlerain.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

import pigcart.particlerain.ParticleRain;
import pigcart.particlerain.config.ParticleData;

public class CustomParticle extends TextureSheetParticle {
    private final Holder<Biome> spawnBiome;

    public CustomParticle(ClientLevel level, double x, double y, double z, ParticleData data) {
        super(level, x, y, z);
        this.quadSize = data.size;
        this.spawnBiome = level.getBiome(BlockPos.containing(x, y, z));
    }

    @Override
    public void tick() {
        super.tick();
        onPositionUpdate();
    }

    public void onPositionUpdate() {
        if (!ParticleRain.config.compat.crossBiomeBorder
                && !level.getBiome(BlockPos.containing(x, y, z)).equals(spawnBiome)) {
            remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
