package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.List;

/**
 * Sea storms: bounded, roughly circular regions of open water.
 *
 * <p>Storms hang on a coarse jittered lattice over the world, one candidate
 * per cell, rejection-sampled so that a storm sits in open water away from
 * land, the spawn island, the storm island, winter and desert regions, and
 * never too close to another storm.
 */
public final class SeaStorms {

    /** A placed storm; its edge wobbles around {@code radius} by angle, turned by {@code phase}. */
    public record Storm(int index, double x, double z, double radius, double phase) {}

    /** Width of the band inside the edge over which the intensity fades out. */
    public static final double FADE = 90;
    /** Minimum distance from the storm's rim to land. */
    static final double LAND_CLEARANCE = 250;
    /** Minimum gap between the rims of two storms. */
    static final double SPACING = 2000;
    /** Minimum distance from the spawn island to the storm's rim. */
    static final double SPAWN_CLEARANCE = 1500;

    private static final double CELL = 1500;
    /** How far the edge swells and ebbs, as a fraction of the radius. */
    private static final double WOBBLE = 0.12;
    private static final long SALT = 24229L;

    private final List<Storm> storms;

    private SeaStorms(List<Storm> storms) {
        // The copy makes storms() unmodifiable.
        this.storms = List.copyOf(storms);
    }

    public static SeaStorms place(ContinentGenerator gen, int count, double minRadius, double maxRadius) {
        List<long[]> candidates = new ArrayList<>();
        // Flooring makes the range inclusive, so every cell touching the world bounds gets a
        // candidate.
        int i0 = (int) Math.floor(gen.worldMinX() / CELL),
            i1 = (int) Math.floor(gen.worldMaxX() / CELL);
        int j0 = (int) Math.floor(gen.worldMinZ() / CELL),
            j1 = (int) Math.floor(gen.worldMaxZ() / CELL);
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                long h = Hash.hash(gen.seed(), SALT, i, j);
                candidates.add(new long[] { h, i, j });
            }
        }
        // First-fit in pseudo-random cell order.
        candidates.sort((a, c) -> Double.compare(Hash.unit(a[0], 5), Hash.unit(c[0], 5)));

        List<Storm> out = new ArrayList<>();
        for (long[] c : candidates) {
            // Fewer than count storms are returned when not enough candidates fit.
            if (out.size() >= count) break;
            long h = c[0];
            // Jitter of ±0.35 cell keeps the centre 225 to 1275 blocks into its cell.
            double x = (c[1] + 0.5 + 0.35 * (2 * Hash.unit(h, 0) - 1)) * CELL;
            double z = (c[2] + 0.5 + 0.35 * (2 * Hash.unit(h, 1) - 1)) * CELL;
            double r = minRadius + (maxRadius - minRadius) * Hash.unit(h, 2);
            if (fits(gen, out, x, z, r)) {
                // The index equals the storm's position in the list.
                out.add(new Storm(out.size(), x, z, r, 2 * Math.PI * Hash.unit(h, 3)));
            }
        }
        return new SeaStorms(out);
    }

    private static boolean fits(ContinentGenerator gen, List<Storm> placed, double x, double z, double r) {
        // The rim must stay 1000 blocks inside the world border.
        double edge = r + 1000;
        if (x < gen.worldMinX() + edge || x > gen.worldMaxX() - edge
                || z < gen.worldMinZ() + edge || z > gen.worldMaxZ() - edge) return false;
        // The gap between the two rims, not their centres, must be at least SPACING.
        for (Storm s : placed) if (Math.hypot(s.x - x, s.z - z) < s.radius + r + SPACING) return false;
        ContinentGenerator.Island spawn = gen.spawnIsland();
        if (spawn != null && Math.hypot(spawn.x() - x, spawn.z() - z) < r + SPAWN_CLEARANCE) return false;
        StormIsland storm = gen.storm();
        if (storm != null && gen.stormDistance(x, z) < storm.reach() + r + LAND_CLEARANCE) return false;
        // No winter or desert on the ring around the rim or at the centre.
        for (int k = 0; k <= 8; k++) {
            double a = 2 * Math.PI * k / 8;
            // k = 8 samples the centre itself; k = 0 to 7 sample the ring.
            double px = k == 8 ? x : x + (r + LAND_CLEARANCE) * StrictMath.cos(a);
            double pz = k == 8 ? z : z + (r + LAND_CLEARANCE) * StrictMath.sin(a);
            if (gen.winter(px, pz) > 0 || gen.desert(px, pz) > 0) return false;
        }
        double reach = r + LAND_CLEARANCE;
        for (ContinentGenerator.Island is : gen.islandsInArea(x - reach - 400, z - reach - 400,
                x + reach + 400, z + reach + 400)) {
            // Island radii are widened by 1.3 as an extra margin.
            if (Math.hypot(is.x() - x, is.z() - z) - is.radius() * 1.3 < reach) return false;
        }
        ContinentGenerator.Sample centre = gen.sample(x, z);
        // The continent clearance required is capped at continentDistanceCap.
        if (centre.zone().isLand() || centre.continentDistance() < Math.min(reach, gen.continentDistanceCap())) {
            return false;
        }
        // Sixteen probes on the ring, at 22.5 degree steps, catch land that the centre test
        // misses.
        for (int k = 0; k < 16; k++) {
            double a = 2 * Math.PI * k / 16;
            if (gen.sample(x + reach * StrictMath.cos(a), z + reach * StrictMath.sin(a)).zone().isLand()) {
                return false;
            }
        }
        return true;
    }

    public List<Storm> storms() {
        return storms;
    }

    /** Storm intensity in [0..1] at a column: 1 deep inside a storm, 0 outside. */
    public double intensity(double x, double z) {
        double best = 0;
        for (Storm s : storms) {
            double dx = x - s.x;
            double dz = z - s.z;
            // Farthest the wobbling edge can reach.
            double far = s.radius * 1.18;
            // A box test first skips the square root for distant storms.
            if (Math.abs(dx) > far || Math.abs(dz) > far) continue;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= far) continue;
            double a = StrictMath.atan2(dz, dx);
            double edge = s.radius * (1 + WOBBLE * StrictMath.sin(3 * a + s.phase)
                                        + 0.5 * WOBBLE * StrictMath.sin(5 * a + 2 * s.phase));
            // Full strength up to edge - 90, falling to 0 at the edge. An edge of 600 is full
            // inside 510. Overlapping storms take the maximum.
            best = Math.max(best, 1 - smoothstep(edge - FADE, edge, d));
        }
        return best;
    }

    /** The storm whose farthest reach contains a point, or null. */
    public Storm at(double x, double z) {
        for (Storm s : storms) {
            // This uses the farthest reach, so it can return a storm where intensity is 0. On
            // overlap the first storm placed wins.
            if (Math.hypot(x - s.x, z - s.z) < s.radius * 1.18) return s;
        }
        return null;
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        double t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }
}
