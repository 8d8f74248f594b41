// Stand-in for Minecraft's DataComponents (not the real game): the vanilla item data kinds the mods use.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;

public class DataComponents {
    public static final DataComponentType<PotionContents> POTION_CONTENTS = DataComponentType.named("minecraft:potion_contents");

    private DataComponents() {
    }
}
