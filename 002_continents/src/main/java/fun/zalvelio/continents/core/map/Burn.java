package fun.zalvelio.continents.core.map;

/** Раскраска гари на пергаменте и фон стола под ним. */
public final class Burn {

    private Burn() {}

    /** Цвет стола под пергаментом. */
    public static final int[] TABLE = {35, 25, 16};

    /** Середина шрама — почти уголь. */
    private static final int[] CHAR = {20, 12, 6};
    /** Тлеющие угли за углём. */
    private static final int[] EMBER = {68, 36, 14};
    /** Внешняя подпалина: ржавый цвет бумаги. */
    private static final int[] SCORCH = {138, 84, 38};

    /**
     * Цвет гари на бумаге по расстоянию {@code d} от кромки: сплошной уголь на {@code charWidth},
     * затем угли и подпалина, гаснущие до прозрачности на {@code scorchWidth}.
     */
    public static int onPaper(double d, double charWidth, double scorchWidth) {
        if (d < charWidth) {
            return argb(1, CHAR);
        }
        // k is the fraction across the scorch band; scorchWidth must be positive.
        double k = (d - charWidth) / scorchWidth;
        if (k >= 1) {
            return 0;
        }
        int[] c;
        double a;
        // Alpha and colour are continuous at the band edges: alpha is 0.9 at k=0.2, 0.45 at k=0.55
        // and 0 at k=1.
        if (k < 0.2) {                       // ободок углей, ещё почти сплошной
            double t = k / 0.2;
            c = mix(CHAR, EMBER, t);
            a = 1 - 0.10 * t;
        } else if (k < 0.55) {               // тлеющие угли — уверенно проступают
            double t = (k - 0.2) / 0.35;
            c = mix(EMBER, SCORCH, t);
            a = 0.90 - 0.45 * t;
        } else {                             // подпалина — наружу гаснет
            double t = (k - 0.55) / 0.45;
            c = SCORCH;
            a = 0.45 * (1 - t) * (1 - t);
        }
        return argb(a, c);
    }

    /** Фон стола: тень у края шириной {@code shadowWidth}, {@code g} слегка меняет яркость. */
    public static int table(double d, double shadowWidth, double g) {
        // The shadow halves brightness at the edge (d = 0). At d = shadowWidth the factor is about
        // 0.82; far from the edge it tends to 1.
        double f = (1 + 0.07 * g) * (1 - 0.5 * Math.exp(-d / shadowWidth));
        return argb(1, new int[]{(int) (TABLE[0] * f), (int) (TABLE[1] * f), (int) (TABLE[2] * f)});
    }

    /** Наложение ARGB поверх непрозрачного цвета. */
    public static int over(int under, int over) {
        // The unsigned shift reads alpha as 0..255 even when the sign bit is set.
        int a = over >>> 24;
        if (a == 0) {
            return under;
        }
        if (a == 255) {
            return over;
        }
        // The weight is alpha in 0..255. The result is forced opaque, so under should already be
        // opaque.
        int r = mix(under >> 16 & 0xff, over >> 16 & 0xff, a);
        int g = mix(under >> 8 & 0xff, over >> 8 & 0xff, a);
        int b = mix(under & 0xff, over & 0xff, a);
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int mix(int a, int b, int t) {
        // Integer division truncates, so a blend can land one step short of the exact value.
        return a + (b - a) * t / 255;
    }

    private static int[] mix(int[] a, int[] b, double t) {
        return new int[]{(int) (a[0] + (b[0] - a[0]) * t),
                (int) (a[1] + (b[1] - a[1]) * t),
                (int) (a[2] + (b[2] - a[2]) * t)};
    }

    private static int argb(double a, int[] c) {
        int alpha = (int) Math.round(Math.max(0, Math.min(1, a)) * 255);
        return alpha << 24 | clamp(c[0]) << 16 | clamp(c[1]) << 8 | clamp(c[2]);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    /** Сумма октав шума {@link #noise} с масштабами {@code sizes} и весами {@code weights}. */
    public static double fbm(long seed, int salt, double x, double y, double[] sizes, double[] weights) {
        double s = 0;
        for (int o = 0; o < sizes.length; o++) {
            // Each octave gets salt*16+o. With more than 16 octaves the salts run into those of
            // salt+1. weights must be at least as long as sizes.
            s += weights[o] * noise(seed, salt * 16 + o, x / sizes[o], y / sizes[o]);
        }
        return s;
    }

    /** Гладкое двумерное значение [-1,1]: интерполяция Эрмита по решётке хешированных чисел. */
    public static double noise(long seed, int salt, double x, double y) {
        double fx = Math.floor(x), fy = Math.floor(y);
        // The floor is taken before the cast, so negative coordinates fall into the lower lattice
        // cell.
        long ix = (long) fx, iy = (long) fy;
        double tx = smooth(x - fx), ty = smooth(y - fy);
        double a = lattice(seed, salt, ix, iy), b = lattice(seed, salt, ix + 1, iy);
        double c = lattice(seed, salt, ix, iy + 1), d = lattice(seed, salt, ix + 1, iy + 1);
        double top = a + (b - a) * tx, bottom = c + (d - c) * tx;
        return top + (bottom - top) * ty;
    }

    private static double lattice(long seed, int salt, long x, long y) {
        // The top 53 bits divided by 2^52 lie in [0,2), so the value is in [-1,1).
        return (hash(seed, salt, x, y) >>> 11) / (double) (1L << 52) - 1;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    static long hash(long seed, long salt, long a, long b) {
        long h = seed * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL
                + a * 0x165667B19E3779F9L + b * 0x27D4EB2F165667C5L;
        // The xor-shift and multiply rounds spread every input bit across the result; Markers also
        // relies on this function.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }
}
