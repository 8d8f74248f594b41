package fun.zalvelio.continents.core.map;

import java.util.stream.IntStream;

// Рваная обожжённая рамка по краю карты (см. Burn).
public final class TornFrame {

    /** Масштабы шума разрыва в долях базовой глубины (см. {@link Burn#fbm}). */
    private static final double[] TEAR_SIZES = {6, 2.4, 0.9, 0.34, 0.13};
    private static final double[] TEAR_WEIGHTS = {0.55, 0.27, 0.14, 0.07, 0.035};
    private static final double[] GRAIN_SIZES = {40, 9, 2.5};
    private static final double[] GRAIN_WEIGHTS = {0.4, 0.35, 0.25};

    private static final int[] PAPER = {238, 222, 186};

    private TornFrame() {
    }

    /** {@code cover} перекрывает карту у края, {@code burn} множители цвета карты. */
    public record Layers(int width, int height, int[] cover, int[] burn) {
    }

    /** Базовая глубина разрыва от края: 3% меньшей стороны, не меньше 10. */
    public static double depth(int w, int h) {
        // For 1000×800 the depth is 24; any side under 334 gives the floor of 10.
        return Math.max(10, 0.03 * Math.min(w, h));
    }

    /** Предельная глубина разрыва. */
    public static double maxDepth(int w, int h) {
        return depth(w, h) * 2.1;
    }

    public static Layers draw(int w, int h, long seed) {
        double base = depth(w, h);
        double amp = base * 0.8;
        double charWidth = Math.max(1.6, base * 0.07);
        double scorch = base * 1.1;
        double shadow = base * 0.3;
        double corner = base * 2.2;
        double browning = Math.min(w, h) * 0.3;

        double[] tearSizes = scaled(TEAR_SIZES, base);
        // Дальше этой полосы от края ни разрыв, ни подпалина не доходят: там только побурение.
        double band = maxDepth(w, h) + base * 1.2 + scorch * 1.3 + 2;

        int[] cover = new int[w * h];
        int[] burn = new int[w * h];

        // Each row writes only its own indices, and the noise depends only on the seed and
        // position, so the parallel result is deterministic.
        IntStream.range(0, h).parallel().forEach(y -> {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                double edge = inside(x + 0.5, y + 0.5, w, h, corner);
                // The cubic falloff gives 0.16 at the edge, 0.02 halfway in and 0 from browning
                // inward.
                double tint = edge >= browning ? 0 : 1 - edge / browning;
                double brown = 0.16 * tint * tint * tint;
                // cover stays 0 here.
                if (edge > band) {
                    burn[i] = multiplier(brown, 1, 1, 1);
                    continue;
                }

                double tear = base + amp * Burn.fbm(seed, 1, x, y, tearSizes, TEAR_WEIGHTS)
                        + bite(seed, x, y, base);
                double d = edge - tear;
                if (d < 0) {
                    double g = Burn.fbm(seed, 2, x, y, GRAIN_SIZES, GRAIN_WEIGHTS);

                    cover[i] = Burn.table(-d, shadow, g);
                    // -1 is 0xFFFFFFFF, the same value multiplier(0, 1, 1, 1) returns, so it means
                    // no colour change.
                    burn[i] = -1;
                    continue;
                }

                // Сразу за разрывом обугленная кромка переменной ширины, дальше подпалина
                // переменного охвата.
                double wobble = 0.6 + 0.8 * (0.5 + 0.5 * Burn.noise(seed, 3, x / (base * 0.35), y / (base * 0.35)));
                double reach = 0.6 + 0.8 * (0.5 + 0.5 * Burn.noise(seed, 4, x / (base * 2.5), y / (base * 2.5)));
                double cw = charWidth * wobble;

                if (d < cw) {
                    cover[i] = Burn.onPaper(0, 1, 1);
                    burn[i] = -1;
                } else {
                    int c = Burn.onPaper(d, cw, scorch * reach);
                    // The scorch colour relative to PAPER, weighted by its alpha, becomes a
                    // per-channel factor: red 119 at full alpha gives 0.5, and alpha 0 gives 1.
                    double a = (c >>> 24) / 255.;
                    double r = 1 + a * ((double) ((c >> 16) & 0xFF) / PAPER[0] - 1);
                    double gg = 1 + a * ((double) ((c >> 8) & 0xFF) / PAPER[1] - 1);
                    double b = 1 + a * ((double) (c & 0xFF) / PAPER[2] - 1);
                    burn[i] = multiplier(brown, r, gg, b);
                }
            }
        });

        return new Layers(w, h, cover, burn);
    }

    /** Множитель цвета: подпалина по каналам и общее побурение к краю. */
    private static int multiplier(double brown, double r, double g, double b) {
        // Blue falls fastest: at brown 0.16 red is ×0.944, green ×0.88 and blue ×0.593.
        double k = 1 - brown;
        int rr = channel(r * (1 - brown * 0.35));
        int gc = channel(g * (1 - brown * 0.75));
        int bc = channel(b * k * k * (1 - brown));
        return 0xFF_000000 | (rr << 16) | (gc << 8) | bc;
    }

    private static int channel(double v) {
        // The clamp keeps each channel in 0..255 so it cannot spill into its neighbour after
        // shifting.
        return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    /** Редкие глубокие выкусы разрыва там, где шум выше 0.5. */
    private static double bite(long seed, double x, double y, double base) {
        double n = Burn.noise(seed, 5, x / (base * 2.2), y / (base * 2.2));
        if (n <= 0.5) return 0;
        double rag = 0.6 + 0.4 * Burn.noise(seed, 6, x / (base * 0.5), y / (base * 0.5));
        // n = 0.75 with rag 1 bites 0.9 × base deep.
        return (n - 0.5) * base * 3.6 * rag;
    }

    private static double[] scaled(double[] sizes, double base) {
        double[] out = new double[sizes.length];
        for (int i = 0; i < sizes.length; i++) out[i] = sizes[i] * base;
        return out;
    }

    /** Расстояние от точки внутрь прямоугольника со скруглёнными углами радиуса {@code r};
     * снаружи отрицательное. */
    static double inside(double x, double y, int w, int h, double r) {
        // The sign is flipped from the outside distance. For 100×100 with r = 10, the centre gives
        // qx = qy = -40 and an inside distance of 50.
        double qx = Math.abs(x - w / 2.) - (w / 2. - r);
        double qy = Math.abs(y - h / 2.) - (h / 2. - r);
        double outside = Math.hypot(Math.max(qx, 0), Math.max(qy, 0)) + Math.min(Math.max(qx, qy), 0) - r;
        return -outside;
    }
}
