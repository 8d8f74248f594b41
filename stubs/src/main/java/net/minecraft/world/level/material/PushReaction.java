// Stand-in for Minecraft's PushReaction (not the real game): how pistons treat a block.
package net.minecraft.world.level.material;

public enum PushReaction {
	BLOCK
}
