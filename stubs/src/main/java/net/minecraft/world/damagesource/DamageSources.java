// Stand-in for Minecraft's DamageSources (not the real game): ready-made damage sources of the vanilla types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/**
 * Builds its own damage type holders with no registry, unlike Minecraft's, which looks them up
 * through a RegistryAccess.
 */
public class DamageSources {
    private final DamageSource lightningBolt = source(DamageTypes.LIGHTNING_BOLT, "lightningBolt", 0.1F);
    private final DamageSource freeze = source(DamageTypes.FREEZE, "freeze", 0.0F);
    private final DamageSource dryOut = source(DamageTypes.DRY_OUT, "dryout", 0.1F);
    private final DamageSource lava = source(DamageTypes.LAVA, "lava", 0.1F);

    private static DamageSource source(ResourceKey<DamageType> key, String msgId, float exhaustion) {
        return new DamageSource(new Holder.Reference<>(key, new DamageType(msgId, exhaustion)));
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource dryOut() {
        return dryOut;
    }

    public DamageSource lava() {
        return lava;
    }
}
