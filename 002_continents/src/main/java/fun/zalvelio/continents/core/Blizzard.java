package fun.zalvelio.continents.core;

/**
 * Snow, fog and wind strength for the winter seas.
 *
 * <p>Each value is scaled by how cold a column is ({@link #onset}) and by its
 * signed distance to the coast ({@link #level}): positive distances are out at
 * sea, negative ones inland. Values ease from the coast level to the open-sea
 * level over {@link #COAST_EASE} blocks and to the land level over
 * {@link #LAND_EASE} blocks.
 *
 * <p>Stateless: everything here is a pure function of its arguments.
 */
public final class Blizzard {

    // ---- cold zone --------------------------------------------------------

    /** Coldness where the effects start and where they reach full strength. */
    static final double W_START = 0.45;
    static final double W_FULL = 0.8;
    /** Coldness from which a column counts as cold. */
    public static final double COLD_W = 0.6;

    // ---- distance envelope ------------------------------------------------

    /** Open water reaches full strength this many blocks off the coast... */
    public static final double COAST_EASE = 400.0;
    /** ...and land this many blocks inshore. */
    static final double LAND_EASE = 80.0;
    /** Snow strength at the waterline itself. */
    static final double COAST_SNOW = 0.6;
    /** Snow strength over open water and over calm land. */
    static final double SEA_SNOW = 1.0;
    static final double LAND_SNOW = 0.3;
    /** Snow strength over land at full storminess. */
    static final double LAND_STORM_SNOW = 0.85;
    static final double COAST_WIND = 0.8;

    private Blizzard() {}

    /** Snow strength for a column; 0 outside winter. */
    public static double snow(double distance, double coldness) {
        return snow(distance, coldness, 0);
    }

    /**
     * Snow strength for a column; 0 outside winter. {@code inland} blends the
     * land level from {@link #LAND_SNOW} toward {@link #LAND_STORM_SNOW}.
     */
    public static double snow(double distance, double coldness, double inland) {
        double land = LAND_SNOW + (LAND_STORM_SNOW - LAND_SNOW) * inland;
        // The coast level is never below the land level. With inland 0 the land is 0.3 and the
        // coast 0.6; with inland 1 both are 0.85.
        return onset(coldness) * level(distance, SEA_SNOW, Math.max(COAST_SNOW, land), land);
    }

    /**
     * Fog density for a column; 0 outside winter. Visibilities are turned into
     * densities as their reciprocals; the coast is never clearer than the land
     * behind it.
     *
     * @param seaVisibility       visibility over open water
     * @param coastVisibility     visibility at the coast
     * @param landVisibility      visibility over land when {@code stormBlend} is 0
     * @param landStormVisibility visibility over land when {@code stormBlend} is 1
     */
    public static double fogDensity(double distance, double coldness, double seaVisibility,
                                    double coastVisibility, double landVisibility) {
        return fogDensity(distance, coldness, 0, seaVisibility, coastVisibility, landVisibility, landVisibility);
    }

    public static double fogDensity(double distance, double coldness, double stormBlend,
                                    double seaVisibility, double coastVisibility,
                                    double landVisibility, double landStormVisibility) {
        // Blends densities, not visibilities. Land 100 and storm 50 at blend 0.5 give density
        // 0.015, which is a visibility of about 67, not 75.
        double landFloor = 1.0 / landVisibility + (1.0 / landStormVisibility - 1.0 / landVisibility) * stormBlend;
        return onset(coldness)
                * level(distance, 1.0 / seaVisibility, Math.max(1.0 / coastVisibility, landFloor), landFloor);
    }

    /** Wind strength for a column; 0 outside winter. {@code land} is the level over land. */
    public static double wind(double distance, double coldness, double land) {
        return onset(coldness) * level(distance, 1.0, Math.max(COAST_WIND, land), land);
    }

    /** Whether the coldness is at or past {@link #COLD_W}. */
    public static boolean cold(double coldness) {
        // The test is inclusive: exactly 0.6 counts as cold.
        return coldness >= COLD_W;
    }

    private static double onset(double coldness) {
        // Ramps from 0 at coldness 0.45 to 1 at 0.8. At COLD_W (0.6) the onset is only about 0.39,
        // so a cold column can still be well below full strength.
        return smoothstep(W_START, W_FULL, coldness);
    }

    private static double level(double distance, double sea, double coast, double land) {
        // Distance 0 gives the coast value. At 200 blocks out, snow is halfway to the sea level:
        // 0.6 + 0.4 * 0.5 = 0.8 before onset.
        if (distance >= 0) return coast + (sea - coast) * smoothstep(0, COAST_EASE, distance);
        // Inland the blend is reached in 80 blocks, five times faster than the 400-block ease out
        // to sea.
        return coast + (land - coast) * smoothstep(0, LAND_EASE, -distance);
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        double t = (x - edge0) / (edge1 - edge0);
        // Clamping holds the result at the edge values outside [edge0, edge1].
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        return t * t * (3 - 2 * t);
    }
}
