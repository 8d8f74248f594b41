package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.GradientNoise;
import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

/**
 * A storm island: the island's land, a reef band of rocks around it, a weather ring
 * beyond the reef and an approach zone beyond the ring.
 *
 * <p>Distances passed in are measured from the island's shore (negative on land).
 * Everything here is deterministic: the same (seed, position) always answers the same.</p>
 */
public final class StormIsland {

    /** Clearance in blocks. */
    public static final double CLEARANCE = 120.0;

    /** Width of the approach zone beyond the ring, in blocks. */
    public static final double APPROACH = 150.0;

    /** Distance from the shore over which fog fades in. */
    private static final double FOG_SHORE = 12.0;

    /** Distance from the shore at which fog density reaches its full value. */
    private static final double SHORE_OUT = 70.0;

    /** Distance inland at which fog density starts. */
    private static final double SHORE_IN = 25.0;

    /** Reciprocal of the fog density at the shore line. */
    private static final double SHORE_CLEAR = 320.0;

    /** Half-width, in ticks, of the crossfade between two weather slots. */
    private static final double WEATHER_RAMP = 600.0;

    /** Weather salt. */
    private static final long SALT_WEATHER = 122L;


    /** Rocks keep at least this far from the shore. */
    private static final double REEF_SHORE_GAP = 18.0;

    /** Rock grid cell size in blocks. */
    private static final double REEF_CELL = 9.0;

    /** Grid points wander this far (as a fraction of a cell) for a less lattice-like field;
     *  must stay below 0.5 so cells can never swap positions. */
    private static final double REEF_JITTER = 0.35;

    /** Best-case rock probability per grid cell. */
    private static final double MAX_CHANCE = 0.72;

    /** Largest angular wobble of an ordinary rock's footprint, as a fraction of its radius. */
    private static final double WOBBLE = 0.3;

    /**
     * Lowest skirt steepness of an ordinary rock; its skirt can reach SKIRT_DEPTH / STEEP_MIN =
     * 33.3 blocks past the footprint.
     */
    private static final double STEEP_MIN = 1.8;
    /**
     * Depth below the surface where a skirt ends; skirt columns that would drop further are
     * ignored.
     */
    private static final double SKIRT_DEPTH = 60.0;

    /** Largest radius of an ordinary rock. */
    static final double ROCK_R_MAX = 5.0;

    /** Grid and noise salts of the reef, above the tepui's (113-117). */
    private static final long SALT_REEF = 118L;
    private static final long SALT_CHANNEL = 119L;
    private static final long SALT_DENSITY = 120L;
    private static final long SALT_ROUGH = 121L;

    /** Landmark grid cell size in blocks. */
    private static final double GIANT_CELL = 120.0;

    /**
     * Up to 0.3 * 120 = 36 blocks off the cell centre.
     */
    private static final double GIANT_JITTER = 0.3;

    /** Per-cell landmark chance. */
    private static final double GIANT_CHANCE = 0.45;

    /** A landmark keeps this far beyond the reef's outer edge and this far inside the
     *  ring's outer edge. */
    private static final double GIANT_EDGE = 70.0;

    /**
     * Landmark radius range, in blocks.
     */
    static final double GIANT_R_MIN = 16.0;
    static final double GIANT_R_MAX = 32.0;
    /**
     * Landmark peak range, in blocks above the surface. The drawn peaks stay below GIANT_PEAK_MAX.
     */
    static final int GIANT_PEAK_MIN = 32;
    static final int GIANT_PEAK_MAX = 80;

    /** Landmark salt, clear of the reef salts (118-121). */
    private static final long SALT_GIANT = 124L;

    private static final double TAU = Math.PI * 2.0;

    /** The band a distance from the shore falls in. */
    public enum Band {
        /** On the island's land. */
        LAND,
        /** The reef band, where the rocks grow. */
        REEF,
        /** The weather ring beyond the reef. */
        RING,
        /** The approach zone beyond the ring. */
        APPROACH,
        /** Beyond this island's reach. */
        OUTSIDE
    }

    /** The shape of a rock. */
    public enum RockKind {
        /** A tall, narrow spire. */
        NEEDLE,
        /** A low, broad crag. */
        CRAG,
        /** A rock at or just under the water surface. */
        HIDDEN,
        /** A landmark outcrop. */
        GIANT
    }


    /**
     * One rock body: centre, footprint radius, peak height above the surface (zero or
     * negative for rocks that stay at or under the water), the exponent of its top profile,
     * the steepness of its skirt, its kind and the phase of its footprint wobble.
     */
    public record Rock(double x, double z, double radius, int peak, double profile, double steep,
                       RockKind kind, double phase) {

    }


    private final long seed;
    private final ContinentGenerator.Island island;
    private final double landRadius;
    private final double reefOuter;
    private final double ringOuter;
    private final GradientNoise channels;
    private final GradientNoise density;

    StormIsland(long seed, ContinentGenerator.Island island, double landRadius,
                double reefWidth, double ringWidth) {
        this.seed = seed;
        this.island = island;
        this.landRadius = landRadius;
        // Distances are measured from the shore, so the reef's outer edge is just its width and
        // the ring's outer edge adds the two widths.
        this.reefOuter = reefWidth;
        this.ringOuter = reefWidth + ringWidth;

        // Channel noise keeps open lanes through the reef.
        this.channels = new GradientNoise(seed, SALT_CHANNEL, 150.0, 2);
        // Density noise varies how thickly the rocks grow.
        this.density = new GradientNoise(seed, SALT_DENSITY, 90.0, 2);
    }

    /** The host island's record. */
    public ContinentGenerator.Island island() {
        return island;
    }

    public double x() {
        return island.x();
    }

    public double z() {
        return island.z();
    }

    public double landRadius() {
        return landRadius;
    }

    public double reefOuter() {
        return reefOuter;
    }

    public double ringOuter() {
        return ringOuter;
    }

    /** The far edge of the approach zone. */
    public double reach() {
        return ringOuter + APPROACH;
    }

    /** The band a column at this distance from the shore sits in. */
    public Band band(double distance) {
        // The bands are half-open, so a distance of exactly reefOuter counts as RING.
        if (distance < 0) return Band.LAND;
        if (distance < reefOuter) return Band.REEF;
        if (distance < ringOuter) return Band.RING;
        return distance < reach() ? Band.APPROACH : Band.OUTSIDE;
    }

    /** Rain strength at a distance from the shore: none well inside the reef, rising across
     *  the reef's outer 40 blocks, full across the ring and fading out over the approach
     *  zone. */
    public double rain(double distance) {
        if (distance < reefOuter - 40.0 || distance >= reach()) return 0;
        if (distance < reefOuter) return smoothstep(reefOuter - 40.0, reefOuter, distance);
        if (distance <= ringOuter) return 1;
        return 1 - smoothstep(ringOuter, reach(), distance);
    }

    /** Fog factor at a distance from the shore: fading in just off the shore and out
     *  around the reef's outer edge. */
    public double fog(double distance) {
        if (distance <= 0 || distance >= reefOuter + 60.0) return 0;
        double nearShore = smoothstep(0.0, FOG_SHORE, distance);
        double farFade = 1 - smoothstep(reefOuter - 20.0, reefOuter + 60.0, distance);
        return nearShore * farFade;
    }

    /**
     * Fog density at a distance from the shore, blending from the reef's visibility to the
     * ring's. Near the shore the density is interpolated logarithmically down to a clear
     * value and then cut off inland; beyond the ring it fades out over the approach zone.
     */
    public double fogDensity(double distance, double reefVisibility, double ringVisibility) {
        if (distance <= -SHORE_IN || distance >= reach()) return 0;
        double toRing = smoothstep(reefOuter - 20.0, reefOuter + 60.0, distance);
        // Density is the reciprocal of visibility. Both visibilities must be positive, and raw
        // must stay positive for the log below.
        double raw = (1 - toRing) / reefVisibility
                + toRing / ringVisibility;
        if (distance < SHORE_OUT) {
            double floorMix = smoothstep(-SHORE_IN, SHORE_OUT, distance);
            // The blend is done in log space: at floorMix 0 the density is 1/320, at 1 it is raw,
            // and at 0.5 it is sqrt(raw / 320).
            double clear = StrictMath.log(1.0 / SHORE_CLEAR);
            double seabed = StrictMath.exp(clear
                    + (StrictMath.log(raw) - clear) * floorMix);
            // Cuts density to zero between 25 and 17 blocks inland.
            raw = seabed * smoothstep(-SHORE_IN, -17.0, distance);
        }
        return raw * (1 - smoothstep(ringOuter, reach(), distance));
    }

    /** True when this island owns the weather at this distance: inside its ring. */
    public boolean ownWeather(double distance) {
        return distance < ringOuter;
    }

    /**
     * The island's weather at a moment: {@code 0} is clear, {@code 1} is full storm, and a
     * fraction is a storm rolling in or out. Time is cut into slots, each stormy or clear by
     * hash, with a crossfade of up to {@link #WEATHER_RAMP} ticks around each slot edge.
     */
    public double islandWeather(long epochTicks, long periodTicks, double stormShare) {
        // floorDiv keeps negative ticks in the right slot. periodTicks must be positive, and zero
        // throws.
        long cell = Math.floorDiv(epochTicks, periodTicks);
        double phase = epochTicks - (double) cell * periodTicks;
        // The ramp is capped at half a period so the two crossfades inside one slot never overlap;
        // a 1000-tick period gets a 500-tick ramp.
        double ramp = Math.min(WEATHER_RAMP, periodTicks / 2.0);
        double thisCell = stormy(cell, stormShare) ? 1.0 : 0.0;
        // Both sides of a slot edge use the same crossfade centred on the edge, so the
        // weather is continuous across it.
        if (phase < ramp) {
            double previousCell = stormy(cell - 1, stormShare) ? 1.0 : 0.0;
            // At phase 0 the weather is exactly halfway between the two slots, which matches the
            // end of the previous slot's ramp.
            return previousCell + (thisCell - previousCell)
                * smoothstep(-ramp, ramp, phase);
        } else if (phase > periodTicks - ramp) {
            double nextCell = stormy(cell + 1, stormShare) ? 1.0 : 0.0;
            return thisCell + (nextCell - thisCell)
                * smoothstep(periodTicks - ramp, periodTicks + ramp, phase);
        }
        return thisCell;
    }

    /** Whether this island is stormy in a weather slot. */
    private boolean stormy(long cell, double stormShare) {
        // Keyed only by seed and slot, so every column of this island sees the same weather.
        return Hash.unit(Hash.hash(seed, SALT_WEATHER, cell, 0), 0) < stormShare;
    }

    /** Whether lightning may strike at this distance: inside the ring, 15 blocks clear of
     *  both of its edges. */
    public boolean lightning(double distance) {
        // The range is empty when the ring is narrower than 30 blocks.
        return distance >= reefOuter + 15.0
            && distance <= ringOuter - 15.0;
    }


    /**
     * Chance of a rock in a grid cell at this distance from the shore: zero near the shore
     * and past the reef, shaped by the channel noise (open lanes) and the density noise.
     */
    double chance(double distance, double x, double z) {
        // Zero within REEF_SHORE_GAP of the shore and beyond 5 blocks past the reef's outer edge.
        if (!(distance < REEF_SHORE_GAP || distance > reefOuter + 5.0)) {
            double band = smoothstep(REEF_SHORE_GAP, REEF_SHORE_GAP + 35.0, distance)
                * (1 - smoothstep(reefOuter - 30.0,
                reefOuter + 5.0, distance));
            double channel = Math.abs(channels.sample(x, z));
            // Lanes stay open where |channel| < 0.05, and the full chance applies above 0.13.
            double open = smoothstep(0.05, 0.13, channel);
            double scatter = 0.8 + 0.5 * GradientNoise.saturate(density.sample(x, z), 2.0);
            return MAX_CHANCE * band * open * scatter;
        } else {
            return 0.0;
        }
    }


    /**
     * The rocks that can touch an XZ rectangle, in world coordinates. Rocks are anchored
     * per world grid cell, so chunks generated in any order always agree.
     *
     * @param shoreDistance the host island's distance-from-shore function
     */
    public List<Rock> rocks(double minX, double minZ, double maxX, double maxZ,
                            DoubleBinaryOperator shoreDistance) {
        List<Rock> out = new ArrayList<>();
        // Covers a cell's jitter plus the widest rock's wobbled footprint and skirt.
        double margin = 42.983333333333334;
        int i0 = (int) Math.floor((minX - margin) / REEF_CELL);
        int i1 = (int) Math.floor((maxX + margin) / REEF_CELL);
        int j0 = (int) Math.floor((minZ - margin) / REEF_CELL);
        int j1 = (int) Math.floor((maxZ + margin) / REEF_CELL);
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                Rock rock = rock(i, j, shoreDistance);
                if (rock != null) out.add(rock);
            }
        }
        return out;
    }

    private Rock rock(int i, int j, DoubleBinaryOperator shoreDistance) {
        // Each Hash.unit slot of h drives one property: 0-1 jitter, 2 presence, 3 kind, 4 height,
        // 5 radius, 6 profile, 7 steepness, 8 needle type, 9 phase. Renumbering a slot changes
        // every rock for a seed.
        long h = Hash.hash(seed, SALT_REEF, i, j);
        // The centre stays within [i + 0.15, i + 0.85] cells.
        double cx = (i + 0.5 + REEF_JITTER * (2.0 * Hash.unit(h, 0) - 1.0)) * REEF_CELL;
        double cz = (j + 0.5 + REEF_JITTER * (2.0 * Hash.unit(h, 1) - 1.0)) * REEF_CELL;
        double far = Math.sqrt((cx - island.x()) * (cx - island.x())
            + (cz - island.z()) * (cz - island.z()));
        // Rejects by distance from the island centre before calling shoreDistance.
        if (!(far > landRadius + reefOuter + 40.0
            || far < 2.0 * island.radius() - landRadius - 20.0)) {
            double d = shoreDistance.applyAsDouble(cx, cz);
            double chance = chance(d, cx, cz);
            // A rock exists when unit slot 2 falls below the chance.
            if (!(chance <= 0) && !(Hash.unit(h, 2) >= chance)) {
                // No needles within 45 blocks of the shore, rising to a 20% share at 90.
                double needle = 0.20 * smoothstep(45.0, 90.0, d);
                double k = Hash.unit(h, 3);
                double phase = TAU * Hash.unit(h, 9);
                double steep = Hash.range(h, 7, STEEP_MIN, 2.8);
                // At 90 blocks or more: 20% needles, 32% crags, the remaining 48% hidden.
                if (k < needle) {
                    double u = Hash.unit(h, 4);
                    // 30% of needles are tall, with radius 3-4.4 and peak 20-34. The rest have
                    // radius 2-3.4 and peak 8-22, biased low by u squared.
                    if (Hash.unit(h, 8) < 0.30) {
                        return new Rock(cx, cz, Hash.range(h, 5, 3.0, 4.4),
                            20 + (int) Math.floor(15.0 * u), Hash.range(h, 6, 0.70, 0.90),
                            steep, RockKind.NEEDLE, phase);
                    } else {
                        return new Rock(cx, cz, Hash.range(h, 5, 2.0, 3.4),
                            8 + (int) Math.floor(15.0 * u * u), Hash.range(h, 6, 0.75, 0.95),
                            steep, RockKind.NEEDLE, phase);
                    }
                } else if (k < needle + 0.32) {
                    double u = Hash.unit(h, 4);
                    // Crag peaks run from 1 to 8 blocks, mostly low.
                    return new Rock(cx, cz, Hash.range(h, 5, 2.8, ROCK_R_MAX),
                        1 + (int) Math.floor(8.0 * u * u), Hash.range(h, 6, 1.3, 1.9),
                        steep, RockKind.CRAG, phase);
                } else {
                    // Hidden rocks: flush with the surface or up to three blocks under it.
                    double u = Hash.unit(h, 4);
                    // 50% flush, 22% one block under, 15% two, 13% three.
                    int peak = u < 0.50 ? 0 : u < 0.72 ? -1 : u < 0.87 ? -2 : -3;
                    return new Rock(cx, cz, Hash.range(h, 5, 2.5, ROCK_R_MAX), peak,
                        1.0, steep, RockKind.HIDDEN, phase);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The landmark outcrops that can touch an XZ rectangle, each with up to two smaller
     * companions. Same contract as {@link #rocks}.
     */
    public List<Rock> giants(double minX, double minZ, double maxX, double maxZ,
                             DoubleBinaryOperator shoreDistance) {
        List<Rock> out = new ArrayList<>();
        // Wide enough that landmarks of neighbouring cells are not missed.
        double margin = 139.73333333333335;
        int i0 = (int) Math.floor((minX - margin) / GIANT_CELL);
        int i1 = (int) Math.floor((maxX + margin) / GIANT_CELL);
        int j0 = (int) Math.floor((minZ - margin) / GIANT_CELL);
        int j1 = (int) Math.floor((maxZ + margin) / GIANT_CELL);
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                giant(i, j, shoreDistance, out);
            }
        }
        return out;
    }

    private void giant(int i, int j, DoubleBinaryOperator shoreDistance, List<Rock> out) {
        long h = Hash.hash(seed, SALT_GIANT, i, j);
        // 45% of landmark cells hold a landmark.
        if (!(Hash.unit(h, 2) >= GIANT_CHANCE)) {
            double cx = (i + 0.5 + GIANT_JITTER * (2.0 * Hash.unit(h, 0) - 1.0)) * GIANT_CELL;
            double cz = (j + 0.5 + GIANT_JITTER * (2.0 * Hash.unit(h, 1) - 1.0)) * GIANT_CELL;
            double far = Math.sqrt((cx - island.x()) * (cx - island.x())
                + (cz - island.z()) * (cz - island.z()));
            // Quick test on the distance from the island's centre before asking for the
            // shore distance: keep clear of both the reef's and the ring's outer edges.
            if (!(far - landRadius > ringOuter - GIANT_EDGE
                || far - (2.0 * island.radius() - landRadius) < reefOuter + GIANT_EDGE)) {
                double d = shoreDistance.applyAsDouble(cx, cz);
                // Exact check on the real shore distance, after the quick test.
                if (!(d < reefOuter + GIANT_EDGE || d > ringOuter - GIANT_EDGE)) {
                    double radius = Hash.range(h, 3, GIANT_R_MIN, GIANT_R_MAX);
                    double u = Hash.unit(h, 4);
                    // Peak is 32 + floor(48 * u^1.5), so 32-79 and skewed low; u = 0.5 gives 48.
                    int peak = GIANT_PEAK_MIN + (int) Math.floor(
                        (GIANT_PEAK_MAX - GIANT_PEAK_MIN) * u * Math.sqrt(u));
                    out.add(new Rock(cx, cz, radius, peak,
                        Hash.range(h, 5, 2.4, 4.5), Hash.range(h, 6, 2.2, 3.2),
                        RockKind.GIANT, TAU * Hash.unit(h, 7)));
                    // Companion towers: smaller landmarks close around the main one.
                    int satellites = (int) Math.floor(3.0 * Hash.unit(h, 8));
                    for (int k = 0; k < satellites; k++) {
                        long hk = Hash.nth(h, k + 1);
                        double a = TAU * Hash.unit(hk, 0);
                        // Companions sit 0.6-1.1 main radii from the centre, so they merge with or
                        // touch the main body.
                        double off = radius * Hash.range(hk, 1, 0.6, 1.1);
                        out.add(new Rock(cx + off * StrictMath.cos(a), cz + off * StrictMath.sin(a),
                            radius * Hash.range(hk, 2, 0.35, 0.6),
                            Math.max(8, (int) Math.floor(peak * Hash.range(hk, 3, 0.35, 0.8))),
                            Hash.range(hk, 4, 1.8, 3.5), Hash.range(hk, 5, 2.2, 3.2),
                            RockKind.GIANT, TAU * Hash.unit(hk, 6)));
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * The y of the tallest rock column at a block, or {@code Integer.MIN_VALUE} if no rock
     * rises above {@code floorY}. The column is solid from {@code floorY} (exclusive) up to
     * the returned y (inclusive). If {@code tip} is given, {@code tip[0]} is set when the
     * block is a needle's tip standing more than two blocks above the surface.
     */
    public int columnTop(List<Rock> rocks, int bx, int bz, int floorY, int surfaceY,
                         boolean[] tip) {
        double best = Double.NEGATIVE_INFINITY;
        Rock bestRock = null;
        double px = bx + 0.5;
        double pz = bz + 0.5;
        for (Rock r : rocks) {
            double dx = px - r.x;
            double dz = pz - r.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Beyond the widest wobbled footprint plus the skirt.
            if (dist >= r.radius * 1.36 + SKIRT_DEPTH / r.steep) continue;
            double a = StrictMath.atan2(dz, dx);
            double wobble = 0.2 * StrictMath.sin(3.0 * a + r.phase)
                + 0.1 * StrictMath.sin(5.0 * a + 2.0 * r.phase);
            if (r.kind == RockKind.GIANT) wobble += 0.06 * StrictMath.sin(9.0 * a + 3.0 * r.phase);
            double radius = r.radius * (1 + wobble);
            double top;
            // Inside the footprint the top falls from peak + 0.5 at the centre to 0.5 above the
            // surface at the rim. Rocks with peak <= 0 are flat at surface + peak + 0.5.
            if (dist < radius) {
                double rr = dist / radius;
                top = r.peak > 0
                    ? surfaceY + 0.5 + r.peak * (1 - StrictMath.pow(rr, r.profile))
                    : surfaceY + r.peak + 0.5;
            } else {
                // The skirt falls steep blocks per block outward, starting from the surface or the
                // sunken peak, whichever is lower.
                double drop = (dist - radius) * r.steep;
                if (drop > SKIRT_DEPTH) continue;
                top = surfaceY + Math.min(r.peak, 0) - drop;
            }
            if (top <= floorY) continue;
            // The tallest top wins. On a tie the rock earlier in the list is kept.
            if (top > best) {
                best = top;
                bestRock = r;
            }
        }
        if (bestRock == null) return Integer.MIN_VALUE;
        // Only the block holding the needle's centre counts as its tip.
        boolean isTip = (bestRock.kind == RockKind.NEEDLE
            && Math.floor(bestRock.x) == bx && Math.floor(bestRock.z) == bz);
        // Roughen tops above the surface (needle tips excepted) and below it, never past the
        // rock's peak; the band around the surface stays smooth.
        if (!isTip && best > surfaceY + 1 || best < surfaceY - 1) {
            // Shifts by up to 0.7 either way, hashed per block so the same block always gets the
            // same offset.
            best += 1.4 * Hash.unit(Hash.hash(seed, SALT_ROUGH, bx, bz), 0) - 0.7;
            best = Math.min(best, surfaceY + bestRock.peak + 0.5);
        }
        int top = (int) Math.floor(best);
        // Roughening can push the top back down to floorY.
        if (top <= floorY) return Integer.MIN_VALUE;
        if (tip != null) tip[0] = isTip && top > surfaceY + 2;
        return top;
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        // Callers must pass distinct edges, or this divides by zero.
        double t = (x - edge0) / (edge1 - edge0);
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        return t * t * (3 - 2 * t);
    }
}
