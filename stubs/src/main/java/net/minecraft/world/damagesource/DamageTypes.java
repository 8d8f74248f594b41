// Stand-in for Minecraft's DamageTypes (not the real game): keys of the vanilla damage types the mods use.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> DRY_OUT = key("dry_out");
    ResourceKey<DamageType> LAVA = key("lava");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
