package fun.zalvelio.continents.core.noise;

/**
 * Monotone piecewise-cubic Hermite interpolation (PCHIP): shape-preserving, so a
 * curve through monotone samples can never overshoot or dip between them, and a
 * flat stretch of samples stays flat.
 *
 * <p>Knot abscissae must be strictly increasing.</p>
 */
public final class Pchip {

    private final double[] xs;
    private final double[] ys;
    private final double[] ms;

    public Pchip(double[] xs, double[] ys) {
        if (xs.length != ys.length || xs.length < 2) {
            throw new IllegalArgumentException("need at least two knots");
        }
        for (int i = 1; i < xs.length; i++) {
            // The test is negated, so a NaN knot is rejected as well.
            if (!(xs[i] > xs[i - 1])) {
                throw new IllegalArgumentException("knot x values must be strictly increasing: "
                        + xs[i - 1] + " >= " + xs[i]);
            }
        }
        // The arrays are copied, so later changes to the caller's arrays leave the curve
        // unchanged.
        this.xs = xs.clone();
        this.ys = ys.clone();
        this.ms = slopes(this.xs, this.ys);
    }

    /** Interpolated value at {@code x}; flat extension beyond the end knots. */
    public double eval(double x) {
        return eval(xs, ys, ms, x);
    }

    /** Build and evaluate a single value on the fly, without keeping a curve. */
    public static double evalOnce(double[] xs, double[] ys, double x) {
        int n = xs.length;
        if (x <= xs[0]) {
            return ys[0];
        }
        if (x >= xs[n - 1]) {
            return ys[n - 1];
        }
        int i = segment(xs, x);
        return hermite(xs, ys, i, slopeAt(xs, ys, i), slopeAt(xs, ys, i + 1), x);
    }

    private static double eval(double[] xs, double[] ys, double[] ms, double x) {
        int n = xs.length;
        if (x <= xs[0]) {
            return ys[0];
        }
        if (x >= xs[n - 1]) {
            return ys[n - 1];
        }
        int i = segment(xs, x);
        return hermite(xs, ys, i, ms[i], ms[i + 1], x);
    }

    private static int segment(double[] xs, double x) {
        int i = 0;
        // Here x lies strictly inside the end knots, so the scan stops at i <= n - 2 and xs[i + 1]
        // stays in range.
        while (x > xs[i + 1]) {
            i++;
        }
        return i;
    }

    private static double hermite(double[] xs, double[] ys, int i, double m0, double m1, double x) {
        double h = xs[i + 1] - xs[i];
        // Because segment() stops at the first knot not below x, t lies in (0, 1].
        double t = (x - xs[i]) / h;
        double t2 = t * t;
        double t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * ys[i]
                + (t3 - 2 * t2 + t) * h * m0
                + (-2 * t3 + 3 * t2) * ys[i + 1]
                + (t3 - t2) * h * m1;
    }

    private static double[] slopes(double[] xs, double[] ys) {
        double[] m = new double[xs.length];
        for (int i = 0; i < xs.length; i++) {
            m[i] = slopeAt(xs, ys, i);
        }
        return m;
    }

    /** The monotone slope at knot {@code k}: 0 at the ends / turning points, else the weighted harmonic mean. */
    private static double slopeAt(double[] xs, double[] ys, int k) {
        int n = xs.length;
        // End slopes are zero, so the curve meets the end knots flat, matching the flat extension
        // in eval.
        if (k == 0 || k == n - 1) {
            return 0.0;
        }
        double d0 = (ys[k] - ys[k - 1]) / (xs[k] - xs[k - 1]);
        double d1 = (ys[k + 1] - ys[k]) / (xs[k + 1] - xs[k]);
        // A zero secant counts too, which also avoids the division by zero in the harmonic mean
        // below.
        if (d0 * d1 <= 0.0) {
            return 0.0; // extremum / flat crossing: keep the curve from overshooting
        }
        double h0 = xs[k] - xs[k - 1];
        double h1 = xs[k + 1] - xs[k];
        double w0 = 2 * h1 + h0;
        double w1 = h1 + 2 * h0;
        // With equal spacing, w0 = w1 and this becomes 2 / (1/d0 + 1/d1). For example, d0 = 1 and
        // d1 = 3 give 1.5, which lies between the two secants.
        return (w0 + w1) / (w0 / d0 + w1 / d1);
    }
}
