// Stand-in for Minecraft's FastColor (not the real game): packed ARGB colour helpers.
package net.minecraft.util;

public final class FastColor {
	private FastColor() {
	}

	public static final class ARGB32 {
		private ARGB32() {
		}

		public static int color(int a, int r, int g, int b) {
			return a << 24 | r << 16 | g << 8 | b;
		}

		public static int colorFromFloat(float a, float r, float g, float b) {
			return color(Math.round(a * 255.0F), Math.round(r * 255.0F), Math.round(g * 255.0F), Math.round(b * 255.0F));
		}
	}
}
