/*
 * Injects at the start of Create: Diesel Generators' OilChunksSavedData.getBaseOilAmount, so that
 * a chunk's base oil amount can come from OilHook.amount instead of that mod's own calculation.
 */
package fun.zalvelio.continents.mc.mixin;

import com.jesz.createdieselgenerators.world.OilChunksSavedData;

import fun.zalvelio.continents.mc.OilHook;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Create: Diesel Generators' oil follows the continental layout, see OilHook. */
@Mixin(value = OilChunksSavedData.class, remap = false)
abstract class OilChunksSavedDataMixin {
    @Inject(method = "getBaseOilAmount", at = @At("HEAD"), cancellable = true)
    private static void zalvelioContinents$oil(ServerLevel level, ChunkPos chunk, CallbackInfoReturnable<Integer> cir) {
        Integer amount = OilHook.amount(level, chunk);
        // A null from the hook lets the original method run on. Any other value is returned at
        // once, because the injection is cancellable.
        if (amount != null) {
            cir.setReturnValue(amount);
        }
    }
}
