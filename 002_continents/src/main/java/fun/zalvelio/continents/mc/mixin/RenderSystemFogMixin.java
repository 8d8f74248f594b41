package fun.zalvelio.continents.mc.mixin;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.zalvelio.continents.mc.StormState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While storm fog is active, shader fog reads pull in to the storm's fog start and end (never
 * pushed out past vanilla's) and use a spherical shape.
 *
 * <p>{@link StormState#drawingLevel} scopes this to the world pass itself.
 */
@Mixin(RenderSystem.class)
abstract class RenderSystemFogMixin {

    @Inject(method = "getShaderFogStart", at = @At("RETURN"), cancellable = true)
    private static void zalvelioContinents$fogStart(CallbackInfoReturnable<Float> cir) {
        // !(value <= start) replaces only a farther fog start, or a NaN one. Example: a storm
        // start of 8 against vanilla's 0 keeps 0.
        if (StormState.fogActive && StormState.drawingLevel
                && !(cir.getReturnValueF() <= StormState.fogStart)) {
            cir.setReturnValue(StormState.fogStart);
        }
    }

    @Inject(method = "getShaderFogEnd", at = @At("RETURN"), cancellable = true)
    private static void zalvelioContinents$fogEnd(CallbackInfoReturnable<Float> cir) {
        // The same rule as for the fog start: fog can only be pulled in, never pushed out.
        if (StormState.fogActive && StormState.drawingLevel
                && !(cir.getReturnValueF() <= StormState.fogEnd)) {
            cir.setReturnValue(StormState.fogEnd);
        }
    }

    @Inject(method = "getShaderFogShape", at = @At("RETURN"), cancellable = true)
    private static void zalvelioContinents$fogShape(CallbackInfoReturnable<FogShape> cir) {
        // The sphere shape is forced whenever storm fog is active, whichever distances won.
        if (StormState.fogActive && StormState.drawingLevel) {
            cir.setReturnValue(FogShape.SPHERE);
        }
    }
}
