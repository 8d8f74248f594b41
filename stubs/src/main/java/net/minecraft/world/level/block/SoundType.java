// Stand-in for Minecraft's SoundType (not the real game): the sounds of a block's material (its break sound here).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class SoundType {
	public static final SoundType STONE = new SoundType(SoundEvents.STONE_BREAK);
	public static final SoundType SAND = new SoundType(SoundEvents.SAND_BREAK);
	public static final SoundType METAL = new SoundType(SoundEvents.METAL_BREAK);

	private final SoundEvent breakSound;

	private SoundType(SoundEvent breakSound) {
		this.breakSound = breakSound;
	}

	public SoundEvent getBreakSound() {
		return breakSound;
	}
}
