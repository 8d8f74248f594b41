/*
 * Produces deterministic 2D fractal noise from a world seed and a salt. The constructor derives
 * one seed and one weight per octave, with weights halving each octave and normalised to sum to 1.
 * `sample` scales the coordinates by 1/scale and doubles them for each octave, summing weighted
 * single-octave values. `single` finds the lattice cell, `corner` hashes each of its four corners
 * into one of eight gradients, and `fade` blends them. Instances do not change after construction.
 */
package fun.zalvelio.continents.core.noise;

/**
 * 2D gradient-noise fBm normalised to roughly [-1, 1]: a fractal sum of
 * Perlin-style lattice noise, where each hashed lattice corner picks one of
 * eight gradient directions, blended with a quintic fade and scaled by √2
 * (max |corner dot product| = √2/2).
 */
public final class GradientNoise {

    private static final double HALF_SQRT2 = 0.7071067811865476;
    private static final double INV_MAX = 1.414213562373095; // 1 / (√2 / 2)

    /**
     * GX/GZ pairs form eight unit-length gradients: four along the axes and four diagonals.
     */
    private static final double[] GX = { 1, -1, 0, 0, HALF_SQRT2, -HALF_SQRT2, HALF_SQRT2, -HALF_SQRT2 };
    private static final double[] GZ = { 0, 0, 1, -1, HALF_SQRT2, HALF_SQRT2, -HALF_SQRT2, -HALF_SQRT2 };

    private final long[] octaveSeeds;
    private final double[] weights;
    private final double frequency;

    public GradientNoise(long worldSeed, long salt, double scale, int octaves) {
        // A non-positive scale would give an infinite or negative frequency, and zero octaves
        // would make `sum` zero in the normalising division.
        if (scale <= 0 || octaves < 1) {
            throw new IllegalArgumentException("scale must be > 0 and octaves >= 1");
        }
        this.frequency = 1.0 / scale;
        this.octaveSeeds = new long[octaves];
        this.weights = new double[octaves];

        double sum = 0.0;
        double amp = 1.0;
        // With 3 octaves the amplitudes 1, 0.5 and 0.25 sum to 1.75, giving weights of about
        // 0.571, 0.286 and 0.143, so the weighted total stays within the range of one octave.
        for (int i = 0; i < octaves; i++) {
            // Each octave seed comes from the world seed, salt and index rather than from RNG
            // state, so octaves differ yet are reproducible.
            octaveSeeds[i] = Hash.hash(worldSeed, salt, i, 0x51EDL);
            weights[i] = amp;
            sum += amp;
            amp *= 0.5;
        }
        for (int i = 0; i < octaves; i++) {
            weights[i] /= sum;
        }
    }

    public double sample(double x, double z) {
        double fx = x * frequency;
        double fz = z * frequency;
        double total = 0.0;
        for (int i = 0; i < octaveSeeds.length; i++) {
            total += weights[i] * single(octaveSeeds[i], fx, fz);
            fx *= 2.0;
            fz *= 2.0;
        }
        return total;
    }

    /** Saturating re-shape of {@code n} in [-1, 1]; {@code k} is the slope at zero. */
    public static double saturate(double n, double k) {
        // For k=1 this is the identity, and n=±1 maps to ±1 for any k; with k=3 and n=0.5 the
        // result is 1.5/2=0.75.
        return k * n / (1.0 + (k - 1.0) * Math.abs(n));
    }

    private static double single(long seed, double x, double z) {
        // Math.floor, not a cast, so negative inputs fall to the lower lattice line: x=-0.3 gives
        // x0=-1 and dx=0.7, where a cast would give 0.
        double x0f = Math.floor(x);
        double z0f = Math.floor(z);
        long x0 = (long) x0f;
        long z0 = (long) z0f;
        double dx = x - x0f;
        double dz = z - z0f;

        // Each corner's gradient is dotted with the offset from that corner, hence dx-1 and dz-1
        // for the far corners.
        double n00 = corner(seed, x0, z0, dx, dz);
        double n10 = corner(seed, x0 + 1, z0, dx - 1, dz);
        double n01 = corner(seed, x0, z0 + 1, dx, dz - 1);
        double n11 = corner(seed, x0 + 1, z0 + 1, dx - 1, dz - 1);

        double u = fade(dx);
        double v = fade(dz);
        double a = n00 + u * (n10 - n00);
        double b = n01 + u * (n11 - n01);
        // Interpolates along x on both rows, then along z between them.
        return (a + v * (b - a)) * INV_MAX;
    }

    private static double corner(long seed, long ix, long iz, double dx, double dz) {
        // Keeping the top 3 bits yields 0..7, always a valid index into GX/GZ.
        int g = (int) (Hash.hash(seed, 0, ix, iz) >>> 61);
        return GX[g] * dx + GZ[g] * dz;
    }

    private static double fade(double t) {
        // Equals 6t^5-15t^4+10t^3, with first and second derivatives zero at t=0 and t=1 so
        // neighbouring cells join smoothly; fade(0.5)=0.5.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }
}
