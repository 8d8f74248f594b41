/*
 * Computes, for each cell of a row-major w×h grid, the squared distance to the nearest feature
 * cell. `squared` sets features to 0 and all other cells to INF. It then runs `transform` down
 * every column, then along every row, reusing scratch arrays sized to max(w, h). The row pass must
 * come second because it takes the column results as input.
 */
package fun.zalvelio.continents.core.preview;

/**
 * Felzenszwalb–Huttenlocher exact euclidean distance transform, squared, 2D by
 * separable passes.
 */
final class Edt {

    private static final float INF = 1e20f;

    private Edt() {
    }

    /** Squared distance, in cells, from every cell to the nearest feature cell. */
    static float[] squared(boolean[] feature, int w, int h) {
        float[] grid = new float[w * h];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = feature[i] ? 0f : INF;
        }
        int n = Math.max(w, h);
        float[] f = new float[n];
        float[] d = new float[n];
        int[] v = new int[n];
        // z needs n+1 slots because z[k+1] is written after each new parabola.
        float[] z = new float[n + 1];
        for (int x = 0; x < w; x++) {          // columns
            for (int y = 0; y < h; y++) {
                f[y] = grid[y * w + x];
            }
            transform(f, h, d, v, z);
            for (int y = 0; y < h; y++) {
                grid[y * w + x] = d[y];
            }
        }
        for (int y = 0; y < h; y++) {          // rows
            System.arraycopy(grid, y * w, f, 0, w);
            transform(f, w, d, v, z);
            System.arraycopy(d, 0, grid, y * w, w);
        }
        return grid;
    }

    /** The 1D lower-envelope-of-parabolas pass. */
    private static void transform(float[] f, int n, float[] d, int[] v, float[] z) {
        int k = 0;
        v[0] = 0;
        z[0] = -INF;
        z[1] = INF;
        for (int q = 1; q < n; q++) {
            // s is where the parabola rooted at q meets the one at v[k]; if s is at or before
            // z[k], v[k] is hidden and is popped.
            float s = (f[q] + (float) q * q - (f[v[k]] + (float) v[k] * v[k])) / (2 * q - 2 * v[k]);
            while (s <= z[k]) {
                k--;
                s = (f[q] + (float) q * q - (f[v[k]] + (float) v[k] * v[k])) / (2 * q - 2 * v[k]);
            }
            k++;
            v[k] = q;
            z[k] = s;
            z[k + 1] = INF;
        }
        k = 0;
        for (int q = 0; q < n; q++) {
            // Advances to the parabola covering q; for f={0, INF, INF} the result is {0, 1, 4}.
            while (z[k + 1] < q) {
                k++;
            }
            float dq = q - v[k];
            d[q] = dq * dq + f[v[k]];
        }
    }
}
