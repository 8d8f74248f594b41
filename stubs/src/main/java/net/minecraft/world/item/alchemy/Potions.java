// Stand-in for Minecraft's Potions (not the real game): the vanilla potions the mods use.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion());
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion());

    private Potions() {
    }

    private static Holder<Potion> register(String name, Potion potion) {
        return new Holder.Reference<>(ResourceKey.create(Registries.POTION, ResourceLocation.withDefaultNamespace(name)), potion);
    }
}
