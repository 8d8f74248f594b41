// Stand-in for Particle Rain's ParticleSpawner (not the real mod): each client tick, counts the particles it would
// spawn around the camera (falling ones by the rain level, ground ones over the whitelisted blocks); particleCount
// holds the last tick's count, capped at the configured maximum. No particle is created.
package pigcart.particlerain;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import pigcart.particlerain.config.ConfigData;
import pigcart.particlerain.config.ParticleData;

public class ParticleSpawner {
    public static int particleCount;

    public static void tick(ClientLevel level, Vec3 cameraPos) {
        ConfigData config = ParticleRain.config;
        particleCount = 0;
        tickSkyFX(level, cameraPos);
        tickSurfaceFX(level, cameraPos);
        particleCount = Math.min(particleCount, config.perf.maxParticleAmount);
    }

    private static void tickSkyFX(ClientLevel level, Vec3 cameraPos) {
        ConfigData config = ParticleRain.config;
        int amount = Mth.lerpInt(level.getRainLevel(1.0F), 0, config.perf.particleDensity);
        int distance = config.perf.particleDistance;
        for (ParticleData data : config.particles) {
            for (int i = 0; i < amount; i++) {
                BlockPos pos = BlockPos.containing(cameraPos.x + level.random.nextInt(2 * distance + 1) - distance,
                        cameraPos.y - 1, cameraPos.z + level.random.nextInt(2 * distance + 1) - distance);
                BlockState ground = level.getBlockState(pos);
                if (data.blocks == null || data.blocks.contains(ground.getBlock().builtInRegistryHolder())) {
                    particleCount++;
                }
            }
        }
    }

    private static void tickSurfaceFX(ClientLevel level, Vec3 cameraPos) {
        BlockState ground = level.getBlockState(BlockPos.containing(cameraPos.x, cameraPos.y - 1, cameraPos.z));
        for (ParticleData data : ParticleRain.config.particles) {
            if (data.blocks != null && data.blocks.contains(ground.getBlock().builtInRegistryHolder())) {
                particleCount++;
            }
        }
    }
}
