/*
 * Redirects Particle Rain's spawner so that spawn count, particle cap, spawn distance and
 * ground-block checks pass through ParticleRainCompat, letting storm state reshape the weather
 * without changing its config.
 */
package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.client.ParticleRainCompat;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import pigcart.particlerain.ParticleSpawner;
import pigcart.particlerain.config.ConfigData;
import pigcart.particlerain.config.Whitelist;

@Mixin(value = ParticleSpawner.class, remap = false)
abstract class ParticleRainSpawnerMixin {

    /** Scale the spawn amount by our density factor. */
    @Redirect(method = "tickSkyFX", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;lerpInt(FII)I"))
    private static int zalvelioContinents$density(float delta, int start, int end) {
        // Keeps the original interpolation and multiplies its result; for example, lerpInt giving
        // 40 at density 0.5 spawns 20, rounded to the nearest int.
        return java.lang.Math.round(Mth.lerpInt(delta, start, end) * ParticleRainCompat.density());
    }

    @Redirect(method = "tick", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lpigcart/particlerain/config/ConfigData$PerformanceOptions;maxParticleAmount:I"))
    private static int zalvelioContinents$limit(ConfigData.PerformanceOptions options) {
        // Scales the cap by the same factor, so a density above 1 is not clipped by the configured
        // maximum; for example, 1000 at density 1.5 allows 1500.
        return java.lang.Math.round(options.maxParticleAmount * ParticleRainCompat.density());
    }

    /** Our spawn distance, derived from the configured one. */
    @Redirect(method = "tickSkyFX", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lpigcart/particlerain/config/ConfigData$PerformanceOptions;particleDistance:I"))
    private static int zalvelioContinents$distance(ConfigData.PerformanceOptions options) {
        // The configured distance is passed in so ParticleRainCompat derives from it rather than
        // replacing it.
        return ParticleRainCompat.spawnDistance(options.particleDistance);
    }

    /** While a sandstorm blows, any block counts if the list accepts sand. */
    @Redirect(method = {"tickSkyFX", "tickSurfaceFX"}, at = @At(value = "INVOKE",
            target = "Lpigcart/particlerain/config/Whitelist$BlockList;contains(Lnet/minecraft/core/Holder;)Z"))
    private static boolean zalvelioContinents$anyGround(Whitelist.BlockList list, Holder<Block> block) {
        // Sand stands in for the block under test, so during a sandstorm any surface counts when
        // the list accepts sand; otherwise the original lookup runs.
        if (ParticleRainCompat.sandstorm() && list.contains(Blocks.SAND.builtInRegistryHolder())) {
            return true;
        }
        return list.contains(block);
    }

}
