// Stand-in for Minecraft's SoundType (not the real game): the sounds of a block's material (a marker only here).
package net.minecraft.world.level.block;

public final class SoundType {
	public static final SoundType METAL = new SoundType();

	private SoundType() {
	}
}
