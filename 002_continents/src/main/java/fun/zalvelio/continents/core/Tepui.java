package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.GradientNoise;
import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.List;

/**
 * A tepui: a flat-topped mesa with a lobed rim wall in the middle of an island, springs
 * just inside its wall and a jungle around it.
 */
public final class Tepui {
    /** Mesa radius as a share of the island radius. */
    public static final double MESA_SHARE = 0.62;
    /** Amplitude of the broad wall lobes, as a fraction of the mesa radius. */
    private static final double LOBES = 0.13;
    /** Amplitude of the small wall spurs, as a fraction of the mesa radius. */
    private static final double SPURS = 0.05;
    /** How far the ledge noise shifts the wall, in blocks. */
    private static final double LEDGE = 1.8;
    /** How far the flat top wanders around its base height, in blocks. */
    private static final double TOP_VARIATION = 3.5;
    /** Talus apron at the wall's foot: reach and height in blocks. */
    public static final double TALUS_REACH = 11.0;
    public static final double TALUS_HEIGHT = 13.0;
    /** Range of the spring count. */
    private static final int SPRINGS_MIN = 3;
    private static final int SPRINGS_MAX = 5;
    private static final long SALT_LOBES = 113L;
    private static final long SALT_SPURS = 114L;
    private static final long SALT_LEDGE = 115L;
    private static final long SALT_TOP = 116L;
    private static final long SALT_SPRINGS = 117L;
    private static final double TAU = Math.PI * 2.0;

    private final double x, z;
    private final double islandRadius;
    private final double mesaRadius, height;
    private final GradientNoise lobeNoise, spurNoise, ledgeNoise, topNoise;
    private final List<Spring> springs;

    public record Spring(int x, int z) {}

    Tepui(long seed, double x, double z, double islandRadius, double height) {
        this.x = x;
        this.z = z;
        this.islandRadius = islandRadius;
        // An island radius of 200 gives a mesa radius of 124.
        this.mesaRadius = MESA_SHARE * islandRadius;
        this.height = height;

        // Lobe scale tracks the mesa size, with a floor for small mesas.
        this.lobeNoise = new GradientNoise(seed, SALT_LOBES, Math.max(40.0, mesaRadius * 0.55), 2);
        this.spurNoise = new GradientNoise(seed, SALT_SPURS, 16.0, 2);
        this.ledgeNoise = new GradientNoise(seed, SALT_LEDGE, 9.0, 1);
        this.topNoise = new GradientNoise(seed, SALT_TOP, 45.0, 2);

        // Springs: spread around the mesa at jittered angles, each three blocks inside the
        // wall.
        long h = Hash.hash(seed, SALT_SPRINGS, (long) Math.floor(x), (long) Math.floor(z));
        int n = Hash.rangeInt(h, 0, SPRINGS_MIN, SPRINGS_MAX);
        double start = TAU * Hash.unit(h, 1);
        List<Spring> list = new ArrayList<>(n);
        for (int k = 0; k < n; k++) {
            // Springs are evenly spaced with up to 0.3 of a step of jitter each, so neighbouring
            // springs can never swap order.
            double a = start + TAU * (k + Hash.range(Hash.nth(h, 10 + k), 0, -0.3, 0.3)) / n;
            double c = StrictMath.cos(a), s = StrictMath.sin(a);
            // The wall radius depends on where it is sampled, so refine it a few times.
            double r = mesaRadius;
            // The radius depends on the sample point, which depends on the radius. Three rounds
            // converge towards a point three blocks inside the wall.
            for (int i = 0; i < 3; i++) r = wallRadius(x + (r - 3) * c, z + (r - 3) * s);
            int rx = (int) Math.floor(x + (r - 3) * c);
            int rz = (int) Math.floor(z + (r - 3) * s);
            list.add(new Spring(rx, rz));
        }
        this.springs = List.copyOf(list);
    }

    // ── accessors ────────

    public double x() {
        return x;
    }

    public double z() {
        return z;
    }

    public double islandRadius() {
        return islandRadius;
    }

    public double mesaRadius() {
        return mesaRadius;
    }

    public double height() {
        return height;
    }

    public List<Spring> springs() {
        return springs;
    }

    // ── queries ────────────────

    /** The wall's radius in the direction of a column. */
    public double wallRadius(double px, double pz) {
        double n = LOBES * GradientNoise.saturate(lobeNoise.sample(px, pz), 1.6)
            + SPURS * GradientNoise.saturate(spurNoise.sample(px, pz), 1.6);
        return mesaRadius * (1.0 + n);
    }

    /** Signed distance to the wall: negative inside, positive outside, in blocks; the
     *  ledge noise shifts it with height. */
    public double wallDistance(double px, double y, double pz) {
        // Sampling at y-shifted coordinates makes the wall step in and out with height.
        double ledge = LEDGE * ledgeNoise.sample(px + y * 1.7, pz - y * 1.3);
        return length(px - x, pz - z) - wallRadius(px, pz) - ledge;
    }

    /** Height of the flat top at a column: the base height plus a small wobble. */
    public double top(double px, double pz) {
        return height + TOP_VARIATION * topNoise.sample(px, pz);
    }

    /** Horizontal distance from the centre past which neither the wall nor its talus can
     *  reach. */
    public double reach() {
        // 1.18 is 1 + LOBES + SPURS, plus the ledge shift, the talus and a 2-block margin.
        return mesaRadius * 1.18 + LEDGE + TALUS_REACH + 2.0;
    }

    /** Jungle weight at a column: 1 within 150 blocks beyond the island radius, fading to 0
     *  over the next 350 blocks. */
    public double jungle(double px, double pz) {
        double d = length(px - x, pz - z);
        // With an island radius of 200 the weight is 1 up to 350 blocks out and 0 from 700.
        double t = (d - (islandRadius + 150.0))
            / 350.0;
        if (t <= 0) return 1;
        if (t >= 1) return 0;
        // An inverted smoothstep, so the weight has no kink at either edge.
        return 1 - t * t * (3 - 2 * t);
    }

    private static double length(double dx, double dz) {
        return Math.sqrt(dx * dx + dz * dz);
    }
}
