package fun.zalvelio.continents.mc.mixin;

import fun.zalvelio.continents.mc.StormState;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the client, the perceived rain and thunder levels are the storm's own while we own the
 * weather, or whenever the storm's level is stronger than vanilla's.
 */
@Mixin(Level.class)
abstract class LevelWeatherMixin {

    @Inject(method = "getRainLevel", at = @At("RETURN"), cancellable = true)
    private void zalvelioContinents$stormRain(float delta, CallbackInfoReturnable<Float> cir) {
        float ours = StormState.levelRain;
        // While ownWeather is set, our level always wins. Otherwise it applies only when strictly
        // stronger, so vanilla rain is never weakened. Server-side levels are left untouched.
        if ((StormState.ownWeather || (ours > 0f && ours > cir.getReturnValueF()))
                && ((Level) (Object) this).isClientSide) {
            cir.setReturnValue(ours);
        }
    }

    @Inject(method = "getThunderLevel", at = @At("RETURN"), cancellable = true)
    private void zalvelioContinents$stormThunder(float delta, CallbackInfoReturnable<Float> cir) {
        // The same rule as for rain, applied to thunder.
        float ours = StormState.levelThunder;
        if ((StormState.ownWeather || (ours > 0f && ours > cir.getReturnValueF()))
                && ((Level) (Object) this).isClientSide) {
            cir.setReturnValue(ours);
        }
    }
}
