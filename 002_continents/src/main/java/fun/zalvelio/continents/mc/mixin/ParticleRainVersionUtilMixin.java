/*
 * Overrides two Particle Rain lookups: the precipitation type at a position passes through
 * ParticleRainCompat, and during a sandstorm the particle colour is forced to sand's.
 */
package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.client.ParticleRainCompat;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.MapColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pigcart.particlerain.VersionUtil;

@Mixin(value = VersionUtil.class, remap = false)
abstract class ParticleRainVersionUtilMixin {

    /** Particle Rain asks this for the precipitation at a spot; ours overrides it. */
    @Inject(method = "getPrecipitationAt", at = @At("RETURN"), cancellable = true)
    private static void zalvelioContinents$ourPrecipitation(
            Level level, Holder<Biome> biome, BlockPos pos,
            CallbackInfoReturnable<Biome.Precipitation> cir) {
        // ParticleRainCompat gets Particle Rain's own answer and returns it or a replacement; the
        // level, biome and position are not used.
        Biome.Precipitation ours = ParticleRainCompat.precipitation(cir.getReturnValue());
        // Set only when changed, so an unchanged answer leaves the computed return value in place.
        if (ours != cir.getReturnValue()) {
            cir.setReturnValue(ours);
        }
    }

    /** During a sandstorm, particles take sand's map colour. */
    @Inject(method = "getMapColor", at = @At("HEAD"), cancellable = true)
    private static void zalvelioContinents$sandColour(ClientLevel level, BlockPos pos,
            CallbackInfoReturnable<Color> cir) {
        if (ParticleRainCompat.sandstorm()) {
            // Setting a value on a cancellable HEAD callback cancels the method, so the
            // block-colour lookup is skipped for every position.
            cir.setReturnValue(new Color(MapColor.SAND.col));
        }
    }
}
