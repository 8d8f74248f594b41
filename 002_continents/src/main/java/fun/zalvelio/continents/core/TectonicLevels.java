package fun.zalvelio.continents.core;

/**
 * Levels of the global tectonic field: thresholds of the raw continents field, the
 * storm-island height table and the continentalness reported to biomes.
 */
public final class TectonicLevels {

    /** Raw continents below this, and at or above {@link #ISLAND_BRANCH_MIN}, belong to the
     *  island branch. */
    public static final double ISLAND_BRANCH_BELOW = -0.5;
    /** Lowest raw continents value of the island branch. */
    public static final double ISLAND_BRANCH_MIN = -1.0;

    /** Mainland continentalness levels. */
    public static final double OPEN_OCEAN = -0.8;
    public static final double DEEP_OCEAN = -0.45;
    public static final double SHELF_OUTER = -0.3;
    public static final double SHELF_INNER = -0.19;
    public static final double COAST = -0.155;
    public static final double NEAR_INLAND = -0.11;
    public static final double MID_INLAND = 0.03;
    public static final double FAR_INLAND = 0.3;

    /** Island field levels. */
    public static final double ISLAND_BASE = -0.75;
    public static final double ISLAND_OCEAN = -0.4;
    public static final double ISLAND_SHALLOWS = -0.18;
    public static final double ISLAND_COAST = -0.15;
    /** Raw island value at sea level (height 0 in the height table). */
    public static final double ISLAND_SHORE = -0.166;

    /**
     * Island height table: raw island field values and the matching heights in blocks
     * relative to sea level.
     */
    private static final double[] ISLAND_HEIGHT_RAW
        = {-0.18, -0.172, -0.166, -0.158, -0.15, -0.06, 0.25, 1.0};
    /**
     * Both tables must be strictly increasing and of equal length for islandRaw to be the inverse
     * of islandHeight.
     */
    private static final double[] ISLAND_HEIGHT_BLOCKS
        = {-15, -9, 0, 12, 19, 30, 59, 83};

    /** Height in blocks for a raw island value, linear between table entries and
     *  extrapolated past both ends. */
    public static double islandHeight(double raw) {
        return lerpTable(ISLAND_HEIGHT_RAW, ISLAND_HEIGHT_BLOCKS, raw);
    }

    /** Inverse of {@link #islandHeight}. */
    public static double islandRaw(double height) {
        return lerpTable(ISLAND_HEIGHT_BLOCKS, ISLAND_HEIGHT_RAW, height);
    }

    private static double lerpTable(double[] xs, double[] ys, double x) {
        int i = 0;
        int last = xs.length - 1;
        // Values at or past the second-last entry use the last segment, which also extrapolates
        // beyond the end.
        if (x >= xs[last - 1]) return ys[last - 1] + (ys[last] - ys[last - 1]) * (x - xs[last - 1])
            / (xs[last] - xs[last - 1]);
        while (i < last - 1 && x >= xs[i + 1]) i++;
        // Values below xs[1] use the first segment, extrapolating below the start;
        // islandHeight(-0.162) = 12 * 0.004 / 0.008 = 6.
        return ys[i] + (ys[i + 1] - ys[i]) * (x - xs[i]) / (xs[i + 1] - xs[i]);
    }

    /** Mushroom island levels. */
    public static final double MUSHROOM_SHELF = -1.03;
    public static final double MUSHROOM_COAST = -1.086;
    public static final double MUSHROOM_INTERIOR = -1.2;
    public static final double MUSHROOM_BIOME_BELOW = -1.05;

    private TectonicLevels() {}

    /** Whether the raw mainland field belongs to the island branch. */
    public static boolean islandBranch(double rawContinents) {
        // The island branch is [-1.0, -0.5).
        return rawContinents >= ISLAND_BRANCH_MIN && rawContinents < ISLAND_BRANCH_BELOW;
    }

    /**
     * The continentalness reported to biomes. Inside the island branch it is the island
     * field; otherwise the raw field, shifted up by 0.125 from 0.175 on, with a smooth
     * Hermite join between 0.05 and 0.175.
     */
    public static double biomeContinentalness(double rawContinents, double rawIslands) {
        if (islandBranch(rawContinents)) return rawIslands;
        double r = rawContinents;
        if (r <= 0.05) return r;
        if (r >= 0.175) return r + 0.125;
        // Cubic Hermite from (0.05, 0.05) to (0.175, 0.30) with slope 1 at both ends, so value and
        // slope match the pieces on either side. h is the interval width, and r = 0.1125 gives
        // 0.175.
        double h = 0.125;
        double q = (r - 0.05) / h;
        double q2 = q * q;
        double q3 = q2 * q;
        return (2.0 * q3 - 3.0 * q2 + 1.0) * 0.05
            + (q3 - 2.0 * q2 + q) * h
            + (-2.0 * q3 + 3.0 * q2) * 0.30
            + (q3 - q2) * h;
    }
}
