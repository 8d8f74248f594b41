// Stand-in for Minecraft's Options (not the real game): the client settings the mods read, at their defaults.
package net.minecraft.client;

public class Options {
	private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);

	public OptionInstance<Double> screenEffectScale() {
		return screenEffectScale;
	}
}
