// Stand-in for Minecraft's Options (not the real game): the client settings the mods read, at their defaults.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
	private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
	private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
	/** F1: the HUD hidden. */
	public boolean hideGui;
	public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
	/** The key mappings (here only those the mods register). */
	public KeyMapping[] keyMappings = new KeyMapping[0];

	public OptionInstance<Double> screenEffectScale() {
		return screenEffectScale;
	}

	public OptionInstance<Integer> renderDistance() {
		return renderDistance;
	}

	/** The render distance in chunks (no server limit on the integrated client). */
	public int getEffectiveRenderDistance() {
		return renderDistance.get();
	}
}
