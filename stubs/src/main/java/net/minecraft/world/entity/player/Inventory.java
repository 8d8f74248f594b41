// Stand-in for Minecraft's Inventory (not the real game): a player's items; here the hands and armour slots the
// player keeps as equipment.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Empties every slot. */
    public void clearContent() {
        // Clears only these equipment slots, while the game also empties the main inventory.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
    }
}
