// Stand-in for Minecraft's Mth (not the real game): float maths helpers.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

/**
 * Float and integer maths helpers, mostly plain wrappers over java.lang.Math.
 */
public final class Mth {
	public static final float HALF_PI = (float) (Math.PI / 2.0);
	public static final float TWO_PI = (float) (Math.PI * 2.0);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	public static final float RAD_TO_DEG = 180.0F / (float) Math.PI;

	private Mth() {
	}

	public static int floorDiv(int dividend, int divisor) {
		return Math.floorDiv(dividend, divisor);
	}

	/**
	 * Exact Math.sin, and cos below is exact too, unlike Minecraft's lookup table, so results can
	 * differ slightly.
	 */
	public static float sin(float value) {
		return (float) Math.sin(value);
	}

	public static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static float cos(float value) {
		return (float) Math.cos(value);
	}

	public static double lerp(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	public static int lerpInt(float delta, int start, int end) {
		return start + floor(delta * (float) (end - start));
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	/** The angle in degrees, wrapped into [-180, 180). */
	public static float wrapDegrees(float value) {
		float wrapped = value % 360.0F;
		if (wrapped >= 180.0F) {
			wrapped -= 360.0F;
		}
		if (wrapped < -180.0F) {
			wrapped += 360.0F;
		}
		return wrapped;
	}

	/** The angle in degrees, wrapped into [-180, 180). */
	public static double wrapDegrees(double value) {
		double wrapped = value % 360.0;
		if (wrapped >= 180.0) {
			wrapped -= 360.0;
		}
		if (wrapped < -180.0) {
			wrapped += 360.0;
		}
		return wrapped;
	}

	/** The fractional part, in [0, 1). */
	public static double frac(double value) {
		return value - Math.floor(value);
	}

	public static int floor(float value) {
		return (int) Math.floor(value);
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	/** A well-mixed deterministic hash of a position. */
	public static long getSeed(Vec3i pos) {
		// A different hash from Minecraft's getSeed, so seeds differ from the game's.
		long h = pos.getX() * 0x9E3779B97F4A7C15L ^ pos.getY() * 0xC2B2AE3D27D4EB4FL ^ pos.getZ() * 0x165667B19E3779F9L;
		h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
		return h ^ (h >>> 33);
	}
}
