// Stand-in for Minecraft's SoundSource (not the real game): the volume slider a sound belongs to.
package net.minecraft.sounds;

public enum SoundSource {
	WEATHER,
	BLOCKS,
	AMBIENT
}
