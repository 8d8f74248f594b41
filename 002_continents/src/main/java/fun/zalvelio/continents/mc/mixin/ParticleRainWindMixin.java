package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.StormState;
import fun.zalvelio.continents.mc.client.ParticleRainCompat;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pigcart.particlerain.ParticleRain;

/** Particle rain drifts with our continents wind instead of its own — one wind in the world. */
@Mixin(value = ParticleRain.class, remap = false)
abstract class ParticleRainWindMixin {

    @Inject(method = "getWind", at = @At("RETURN"), cancellable = true)
    private static void zalvelioContinents$ourWind(double x, double y, double z,
                                                     CallbackInfoReturnable<Vector3f> cir) {
        float scale = ParticleRainCompat.windScale();
        Vector3f own = cir.getReturnValue();
        // A zero or negative scale leaves Particle Rain's own wind untouched.
        if (scale <= 0f || own == null) {
            return;
        }
        // Keep Particle Rain's horizontal strength, scaled by ours, but blow along our wind angle.
        float strength = (float) Math.sqrt(own.x * own.x + own.z * own.z) * scale;
        float angle = StormState.windAngle;
        // windAngle is in radians, with cos mapped to x and sin to z.
        cir.setReturnValue(new Vector3f((float) Math.cos(angle) * strength, own.y, (float) Math.sin(angle) * strength));
    }
}
