package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.GradientNoise;
import fun.zalvelio.continents.core.noise.Hash;
import fun.zalvelio.continents.core.noise.Pchip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out the continents and islands of the world (continent placement from
 * capsule blueprints, winter and desert selection) and answers every question
 * about them: raw height signal, zone, and nearest island.
 *
 * Continents are placed by farthest-point sampling on a candidate grid, then
 * relaxed in a weighted Voronoi (power) diagram. Each continent is grown inside
 * its cell as a union of capsules minus a few cut capsules, and keeps the cell
 * planes so the final field can be clipped to them. Continent distance is
 * signed (0 at the shoreline, negative inland) and measured at the warped
 * position.
 *
 * Islands live in hashed ocean cells. An active cell rolls one kind: an
 * archipelago (scattered, ring or trio), a chain, a mushroom island, a special
 * shaped island, a large or a single island. Islands are validated against the
 * world edge, continents, the spawn and storm islands, nearby mushroom cells and
 * higher-ranked neighbouring cells; the valid islands per cell are cached per
 * thread.
 */
public final class ContinentGenerator {

    // Hash salts and noise seed offsets: changing one changes that element
    // everywhere in the world.
    private static final long SALT_LAYOUT = 16;
    private static final long SALT_ISLAND = 32;
    private static final long SALT_WARP1_X = 49, SALT_WARP1_Z = 50;
    private static final long SALT_WARP2_X = 51, SALT_WARP2_Z = 52;
    private static final long SALT_COAST = 64, SALT_FJORD = 65, SALT_CLIP = 66;
    private static final long SALT_WINTER = 67;
    private static final long SALT_INLAND = 80;
    private static final long SALT_ISLAND_WARP_X = 97, SALT_ISLAND_WARP_Z = 98;
    private static final long SALT_ISLAND_CLUSTER = 99;
    private static final long SALT_RELIEF = 100;
    private static final long SALT_RELIEF_RIDGE = 101;
    private static final long SALT_RELIEF_SLOPE = 102;
    private static final long SALT_RELIEF_GULLY = 103;
    private static final long SALT_TEPUI = 104, SALT_STORM = 105;
    private static final double TEPUI_RADIUS_MIN = 170;
    private static final double TEPUI_RADIUS_MAX = 300;
    private static final double TEPUI_SPAWN_DISTANCE = 2500;
    private static final double TEPUI_ISLAND_COAST = 40;
    private static final double TEPUI_ISLAND_PEAK_DEPTH = 110;
    private static final double TEPUI_ISLAND_PEAK = -0.07;
    private static final double TEPUI_ISLAND_RELIEF = 0.5;
    private static final double GULLY_RELIEF = 0.008;
    private static final double GULLY_RAMP = 18;
    private static final double GULLY_SCALE = 0.35;
    private static final double RELIEF_HEIGHT_RAMP = 15;
    // Relief never pulls the island surface below this height.
    private static final double LOWLAND_HEIGHT = 10;
    private static final double RELIEF_SATURATION = 1.8;
    private static final double DOME_AT = 0.4;
    private static final double DOME_HEIGHT = 0.7;
    private static final double MAX_RISE = 0.003;
    private static final double RELIEF_RIDGE_SCALE = 1.7;
    private static final double RELIEF_SLOPE_SCALE = 1.5;
    private static final long SALT_SPAWN = 112;

    private static final double INV_SQRT2 = 0.7071067811865476;
    private static final double TAU = 2 * Math.PI;

    // Saturation bounds of the warp and coast noise sums.
    private static final double WARP_SATURATION = 2.0, COAST_SATURATION = 1.5;

    // Layout: 200x200 candidate grid, 24 site candidates per continent, six
    // Lloyd iterations per attempt, up to eight attempts keeping the best.
    private static final int LAYOUT_ATTEMPTS = 8;
    private static final int LAYOUT_GRID = 200;
    private static final int SITE_CANDIDATES = 24;
    private static final int LLOYD_ITERATIONS = 6;

    // Placement search: up to eight centres with sixteen orientations each and
    // fourteen bisection steps of the scale; a best scale below this share of
    // the maximum rejects the blueprint.
    private static final int CENTRE_CANDIDATES = 8;
    private static final int FIT_ANGLES = 16;
    private static final int FIT_STEPS = 14;
    private static final double MIN_FIT_SHARE = 0.45;

    // Relative jitter of the winter ice reach.
    private static final double WINTER_REACH_NOISE = 0.35;

    // Bays: tries per wanted bay; cuts blend over this width.
    private static final int BAY_TRIES = 12;
    private static final double BAY_BLEND = 120;

    // The inland offset ramps in between these continent distances.
    private static final double INLAND_OFFSET_START = -300;
    private static final double INLAND_OFFSET_FULL = -1200;

    // Softmin terms further than this many blend widths are skipped.
    private static final double EXP_CUTOFF = 12;

    // Blend width of the cell clip, and the minimum softmin width of the gradient.
    private static final double CLIP_BLEND = 200;
    private static final double GRADIENT_BLEND = 400;

    private static final int RING = 24;
    private static final double ISLAND_DISTANCE_SAFETY = 1.15;
    private static final double[] RING_COS = new double[RING];
    private static final double[] RING_SIN = new double[RING];

    // Island warp share of special and delicate shapes.
    private static final double SPECIAL_WARP = 0.35;
    private static final double DELICATE_WARP = 0.15;

    /**
     * Archipelago islands carry one of these codes in variant.
     */
    public static final double LAYOUT_CLUSTER = 0.0;
    public static final double LAYOUT_RING = 1.0;
    public static final double LAYOUT_TRIO = 2.0;

    /** The kind of an island. */
    public enum IslandType {
        SINGLE, LARGE, SPECIAL, ARCHIPELAGO, CHAIN, MUSHROOM, SPAWN, TEPUI, STORM
    }

    /**
     * Island outlines. depth is the coast-to-peak distance as a share of the
     * radius; minRadius is the smallest radius a special island of this shape
     * gets.
     */
    public enum IslandShape {
        ROUND(1, 0), CRESCENT(0.3, 0), ATOLL(0.25, 0), SKULL(0.4, 300), HEART(0.4, 0), COVE(0.32, 0),
        LAGOON(0.3, 0), TWIN(0.3, 0), SNAKE(0.15, 260), HOOK(0.13, 260), SPIRAL(0.07, 380),
        PEANUT(0.4, 0), LONG(0.2, 0), CLUB(0.3, 0), BLADE(0.08, 300), COMMA(0.35, 0), BACKBONE(0.08, 360),
        CLOVER(0.35, 0), KRAKEN(0.3, 380), TURTLE(0.42, 260), WHALE(0.27, 280), STAR(0.3, 300),
        ANCHOR(0.1, 420), TRIDENT(0.08, 440), KEY(0.1, 380), BONE(0.14, 300), CROWN(0.16, 380),
        WHEEL(0.15, 440), EYE(0.25, 320), BOTTLE(0.28, 300), FOOTPRINT(0.3, 360);

        final double depth;
        final double minRadius;

        IslandShape(double depth, double minRadius) {

            this.depth = depth;
            this.minRadius = minRadius;
        }

        /** Whether the shape has thin features and therefore gets a weaker warp. */
        boolean delicate() {

            // Picks SPIRAL, KRAKEN, ANCHOR, TRIDENT, KEY, CROWN and WHEEL.
            return minRadius >= 380;
        }
    }

    /** Surface zones derived from the raw continent and island values. */
    public enum Zone {
        DEEP_OCEAN, OCEAN, SHELF, BEACH, LOWLAND, MIDLAND, HIGHLAND,
        ISLAND_SHALLOWS, ISLAND_BEACH, ISLAND_LAND, MUSHROOM_SHALLOWS, MUSHROOM_LAND;

        public boolean isLand() {

            return isContinentLand() || isIslandLand();
        }

        public boolean isContinentLand() {

            return this == BEACH || this == LOWLAND || this == MIDLAND || this == HIGHLAND;
        }

        public boolean isIslandLand() {

            return this == ISLAND_BEACH || this == ISLAND_LAND || this == MUSHROOM_LAND;
        }
    }

    /**
     * A placed continent. parts and cuts hold six values per capsule (ax, az,
     * ar, bx, bz, br) in world coordinates. The cell planes `u . (x,z) <= b`
     * and the cap circle bound the continent. cellArea and area are the cell
     * and land areas in square blocks.
     */
    public record Continent(int id, ContinentShapes.Archetype archetype, boolean winter, boolean desert,
                        double x, double z, double coreRadius, double extent, double[] parts, double[] cuts,
                        double margin, double[] planeX, double[] planeZ, double[] planeB,
                        double capX, double capZ, double capR, double cellArea, double area) {

        public int partCount() {

            return parts.length / ContinentShapes.STRIDE;
        }

        /**
         * The copy shares the arrays with this record.
         */
        Continent withId(int newId, boolean isWinter, boolean isDesert) {

            return new Continent(newId, archetype, isWinter, isDesert, x, z, coreRadius, extent, parts, cuts, margin,
                    planeX, planeZ, planeB, capX, capZ, capR, cellArea, area);
        }
    }

    /**
     * A concrete island: its cell and member index, kind, outline, centre,
     * radius, rotation (cos, sin) and outline variant.
     */
    public record Island(int cellX, int cellZ, int member, IslandType type, IslandShape shape,
                         double x, double z, double radius,
                         double cos, double sin, double variant) {
    }

    /**
     * Everything needed to shape one surface column: the raw continent and
     * island values, the signed continent distance and its continent id, the
     * island with the strongest influence and its distance, and the zone.
     */
    public record Sample(double rawContinents, double rawIslands, double continentDistance,
                         int continentId, Island island, double islandDistance, Zone zone) {

        public double biomeContinentalness() {

            return TectonicLevels.biomeContinentalness(rawContinents, rawIslands);
        }
    }

    /** Per-thread two-way set-associative cache of the valid islands per cell. */
    private static final class Cache {

        static final int SETS = 1024;

        /**
         * Two ways per set; victim holds the way to replace next.
         */
        final long[] keys = new long[2 * SETS];
        final List<?>[] islands = new List[2 * SETS];
        final byte[] victim = new byte[SETS];
    }

    private final ThreadLocal<Cache> cache = ThreadLocal.withInitial(Cache::new);

    private final long seed;
    private final ContinentParams params;
    private final double worldCx, worldCz, half, edgeMargin, hub;
    private final double sizeVariation, minSize, maxSize, blend, softMargin, clipWiggle, minArea;
    private final int baysMin, baysMax;
    private final double inlandBlend, minLobe, minLimb, gap;
    private final double warpAmp, warpAmp1, warpAmp2, coastAmp, fjordAmp, fjordReach;
    private final double cap;
    private final GradientNoise warp1X, warp1Z, warp2X, warp2Z, coastNoise, fjordNoise, clipNoise;
    private final GradientNoise winterNoise, inlandNoise;
    private final GradientNoise islandWarpX, islandWarpZ, clusterNoise, reliefNoise;
    private final double islandRelief, islandSlopeVariation;
    private final GradientNoise reliefRidgeNoise, reliefSlopeNoise, reliefGullyNoise;
    private final boolean hasTepui;
    private final int tepuiCellX, tepuiCellZ;
    private final Tepui tepui;
    private final boolean hasStorm;
    private final int stormCellX, stormCellZ;
    private final StormIsland storm;
    private final Pchip profile;
    private final double inlandLevel, inlandVariation;
    private final double islandCell, islandChance, islandJitter, islandClustering;
    private final double islandRMin, islandRMax, largeChance, largeRMin, largeRMax,
            specialChance, radiusCap, islandMinCoast, coastalBoost,
            coastalBelt, openOcean, zoneFade, archChance, archSpread, archRMax;
    private final int archMin, archMax;
    private final double chainChance, chainRMax, groupGap, spawnClearance, specialRMin, specialRMax,
            islandWarpFull;
    private final int gapSearch;
    private final int chainMin, chainMax;
    private final double mushroomFraction, islandWarpAmp;
    private final double islandCoast, islandShelf, islandSlope, islandFade;
    private final double islandOuter, peakMin, peakMax;
    private final int islandSearch;
    private final double winterReach, winterFade;
    private final int requestedContinents;
    private final List<Continent> continents;
    private final int winterId, desertId;
    private final double desertReach, desertFade;
    private final Island spawnIsland;

    // Polyline paths in unit radius: the snake's sine path and the hook's body.
    private static final int SNAKE_POINTS = 25;
    private static final double[] SNAKE_X, SNAKE_Z, SNAKE_T;
    private static final int HOOK_ARC = 14;
    private static final double[] HOOK_X, HOOK_Z, HOOK_T;

    // Kraken arm polylines: variant, arm, station, (u, v).
    private static final int KRAKEN_ARMS = 5;
    private static final int KRAKEN_SEGS = 6;
    private static final int KRAKEN_VARIANTS = 4;
    private static final double[][][][] KRAKEN;

    private static final double[] WHEEL_COS = new double[8];
    private static final double[] WHEEL_SIN = new double[8];

    // The anchor's arm arc spans these angles.
    private static final double ANCHOR_ARC_FROM = 0.44;
    private static final double ANCHOR_ARC_TO = Math.PI - ANCHOR_ARC_FROM;

    static {

        for (int i = 0; i < RING; i++) {

            RING_COS[i] = StrictMath.cos(TAU * i / RING);
            RING_SIN[i] = StrictMath.sin(TAU * i / RING);
        }

        SNAKE_X = new double[SNAKE_POINTS];
        SNAKE_Z = new double[SNAKE_POINTS];
        SNAKE_T = new double[SNAKE_POINTS];
        HOOK_X = new double[HOOK_ARC + 1];
        HOOK_Z = new double[HOOK_ARC + 1];
        HOOK_T = new double[HOOK_ARC + 1];
        for (int i = 0; i < SNAKE_POINTS; i++) {

            double t = i / (SNAKE_POINTS - 1.0);
            SNAKE_X[i] = -0.70 + 1.42 * t;
            SNAKE_Z[i] = 0.30 * StrictMath.sin(TAU * t);
            // thickness tapers from the head to the tail
            SNAKE_T[i] = 0.20 - 0.11 * t;
        }

        // The hook: a base point, then an arc that curls around.
        HOOK_X[0] = -0.15;
        HOOK_Z[0] = -0.72;
        HOOK_T[0] = 0.17;
        for (int i = 0; i < HOOK_ARC; i++) {

            // The arc sweeps from pi down to -0.45 radians.
            double a = Math.PI - (Math.PI + 0.45) * i / (HOOK_ARC - 1.0);
            HOOK_X[i + 1] = 0.20 + 0.35 * StrictMath.cos(a);
            HOOK_Z[i + 1] = 0.25 + 0.35 * StrictMath.sin(a);
            HOOK_T[i + 1] = 0.16 - 0.06 * i / (HOOK_ARC - 1.0);
        }

        // Tentacles start on a semicircle around the head and curl in
        // alternating directions; the curl grows with the variant.
        KRAKEN = new double[KRAKEN_VARIANTS][KRAKEN_ARMS][KRAKEN_SEGS + 1][2];
        for (int variant = 0; variant < KRAKEN_VARIANTS; variant++) {

            double t = variant / (KRAKEN_VARIANTS - 1.0);
            for (int a = 0; a < KRAKEN_ARMS; a++) {

                double ang = Math.PI * (0.12 + 0.76 * a / (KRAKEN_ARMS - 1.0));
                double curl = (a % 2 == 0 ? 1 : -1) * (0.9 + 0.7 * t);
                double px = 0.22 * StrictMath.cos(ang);
                double pz = -0.30 + 0.22 * StrictMath.sin(ang);
                KRAKEN[variant][a][0][0] = px;
                KRAKEN[variant][a][0][1] = pz;
                for (int k = 1; k <= KRAKEN_SEGS; k++) {

                    ang += curl / KRAKEN_SEGS;
                    px += 0.10 * StrictMath.cos(ang);
                    pz += 0.10 * StrictMath.sin(ang);
                    KRAKEN[variant][a][k][0] = px;
                    KRAKEN[variant][a][k][1] = pz;
                }
            }
        }

        for (int k = 0; k < 8; k++) {

            WHEEL_COS[k] = StrictMath.cos(Math.PI * k / 4);
            WHEEL_SIN[k] = StrictMath.sin(Math.PI * k / 4);
        }
    }

    public ContinentGenerator(long seed, ContinentParams params) {

        this.seed = seed;
        this.params = params;
        worldCx = params.get(ContinentParams.P.WORLD_CENTER_X);
        worldCz = params.get(ContinentParams.P.WORLD_CENTER_Z);
        half = params.get(ContinentParams.P.WORLD_SIZE) / 2;
        edgeMargin = params.get(ContinentParams.P.WORLD_EDGE_MARGIN);
        hub = params.get(ContinentParams.P.SPAWN_OCEAN_RADIUS);
        sizeVariation = params.get(ContinentParams.P.CONTINENT_SIZE_VARIATION);
        minSize = params.get(ContinentParams.P.CONTINENT_MIN_SIZE);
        maxSize = params.get(ContinentParams.P.CONTINENT_MAX_SIZE);
        blend = params.get(ContinentParams.P.CONTINENT_LOBE_BLEND);
        softMargin = params.get(ContinentParams.P.CONTINENT_SOFT_MARGIN);
        clipWiggle = params.get(ContinentParams.P.CONTINENT_CLIP_WIGGLE);
        // The parameter is in millions of square blocks.
        minArea = params.get(ContinentParams.P.CONTINENT_MIN_AREA) * 1_000_000.0;
        baysMin = params.getInt(ContinentParams.P.CONTINENT_BAYS_MIN);
        baysMax = params.getInt(ContinentParams.P.CONTINENT_BAYS_MAX);
        inlandBlend = params.get(ContinentParams.P.INLAND_BLEND);
        minLobe = params.minLobeRadius();
        minLimb = params.minLimbRadius();
        gap = params.get(ContinentParams.P.MIN_OCEAN_GAP);
        warpAmp = params.get(ContinentParams.P.WARP_AMPLITUDE);
        double warpDetail = params.get(ContinentParams.P.WARP_DETAIL);
        // Each axis gets the amplitude divided by sqrt 2, so when both axes saturate the
        // displacement is warpAmp. warpDetail moves a share of it to the second stage.
        warpAmp1 = warpAmp * (1 - warpDetail) * INV_SQRT2;
        warpAmp2 = warpAmp * warpDetail * INV_SQRT2;
        coastAmp = params.get(ContinentParams.P.COAST_NOISE_AMPLITUDE);
        fjordAmp = params.get(ContinentParams.P.FJORD_AMPLITUDE);
        fjordReach = params.get(ContinentParams.P.FJORD_REACH);
        double warpScale = params.get(ContinentParams.P.WARP_SCALE);
        warp1X = new GradientNoise(seed, SALT_WARP1_X, warpScale, 3);
        warp1Z = new GradientNoise(seed, SALT_WARP1_Z, warpScale, 3);
        warp2X = new GradientNoise(seed, SALT_WARP2_X, warpScale / 3, 2);
        warp2Z = new GradientNoise(seed, SALT_WARP2_Z, warpScale / 3, 2);
        coastNoise = new GradientNoise(seed, SALT_COAST, params.get(ContinentParams.P.COAST_NOISE_SCALE), 3);
        fjordNoise = new GradientNoise(seed, SALT_FJORD, params.get(ContinentParams.P.FJORD_SCALE), 2);
        clipNoise = new GradientNoise(seed, SALT_CLIP, 2 * params.get(ContinentParams.P.COAST_NOISE_SCALE), 2);
        winterNoise = new GradientNoise(seed, SALT_WINTER, 1500, 2);
        winterReach = params.get(ContinentParams.P.WINTER_ICE_REACH);
        winterFade = params.get(ContinentParams.P.WINTER_FADE);
        desertReach = params.get(ContinentParams.P.DESERT_COAST_REACH);
        desertFade = params.get(ContinentParams.P.DESERT_FADE);
        inlandNoise = new GradientNoise(seed, SALT_INLAND, params.get(ContinentParams.P.INLAND_VARIATION_SCALE), 2);

        // The beach width is at least 1, which keeps the -beach knot strictly left of the
        // coastline knot at 0.
        double beach = Math.max(params.get(ContinentParams.P.BEACH_WIDTH), 1);
        double shelf = params.get(ContinentParams.P.SHELF_WIDTH);
        double slope = params.get(ContinentParams.P.SLOPE_WIDTH);
        openOcean = params.openOceanDistance();

        inlandLevel = params.get(ContinentParams.P.INLAND_LEVEL);
        inlandVariation = params.get(ContinentParams.P.INLAND_VARIATION);

        // The continent profile over signed coast distance: inland ramp, beach,
        // coastline, shelf, slope and open ocean.
        profile = new Pchip(
                new double[] { -(beach + params.get(ContinentParams.P.INLAND_RAMP_WIDTH)), -beach, 0,
                        params.shelfEntry(), shelf, shelf + slope, openOcean },
                new double[] { inlandLevel, TectonicLevels.NEAR_INLAND, TectonicLevels.COAST, TectonicLevels.SHELF_INNER,
                        params.get(ContinentParams.P.SHELF_OUTER_LEVEL), TectonicLevels.DEEP_OCEAN,
                        TectonicLevels.OPEN_OCEAN });

        islandCell = params.get(ContinentParams.P.ISLAND_CELL_SIZE);
        islandChance = params.get(ContinentParams.P.ISLAND_CHANCE);
        islandJitter = params.get(ContinentParams.P.ISLAND_JITTER);
        islandClustering = params.get(ContinentParams.P.ISLAND_CLUSTERING);
        clusterNoise = new GradientNoise(seed, SALT_ISLAND_CLUSTER, params.get(ContinentParams.P.ISLAND_CLUSTER_SCALE), 2);
        islandRMin = params.get(ContinentParams.P.ISLAND_RADIUS_MIN);
        islandRMax = params.get(ContinentParams.P.ISLAND_RADIUS_MAX);
        largeChance = params.get(ContinentParams.P.ISLAND_LARGE_CHANCE);
        largeRMin = params.get(ContinentParams.P.ISLAND_LARGE_RADIUS_MIN);
        largeRMax = params.get(ContinentParams.P.ISLAND_LARGE_RADIUS_MAX);
        specialChance = params.get(ContinentParams.P.ISLAND_SPECIAL_CHANCE);
        radiusCap = params.islandRadiusCap();
        islandMinCoast = params.get(ContinentParams.P.ISLAND_MIN_COAST_DISTANCE);
        coastalBoost = params.get(ContinentParams.P.ISLAND_COASTAL_BOOST);
        coastalBelt = params.get(ContinentParams.P.ISLAND_COASTAL_BELT);
        zoneFade = params.get(ContinentParams.P.ISLAND_ZONE_FADE);
        archChance = params.get(ContinentParams.P.ARCHIPELAGO_CHANCE);
        archMin = params.getInt(ContinentParams.P.ARCHIPELAGO_COUNT_MIN);
        archMax = params.getInt(ContinentParams.P.ARCHIPELAGO_COUNT_MAX);
        archSpread = params.get(ContinentParams.P.ARCHIPELAGO_SPREAD);
        // At least islandRMin, so member radius ranges never invert.
        archRMax = Math.max(islandRMin, islandRMax
                * params.get(ContinentParams.P.ARCHIPELAGO_RADIUS_SCALE));
        chainChance = params.get(ContinentParams.P.CHAIN_CHANCE);
        chainMin = params.getInt(ContinentParams.P.CHAIN_COUNT_MIN);
        chainMax = params.getInt(ContinentParams.P.CHAIN_COUNT_MAX);
        chainRMax = Math.max(islandRMin, params.get(ContinentParams.P.CHAIN_RADIUS_MAX));
        groupGap = params.get(ContinentParams.P.ISLAND_GROUP_GAP);
        spawnClearance = params.get(ContinentParams.P.SPAWN_ISLAND_CLEARANCE);
        specialRMin = params.get(ContinentParams.P.ISLAND_SPECIAL_RADIUS_MIN);
        specialRMax = params.get(ContinentParams.P.ISLAND_SPECIAL_RADIUS_MAX);
        islandWarpFull = params.get(ContinentParams.P.ISLAND_WARP_AMPLITUDE);
        mushroomFraction = params.get(ContinentParams.P.MUSHROOM_ISLAND_FRACTION);

        // Island coordinate warp amplitude per axis.
        islandWarpAmp = params.get(ContinentParams.P.ISLAND_WARP_AMPLITUDE) * INV_SQRT2;
        islandCoast = params.get(ContinentParams.P.ISLAND_COAST_WIDTH);
        islandShelf = params.get(ContinentParams.P.ISLAND_SHELF_WIDTH);
        islandSlope = params.get(ContinentParams.P.ISLAND_SLOPE_WIDTH);
        islandFade = params.get(ContinentParams.P.ISLAND_FADE_WIDTH);
        islandOuter = params.islandOuterReach();
        peakMin = params.get(ContinentParams.P.ISLAND_PEAK_MIN);
        peakMax = params.get(ContinentParams.P.ISLAND_PEAK_MAX);
        islandWarpX = new GradientNoise(seed, SALT_ISLAND_WARP_X, params.get(ContinentParams.P.ISLAND_WARP_SCALE), 2);
        islandWarpZ = new GradientNoise(seed, SALT_ISLAND_WARP_Z, params.get(ContinentParams.P.ISLAND_WARP_SCALE), 2);

        // Island relief; slope variation uses its own noise.
        islandRelief = params.get(ContinentParams.P.ISLAND_RELIEF);
        islandSlopeVariation = params.get(ContinentParams.P.ISLAND_SLOPE_VARIATION);
        double reliefScale = params.get(ContinentParams.P.ISLAND_RELIEF_SCALE);
        reliefNoise = new GradientNoise(seed, SALT_RELIEF, reliefScale, 4);
        reliefRidgeNoise = new GradientNoise(seed, SALT_RELIEF_RIDGE, reliefScale * RELIEF_RIDGE_SCALE, 2);
        reliefSlopeNoise = new GradientNoise(seed, SALT_RELIEF_SLOPE, reliefScale * RELIEF_SLOPE_SCALE, 2);
        reliefGullyNoise = new GradientNoise(seed, SALT_RELIEF_GULLY, reliefScale * GULLY_SCALE, 2);

        // Saturation of the continent distance: beyond it nothing island
        // related depends on the exact value.
        cap = Math.max(Math.max(openOcean + zoneFade + radiusCap + islandOuter,
                ISLAND_DISTANCE_SAFETY * islandMinCoast + radiusCap + params.get(ContinentParams.P.ISLAND_WARP_AMPLITUDE)),
                ISLAND_DISTANCE_SAFETY * islandMinCoast + coastalBelt) + 1;

        // How far an island group can reach from its cell centre.
        double chainReach = (chainMax - 1) * (2 * chainRMax * 1.2 + 260) * 0.65 + chainRMax * 1.2;
        double groupReach = Math.max(radiusCap,
                Math.max(archSpread + archRMax, chainReach));
        // Example: group reach 1420, islandOuter 200, cell 1000 and jitter 0.3 give ceil(2.42) = 3
        // cells each way.
        islandSearch = (int) Math.ceil((groupReach + islandOuter) / islandCell + 0.5 + islandJitter);
        // Cells to scan for the group gap check between two groups.
        gapSearch = (int) Math.ceil((2 * (groupReach + islandWarpFull) + groupGap) / islandCell + 2 * islandJitter);

        long hl = Hash.hash(seed, SALT_LAYOUT, 0, 0);
        requestedContinents = Hash.rangeInt(hl, 0, params.getInt(ContinentParams.P.CONTINENT_COUNT_MIN),
                params.getInt(ContinentParams.P.CONTINENT_COUNT_MAX));

        List<Continent> placed = placeContinents(hl, requestedContinents);

        // Winter: the most northern continent.
        int north = -1;
        // Continent ids equal their list index after placeContinents, so placed.get(c.id) returns
        // c.
        if (params.getInt(ContinentParams.P.WINTER_CONTINENT) == 1) {

            for (Continent c : placed) {
                // Smallest z counts as north. On equal z, the first continent found wins.
                if (north < 0 || c.z < placed.get(north).z) {
                    north = c.id;
                }
            }
        }

        // Desert: the most southern continent other than the winter one.
        int south = -1;
        if (params.getInt(ContinentParams.P.DESERT_CONTINENT) == 1) {

            for (Continent c : placed) {
                // With one continent that is already winter, no desert is chosen and the id stays
                // -1.
                if (c.id != north && (south < 0 || c.z > placed.get(south).z)) {
                    south = c.id;
                }
            }
        }

        desertId = south;

        List<Continent> marked = new ArrayList<>(placed.size());
        for (Continent c : placed) {
            marked.add(c.withId(c.id, c.id == north, c.id == south));
        }

        continents = List.copyOf(marked);
        winterId = north;

        // Must come before chooseStorm and chooseTepui. Both of them and isValid measure against
        // the spawn island.
        spawnIsland = hub > 0 ? makeSpawnIsland() : null;

        // Storm island: the largest eligible LARGE island, clear of winter,
        // the world edge and the spawn.
        Island stormy = params.getInt(ContinentParams.P.STORM_ISLAND) == 1 ? chooseStorm() : null;
        hasStorm = stormy != null;
        stormCellX = stormy == null ? 0 : stormy.cellX;
        stormCellZ = stormy == null ? 0 : stormy.cellZ;
        storm = stormy == null ? null : new StormIsland(seed,
                new Island(stormy.cellX, stormy.cellZ, 0, IslandType.STORM, stormy.shape,
                        stormy.x, stormy.z, stormy.radius, stormy.cos, stormy.sin, stormy.variant),
                landRadius(stormy),
                params.get(ContinentParams.P.STORM_REEF_WIDTH),
                params.get(ContinentParams.P.STORM_RING_WIDTH));

        // The cache holds islands validated before the storm was known.
        cache.remove();

        // Tepui: a SINGLE island of suitable radius away from winter and the
        // spawn, picked by hash.
        Island chosen = params.getInt(ContinentParams.P.TEPUI) == 1 ? chooseTepui() : null;
        hasTepui = chosen != null;
        tepuiCellX = chosen == null ? 0 : chosen.cellX;
        tepuiCellZ = chosen == null ? 0 : chosen.cellZ;
        tepui = chosen == null ? null : new Tepui(seed, chosen.x, chosen.z, chosen.radius,
                params.get(ContinentParams.P.TEPUI_HEIGHT));
        // The tepui cell now rolls TEPUI instead of SINGLE, so lists cached while choosing are out
        // of date. remove clears only the calling thread's cache.
        cache.remove();
    }

    private Island chooseTepui() {
        Island best = null;
        double bestKey = Double.POSITIVE_INFINITY;
        // One extra cell on each side catches islands whose jittered centre has left the cells
        // under the world.
        int x0 = (int) Math.floor((worldCx - half) / islandCell) - 1;
        int x1 = (int) Math.floor((worldCx + half) / islandCell) + 1;
        int z0 = (int) Math.floor((worldCz - half) / islandCell) - 1;
        int z1 = (int) Math.floor((worldCz + half) / islandCell) + 1;
        for (int ix = x0; ix <= x1; ix++) {

            for (int iz = z0; iz <= z1; iz++) {

                List<Island> members = validIslands(ix, iz);
                // Only a cell holding exactly one valid island qualifies.
                if (members.size() != 1) {

                    continue;
                }

                Island is = members.get(0);
                if (is.type != IslandType.SINGLE || is.radius < TEPUI_RADIUS_MIN
                        || is.radius > TEPUI_RADIUS_MAX || winter(is.x, is.z) > 0
                        || (spawnIsland != null && length(is.x - spawnIsland.x, is.z - spawnIsland.z)
                                < TEPUI_SPAWN_DISTANCE)) {

                    continue;
                }

                // The smallest hash wins, so the choice depends on the seed and not on the scan
                // order.
                double key = Hash.unit(Hash.hash(seed, SALT_TEPUI, ix, iz), 0);
                if (key < bestKey) {

                    bestKey = key;
                    best = is;
                }
            }
        }

        return best;
    }

    private Island chooseStorm() {
        Island best = null;
        double bestKey = Double.NEGATIVE_INFINITY;
        double minSpawn = params.get(ContinentParams.P.STORM_SPAWN_DISTANCE);
        double stormReach = params.get(ContinentParams.P.STORM_REEF_WIDTH)
                + params.get(ContinentParams.P.STORM_RING_WIDTH) + StormIsland.APPROACH;
        int x0 = (int) Math.floor((worldCx - half) / islandCell) - 1;
        int x1 = (int) Math.floor((worldCx + half) / islandCell) + 1;
        int z0 = (int) Math.floor((worldCz - half) / islandCell) - 1;
        int z1 = (int) Math.floor((worldCz + half) / islandCell) + 1;
        for (int ix = x0; ix <= x1; ix++) {

            for (int iz = z0; iz <= z1; iz++) {

                List<Island> members = validIslands(ix, iz);
                if (members.size() != 1 || members.get(0).type != IslandType.LARGE) {

                    continue;
                }

                Island is = members.get(0);
                double reach = landRadius(is) + stormReach;
                // The island plus reef, ring and approach must fit inside the world with half the
                // edge margin to spare.
                if (Math.abs(is.x - worldCx) > half - reach - 0.5 * edgeMargin
                        || Math.abs(is.z - worldCz) > half - reach - 0.5 * edgeMargin
                        || (spawnIsland != null && length(is.x - spawnIsland.x,
                                is.z - spawnIsland.z) < minSpawn)) {

                    continue;
                }

                boolean icy = winter(is.x, is.z) > 0;
                // Winter is tested at the centre and at 24 points on the storm's outer circle.
                for (int k = 0; k < RING && !icy; k++) {

                    icy = winter(is.x + reach * RING_COS[k], is.z + reach * RING_SIN[k]) > 0;
                }

                if (icy) {

                    continue;
                }

                // The largest island wins; the hash breaks near-ties.
                double key = is.radius + Hash.unit(Hash.hash(seed, SALT_STORM, ix, iz), 0);
                if (key > bestKey) {

                    bestKey = key;
                    best = is;
                }
            }
        }

        return best;
    }

    public StormIsland storm() {

        return storm;
    }

    /** Signed distance to the storm island's outline, or infinity without one. */
    public double stormDistance(double x, double z) {

        if (storm == null) {

            return Double.POSITIVE_INFINITY;
        }

        Island is = storm.island();
        double far = length(is.x - x, is.z - z) - storm.landRadius();
        // Far from the storm, the centre distance minus the land radius is returned without
        // evaluating the outline.
        if (far > storm.reach() + 50) {

            return far;
        }

        return islandShapeDistance(is, x, z, islandWarp(x, z), islandWarpFull);
    }

    /** The chosen tepui, or null. */
    public Tepui tepui() {

        return tepui;
    }

    public long seed() {

        return seed;
    }

    public ContinentParams params() {

        return params;
    }

    /** The placed continents; the index is the continent id. */
    public List<Continent> continents() {

        return continents;
    }

    public int requestedContinents() {

        return requestedContinents;
    }

    /** The winter continent id, or -1 when there is none. */
    public int winterContinent() {

        return winterId;
    }

    /** Winter weight at a position: 1 near the winter continent, 0 far away. */
    public double winter(double x, double z) {

        return winter(x, z, winterCoastDistance(x, z));
    }

    /** Winter weight from a previously computed winter coast distance. */
    public double winter(double x, double z, double coastDistance) {

        if (coastDistance == Double.POSITIVE_INFINITY) {

            return 0;
        }

        // The jitter scales the ice reach by up to +-35%.
        double reach = winterReach
                * (1 + WINTER_REACH_NOISE * GradientNoise.saturate(winterNoise.sample(x, z), COAST_SATURATION));

        return 1 - smoothstep(reach, reach + winterFade, coastDistance);
    }

    /** Signed distance to the winter continent's coast, infinite beyond the ice reach. */
    public double winterCoastDistance(double x, double z) {

        // The cut-off uses the reach at full positive jitter. Example: reach 400 and fade 200 give
        // 740.
        return coastDistance(winterId, x, z, winterReach * (1 + WINTER_REACH_NOISE) + winterFade);
    }

    /** The desert continent id, or -1 when there is none. */
    public int desertContinent() {

        return desertId;
    }

    /** Desert weight at a position: 1 near the desert continent, 0 far away. */
    public double desert(double x, double z) {

        return desert(x, z, desertCoastDistance(x, z));
    }

    /** Desert weight from a previously computed desert coast distance. */
    public double desert(double x, double z, double coastDistance) {

        if (coastDistance == Double.POSITIVE_INFINITY) {

            return 0;
        }

        return 1 - smoothstep(desertReach, desertReach + desertFade, coastDistance);
    }

    /** Signed distance to the desert continent's coast, infinite beyond its reach. */
    public double desertCoastDistance(double x, double z) {

        return coastDistance(desertId, x, z, desertReach + desertFade);
    }

    private double coastDistance(int id, double x, double z, double maxReach) {

        if (id < 0) {

            return Double.POSITIVE_INFINITY;
        }

        Continent c = continents.get(id);
        // Beyond maxReach from the continent's whole reach, the result is infinity without
        // sampling noise.
        if (length(c.x - x, c.z - z) - c.extent - c.margin >= maxReach) {

            return Double.POSITIVE_INFINITY;
        }

        double[] q = warp(x, z);

        // Unlike continentDistance, this is one continent's field without fjords and without
        // saturation at the cap.
        return continentField(c, x, z, q[0], q[1], new double[4], Double.POSITIVE_INFINITY);
    }

    /** The value continent distance saturates at in open ocean. */
    public double continentDistanceCap() {

        return cap;
    }

    /** The spawn island, or null when there is no spawn ocean. */
    public Island spawnIsland() {

        return spawnIsland;
    }

    public double worldMinX() { return worldCx - half; }

    public double worldMinZ() { return worldCz - half; }

    public double worldMaxX() { return worldCx + half; }

    public double worldMaxZ() { return worldCz + half; }

    /** The raw continent value at a position. */
    public double rawContinents(double x, double z) {

        Probe probe = new Probe();
        double d = continentDistance(x, z, probe);

        return profileValue(x, z, d, probe.inlandOffset);
    }

    /** The raw island value at a position: -0.75 where no island has influence. */
    public double rawIslands(double x, double z) {

        return islandsValue(x, z, continentDistance(x, z, null), null);
    }

    /** All surface parameters at an absolute column position. */
    public Sample sample(double x, double z) {

        Probe probe = new Probe();
        double d = continentDistance(x, z, probe);
        double rawC = profileValue(x, z, d, probe.inlandOffset);
        IslandHit hit = new IslandHit();
        double rawI = islandsValue(x, z, d, hit);

        return new Sample(rawC, rawI, d, probe.id, hit.island, hit.distance, classify(rawC, rawI));
    }

    /** The zone of a column from its raw continent and island values. */
    public static Zone classify(double rawC, double rawI) {

        // Tests run top-down, and each one assumes the previous ones failed. The island branch is
        // decided by the continent value alone.
        if (TectonicLevels.islandBranch(rawC)) {

            if (rawI <= TectonicLevels.MUSHROOM_COAST) {

                return Zone.MUSHROOM_LAND;
            }

            if (rawI < TectonicLevels.MUSHROOM_BIOME_BELOW) {

                return Zone.MUSHROOM_SHALLOWS;
            }

            if (rawI >= -0.11) {

                return Zone.ISLAND_LAND;
            }

            if (rawI >= TectonicLevels.ISLAND_SHORE) {

                return Zone.ISLAND_BEACH;
            }

            if (rawI >= TectonicLevels.ISLAND_OCEAN) {

                return Zone.ISLAND_SHALLOWS;
            }

            return Zone.DEEP_OCEAN;
        }

        // Continent thresholds ascend, so each zone is a band between two levels.
        if (rawC <= TectonicLevels.DEEP_OCEAN) {

            return Zone.DEEP_OCEAN;
        }

        if (rawC < TectonicLevels.SHELF_OUTER) {

            return Zone.OCEAN;
        }

        if (rawC < TectonicLevels.COAST) {

            return Zone.SHELF;
        }

        if (rawC < TectonicLevels.NEAR_INLAND) {

            return Zone.BEACH;
        }

        double biome = TectonicLevels.biomeContinentalness(rawC, 0);
        if (biome < TectonicLevels.MID_INLAND) {

            return Zone.LOWLAND;
        }

        return biome < TectonicLevels.FAR_INLAND ? Zone.MIDLAND : Zone.HIGHLAND;
    }

    /** Every valid island whose centre lies in the rectangle. */
    public List<Island> islandsInArea(double minX, double minZ, double maxX, double maxZ) {

        List<Island> out = new ArrayList<>();
        // The spawn island belongs to no cell and is checked on its own.
        if (spawnIsland != null && inRect(spawnIsland, minX, minZ, maxX, maxZ)) {

            out.add(spawnIsland);
        }

        // Cells are anchored at world coordinate 0, not at the world centre. The one-cell border
        // catches members whose centre lies outside their own cell.
        int x0 = (int) Math.floor(minX / islandCell) - 1;
        int x1 = (int) Math.floor(maxX / islandCell) + 1;
        int z0 = (int) Math.floor(minZ / islandCell) - 1;
        int z1 = (int) Math.floor(maxZ / islandCell) + 1;
        for (int ix = x0; ix <= x1; ix++) {
            for (int iz = z0; iz <= z1; iz++) {

                for (Island is : validIslands(ix, iz)) {
                    if (inRect(is, minX, minZ, maxX, maxZ)) {

                        out.add(is);
                    }
                }
            }
        }

        return out;
    }

    /**
     * The island with the nearest centre within maxDistance, or null.
     * Mushroom islands count only when allowMushroom is set.
     */
    public Island nearestIsland(double x, double z, double maxDistance, boolean allowMushroom) {

        Island best = null;
        double bestDist = maxDistance;
        if (spawnIsland != null) {

            double dist = length(spawnIsland.x - x, spawnIsland.z - z);
            if (dist < bestDist) {

                bestDist = dist;
                best = spawnIsland;
            }
        }

        int icx = (int) Math.floor(x / islandCell);
        int icz = (int) Math.floor(z / islandCell);

        // Scan rings of cells outward until no nearer centre can remain.
        int maxRing = (int) Math.ceil(maxDistance / islandCell) + 2;
        for (int ring = 0; ring <= maxRing; ring++) {

            // A ring lies at least ring - 1 cells away, less archSpread for members spread around
            // their cell centre. Once that bound exceeds the best distance, no outer ring can do
            // better.
            double ringMin = (ring - 1) * islandCell - archSpread;
            if (ringMin > bestDist) {

                break;
            }

            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {

                    // The full square is walked but only its border cells are scanned.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {

                        continue;
                    }

                    for (Island is : validIslands(icx + dx, icz + dz)) {

                        if (!allowMushroom && is.type == IslandType.MUSHROOM) {

                            continue;
                        }

                        double dist = length(is.x - x, is.z - z);
                        if (dist < bestDist) {

                            bestDist = dist;
                            best = is;
                        }
                    }
                }
            }
        }

        return best;
    }

    private static boolean inRect(Island is, double minX, double minZ, double maxX, double maxZ) {

        // Min edges are inclusive and max edges exclusive, so adjoining rectangles never report
        // the same island twice.
        return is.x >= minX && is.x < maxX && is.z >= minZ && is.z < maxZ;
    }

    // ===================================================================
    // Layout and territory assignment
    // ===================================================================

    private record Grid(double[] x, double[] z, double step) {
    }

    /** Candidate grid points inside the edge margin and outside the spawn hub, relative to the world centre. */
    private Grid layoutGrid() {

        double step = 2 * half / LAYOUT_GRID;
        double inner = half - edgeMargin;
        double[] xs = new double[LAYOUT_GRID * LAYOUT_GRID];
        double[] zs = new double[xs.length];
        int m = 0;
        for (int i = 0; i < LAYOUT_GRID; i++) {

            double x = -half + (i + 0.5) * step;
            for (int j = 0; j < LAYOUT_GRID; j++) {

                double z = -half + (j + 0.5) * step;
                // Candidate points keep clear of the edge band and the spawn hub.
                if (Math.abs(x) >= inner || Math.abs(z) >= inner
                        || (hub > 0 && length(x, z) <= hub)) {

                    continue;
                }

                xs[m] = x;
                zs[m] = z;
                m++;
            }
        }

        // The arrays are trimmed to the kept points. With none left, tryLayout returns an empty
        // layout.
        return new Grid(Arrays.copyOf(xs, m), Arrays.copyOf(zs, m), step);
    }

    /**
     * A continent's power-diagram cell: per other site the unit normal u
     * towards it and the offset b, shrunk by half the ocean gap; a point x is
     * inside when u . x <= b for all planes.
     */
    private record Cell(double[] ux, double[] uz, double[] b) {
    }

    private List<Continent> placeContinents(long hl, int n) {

        Grid grid = layoutGrid();
        List<Continent> best = List.of();
        // Attempts stop once one places all n continents. Otherwise the attempt with the most
        // continents is kept, the earliest on ties.
        for (int attempt = 0; attempt < LAYOUT_ATTEMPTS && best.size() < n; attempt++) {

            List<Continent> placed = tryLayout(Hash.nth(hl, 1000 + attempt), n, grid);
            if (placed.size() > best.size()) {

                best = placed;
            }
        }

        List<Continent> out = new ArrayList<>(best.size());
        for (int i = 0; i < best.size(); i++) {

            // Ids are renumbered 0 to size - 1, so id equals list index.
            out.add(best.get(i).withId(i, false, false));
        }

        return List.copyOf(out);
    }

    /**
     * One layout attempt: sites by farthest-point sampling, relaxed in a
     * weighted power diagram, shuffled archetypes, then growth of each
     * continent inside its cell.
     */
    private List<Continent> tryLayout(long ha, int n, Grid grid) {

        int m = grid.x.length;
        if (m == 0) {

            return List.of();
        }

        double inner = half - edgeMargin;

        // Sites: of a few random candidates, the one farthest from the border,
        // the spawn hub and the sites already chosen.
        double[] sx = new double[n];
        double[] sz = new double[n];
        for (int k = 0; k < n; k++) {

            long hk = Hash.nth(ha, 10 + k);
            double bestScore = Double.NEGATIVE_INFINITY;
            for (int c = 0; c < SITE_CANDIDATES; c++) {

                int idx = Hash.rangeInt(hk, c, 0, m - 1);
                double x = grid.x[idx];
                double z = grid.z[idx];
                // Border and hub distances count double against site spacing, because a
                // neighbouring site claims only about half the gap between two sites. A candidate
                // 300 blocks from the border scores 600, the same as one 600 blocks from the
                // nearest site.
                double score = 2 * Math.min(inner - Math.abs(x), inner - Math.abs(z));
                if (hub > 0) {

                    score = Math.min(score, 2 * (length(x, z) - hub));
                }

                for (int j = 0; j < k; j++) {

                    score = Math.min(score, length(x - sx[j], z - sz[j]));
                }

                if (score > bestScore) {

                    bestScore = score;
                    sx[k] = x;
                    sz[k] = z;
                }
            }
        }

        // Power-diagram weights spread the continent sizes.
        double spacing2 = m * grid.step * grid.step / n;
        double[] w = new double[n];
        for (int k = 0; k < n; k++) {

            // (k + unit) / n is stratified in [0, 1), so the weights spread evenly over
            // +-sizeVariation * spacing2 / 2 and grow with k. spacing2 is the candidate area per
            // site.
            w[k] = sizeVariation * (2 * (k + Hash.unit(ha, 200 + k)) / n - 1) * spacing2 / 2;
        }

        // Lloyd relaxation: move every site to the centroid of its cell.
        for (int it = 0; it <= LLOYD_ITERATIONS; it++) {

            double[] cx = new double[n];
            double[] cz = new double[n];
            int[] count = new int[n];
            for (int i = 0; i < m; i++) {

                int o = powerOwner(grid.x[i], grid.z[i], sx, sz, w);
                cx[o] += grid.x[i];
                cz[o] += grid.z[i];
                count[o]++;
            }

            // The last pass only assigns points, so sites move LLOYD_ITERATIONS times.
            if (it == LLOYD_ITERATIONS) {

                break;
            }

            for (int k = 0; k < n; k++) {

                // A site that owns no grid point keeps its position.
                if (count[k] > 0) {

                    sx[k] = cx[k] / count[k];
                    sz[k] = cz[k] / count[k];
                }
            }
        }

        // Shuffled archetypes, dealt in turn.
        ContinentShapes.Archetype[] kinds = ContinentShapes.Archetype.values().clone();
        for (int i = kinds.length - 1; i > 0; i--) {

            int j = Hash.rangeInt(ha, 600 + i, 0, i);
            ContinentShapes.Archetype t = kinds[i];
            kinds[i] = kinds[j];
            kinds[j] = t;
        }

        List<Continent> out = new ArrayList<>();
        for (int k = 0; k < n; k++) {

            Cell cell = cell(k, sx, sz, w);
            // The cap diameter is stratified the same way, so sites with larger power weights also
            // get larger caps. Example: sizes 2000 to 4000, n 4, k 1, unit 0.5 give (2000 + 750) /
            // 2 = 1375.
            double capR = (minSize + (maxSize - minSize) * (k + Hash.unit(ha, 400 + k)) / n) / 2;
            // With more continents than archetypes, the shuffled order repeats.
            Continent c = growContinent(k, Hash.nth(ha, 300 + k), cell, capR, grid, kinds[k % kinds.length]);
            if (c != null) {

                out.add(c);
            }
        }

        return List.copyOf(out);
    }

    /** The power-diagram owner: the site minimising `|x - s_k|^2 - w_k`. */
    private static int powerOwner(double x, double z, double[] sx, double[] sz, double[] w) {

        // Equal power values go to the lower site index.
        int best = 0;
        double bestValue = Double.POSITIVE_INFINITY;
        for (int k = 0; k < sx.length; k++) {

            double dx = x - sx[k];
            double dz = z - sz[k];
            double v = dx * dx + dz * dz - w[k];
            if (v < bestValue) {

                bestValue = v;
                best = k;
            }
        }

        return best;
    }

    /**
     * The cell of site i: per other site j the normal u_j and offset
     * b_j = (|s_j|^2 - |s_i|^2 - w_j + w_i) / (2 |s_j - s_i|) - gap/2.
     * Coincident sites give a plane that excludes everything.
     */
    private Cell cell(int i, double[] sx, double[] sz, double[] w) {

        int n = sx.length;
        double[] ux = new double[n - 1];
        double[] uz = new double[n - 1];
        double[] b = new double[n - 1];
        int m = 0;
        for (int j = 0; j < n; j++) {

            if (j == i) {

                continue;
            }

            double dx = sx[j] - sx[i];
            double dz = sz[j] - sz[i];
            double d = length(dx, dz);
            // b of negative infinity makes every clearance negative infinity, so growContinent
            // finds no positive point and returns null.
            if (d <= 0) {

                ux[m] = 1;
                uz[m] = 0;
                b[m] = Double.NEGATIVE_INFINITY;
                m++;
                continue;
            }

            // Derived from |x - s_i|^2 - w_i = |x - s_j|^2 - w_j. Example: sites at (0, 0) and
            // (1000, 0), equal weights, gap 200: beta 500, so this cell ends at x = 400 and the
            // other starts at x = 600.
            double beta = (sx[j] * sx[j] + sz[j] * sz[j] - sx[i] * sx[i] - sz[i] * sz[i] - w[j] + w[i]) / (2 * d);
            ux[m] = dx / d;
            uz[m] = dz / d;
            b[m] = beta - gap / 2;
            m++;
        }

        return new Cell(ux, uz, b);
    }

    /** Distance from a point to the nearest of the border, the spawn hub and the cell planes. */
    private double clearance(double[] ux, double[] uz, double[] b, double x, double z) {

        double inner = half - edgeMargin;
        double c = Math.min(inner - Math.abs(x), inner - Math.abs(z));
        if (hub > 0) {

            c = Math.min(c, length(x, z) - hub);
        }

        for (int j = 0; j < b.length; j++) {

            c = Math.min(c, b[j] - (x * ux[j] + z * uz[j]));
        }

        return c;
    }

    /** A blueprint placement: centre, rotation (cos, sin), mirror sign and scale. */
    private record Placement(double cx, double cz, double cos, double sin, double mirror, double s) {

        Placement scaled(double newS) {

            return new Placement(cx, cz, cos, sin, mirror, newS);
        }

        /**
         * mirror flips the v axis before rotation and s scales.
         */
        double x(double u, double v) {

            return cx + s * (u * cos - v * mirror * sin);
        }

        double z(double u, double v) {

            return cz + s * (u * sin + v * mirror * cos);
        }
    }

    /** One blueprint capsule placed, with both radii floored at minRadius. */
    private static double[] place(ContinentShapes.Capsule c, Placement pl, double minRadius) {

        // Parts are floored at minLimb. Cuts pass 0 and keep their blueprint radii.
        return new double[] {
                pl.x(c.ax(), c.az()), pl.z(c.ax(), c.az()), Math.max(c.ar() * pl.s(), minRadius),
                pl.x(c.bx(), c.bz()), pl.z(c.bx(), c.bz()), Math.max(c.br() * pl.s(), minRadius)
        };
    }

    /** Whether a placed capsule stays inside its cell and cap, sampled along its axis. */
    private boolean fits(double[] q, Cell cell, Placement pl, double capR) {

        double len = length(q[3] - q[0], q[4] - q[1]);
        // Samples are at most half the smaller radius apart, and there are at most 12 segments. A
        // 3000-block axis with a 200-block minimum radius needs 31 segments and gets 12.
        int n = Math.min(12, 1 + (int) Math.ceil(len / (0.5 * Math.min(q[2], q[5]))));
        for (int j = 0; j <= n; j++) {

            double t = (double) j / n;
            double px = q[0] + (q[3] - q[0]) * t;
            double pz = q[1] + (q[4] - q[1]) * t;
            double r = q[2] + (q[5] - q[2]) * t;
            if (capClearance(cell, pl.cx(), pl.cz(), capR, px, pz) - softMargin < r) {

                return false;
            }
        }

        return true;
    }

    /** Whether all required parts of a blueprint fit. */
    private boolean fitsRequired(ContinentShapes.Blueprint bp, Cell cell, Placement pl, double capR) {

        for (ContinentShapes.Capsule c : bp.parts()) {

            if (!c.optional() && !fits(place(c, pl, minLimb), cell, pl, capR)) {

                return false;
            }
        }

        return true;
    }

    /** The largest scale up to sMax at which the required parts fit, by bisection. */
    private double fitScale(ContinentShapes.Blueprint bp, Cell cell, Placement pl, double capR,
                            double sMax) {

        // Checking the full scale first spares the 14 bisection steps when the blueprint fits
        // whole. Bisection assumes that whatever fits at one scale also fits at every smaller one.
        if (fitsRequired(bp, cell, pl.scaled(sMax), capR)) {

            return sMax;
        }

        double lo = 0, hi = sMax;
        for (int i = 0; i < FIT_STEPS; i++) {

            double mid = 0.5 * (lo + hi);
            if (fitsRequired(bp, cell, pl.scaled(mid), capR)) {

                lo = mid;
            } else {

                hi = mid;
            }
        }

        // lo is always a scale that fitted, or 0. After 14 steps it lies within sMax / 16384 of
        // the limit.
        return lo;
    }

    /**
     * Grows one continent in its cell: tries the assigned archetype, then
     * BROAD, at several centres and orientations, keeping the largest scale.
     * Returns null when nothing fits well enough.
     */
    private Continent growContinent(int id, long h, Cell cell, double capR,
                                    Grid grid, ContinentShapes.Archetype archetype) {

        int m = grid.x.length;
        double[] clear = new double[m];
        int bestIdx = -1;
        double bestClear = 0;
        for (int i = 0; i < m; i++) {

            clear[i] = clearance(cell.ux, cell.uz, cell.b, grid.x[i], grid.z[i]);
            if (clear[i] > bestClear) {

                bestClear = clear[i];
                bestIdx = i;
            }
        }

        // Even the deepest point must hold a lobe of minLobe inside the soft margin and the cap.
        if (bestIdx < 0 || Math.min(bestClear, capR) - softMargin < minLobe) {

            return null;
        }

        // The deepest point plus random points of high clearance.
        int[] centres = new int[CENTRE_CANDIDATES];
        int nc = 0;
        centres[nc++] = bestIdx;
        for (int t = 0; t < 400 && nc < CENTRE_CANDIDATES; t++) {

            int idx = Hash.rangeInt(h, 700 + t, 0, m - 1);
            // Random draws may repeat a grid point; up to 400 draws are made.
            if (clear[idx] >= 0.6 * bestClear) {

                centres[nc++] = idx;
            }
        }

        // The maximum scale is twice the cap radius inside the soft margin.
        double sMax = 2 * (capR - softMargin);

        ContinentShapes.Archetype[] order = archetype == ContinentShapes.Archetype.BROAD
                ? new ContinentShapes.Archetype[] { archetype }
                : new ContinentShapes.Archetype[] { archetype, ContinentShapes.Archetype.BROAD };

        for (ContinentShapes.Archetype a : order) {

            ContinentShapes.Blueprint bp = ContinentShapes.build(a, Hash.nth(h, 10 + a.ordinal()));
            // Slots 2 and 3 do not depend on the archetype, so BROAD reuses the same mirror and
            // base angle.
            double mirror = Hash.unit(h, 2) < 0.5 ? -1 : 1;
            double angle0 = TAU * Hash.unit(h, 3);
            Placement best = null;
            for (int ci = 0; ci < nc; ci++) {

                for (int k = 0; k < FIT_ANGLES; k++) {

                    double angle = angle0 + TAU * k / FIT_ANGLES;
                    Placement pl = new Placement(grid.x[centres[ci]], grid.z[centres[ci]],
                            StrictMath.cos(angle), StrictMath.sin(angle), mirror, 0);
                    double s = fitScale(bp, cell, pl, capR, sMax);
                    // A later centre or angle must beat the best scale by more than 0.01%, so
                    // near-ties keep the earlier candidate, starting with the deepest point.
                    if (best == null || s > best.s * 1.0001) {

                        best = pl.scaled(s);
                    }
                }
            }

            // Example: sMax 3000 needs a best scale of at least 1350. Otherwise BROAD is tried
            // next, or null is returned.
            if (best == null || best.s < MIN_FIT_SHARE * sMax) {

                continue;
            }

            Continent c = assemble(id, h, a, bp, best, cell, capR, grid);
            if (c != null) {

                return c;
            }
        }

        return null;
    }

    /**
     * Builds the continent from a placement: required parts, optional parts
     * shortened until they fit, blueprint cuts, random bays, then the land
     * area check. Returns null when the land area is below the minimum.
     */
    private Continent assemble(int id, long h, ContinentShapes.Archetype archetype,
                               ContinentShapes.Blueprint bp,
                               Placement pl, Cell cell, double capR, Grid grid) {

        List<double[]> parts = new ArrayList<>();
        for (ContinentShapes.Capsule c : bp.parts()) {

            if (!c.optional()) {

                parts.add(place(c, pl, minLimb));
                continue;
            }

            // An optional part that fits at none of full, three-quarter or half length is left
            // out.
            for (double f : new double[] { 1.0, 0.75, 0.5 }) {

                double[] q = place(c.shortened(f), pl, minLimb);
                if (fits(q, cell, pl, capR)) {

                    parts.add(q);
                    break;
                }
            }
        }

        // Cuts are kept when wide enough and their start lies outside the land.
        List<double[]> cuts = new ArrayList<>();
        for (ContinentShapes.Capsule c : bp.cuts()) {

            double[] q = place(c, pl, 0.0);
            // A cut needs both radii at least 0.4 minLimb, and its start must lie more than 0.2 of
            // its radius outside the land. A cut starting inside the land would remove land from
            // the interior.
            if (Math.min(q[2], q[5]) >= 0.4 * minLimb && unionDistance(parts, q[0], q[1]) > 0.2 * q[2]) {

                cuts.add(q);
            }
        }

        // Bays: round cuts just beyond the edge of a random part.
        int bays = Hash.rangeInt(h, 4, baysMin, baysMax);
        int added = 0;
        // With zero bays the loop does not run; otherwise there are BAY_TRIES attempts per bay.
        for (int t = 0; t < BAY_TRIES * Math.max(bays, 1) && added < bays; t++) {

            long ht = Hash.nth(h, 5000 + t);
            double[] q = parts.get(Hash.rangeInt(ht, 0, 0, parts.size() - 1));
            double f = Hash.unit(ht, 1);
            double r = q[2] + (q[5] - q[2]) * f;
            if (r < minLobe) {

                continue;
            }

            double ax = q[0] + (q[3] - q[0]) * f;
            double az = q[1] + (q[4] - q[1]) * f;
            double angle = TAU * Hash.unit(ht, 2);
            double dist = r * Hash.range(ht, 3, 1.0, 1.2);
            double bx = ax + dist * StrictMath.cos(angle);
            double bz = az + dist * StrictMath.sin(angle);
            double br = r * Hash.range(ht, 4, 0.25, 0.45);
            // A bay centre must sit at least 5% of its radius outside the land, so it bites into
            // the shore. Bays narrower than half minLimb are dropped.
            if (unionDistance(parts, bx, bz) < 0.05 * br || br < 0.5 * minLimb) {

                continue;
            }

            // Both ends equal: a round cut. capsuleDistance treats a zero-length axis as a circle
            // around the start.
            cuts.add(new double[] { bx, bz, br, bx, bz, br });
            added++;
        }

        // Cell and land area on the candidate grid.
        int land = 0;
        int inCell = 0;
        for (int i = 0; i < grid.x.length; i++) {

            double x = grid.x[i];
            double z = grid.z[i];
            // The area uses the hard maximum of union and cuts on the candidate grid, counting
            // only points inside both the cell and the cap.
            if (capClearance(cell, pl.cx(), pl.cz(), capR, x, z) <= 0) {

                continue;
            }

            inCell++;
            double d = unionDistance(parts, x, z);
            for (double[] c : cuts) {

                d = Math.max(d, -capsuleDistance(c, x, z));
            }

            if (d < 0) {

                land++;
            }
        }

        double cellStep2 = grid.step * grid.step;
        // minArea is in square blocks; the parameter is scaled by a million.
        if (land * cellStep2 < minArea) {

            return null;
        }

        // The core is the end of the part with the largest radius.
        double coreX = 0, coreZ = 0;
        double coreR = -1;
        for (double[] q : parts) {

            // On equal radii, the first end found stays the core.
            if (q[2] > coreR) { coreR = q[2]; coreX = q[0]; coreZ = q[1]; }
            if (q[5] > coreR) { coreR = q[5]; coreX = q[3]; coreZ = q[4]; }
        }

        double extent = 0;
        double[] flat = new double[parts.size() * ContinentShapes.STRIDE];
        for (int i = 0; i < parts.size(); i++) {

            double[] q = parts.get(i);
            // Distance plus a linearly varying radius is convex along the axis, so its maximum
            // over a capsule lies at one of the two ends.
            extent = Math.max(extent, Math.max(
                    length(q[0] - coreX, q[1] - coreZ) + q[2],
                    length(q[3] - coreX, q[4] - coreZ) + q[5]));
            absolute(q, flat, i);
        }

        double[] flatCuts = new double[cuts.size() * ContinentShapes.STRIDE];
        for (int i = 0; i < cuts.size(); i++) {

            absolute(cuts.get(i), flatCuts, i);
        }

        // How far the field can reach past the capsules: warp, coast noise and blending.
        double margin = warpAmp + coastAmp + params.blendUndershoot(parts.size());

        // Shift the plane offsets from centre-relative to world coordinates.
        double[] b = new double[cell.b.length];
        for (int j = 0; j < b.length; j++) {

            // A plane u . (x - W) <= b in centre-relative form becomes u . x <= b + u . W in world
            // coordinates.
            b[j] = cell.b[j] + worldCx * cell.ux[j] + worldCz * cell.uz[j];
        }

        return new Continent(id, archetype, false, false,
                coreX + worldCx, coreZ + worldCz, coreR, extent, flat, flatCuts, margin,
                cell.ux.clone(), cell.uz.clone(), b,
                pl.cx() + worldCx, pl.cz() + worldCz, capR, inCell * cellStep2, land * cellStep2);
    }

    /** Copies a centre-relative capsule into out at index i in world coordinates. */
    private void absolute(double[] q, double[] out, int i) {

        int o = i * ContinentShapes.STRIDE;
        out[o] = q[0] + worldCx;
        out[o + 1] = q[1] + worldCz;
        out[o + 2] = q[2];
        out[o + 3] = q[3] + worldCx;
        out[o + 4] = q[4] + worldCz;
        out[o + 5] = q[5];
    }

    private static double unionDistance(List<double[]> parts, double x, double z) {

        double d = Double.POSITIVE_INFINITY;
        for (double[] q : parts) {

            d = Math.min(d, capsuleDistance(q, x, z));
        }

        return d;
    }

    /** Signed distance to a capsule with linearly interpolated radius. */
    private static double capsuleDistance(double[] q, double x, double z) {

        return capsuleDistance(q, 0, x, z, null);
    }

    /**
     * Signed distance to the capsule at offset o; when out is given it
     * receives the unit direction away from the axis and the local radius.
     */
    private static double capsuleDistance(double[] q, int o, double x, double z, double[] out) {

        double ax = q[o], az = q[o + 1];
        double bax = q[o + 3] - ax, baz = q[o + 4] - az;
        double pax = x - ax, paz = z - az;
        double l2 = bax * bax + baz * baz;
        // A zero-length axis gives t 0, the distance to the start circle.
        double t = l2 > 0 ? clamp01((pax * bax + paz * baz) / l2) : 0;
        double ex = pax - bax * t, ez = paz - baz * t;
        double len = length(ex, ez);
        double r = q[o + 2] + (q[o + 5] - q[o + 2]) * t;
        if (out != null) {

            // Exactly on the axis no outward direction exists, and (0, 0) is returned.
            out[0] = len > 0 ? ex / len : 0;
            out[1] = len > 0 ? ez / len : 0;
            out[2] = r;
        }

        return len - r;
    }

    /** Clearance against the cell and the cap circle, in centre-relative coordinates. */
    private double capClearance(Cell cell, double capX, double capZ, double capR, double x, double z) {

        return Math.min(clearance(cell.ux, cell.uz, cell.b, x, z),
                capR - length(x - capX, z - capZ));
    }

    /** Clearance against a continent's border, hub, cell planes and cap, in world coordinates. */
    private double cellClearance(Continent c, double x, double z) {

        // The border and hub tests use centre-relative rx and rz. The planes and cap are already
        // stored in world coordinates and use x and z directly.
        double rx = x - worldCx;
        double rz = z - worldCz;
        double inner = half - edgeMargin;
        double v = Math.min(inner - Math.abs(rx), inner - Math.abs(rz));
        if (hub > 0) {

            v = Math.min(v, length(rx, rz) - hub);
        }

        double[] ux = c.planeX, uz = c.planeZ, b = c.planeB;
        for (int j = 0; j < b.length; j++) {

            v = Math.min(v, b[j] - (x * ux[j] + z * uz[j]));
        }

        return Math.min(v, c.capR - length(x - c.capX, z - c.capZ));
    }

    /** The round spawn island near the world centre. */
    private Island makeSpawnIsland() {

        long h = Hash.hash(seed, SALT_SPAWN, 0, 0);
        double angle = TAU * Hash.unit(h, 0);
        // The square root of a uniform value spreads points evenly over the disc.
        double dist = ContinentParams.SPAWN_ISLAND_OFFSET * hub * Math.sqrt(Hash.unit(h, 1));
        // Integer.MIN_VALUE cells mark the spawn island as belonging to no island cell.
        return new Island(Integer.MIN_VALUE, Integer.MIN_VALUE, 0, IslandType.SPAWN, IslandShape.ROUND,
                worldCx + dist * StrictMath.cos(angle), worldCz + dist * StrictMath.sin(angle),
                params.get(ContinentParams.P.SPAWN_ISLAND_RADIUS), 1, 0, 0);
    }

    // ===================================================================
    // Continent distance
    // ===================================================================

    private static final class Probe {

        int id = -1;
        double inlandOffset;
    }

    /**
     * Signed distance to the nearest continent (negative inland), with fjords
     * applied, saturated at the cap. The probe receives the continent id and
     * its inland offset.
     */
    private double continentDistance(double x, double z, Probe probe) {

        double[] q = warp(x, z);
        double best = Double.POSITIVE_INFINITY;
        int bestId = -1;
        double offset = 0;
        double[] grad = new double[4];

        for (Continent c : continents) {

            // Too far from this continent to matter.
            if (length(c.x - x, c.z - z) - c.extent - c.margin >= cap) {

                continue;
            }

            // best is passed as the bound, so once a near continent is found, farther ones return
            // infinity early.
            double sd = continentField(c, x, z, q[0], q[1], grad, best);
            if (sd < best) {

                best = sd;
                bestId = c.id;
                offset = grad[2];
            }
        }

        if (best == Double.POSITIVE_INFINITY) {

            return cap;
        }

        double d = best;
        if (fjordAmp > 0) {

            // The fjord term only adds, pushing the distance seawards along noise ridges. It is
            // applied after the nearest continent is chosen.
            d += fjordAmp * fjordWeight(x, z, d);
        }

        if (d >= cap) {

            return cap;
        }

        // The probe is filled only when the distance stays below the cap. In open ocean the id
        // stays -1 and the inland offset 0.
        if (probe != null) {

            probe.id = bestId;
            probe.inlandOffset = offset;
        }

        return d;
    }

    /** Two-stage domain warp; the second stage samples at the first stage's output. */
    private double[] warp(double x, double z) {

        double px = x + GradientNoise.saturate(warp1X.sample(x, z), WARP_SATURATION) * warpAmp1;
        double pz = z + GradientNoise.saturate(warp1Z.sample(x, z), WARP_SATURATION) * warpAmp1;

        return new double[] {
                px + GradientNoise.saturate(warp2X.sample(px, pz), WARP_SATURATION) * warpAmp2,
                pz + GradientNoise.saturate(warp2Z.sample(px, pz), WARP_SATURATION) * warpAmp2
        };
    }

    /**
     * One continent's signed distance at the warped position, with coast
     * noise and the cell clip. Returns infinity when it cannot beat bound.
     */
    private double continentField(Continent c, double x, double z, double qx, double qz,
                                  double[] grad, double bound) {

        double sd = shapeDistance(c, qx, qz, grad);
        // Coast noise can lower the distance by at most coastAmp, and the cell clip below only
        // raises it. A shape distance already coastAmp past the bound therefore cannot win, and
        // the costly steps are skipped.
        if (sd - coastAmp >= bound) {
            return Double.POSITIVE_INFINITY;
        }

        // Coast noise fades out inland and is sampled at the point projected
        // back onto the coast; thin limbs get a smaller amplitude.
        double rl = grad[3];
        // Example: coastAmp 100 and a local radius of 400 give fullAt -150 and zeroAt -270. The
        // noise is absent more than 270 blocks inland and at full strength from 150 blocks inland
        // outwards.
        double fullAt = -Math.min(coastAmp + 50, 0.6 * rl);
        double zeroAt = fullAt - Math.min(150, 0.3 * rl);
        double fade = smoothstep(zeroAt, fullAt, sd);
        if (fade > 0) {

            // Thin limbs get amplitude in proportion to their radius, so noise cannot cut through
            // a narrow arm.
            double amp = rl >= minLobe ? coastAmp : coastAmp * rl / minLobe;
            // Stepping back by sd along the outward direction lands on the unperturbed shoreline.
            // Every point on one coast normal reads the same noise value, which shifts the contour
            // sideways without smearing it.
            double bx = qx - sd * grad[0];
            double bz = qz - sd * grad[1];
            sd += amp * fade * GradientNoise.saturate(coastNoise.sample(bx, bz), COAST_SATURATION);
        }

        // Clip to the continent's cell with a noisy, smooth border.
        double border = -cellClearance(c, x, z);
        // smoothMax(a, b, k) equals a whenever b <= a - k. The wiggle is at most clipWiggle, so
        // the clip can change sd only when this test holds.
        if (border + clipWiggle + CLIP_BLEND > sd) {

            double wiggle = clipWiggle * 0.5 * (1 + GradientNoise.saturate(clipNoise.sample(x, z), COAST_SATURATION));
            sd = smoothMax(sd, border + wiggle, CLIP_BLEND);
        }

        return sd;
    }

    /**
     * Signed distance to the blended capsule union minus the cuts. out receives
     * the blended outward direction, the inland offset and the blended local
     * radius.
     */
    private double shapeDistance(Continent c, double qx, double qz, double[] out) {

        double[] p = c.parts;
        int n = p.length / ContinentShapes.STRIDE;
        double[] ds = new double[n], gxs = new double[n], gzs = new double[n], rs = new double[n];
        double[] tmp = new double[3];
        double min = Double.POSITIVE_INFINITY;
        int minIdx = 0;
        for (int i = 0; i < n; i++) {

            double d = capsuleDistance(p, i * ContinentShapes.STRIDE, qx, qz, tmp);
            ds[i] = d;
            // d + r is the distance from the axis. The direction fades from 0 on the axis to full
            // at half the local radius.
            double axis = axisFade(d + tmp[2], tmp[2]);
            gxs[i] = tmp[0] * axis;
            gzs[i] = tmp[1] * axis;
            rs[i] = tmp[2];
            if (d < min) {

                min = d;
                minIdx = i;
            }
        }

        // Exponential softmin of the part distances, and the matching
        // weighted mean of the local radii.
        double d, rl;
        if (blend <= 0) {

            d = min;
            rl = rs[minIdx];
        } else {

            double sum = 0, wr = 0;
            for (int i = 0; i < n; i++) {

                double t = (ds[i] - min) / blend;
                // Terms beyond 12 widths add less than exp(-12), about 6e-6, to the sum and are
                // skipped.
                if (t > EXP_CUTOFF) {

                    continue;
                }

                double e = StrictMath.exp(-t);
                sum += e;
                wr += e * rs[i];
            }

            rl = wr / sum;
            // The softmin is never above the hard minimum. Two parts at equal distance with blend
            // 100 give min - 100 * ln 2, about 69 blocks more land, and n equal parts give at most
            // min - blend * ln n.
            d = min - blend * StrictMath.log(sum);
        }

        // The outward direction blended over a wider softmin.
        double soft = Math.max(inlandBlend, GRADIENT_BLEND);
        double sum = 0, gx = 0, gz = 0;
        for (int i = 0; i < n; i++) {

            double t = (ds[i] - min) / soft;
            if (t > EXP_CUTOFF) {

                continue;
            }

            double e = StrictMath.exp(-t);
            sum += e;
            gx += e * gxs[i];
            gz += e * gzs[i];
        }

        gx /= sum;
        gz /= sum;

        // Deep inland, the extra depth of the wider softmin becomes the inland offset.
        double offset = 0;
        // The wider softmin yields a deeper value than d. The difference, zero or negative, is the
        // inland offset, and it is only used more than 300 blocks inland.
        if (inlandBlend > blend && d < INLAND_OFFSET_START) {

            offset = Math.min(0, min - soft * StrictMath.log(sum) - d);
        }

        double[] cuts = c.cuts;
        int nc = cuts.length / ContinentShapes.STRIDE;
        for (int i = 0; i < nc; i++) {

            double bd = -capsuleDistance(cuts, i * ContinentShapes.STRIDE, qx, qz, tmp);
            // When the cut lies BAY_BLEND or more below d, smoothMax returns d unchanged.
            if (bd + BAY_BLEND <= d) {

                continue;
            }

            double axis = axisFade(tmp[2] - bd, tmp[2]);
            // hh is 1 where land and cut distances are equal and 0 once they are BAY_BLEND apart.
            // The land direction keeps at least half the weight while the land term dominates.
            // Inside the cut the direction points back towards the cut axis.
            double hh = Math.max(BAY_BLEND - Math.abs(d - bd), 0) / BAY_BLEND;
            double wa = d > bd ? 1 - hh * 0.5 : hh * 0.5;
            gx = wa * gx - (1 - wa) * tmp[0] * axis;
            gz = wa * gz - (1 - wa) * tmp[1] * axis;
            d = smoothMax(d, bd, BAY_BLEND);
        }

        out[0] = gx;
        out[1] = gz;
        out[2] = offset;
        out[3] = rl;

        return d;
    }

    /** Fades a direction out near a capsule's axis, where it is undefined. */
    private static double axisFade(double len, double r) {

        return smoothstep(0, 0.5 * r, len);
    }

    /**
     * Fjord weight: zero deep inland and beyond fjordAmp at sea, strongest
     * along the ridges of the fjord noise.
     */
    private double fjordWeight(double x, double z, double d) {

        double inland = smoothstep(-fjordReach, -fjordReach * 0.5, d);
        double sea = 1 - smoothstep(0, fjordAmp, d);
        double weight = inland * sea;
        if (weight <= 0) {

            return 0;
        }

        // Raising the ridge value to the eighth power keeps only narrow lines. |n| = 0.1 gives
        // 0.43 of full weight, and |n| = 0.3 gives 0.058.
        double r = 1 - Math.abs(fjordNoise.sample(x, z));
        double r2 = r * r;
        double r4 = r2 * r2;

        return weight * r4 * r4;
    }

    // ===================================================================
    // Surface profiles
    // ===================================================================

    /**
     * The raw continent value: the profile over the (inland-offset) distance,
     * with inland variation growing from the coastline to the inland level.
     */
    private double profileValue(double x, double z, double d, double inlandOffset) {

        if (inlandOffset < 0) {

            // The smoothstep edges run downwards, so the weight is 0 at 300 blocks inland and 1 at
            // 1200 blocks inland and beyond.
            d += inlandOffset * smoothstep(INLAND_OFFSET_START, INLAND_OFFSET_FULL, d);
        }

        double base = profile.eval(d);

        if (inlandVariation <= 0 || base <= TectonicLevels.NEAR_INLAND) {

            return base;
        }

        // The variation weight rises from 0 at NEAR_INLAND to 1 at the inland level, so beaches
        // stay flat.
        double w = (base - TectonicLevels.NEAR_INLAND) / (inlandLevel - TectonicLevels.NEAR_INLAND);
        if (w > 1) {

            w = 1;
        }

        return base + inlandVariation * inlandNoise.sample(x, z) * w;
    }

    /** The island with the strongest influence at a sample point. */
    private static final class IslandHit {

        Island island;
        double distance = Double.NaN;
        double strength;
    }

    /** The raw island value: -0.75 plus the strongest rise and drop, faded in with the open ocean. */
    private double islandsValue(double x, double z, double continentDistance, IslandHit hit) {

        // cap is at least openOcean + zoneFade + 1, so the fade reaches 1 before the distance
        // saturates.
        double fade = smoothstep(openOcean, openOcean + zoneFade, continentDistance);
        if (fade <= 0) {

            return TectonicLevels.ISLAND_BASE;
        }

        double[] acc = new double[2];
        double[] warp = null;
        if (spawnIsland != null && length(spawnIsland.x - x, spawnIsland.z - z)
                < spawnIsland.radius + islandOuter) {

            warp = islandWarp(x, z);
            accumulate(spawnIsland, x, z, warp, acc, hit);
        }

        int icx = (int) Math.floor(x / islandCell);
        int icz = (int) Math.floor(z / islandCell);
        for (int dx = -islandSearch; dx <= islandSearch; dx++) {

            for (int dz = -islandSearch; dz <= islandSearch; dz++) {

                for (Island is : validIslands(icx + dx, icz + dz)) {

                    if (length(is.x - x, is.z - z) >= is.radius + islandOuter) {

                        continue;
                    }

                    if (warp == null) {

                        warp = islandWarp(x, z);
                    }

                    accumulate(is, x, z, warp, acc, hit);
                }
            }
        }

        // Only the largest rise and the deepest drop count, so overlapping islands do not stack.
        return TectonicLevels.ISLAND_BASE + fade * (acc[0] + acc[1]);
    }

    /** The island coordinate warp at a position. */
    private double[] islandWarp(double x, double z) {

        return new double[] {
                GradientNoise.saturate(islandWarpX.sample(x, z), 1.5) * islandWarpAmp,
                GradientNoise.saturate(islandWarpZ.sample(x, z), 1.5) * islandWarpAmp
        };
    }

    /** Adds one island: keeps the largest rise in acc[0] and the deepest drop in acc[1]. */
    private void accumulate(Island is, double x, double z, double[] warp, double[] acc, IslandHit hit) {

        double di = islandShapeDistance(is, x, z, warp, islandWarpFull);
        double delta = islandProfile(is, di, x, z) - TectonicLevels.ISLAND_BASE;
        // Both start at 0, so no delta can be both above acc[0] and below acc[1].
        if (delta > acc[0]) {

            acc[0] = delta;
        } else if (delta < acc[1]) {

            acc[1] = delta;
        }

        if (hit != null && Math.abs(delta) > hit.strength) {

            hit.strength = Math.abs(delta);
            hit.island = is;
            hit.distance = di;
        }
    }

    /** The share of the warp applied to an island, limited relative to its radius. */
    private static double warpFactor(Island is, double warpFull) {

        double w = is.shape == IslandShape.ROUND ? 1 : is.shape.delicate() ? DELICATE_WARP : SPECIAL_WARP;

        // The warp moves an island by at most 0.45 of its radius. Example: radius 100 and full
        // warp 300 give a share of 0.15, 45 blocks.
        return warpFull > 0 ? Math.min(w, 0.45 * is.radius / warpFull) : w;
    }

    /** Signed distance to an island's warped outline, in blocks. */
    static double islandShapeDistance(Island is, double x, double z, double[] warp, double warpFull) {

        // ROUND ignores the rotation; other shapes are rotated into unit-radius space and scaled
        // back.
        double w = warpFactor(is, warpFull);
        double dx = x + warp[0] * w - is.x;
        double dz = z + warp[1] * w - is.z;
        double r = is.radius;
        if (is.shape == IslandShape.ROUND) {

            return length(dx, dz) - r;
        }

        double u = (dx * is.cos + dz * is.sin) / r;
        double v = (-dx * is.sin + dz * is.cos) / r;

        return shape(is.shape, u, v, is.variant) * r;
    }

    /** Signed distance to a unit-radius outline in local coordinates; t is the variant in [0, 1). */
    static double shape(IslandShape shape, double u, double v, double t) {

        return switch (shape) {
            case ROUND -> length(u, v) - 1.0;
            case CRESCENT -> crescent(u, v);
            case ATOLL -> atoll(u, v);
            case SKULL -> skull(u, v);
            case HEART -> heart(u, v);
            case COVE -> cove(u, v);
            case LAGOON -> lagoon(u, v);
            case TWIN -> twin(u, v);
            case SNAKE -> snake(u, v);
            case HOOK -> hook(u, v);
            case SPIRAL -> spiral(u, v, t);
            case PEANUT -> peanut(u, v, t);
            case LONG -> longIsland(u, v, t);
            case CLUB -> club(u, v, t);
            case BLADE -> blade(u, v, t);
            case COMMA -> comma(u, v, t);
            case BACKBONE -> backbone(u, v, t);
            case CLOVER -> clover(u, v, t);
            case KRAKEN -> kraken(u, v, t);
            case TURTLE -> turtle(u, v, t);
            case WHALE -> whale(u, v, t);
            case STAR -> star(u, v, t);
            case ANCHOR -> anchor(u, v, t);
            case TRIDENT -> trident(u, v, t);
            case KEY -> key(u, v, t);
            case BONE -> bone(u, v, t);
            case CROWN -> crown(u, v, t);
            case WHEEL -> wheel(u, v, t);
            case EYE -> eye(u, v, t);
            case BOTTLE -> bottle(u, v, t);
            case FOOTPRINT -> footprint(u, v, t);
        };
    }

    static double crescent(double u, double v) {

        double outer = length(u, v) - 0.95;
        double bite = length(u - 0.45, v) - 0.72;

        return smoothMax(outer, -bite, 0.08);
    }

    static double atoll(double u, double v) {

        double ring = Math.abs(length(u, v) - 0.68) - 0.20;
        double channel = roundBox(u - 0.68, v, 0.34, 0.09, 0.03);

        return smoothMax(ring, -channel, 0.04);
    }

    static double skull(double u, double v) {

        // cranium ball and jaw box, minus eye and nose holes and teeth notches
        double cranium = length(u, v + 0.15) - 0.72;
        double jaw = roundBox(u, v - 0.52, 0.36, 0.20, 0.10);
        double head = smoothMin(cranium, jaw, 0.12);
        double eyes = Math.min(length(u - 0.29, v + 0.02) - 0.19, length(u + 0.29, v + 0.02) - 0.19);
        double nose = length(u, v - 0.26) - 0.08;
        double teeth = Math.min(length(u, v - 0.74) - 0.055,
                Math.min(length(u - 0.16, v - 0.74) - 0.055, length(u + 0.16, v - 0.74) - 0.055));

        return smoothMax(head, -Math.min(eyes, Math.min(nose, teeth)), 0.03);
    }

    static double heart(double u, double v) {

        // Heart distance in a space scaled by 1/k, scaled back at the end.
        double k = 1.44;
        double px = Math.abs(u) / k;
        double py = v / k + 0.55;
        double d;
        if (py + px > 1) {

            d = length(px - 0.25, py - 0.75) - INV_SQRT2 / 2;
        } else {

            double t = 0.5 * Math.max(px + py, 0);
            double a = px * px + (py - 1) * (py - 1);
            double b = (px - t) * (px - t) + (py - t) * (py - t);
            d = Math.sqrt(Math.min(a, b)) * Math.signum(px - py);
        }

        return d * k;
    }

    static double cove(double u, double v) {

        // A slightly oval island with a round bay bitten out of one side.
        double outer = length(u, v * 1.08) - 0.90;
        double bay = length(u - 1.0, v) - 0.62;

        return smoothMax(outer, -bay, 0.10);
    }

    static double lagoon(double u, double v) {

        double outer = length(u, v) - 0.92;
        double inner = length(u + 0.05, v - 0.05) - 0.36; // off-center: not a bullseye
        double inlet = roundBox(u - 0.6, v - 0.02, 0.34, 0.06, 0.03);

        return smoothMax(outer, -smoothMin(inner, inlet, 0.06), 0.04);
    }

    static double twin(double u, double v) {

        // Two round islands joined by a thin bar.
        double a = length(u + 0.45, v + 0.05) - 0.45;
        double b = length(u - 0.50, v - 0.08) - 0.38;
        double bar = segment(u, v, -0.45, -0.05, 0.50, 0.08) - 0.05;

        return smoothMin(Math.min(a, b), bar, 0.05);
    }

    static double snake(double u, double v) {

        double body = tube(u, v, SNAKE_X, SNAKE_Z, SNAKE_T);
        double head = length(u + 0.70, v) - 0.22;

        return smoothMin(body, head, 0.05);
    }

    static double hook(double u, double v) {

        double body = tube(u, v, HOOK_X, HOOK_Z, HOOK_T);
        double base = length(u + 0.15, v + 0.72) - 0.20;

        return smoothMin(body, base, 0.05);
    }

    static double spiral(double u, double v, double t) {

        // Archimedean spiral built from capsule segments, with a few gaps.
        int n = 64;
        double turns = 1.4 + 0.5 * t;
        double thetaMax = TAU * turns;
        double best = length(u, v) - 0.13;        // core ball
        double prevX = 0.10, prevZ = 0;
        for (int i = 1; i <= n; i++) {

            double f = (double) i / n;             // 0..1
            double theta = thetaMax * f;
            double rr = 0.10 + 0.74 * f;

            double x = rr * StrictMath.cos(theta);
            double z = rr * StrictMath.sin(theta);
            // 7 is invertible mod 11, so one index in every 11 is a gap. With t 0 the gaps are i =
            // 11, 22, 33, 44 and 55.
            boolean gap = (i * 7 + (int) (t * 5)) % 11 == 0; // a few gaps
            if (!gap) {

                double thick = 0.06 + 0.05 * f;
                best = Math.min(best, segment(u, v, prevX, prevZ, x, z) - thick);
            }

            prevX = x;
            prevZ = z;
        }

        return best;
    }

    static double peanut(double u, double v, double t) {

        double a = length(u + 0.40, v + 0.02) - (0.52 - 0.08 * t);
        double b = length(u - 0.42, v - 0.05) - (0.38 + 0.08 * t);

        return smoothMin(a, b, 0.35);
    }

    static double longIsland(double u, double v, double t) {

        // A gently bent chain of eight capsules, tapering towards both ends.
        double bend = 0.16 * (t - 0.5);
        double thick = 0.20 + 0.08 * t;
        double x0 = -0.62;
        double best = Double.POSITIVE_INFINITY;
        double px = x0, pz = 0;
        for (int i = 1; i <= 8; i++) {

            double x = x0 + 1.24 * i / 8;
            double z = bend * StrictMath.sin(Math.PI * i / 8 * 2);
            double taper = 1 - 0.35 * Math.abs(x) / 0.62;
            best = Math.min(best, segment(u, v, px, pz, x, z) - thick * taper);
            px = x;
            pz = z;
        }

        return best;
    }

    static double club(double u, double v, double t) {

        double bulb = length(u + 0.45, v) - 0.44;
        double curl = 0.25 * (t - 0.5);
        double tail = Math.min(segment(u, v, -0.10, 0.0, 0.40, curl * 0.5) - 0.13,
                segment(u, v, 0.40, curl * 0.5, 0.80, curl) - 0.08);

        return smoothMin(bulb, tail, 0.12);
    }

    static double blade(double u, double v, double t) {

        // A curved blade along a circular arc, thickest in the middle, with a
        // guard ball at its start.
        double best = Double.POSITIVE_INFINITY;
        double cx = -0.8 - 0.10 * t, rad = 1.5 + 0.10 * t, span = 0.48;        // radians
        int n = 16;
        double px = cx + rad * StrictMath.cos(-span), pz = rad * StrictMath.sin(-span);
        for (int i = 1; i <= n; i++) {

            double a = -span + 2 * span * i / n;
            double x = cx + rad * StrictMath.cos(a);
            double z = rad * StrictMath.sin(a);
            double mid = 1 - Math.abs(i / (double) n - 0.5) * 2;
            best = Math.min(best, segment(u, v, px, pz, x, z) - (0.03 + 0.10 * mid));
            px = x;
            pz = z;
        }

        double guardX = cx + rad * StrictMath.cos(-span);
        double guardZ = rad * StrictMath.sin(-span);

        return Math.min(best, length(u - guardX, v - guardZ) - 0.07);
    }

    static double comma(double u, double v, double t) {

        double head = length(u + 0.20, v + 0.20) - (0.45 + 0.05 * t);
        // tail: capsules along an arc ending in a point
        double best = Double.POSITIVE_INFINITY;
        int n = 12;
        double arc = 1.3 + 0.5 * t;             // radians
        double px = -0.20 + 0.60 * StrictMath.cos(0);
        double pz = -0.20 + 0.60 * StrictMath.sin(0);
        for (int i = 1; i <= n; i++) {

            double a = arc * i / n;
            double x = -0.20 + 0.60 * StrictMath.cos(a);
            double z = -0.20 + 0.60 * StrictMath.sin(a);
            best = Math.min(best, segment(u, v, px, pz, x, z) - (0.20 - 0.14 * i / n));
            px = x;
            pz = z;
        }

        return smoothMin(head, best, 0.10);
    }

    static double backbone(double u, double v, double t) {

        double spine = segment(u, v, -0.75, 0, 0.75, 0) - 0.10;
        int ribs = 5 + (int) (t * 3);
        double best = spine;
        for (int i = 0; i < ribs; i++) {

            double x = -0.60 + 1.20 * (i + 0.5) / ribs;
            double side = i % 2 == 0 ? 1 : -1;
            // The length cycles over 0.22, 0.27 and 0.32.
            double len = 0.22 + 0.10 * (((i * 37) + (int) (t * 10)) % 3) / 2;
            best = Math.min(best, segment(u, v, x, 0, x + 0.08, side * len) - 0.055);
        }

        return smoothMin(spine, best, 0.04);
    }

    static double clover(double u, double v, double t) {

        // 2.999 keeps t = 1 at five lobes.
        int lobes = 3 + (int) (t * 2.999);       // 3, 4 or 5 lobes
        double lobeR = lobes == 3 ? 0.42 : lobes == 4 ? 0.38 : 0.33;
        double best = length(u, v) - 0.35;
        for (int i = 0; i < lobes; i++) {

            double a = TAU * i / lobes + 0.30 * t;
            best = smoothMin(best,
                    length(u - 0.47 * StrictMath.cos(a), v - 0.47 * StrictMath.sin(a)) - lobeR, 0.15);
        }

        return best;
    }

    // Signed distance to a capsule whose radius goes linearly from ar to br.
    private static double taper(double u, double v, double ax, double az, double ar, double bx,
                                     double bz, double br) {

        double bax = bx - ax, baz = bz - az;
        double pax = u - ax, paz = v - az;
        double h = clamp01((pax * bax + paz * baz) / (bax * bax + baz * baz));

        return length(pax - bax * h, paz - baz * h) - (ar + (br - ar) * h);
    }

    static double kraken(double u, double v, double t) {

        // The clamp keeps t = 1 on the last variant.
        double[][][] arms = KRAKEN[Math.min(KRAKEN_VARIANTS - 1, (int) (t * KRAKEN_VARIANTS))];
        double head = length(u, (v + 0.42) * 0.9) - 0.30;
        double best = Double.POSITIVE_INFINITY;
        for (double[][] arm : arms) {
            for (int k = 0; k < KRAKEN_SEGS; k++) {

                double r0 = 0.085 - 0.060 * k / KRAKEN_SEGS;
                double r1 = 0.085 - 0.060 * (k + 1) / KRAKEN_SEGS;
                best = Math.min(best, taper(u, v, arm[k][0], arm[k][1], r0, arm[k + 1][0], arm[k + 1][1], r1));
            }
        }

        return smoothMin(head, best, 0.08);
    }

    static double turtle(double u, double v, double t) {

        double shell = length(u * 0.9, v - 0.05) - 0.42;
        double head = Math.min(length(u, v + 0.62) - 0.14, segment(u, v, 0, -0.35, 0, -0.55) - 0.08);
        double front = -0.40 - 0.10 * t;
        // four flippers: two front, two back
        double au = Math.abs(u);
        double flippers = Math.min(taper(au, v, 0.32, -0.18, 0.11, 0.68, front, 0.06),
                taper(au, v, 0.30, 0.30, 0.09, 0.50, 0.58, 0.05));
        double tail = segment(u, v, 0, 0.45, 0, 0.70) - 0.04;

        return smoothMin(shell, Math.min(Math.min(head, flippers), tail), 0.06);
    }

    static double whale(double u, double v, double t) {

        double bend = 0.08 * (t - 0.5);
        double body = taper(u, v, -0.55, 0, 0.27, 0.20, 0, 0.17);
        double stock = taper(u, v, 0.20, 0, 0.17, 0.58, bend, 0.05);
        // flukes: two tapers forking from the end of the tail stock
        double flukes = Math.min(taper(u, v, 0.58, bend, 0.06, 0.80, bend + 0.26, 0.03),
                taper(u, v, 0.58, bend, 0.06, 0.80, bend - 0.26, 0.03));
        double flipper = taper(u, v, -0.20, 0.20, 0.07, -0.05, 0.42, 0.03);

        return smoothMin(smoothMin(body, stock, 0.08), Math.min(flukes, flipper), 0.04);
    }

    static double star(double u, double v, double t) {

        // Five-pointed star by folding into one point's sector, slightly rounded.
        double r = 0.82, rf = 0.42 + 0.10 * t;
        // cos 36 and -sin 36 degrees: the two fold lines reflect every point into one point's
        // sector.
        double k1x = 0.809016994375, k1z = -0.587785252292;
        double px = Math.abs(u), pz = -v;                    // point up
        double d1 = 2 * Math.max(k1x * px + k1z * pz, 0);
        px -= d1 * k1x;
        pz -= d1 * k1z;
        double d2 = 2 * Math.max(-k1x * px + k1z * pz, 0);
        px -= d2 * -k1x;
        pz -= d2 * k1z;
        px = Math.abs(px);
        pz -= r;
        double bax = rf * -k1z, baz = rf * k1x - 1;
        double h = Math.min(Math.max((px * bax + pz * baz) / (bax * bax + baz * baz), 0), r);
        double d = length(px - bax * h, pz - baz * h) * Math.signum(pz * bax - px * baz);

        return d - 0.04;
    }

    static double anchor(double u, double v, double t) {

        // shank, ring and stock
        double shank = segment(u, v, 0, -0.62, 0, 0.55) - 0.075;
        double ring = Math.abs(length(u, v + 0.76) - 0.13) - 0.045;
        double stock = segment(u, v, -0.32, -0.47, 0.32, -0.47) - 0.06;
        // arms: an annulus sector between the arc angles, with round ends
        double ax = u, az = v - 0.02;
        double ang = StrictMath.atan2(az, ax);               // -pi..pi, 0 = right
        double e1x = 0.60 * StrictMath.cos(ANCHOR_ARC_FROM), e1z = 0.02 + 0.60 * StrictMath.sin(ANCHOR_ARC_FROM);
        double arms;
        // Inside the sector the arm is the arc band. Outside it, the distance is to the two arc
        // ends.
        if (ang >= ANCHOR_ARC_FROM && ang <= ANCHOR_ARC_TO) {
            arms = Math.abs(length(ax, az) - 0.60) - 0.07;
        } else {
            arms = Math.min(length(u - e1x, v - e1z), length(u + e1x, v - e1z)) - 0.07;
        }

        // flukes: balls at the arm tips
        double flukeR = 0.10 + 0.02 * t;
        double flukes = Math.min(length(u - e1x, v - e1z), length(u + e1x, v - e1z)) - flukeR;

        return smoothMin(Math.min(Math.min(shank, ring), stock), Math.min(arms, flukes), 0.03);
    }

    static double trident(double u, double v, double t) {

        double au = Math.abs(u);
        double shaft = segment(u, v, 0, 0.78, 0, -0.20) - 0.065;
        double knob = length(u, v - 0.78) - 0.10;
        double bar = segment(u, v, -0.38, -0.20, 0.38, -0.20) - 0.065;
        double side = 0.66 + 0.06 * t;
        double prongs = Math.min(segment(u, v, 0, -0.20, 0, -0.74) - 0.060,
                segment(au, v, 0.38, -0.20, 0.40, -side + 0.06) - 0.058);
        // pointed tips of the centre and outer prongs
        double barbs = Math.min(taper(u, v, 0, -0.70, 0.10, 0, -0.90, 0.02),
                taper(au, v, 0.40, -side, 0.09, 0.41, -side - 0.14, 0.02));

        return Math.min(Math.min(Math.min(shaft, knob), bar), Math.min(prongs, barbs));
    }

    static double key(double u, double v, double t) {

        double bow = Math.abs(length(u + 0.52, v) - 0.26) - 0.10;
        double shaft = segment(u, v, -0.16, 0, 0.78, 0) - 0.075;
        double teeth = Math.min(segment(u, v, 0.48, 0, 0.48, 0.26) - 0.060,
                segment(u, v, 0.68, 0, 0.68, 0.20) - 0.060);
        if (t > 0.5) {

            // a third, shorter tooth for half of the variants
            teeth = Math.min(teeth, segment(u, v, 0.30, 0, 0.30, 0.16) - 0.050);
        }

        return Math.min(Math.min(bow, shaft), teeth);
    }

    static double bone(double u, double v, double t) {

        // a shaft with two round knobs at each end
        double shaft = segment(u, v, -0.50, 0, 0.50, 0) - (0.09 + 0.03 * t);
        double au = Math.abs(u), av = Math.abs(v);
        double knobs = length(au - 0.6, av - 0.14) - 0.16;

        return smoothMin(shaft, knobs, 0.08);
    }

    static double crown(double u, double v, double t) {

        double band = roundBox(u, v - 0.38, 0.62, 0.16, 0.06);
        double best = band;
        for (int k = 0; k < 5; k++) {

            double x = -0.56 + 0.28 * k;
            // the middle point is the tallest
            double h = k == 2 ? -0.55 : k % 2 == 1 ? -0.30 - 0.06 * t : -0.42;
            best = Math.min(best, taper(u, v, x * 0.95, 0.30, 0.10, x, h, 0.035));
            best = Math.min(best, length(u - x, v - h + 0.04) - 0.065); // gem tip
        }

        return smoothMin(band, best, 0.03);
    }

    static double wheel(double u, double v, double t) {

        double rim = Math.abs(length(u, v) - 0.55) - 0.07;
        double hub = length(u, v) - 0.15;
        double best = Math.min(rim, hub);
        for (int k = 0; k < 8; k++) {

            double c = WHEEL_COS[k], s = WHEEL_SIN[k];
            best = Math.min(best, segment(u, v, 0, 0, 0.80 * c, 0.80 * s) - 0.045);
            best = Math.min(best, length(u - 0.84 * c, v - 0.84 * s) - 0.07); // studs outside the rim
        }

        return best;
    }

    static double eye(double u, double v, double t) {

        // a lens from two intersecting circles, a ring-shaped hole and a central pupil island
        double lens = Math.max(length(u, v - 0.55) - 0.95, length(u, v + 0.55) - 0.95);
        double pupil = length(u, v) - (0.24 + 0.04 * t);
        double iris = length(u, v) - 0.09;

        return Math.min(smoothMax(lens, -pupil, 0.04), iris);
    }

    static double bottle(double u, double v, double t) {

        double body = roundBox(u - 0.20, v, 0.42, 0.28, 0.14);
        double shoulder = taper(u, v, -0.20, 0, 0.20, -0.42, 0, 0.10);
        double neck = segment(u, v, -0.42, 0, -0.66, 0) - (0.09 + 0.02 * t);
        double lip = length(u + 0.70, v) - 0.13;

        return smoothMin(smoothMin(body, shoulder, 0.08), Math.min(neck, lip), 0.04);
    }

    static double footprint(double u, double v, double t) {

        // a sole with the arch bitten out, and five toes
        double sole = taper(u, v, 0.02, 0.45, 0.27, 0.08, -0.15, 0.33);
        double arch = length(u + 0.42, v - 0.18) - (0.16 + 0.04 * t);
        double foot = smoothMax(sole, -arch, 0.05);

        double toes = Math.min(length(u + 0.27, v + 0.60) - 0.110, length(u + 0.07, v + 0.70) - 0.090);
        toes = Math.min(toes, length(u - 0.10, v + 0.72) - 0.080);
        toes = Math.min(toes, length(u - 0.26, v + 0.66) - 0.070);
        toes = Math.min(toes, length(u - 0.40, v + 0.54) - 0.065);

        return Math.min(foot, toes);
    }

    // Signed distance to a polyline tube whose thickness is interpolated along each segment.
    private static double tube(double u, double v, double[] xs, double[] zs, double[] ts) {

        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i + 1 < xs.length; i++) {

            double bax = xs[i + 1] - xs[i], baz = zs[i + 1] - zs[i];
            double pax = u - xs[i], paz = v - zs[i];
            double h = clamp01((pax * bax + paz * baz) / (bax * bax + baz * baz));
            double d = length(pax - bax * h, paz - baz * h) - (ts[i] + (ts[i + 1] - ts[i]) * h);
            if (d < best) {

                best = d;
            }
        }

        return best;
    }

    private static double segment(double u, double v, double ax, double az, double bx, double bz) {

        double bax = bx - ax, baz = bz - az;
        double pax = u - ax, paz = v - az;
        double h = clamp01((pax * bax + paz * baz) / (bax * bax + baz * baz));

        return length(pax - bax * h, paz - baz * h);
    }

    private static double roundBox(double u, double v, double hx, double hz, double rounding) {

        double qx = Math.abs(u) - (hx - rounding);
        double qz = Math.abs(v) - (hz - rounding);
        double outside = length(Math.max(qx, 0), Math.max(qz, 0));
        double inside = Math.min(Math.max(qx, qz), 0);

        return outside + inside - rounding;
    }

    /**
     * The raw island value over the signed distance d to an island's outline:
     * peak inland, coast, shelf, slope and fade to the sea floor at -0.75,
     * plus relief on land. Mushroom islands have their own profile.
     */
    private double islandProfile(Island is, double d, double x, double z) {

        double r = is.radius;
        double s1 = islandShelf, s2 = islandShelf + islandSlope, s3 = s2 + islandFade;

        if (is.type == IslandType.MUSHROOM) {

            return Pchip.evalOnce(new double[] { -Math.max(50, 0.6 * r), 0, s2, s3 },
                    new double[] { TectonicLevels.MUSHROOM_INTERIOR, TectonicLevels.MUSHROOM_COAST,
                            TectonicLevels.MUSHROOM_SHELF, TectonicLevels.ISLAND_BASE }, d);
        }

        double depth = is.shape.depth * r;
        double coastD = Math.min(islandCoast, 0.5 * depth);
        // coastD is at most half the depth and peakD at least coastD + 5, so the profile knots
        // below stay strictly increasing.
        double peakD = Math.max(depth, coastD + 5);
        double t = radiusCap > islandRMin ? (r - islandRMin) / (radiusCap - islandRMin) : 1;
        // Larger islands get higher peaks, limited by the room between coast and peak.
        double peak = Math.min(peakMin + (peakMax - peakMin) * clamp01(t),
                TectonicLevels.ISLAND_COAST + MAX_RISE * (peakD - coastD));
        double reliefShare = 1;
        if (is.type == IslandType.TEPUI) {

            coastD = TEPUI_ISLAND_COAST;
            peakD = TEPUI_ISLAND_PEAK_DEPTH;
            peak = TEPUI_ISLAND_PEAK;
            reliefShare = TEPUI_ISLAND_RELIEF;
        }

        // On land, noise stretches the distance to vary the slopes.
        double dh = d;
        // Stretching happens only on land, so the coast line itself stays put.
        if (d < 0 && islandSlopeVariation > 0) {

            dh = d * (1 + islandSlopeVariation
                    * GradientNoise.saturate(reliefSlopeNoise.sample(x, z), 2));
        }

        // The dome knot sits 40% of the way in at 70% of the rise, giving a rounded shoulder.
        double domeD = coastD + DOME_AT * (peakD - coastD);
        double domeV = TectonicLevels.ISLAND_COAST + DOME_HEIGHT * (peak - TectonicLevels.ISLAND_COAST);
        double base = Pchip.evalOnce(
                new double[] { -peakD, -domeD, -coastD, s1, s2, s3 },
                new double[] { peak, domeV, TectonicLevels.ISLAND_COAST, TectonicLevels.ISLAND_SHALLOWS,
                        TectonicLevels.ISLAND_OCEAN, TectonicLevels.ISLAND_BASE }, dh);

        if (d >= 0 || islandRelief <= 0) {

            return base;
        }

        double gully = GULLY_RELIEF * smoothstep(0, GULLY_RAMP, -dh)
                * GradientNoise.saturate(reliefGullyNoise.sample(x, z), RELIEF_SATURATION);

        // Relief is added in block heights and ramps in over the first blocks
        // above the sea.
        double low = Math.min(base, TectonicLevels.islandRaw(LOWLAND_HEIGHT));
        double h = TectonicLevels.islandHeight(Math.max(base + gully, low));
        if (h <= 0) {

            return base + gully;
        }

        double hills = GradientNoise.saturate(reliefNoise.sample(x, z), RELIEF_SATURATION);
        double ridge = 1 - 2 * Math.abs(
                GradientNoise.saturate(reliefRidgeNoise.sample(x, z), RELIEF_SATURATION));
        double relief = reliefShare * islandRelief * (0.6 * hills + 0.4 * ridge)
                * Math.min(1, h / RELIEF_HEIGHT_RAMP);

        // Relief never sinks a column below LOWLAND_HEIGHT, nor below h where h is lower.
        return TectonicLevels.islandRaw(Math.max(h + relief, Math.min(h, LOWLAND_HEIGHT)));
    }

    // ===================================================================
    // Island cells
    // ===================================================================

    /**
     * Whether an island cell is active. Clustering noise modulates the chance,
     * and cells within the coastal belt get the coastal boost.
     */
    private boolean islandCellActive(int ix, int iz, long h, double cx, double cz) {

        double local = islandChance;
        if (islandClustering > 0) {

            double n = clusterNoise.sample((ix + 0.5) * islandCell,
                    (iz + 0.5) * islandCell);
            // region runs from 0 to 2, and 0.5 region^3 from 0 to 4. At full clustering the chance
            // is multiplied by 4 in dense regions, 0.5 at region 1, and 0 in empty ones.
            double region = 2 * clamp01(0.5 + GradientNoise.saturate(n, 3) * 0.5);
            local *= (1 - islandClustering) + islandClustering * 0.5 * region * region * region;
        }

        // Most cells are decided here, without evaluating the continent distance.
        double u = Hash.unit(h, 0);
        if (u < local) {

            return true;
        }

        if (coastalBoost <= 0 || u >= local * (1 + coastalBoost)) {

            return false;
        }

        double d = continentDistance(cx, cz, null);
        double beltStart = ISLAND_DISTANCE_SAFETY * islandMinCoast;
        // The boost is full up to half the belt past the safety distance and fades to nothing at
        // its end.
        double inBelt = 1 - smoothstep(beltStart + 0.5 * coastalBelt,
                beltStart + coastalBelt, d);

        return u < local * (1 + coastalBoost * inBelt);
    }

    // The jittered centre of an island cell.
    private double cellCenterX(long h, int ix) {

        // The centre moves up to islandJitter cells each way on a grid anchored at coordinate 0.
        return (ix + 0.5 + islandJitter * (2 * Hash.unit(h, 1) - 1)) * islandCell;
    }

    private double cellCenterZ(long h, int iz) {

        return (iz + 0.5 + islandJitter * (2 * Hash.unit(h, 2) - 1)) * islandCell;
    }

    // Steps of the R2 low-discrepancy sequence.
    private static final double R2_X = 0.7548776662466927;
    private static final double R2_Z = 0.5698402909980532;

    private static final IslandShape[] SPECIAL_SHAPES = Arrays.stream(IslandShape.values())
            .filter(s -> s != IslandShape.ROUND).toArray(IslandShape[]::new);

    /**
     * The shape of a special island: an R2 sequence over the cell grid with a
     * per-seed offset and a little per-cell jitter, so neighbouring cells tend
     * to get different shapes.
     */
    private IslandShape specialShape(int ix, int iz, long h) {

        // Neighbouring cells step by about 0.755 along x and 0.570 along z, which with 30 shapes
        // moves many buckets. The seed offset shifts the whole pattern, and the jitter is at most
        // 4.5 buckets.
        double f = ix * R2_X + iz * R2_Z + Hash.unit(Hash.hash(seed, SALT_ISLAND, 24301, 0), 0) + 0.15 * Hash.unit(h, 9);
        f -= Math.floor(f);
        // The clamp keeps an index of exactly SPECIAL_SHAPES.length from rounding out of range.
        return SPECIAL_SHAPES[Math.min(SPECIAL_SHAPES.length - 1, (int) (f * SPECIAL_SHAPES.length))];
    }

    /** The islands rolled for a cell, before validation. */
    private List<Island> islandCellMembers(int ix, int iz) {

        // Slots of h in use: 0 active, 1 and 2 jitter, 3 kind, 4 count, 5 mushroom, 6 radius, 7
        // large, 8 special, 9 shape jitter, 10 angle, 11 to 14 and 16 chain, 15 priority, 17
        // variant, 18 layout, 19 to 23 ring, 24 and 25 trio. A new draw needs a free slot.
        long h = Hash.hash(seed, SALT_ISLAND, ix, iz);
        double cx = cellCenterX(h, ix);
        double cz = cellCenterZ(h, iz);
        if (!islandCellActive(ix, iz, h, cx, cz)) {

            return List.of();
        }

        double kind = Hash.unit(h, 3);
        if (kind < archChance) {

            double layout = Hash.unit(h, 18);
            // Of archipelagos, 25% are rings, 15% trios and the rest scattered clusters.
            if (layout < 0.25) {

                return ring(ix, iz, h, cx, cz);
            }

            if (layout < 0.40) {

                return trio(ix, iz, h, cx, cz);
            }

            int n = Hash.rangeInt(h, 4, archMin, archMax);
            List<Island> out = new ArrayList<>(n);
            for (int k = 0; k < n; k++) {

                long hk = Hash.nth(h, 200 + k);
                double angle = TAU * Hash.unit(hk, 0);
                // The square root spreads members evenly over the disc.
                double dist = archSpread * Math.sqrt(Hash.unit(hk, 1));
                double r = islandRMin + (archRMax - islandRMin) * smallBias(Hash.unit(hk, 2));
                out.add(new Island(ix, iz, k, IslandType.ARCHIPELAGO, IslandShape.ROUND,
                        cx + dist * StrictMath.cos(angle), cz + dist * StrictMath.sin(angle),
                        r, 1, 0, LAYOUT_CLUSTER));
            }

            return out;
        }

        if (kind < archChance + chainChance) {

            return chain(ix, iz, h, cx, cz);
        }

        IslandShape shape = IslandShape.ROUND;
        IslandType type;
        double r;
        // Type rolls are checked in order: mushroom, special, large, single.
        if (isMushroomCell(h)) {

            type = IslandType.MUSHROOM;
            r = mushroomRadius(h);
        } else if (Hash.unit(h, 8) < specialChance) {

            type = IslandType.SPECIAL;
            shape = specialShape(ix, iz, h);
            // Shapes with a minimum radius start there, clamped to the special maximum.
            r = Hash.range(h, 6, Math.min(specialRMax, Math.max(specialRMin, shape.minRadius)), specialRMax);
        } else if (Hash.unit(h, 7) < largeChance) {

            // The storm and tepui cells reuse the LARGE and SINGLE rolls, so they keep the same
            // centre, radius and angle.
            type = hasStorm && ix == stormCellX && iz == stormCellZ
                    ? IslandType.STORM : IslandType.LARGE;
            r = Hash.range(h, 6, largeRMin, largeRMax);
        } else {

            type = hasTepui && ix == tepuiCellX && iz == tepuiCellZ
                    ? IslandType.TEPUI : IslandType.SINGLE;
            r = islandRMin + (islandRMax - islandRMin) * smallBias(Hash.unit(h, 6));
        }

        double angle = TAU * Hash.unit(h, 10);
        return List.of(new Island(ix, iz, 0, type, shape, cx, cz, r,
                StrictMath.cos(angle), StrictMath.sin(angle), Hash.unit(h, 17)));
    }

    /** Biases a uniform value towards small radii. */
    private static double smallBias(double u) {

        // Example: u 0.5 becomes about 0.31.
        return StrictMath.pow(u, 1.7);
    }

    /** A jittered ring of round islands with one or two gaps. */
    private List<Island> ring(int ix, int iz, long h, double cx, double cz) {

        int n = Hash.rangeInt(h, 19, 7, 12);
        double ringR = archSpread * Hash.range(h, 20, 0.7, 1.0);
        double start = TAU * Hash.unit(h, 21);

        // One gap, and half of the time a second one opposite it.
        int gapA = Hash.rangeInt(h, 22, 0, n - 1);
        // n is at least 7, so the opposite gap never equals gapA.
        int gapB = Hash.unit(h, 23) < 0.5 ? (gapA + n / 2) % n : -1;

        // Radius below half the spacing of ring neighbours.
        double islandR = Math.min(archRMax, ringR * StrictMath.sin(Math.PI / n) * 0.8);

        List<Island> out = new ArrayList<>(n);
        for (int k = 0; k < n; k++) {

            if (k == gapA || k == gapB) {

                continue;
            }

            long hk = Hash.nth(h, 400 + k);
            double angle = start + TAU * (k + Hash.range(hk, 0, -0.15, 0.15)) / n;
            double dist = ringR * Hash.range(hk, 1, 0.9, 1.1);
            double r = Math.max(islandRMin, islandR * Hash.range(hk, 2, 0.55, 1.0));
            // Member indices follow the kept islands, so they stay contiguous across the gaps.
            out.add(new Island(ix, iz, out.size(), IslandType.ARCHIPELAGO, IslandShape.ROUND,
                    cx + dist * StrictMath.cos(angle), cz + dist * StrictMath.sin(angle),
                    r, 1, 0, LAYOUT_RING));
        }

        return out;
    }

    /** Three round islands spaced around the cell centre. */
    private List<Island> trio(int ix, int iz, long h, double cx, double cz) {

        double spread = Hash.range(h, 24, 110, 200);
        double start = TAU * Hash.unit(h, 25);
        List<Island> out = new ArrayList<>(3);
        for (int k = 0; k < 3; k++) {

            long hk = Hash.nth(h, 500 + k);
            double angle = start + TAU * k / 3 + Hash.range(hk, 0, -0.30, 0.30);
            double r = Hash.range(hk, 1, islandRMin,
                    Math.max(islandRMin, Math.min(archRMax, 0.6 * spread)));
            out.add(new Island(ix, iz, k, IslandType.ARCHIPELAGO, IslandShape.ROUND,
                    cx + spread * StrictMath.cos(angle), cz + spread * StrictMath.sin(angle),
                    r, 1, 0, LAYOUT_TRIO));
        }

        return out;
    }

    /** A curving chain of round islands shrinking towards one end, centred on the cell. */
    private List<Island> chain(int ix, int iz, long h, double cx, double cz) {

        int n = Hash.rangeInt(h, 11, chainMin, chainMax);
        double heading = TAU * Hash.unit(h, 12);
        // The systematic turn adds up to at most 1.4 radians over the whole chain.
        double turn = (2 * Hash.unit(h, 13) - 1) * 1.4 / Math.max(1, n - 1);

        double r0 = Hash.range(h, 14, Math.max(islandRMin, 0.55 * chainRMax), chainRMax);
        boolean reverse = Hash.unit(h, 16) < 0.5;
        double[] rs = new double[n], px = new double[n], pz = new double[n];
        for (int i = 0; i < n; i++) {

            long hk = Hash.nth(h, 300 + i);
            // A single island gets t 0, which avoids dividing by zero.
            double t = n == 1 ? 0 : i / (double) (n - 1);
            rs[i] = Math.max(islandRMin, r0 * (1 - 0.6 * (reverse ? 1 - t : t))
                    * Hash.range(hk, 0, 0.6, 1.2));
            if (i > 0) {

                heading += turn + (2 * Hash.unit(hk, 2) - 1) * 0.45;
                // Neighbours sit their two radii plus 50 to 260 blocks apart.
                double step = rs[i - 1] + rs[i] + Hash.range(hk, 1, 50, 260);
                px[i] = px[i - 1] + step * StrictMath.cos(heading);
                pz[i] = pz[i - 1] + step * StrictMath.sin(heading);
            }
        }

        // Centre the chain on the cell by its mean position.
        double mx = 0, mz = 0;
        for (int i = 0; i < n; i++) {

            mx += px[i] / n;
            mz += pz[i] / n;
        }

        List<Island> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {

            out.add(new Island(ix, iz, i, IslandType.CHAIN, IslandShape.ROUND,
                    cx + px[i] - mx, cz + pz[i] - mz, rs[i], 1, 0, 0));
        }

        return out;
    }

    // Whether a cell would hold a mushroom island if active.
    private boolean isMushroomCell(long h) {

        // Activity is not checked here. isValid keeps islands away from every cell that would roll
        // a mushroom island.
        return Hash.unit(h, 3) >= archChance + chainChance
                && Hash.unit(h, 5) < mushroomFraction;
    }

    private double mushroomRadius(long h) {

        return Hash.range(h, 6, Math.max(islandRMin, 80), Math.max(islandRMax, 120));
    }

    /** The valid islands of a cell, cached per thread. The returned list is immutable. */
    private List<Island> validIslands(int ix, int iz) {

        Cache c = cache.get();
        // ix fills the high 32 bits and iz the low 32 bits, so every cell pair gets its own key.
        // The mask stops a negative iz from sign-extending over ix.
        long key = ((long) ix << 32) ^ (iz & 0xffffffffL);
        int set = (int) (Hash.mix(key ^ 0x7f4a7c15L) & (Cache.SETS - 1));
        int slot = 2 * set;
        // A zeroed key equals the key of cell (0, 0), so the null check is what tells an empty
        // slot from a hit.
        if (c.keys[slot] == key && c.islands[slot] != null) {

            // A hit marks the other way as the next one to evict, which makes each two-way set
            // least-recently-used.
            c.victim[set] = 1;

            return (List<Island>) c.islands[slot];
        }

        if (c.keys[slot + 1] == key && c.islands[slot + 1] != null) {

            c.victim[set] = 0;

            return (List<Island>) c.islands[slot + 1];
        }

        // isValid on these members calls validIslands for the cells that outrank this one, and
        // those cells validate against cells that outrank them in turn. outranks is a strict total
        // order, so each nested call moves to a cell of strictly higher rank, and the nesting
        // always ends.
        List<Island> members = islandCellMembers(ix, iz);
        List<Island> valid = members.isEmpty() ? List.of() :
                List.copyOf(members.stream().filter(this::isValid).toList());
        // The way is chosen only after validation. The nested validIslands calls above may have
        // filled this set and flipped its victim bit in the meantime.
        slot = 2 * set + c.victim[set];
        c.victim[set] ^= 1;
        c.keys[slot] = key;
        c.islands[slot] = valid;

        return valid;
    }

    /** A cell's priority for the group gap check. */
    private double cellPriority(int ix, int iz) {

        // Slot 15 of the cell hash is read only here, and chain skips slot 15, so a cell's rank
        // does not follow from the islands it rolls.
        return Hash.unit(Hash.hash(seed, SALT_ISLAND, ix, iz), 15);
    }

    private boolean outranks(int ax, int az, int bx, int bz) {

        double pa = cellPriority(ax, az);
        double pb = cellPriority(bx, bz);

        // Equal priorities fall back to the cell coordinates, so for two distinct cells exactly
        // one outranks the other. Two cells therefore never both yield to each other in the group
        // gap check.
        return pa > pb || pa == pb && (ax > bx || (ax == bx && az > bz));
    }

    /** How far an island's land can reach from its centre, warp included. */
    private double landRadius(Island is) {

        return is.radius + warpFactor(is, islandWarpFull) * islandWarpFull;
    }

    /**
     * Whether an island may exist: inside the world, clear of the storm and
     * spawn islands, far enough from every continent, clear of neighbouring
     * mushroom cells, and not too close to islands of higher-ranked cells.
     */
    private boolean isValid(Island is) {

        double reach = is.radius + islandOuter;
        // Reach includes the outer fade, so the whole island falls inside the world.
        if (Math.abs(is.x - worldCx) > half - reach
                || Math.abs(is.z - worldCz) > half - reach) {

            return false;
        }

        double land = landRadius(is);
        // The storm's own cell is exempt. Every other island keeps both land radii plus the storm
        // ring and CLEARANCE apart.
        if (hasStorm && (is.cellX != stormCellX || is.cellZ != stormCellZ)
                && length(is.x - storm.x(), is.z - storm.z())
                < land + storm.landRadius() + storm.ringOuter() + StormIsland.CLEARANCE) {

            return false;
        }

        if (spawnIsland != null
                && length(is.x - spawnIsland.x, is.z - spawnIsland.z)
                < land + landRadius(spawnIsland) + Math.max(groupGap, spawnClearance)) {

            return false;
        }

        double zone = openOcean + zoneFade;
        double coastNeed = ISLAND_DISTANCE_SAFETY * islandMinCoast;
        // The centre needs the coast distance past the land and the open-ocean zone past the whole
        // reach. The ring below checks the same at 24 points.
        if (continentDistance(is.x, is.z, null) < Math.max(coastNeed + land, zone + reach)) {

            return false;
        }

        for (int k = 0; k < RING; k++) {

            // Check the land ring against the coast distance and the outer
            // ring against the open-ocean zone.
            if (continentDistance(is.x + land * RING_COS[k], is.z + land * RING_SIN[k], null) < coastNeed
                    || continentDistance(is.x + reach * RING_COS[k], is.z + reach * RING_SIN[k], null) < zone) {

                return false;
            }
        }

        // Other islands keep their distance from mushroom cells nearby.
        if (is.type != IslandType.MUSHROOM) {

            for (int dx = -islandSearch; dx <= islandSearch; dx++) {

                for (int dz = -islandSearch; dz <= islandSearch; dz++) {

                    int ix = is.cellX + dx, iz = is.cellZ + dz;
                    long h = Hash.hash(seed, SALT_ISLAND, ix, iz);
                    // The island's own cell is skipped. Spacing uses the mushroom cell's jittered
                    // centre and rolled radius.
                    if (!isMushroomCell(h) || dx == 0 && dz == 0) {

                        continue;
                    }

                    double mr = mushroomRadius(h);
                    if (length(cellCenterX(h, ix) - is.x, cellCenterZ(h, iz) - is.z)
                            < reach + mr + islandOuter) {

                        return false;
                    }
                }
            }
        }

        // Islands of higher-ranked cells keep the group gap.
        for (int dx = -gapSearch; dx <= gapSearch; dx++) {

            for (int dz = -gapSearch; dz <= gapSearch; dz++) {

                int ix = is.cellX + dx;
                int iz = is.cellZ + dz;
                // Only higher-ranked cells are checked. Lower-ranked cells yield to this one in
                // their own validation.
                if ((dx == 0 && dz == 0) || !outranks(ix, iz, is.cellX, is.cellZ)) {

                    continue;
                }

                for (Island other : validIslands(ix, iz)) {

                    if (length(other.x - is.x, other.z - is.z)
                            < land + landRadius(other) + groupGap) {

                        return false;
                    }
                }
            }
        }

        return true;
    }

    // ===================================================================
    // Primitives
    // ===================================================================

    private static double length(double dx, double dz) {

        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double clamp01(double t) {

        return t < 0 ? 0 : t > 1 ? 1 : t;
    }

    /** Polynomial smooth minimum with blend width k; k <= 0 is the hard minimum. */
    private static double smoothMin(double a, double b, double k) {

        if (k <= 0) {

            return Math.min(a, b);
        }

        double h = Math.max(k - Math.abs(a - b), 0) / k;

        // Example: a equal to b gives min - k / 4.
        return Math.min(a, b) - h * h * k * 0.25;
    }

    /** The smooth maximum with the same blend width. */
    private static double smoothMax(double a, double b, double k) {

        return -smoothMin(-a, -b, k);
    }

    private static double smoothstep(double edge0, double edge1, double x) {

        double t = clamp01((x - edge0) / (edge1 - edge0));

        return t * t * (3 - 2 * t);
    }
}
