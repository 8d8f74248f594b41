/*
 * Redirects two config field reads inside Particle Rain's particle class, so border crossing and
 * snow size follow ParticleRainCompat rather than the config alone.
 */
package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.client.ParticleRainCompat;

import net.minecraft.world.level.biome.Biome;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import pigcart.particlerain.config.ConfigData;
import pigcart.particlerain.config.ParticleData;
import pigcart.particlerain.particle.CustomParticle;

/**
 * remap is off because the target is a third-party class whose member names are not remapped.
 */
@Mixin(value = CustomParticle.class, remap = false)
abstract class ParticleRainParticleMixin {

    /** Let particles cross biome borders while we draw our own weather. */
    @Redirect(method = "onPositionUpdate", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lpigcart/particlerain/config/ConfigData$CompatibilityOptions;crossBiomeBorder:Z"))
    private boolean zalvelioContinents$crossBorders(ConfigData.CompatibilityOptions options) {
        // The configured setting still applies, and ours can only widen it to true.
        return options.crossBiomeBorder || ParticleRainCompat.drawsOurs();
    }

    /** Snow particles are scaled by our snow size factor. */
    @Redirect(method = "<init>", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lpigcart/particlerain/config/ParticleData;size:Ljava/lang/Float;"))
    private Float zalvelioContinents$snowSize(ParticleData data) {
        float scale = ParticleRainCompat.snowSize();
        // A scale of 1.0, a null precipitation list or a non-snow particle falls through to the
        // configured size; for example, size 0.2 with scale 1.5 gives 0.3.
        if (scale != 1.0f && data.precipitation != null && data.precipitation.contains(Biome.Precipitation.SNOW)) {
            return data.size * scale;
        }
        return data.size;
    }
}
