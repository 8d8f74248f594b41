// Stand-in for Minecraft's Rarity (not the real game): an item's rarity (the colour of its name).
package net.minecraft.world.item;

public enum Rarity {
	RARE,
	EPIC
}
