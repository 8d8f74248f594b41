/*
 * Cancels fire spawning for lightning bolts that carry a marker tag and leaves untagged bolts
 * unaffected.
 */
package fun.zalvelio.continents.mc.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Continental storm lightning gets a by-tag exemption from fire. */
@Mixin(LightningBolt.class)
abstract class LightningBoltMixin {
    /**
     * Must exactly match the tag put on storm bolts, since the check is a plain string membership
     * test.
     */
    private static final String STORM_TAG = "zalvelio_continents_storm";

    /** A continental storm's lightning never sets fires. */
    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void zalvelioContinents$noStormFire(int extraIgnitions, CallbackInfo ci) {
        if (((Entity) (Object) this).getTags().contains(STORM_TAG)) {
            // Cancelling at HEAD skips all of spawnFire, including the extra ignitions.
            ci.cancel();
        }
    }
}
