// Stand-in for Minecraft's RenderShape (not the real game): how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
	MODEL,
	ENTITYBLOCK_ANIMATED
}
