// Stand-in for Minecraft's Items (not the real game): the vanilla items the mods name, registered in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air");
    public static final Item POTION = register("potion");
    public static final Item MUSHROOM_STEW = register("mushroom_stew");
    public static final Item BREAD = register("bread");
    public static final Item LEATHER_HELMET = register("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = register("leather_leggings");
    public static final Item LEATHER_BOOTS = register("leather_boots");

    private Items() {
    }

    private static Item register(String name) {
        // All are plain default Items here, while the game gives potions and leather armour their
        // own item types.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
