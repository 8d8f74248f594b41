package fun.zalvelio.continents.core.noise;

/**
 * The mixing convention every layer seeds from: {@code child = fn(parent,
 * kind, x, y)} — never chained RNG state, so any coordinate is a stable seed.
 * Built on the SplitMix64 finaliser.
 */
public final class Hash {

    private static final long K1 = 0x9E3779B97F4A7C15L;
    private static final long K2 = 0xC2B2AE3D27D4EB4FL;
    private static final long K3 = 0x165667B19E3779F9L;

    /** The SplitMix64 finaliser: a strong 64→64 bit mixer. */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Derive a child hash from a parent, a kind tag, and two ids. */
    public static long hash(long parent, long kindTag, long x, long y) {
        // The kind tag is mixed in a separate round, so different tags with equal ids give
        // unrelated hashes.
        long h = mix(parent ^ (kindTag * K3));
        h = mix(h ^ (x * K1) ^ (y * K2));
        return h;
    }

    /** The n-th stream value of a hash chain — deterministic, order-stable. */
    public static long nth(long hash, int n) {
        // The offset uses n + 1, so stream value 0 is never just mix(hash).
        return mix(hash + (n + 1) * K1);
    }

    /** A uniform double in [0,1) from a hash and a field index. */
    public static double unit(long hash, int n) {
        // The top 53 bits times 2^-53 give every value exactly as a double, with a maximum just
        // below 1.
        return (nth(hash, n) >>> 11) * (1.0 / (1L << 53));
    }

    /** A uniform double in [min, max). */
    public static double range(long hash, int n, double min, double max) {
        return min + (max - min) * unit(hash, n);
    }

    /** A String → long seed-mix: the string's 64-bit FNV-1a, then mixed. */
    public static long ofString(String s) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < s.length(); i++) {
            // The loop folds in UTF-16 chars, not encoded bytes.
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return mix(h);
    }

    /** An int in [min, max] (inclusive) from a hash and a field index. */
    public static int rangeInt(long hash, int n, int min, int max) {
        // Both ends are reachable. For example, min 2 and max 4 give floor(unit * 3), which is 0
        // to 2, so 2 to 4.
        return min + (int) Math.floor(unit(hash, n) * (max - min + 1));
    }

    private Hash() {
    }
}
