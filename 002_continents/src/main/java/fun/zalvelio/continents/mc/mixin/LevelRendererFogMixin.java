/*
 * Marks each level render's span and the end of the vanilla weather pass in shared StormState
 * flags, which fog code reads during that frame.
 */
package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.StormState;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the vanilla world pass for the fog overrides, and records whether vanilla weather was
 * drawn this frame.
 */
@Mixin(LevelRenderer.class)
abstract class LevelRendererFogMixin {

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void zalvelioContinents$levelStart(CallbackInfo ci) {
        // Stays true until renderLevel returns, so fog overrides keyed to it apply only inside the
        // world pass.
        StormState.drawingLevel = true;
        // Cleared at the start of every frame so the flag reports only this frame's weather pass.
        StormState.vanillaWeatherDrawn = false;
    }

    @Inject(method = "renderSnowAndRain", at = @At("RETURN"))
    private void zalvelioContinents$weatherDrawn(CallbackInfo ci) {
        StormState.vanillaWeatherDrawn = true;
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void zalvelioContinents$levelEnd(CallbackInfo ci) {
        StormState.drawingLevel = false;
    }
}
