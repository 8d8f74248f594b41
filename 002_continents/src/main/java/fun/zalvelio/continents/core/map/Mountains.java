/*
 * Picks mountain peak positions on a map from a coarse grid of glyph squares. Squares marked as
 * mountains, plus desert squares whose highest relief reaches DESERT_RANGE, form a mask.
 * depthInside measures each square's distance to the edge of that mask, and a flood fill over
 * eight neighbours groups the mask into ranges. Ranges are visited largest first; each gets a peak
 * count and a width from its area, and takes its candidate spots highest first, skipping any that
 * fall too close to a peak already placed in the same range. hash, keyed by the seed and the cell,
 * varies each peak's width and picks its mirror flag, so the same inputs and seed give the same
 * peaks.
 */
package fun.zalvelio.continents.core.map;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// Расстановка пиков гор по горным грядам карты.
public final class Mountains {

    /** Высота рельефа, с которой пустынный квадрат тоже считается горным. */
    private static final double DESERT_RANGE = 130.;

    /** Наименьшая площадь гряды, на которой ставится пик. */
    private static final double MIN_RANGE = 49_152.;
    /** Площадь гряды на каждый следующий пик. */
    private static final double AREA_PER_PICTURE = 327_680.;
    /** Предел пиков на одну гряду. */
    private static final int MAX_PER_RANGE = 4;

    /** Когда пиков набралось столько, следующие гряды уже не обходятся. */
    private static final int MAX_PICTURES = 160;
    /** Наименьшее расстояние между пиками одной гряды в долях ширины большего из них. */
    private static final double SPACING = 1.25;

    private static final double WIDTH = 600.;
    private static final double BIG_WIDTH = 780.;
    /** С такой площади гряда получает широкий пик. */
    private static final double BIG_RANGE = 655_360.;

    private Mountains() {
    }

    public record Peak(double x, double z, double width, boolean desert, boolean mirror) {
    }

    /** Непрозрачность пика: 1 до высоты 420, 0 от 900, между ними линейно. */
    public static double alpha(double natural) {
        // Falls linearly over the 480 between the two limits; for example, 660 gives 1 - 240 / 480
        // = 0.5.
        return natural <= 420. ? 1. : natural >= 900. ? 0. : 1 - (natural - 420.) / 480.;
    }

    /** Ставит пики на горных грядах карты; результат отсортирован по z. */
    public static List<Peak> place(int minX, int minZ, int cells, byte[] zones, byte[] relief, byte[] glyphs, long seed) {
        // g is the number of glyph squares per side, rounded up so that a partial square at the
        // far edge still counts; glyphs is then read as g * g values in rows.
        int g = (cells + MapGrid.GLYPH_STEP - 1) / MapGrid.GLYPH_STEP;
        var out = new ArrayList<Peak>();
        if (glyphs == null || glyphs.length < g * g) {
            return out;
        }

        var mountain = new boolean[g * g];
        for (int k = 0; k < g * g; k++) {
            mountain[k] = (glyphs[k] & 0xFF) == MapGrid.Glyph.MOUNTAIN.ordinal();
            // Central cell of the square, clamped so that a partial edge square still indexes
            // inside zones.
            int ci = Math.min(cells - 1, k % g * MapGrid.GLYPH_STEP + MapGrid.GLYPH_STEP / 2);
            int cj = Math.min(cells - 1, k / g * MapGrid.GLYPH_STEP + MapGrid.GLYPH_STEP / 2);

            if (!mountain[k] && MapGrid.desert(zones[cj * cells + ci])) {
                // Without full relief, a desert square stays non-mountain; with relief, the third
                // element of spot is the square's highest height.
                if (relief != null && relief.length >= cells * cells) {
                    mountain[k] = spot(k % g, k / g, cells, zones, relief, 0)[2] >= DESERT_RANGE;
                }
            }
        }


        // Расстояние каждого горного квадрата до края следа.
        int[] depth = depthInside(mountain, g);

        // Связные (по восьми соседям) гряды горных квадратов.
        int[] range = new int[g * g];
        // -1 marks a square with no range yet; the index is set when the square is queued rather
        // than when it is polled, so no square is queued twice.
        Arrays.fill(range, -1);
        List<List<Integer>> ranges = new ArrayList<>();
        for (int k = 0; k < g * g; k++) {
            if (!mountain[k] || range[k] >= 0) continue;

            var members = new ArrayList<Integer>();
            var queue = new ArrayDeque<Integer>();
            queue.add(k);
            range[k] = ranges.size();

            while (!queue.isEmpty()) {
                int c = queue.poll();
                members.add(c);
                int ci = c % g, cj = c / g;

                for (int dj = -1; dj <= 1; dj++)
                    for (int di = -1; di <= 1; di++) {
                        int ni = ci + di, nj = cj + dj;

                        if (ni < 0 || nj < 0 || ni >= g || nj >= g) continue;

                        int nk = nj * g + ni;
                        if (!mountain[nk] || range[nk] >= 0) continue;
                        range[nk] = ranges.size();
                        queue.add(nk);
                    }
            }
            ranges.add(members);
        }

        // Сначала большие гряды.
        ranges.sort(Comparator.comparingInt(l -> -l.size()));
        // Each glyph square counts as 4096 of area, so MIN_RANGE needs 12 squares and BIG_RANGE
        // needs 160.
        double cellArea = 4096.;

        for (var members : ranges) {
            double area = members.size() * cellArea;
            if (area < MIN_RANGE) continue;

            // Кандидаты: высшие точки квадратов гряды, от высокой к низкой.
            var spots = new ArrayList<double[]>();
            for (int c : members) {
                // Without relief, spot puts the square's depth in the third element, so squares
                // deep inside a range sort first.
                spots.add(spot(c % g, c / g, cells, zones, relief, depth[c]));
            }
            spots.sort(Comparator.comparingDouble(s -> -s[2]));
            // For example, 12 squares (area 49152) want 1 peak; 92 squares (area 376832) want 1 +
            // 327680 / 327680 = 2; the count never exceeds MAX_PER_RANGE.
            int want = Math.min(MAX_PER_RANGE, 1 + (int) ((area - MIN_RANGE) / AREA_PER_PICTURE));
            double width = area >= BIG_RANGE ? BIG_WIDTH : WIDTH;

            var placed = new ArrayList<Peak>();

            for (double[] s : spots) {
                if (placed.size() >= want) break;

                // s[0] and s[1] are cell indices, and the peak sits at the centre of that cell.
                double x = minX + (s[0] + 0.5) * MapGrid.CELL;
                double z = minZ + (s[1] + 0.5) * MapGrid.CELL;
                long h = hash(seed, (long) s[0], (long) s[1]);
                // Ten bits of the hash scale the width by a factor between 0.9 and 1.15.
                double w = width * (0.9 + 0.25 * ((h >>> 20) & 1023) / 1023.);
                boolean near = false;

                for (var p : placed) {
                    // Spacing is checked only against peaks of the current range; peaks of
                    // different ranges may overlap.
                    near |= Math.hypot(p.x - x, p.z - z) < SPACING * Math.max(p.width, w);
                }
                if (near) continue;

                int b = zones[(int) s[1] * cells + (int) s[0]];

                placed.add(new Peak(x, z, w, MapGrid.desert(b), (h & 1) == 0));
            }

            out.addAll(placed);
            // The limit is tested only after a whole range is added, so the result can pass
            // MAX_PICTURES by up to MAX_PER_RANGE - 1.
            if (out.size() >= MAX_PICTURES) break;
        }

        out.sort(Comparator.comparingDouble(p -> p.z()));
        return out;
    }

    /** Высшая точка рельефа в квадрате как {@code {i, j, h}}; без рельефа центр квадрата и глубина. */
    private static double[] spot(int gi, int gj, int cells, byte[] zones, byte[] relief, int depth) {
        int i0 = gi * MapGrid.GLYPH_STEP, j0 = gj * MapGrid.GLYPH_STEP;
        // The fallback used when relief is missing, or when every height in the square is NaN.
        var best = new double[]{Math.min(cells - 1, i0 + MapGrid.GLYPH_STEP / 2), Math.min(cells - 1, j0 + MapGrid.GLYPH_STEP / 2), depth};
        if (relief == null || relief.length < cells * cells) return best;
        double top = Double.NEGATIVE_INFINITY;
        for (int j = j0; j < Math.min(cells, j0 + MapGrid.GLYPH_STEP); j++) {
            for (int i = i0; i < Math.min(cells, i0 + MapGrid.GLYPH_STEP); i++) {
                float h = MapGrid.reliefHeight(relief[j * cells + i]);
                if (!Float.isNaN(h) && h > top) {
                    top = h;
                    best = new double[]{i, j, h};
                }
            }
        }
        return best;
    }

    /** Расстояние (по восьми соседям) от каждого квадрата до ближайшего негорного; у негорных 0. */
    private static int[] depthInside(boolean[] mountain, int g) {
        int[] d = new int[g * g];
        var queue = new ArrayDeque<Integer>();
        // Breadth-first search seeded with every non-mountain square at 0; the grid border does
        // not count as an edge, so with no non-mountain square every depth stays
        // Integer.MAX_VALUE.
        for (int k = 0; k < g * g; k++) {
            if (!mountain[k]) queue.add(k);
            else d[k] = Integer.MAX_VALUE;
        }
        while (!queue.isEmpty()) {
            int c = queue.poll(), ci = c % g, cj = c / g;
            for (int dj = -1; dj <= 1; dj++)
                for (int di = -1; di <= 1; di++) {
                    int ni = ci + di, nj = cj + dj;
                    // Skips a neighbour that already has a distance no greater than this one's
                    // plus 1, which both marks visited squares and stops any overflow from
                    // MAX_VALUE.
                    if (ni < 0 || nj < 0 || ni >= g || nj >= g || d[nj * g + ni] <= d[c] + 1) continue;
                    d[nj * g + ni] = d[c] + 1;
                    queue.add(nj * g + ni);
                }
        }
        return d;
    }

    private static long hash(long seed, long a, long b) {
        // Mixes the seed and both coordinates, then scrambles the bits with shifts and a multiply,
        // so neighbouring cells get unrelated high and low bits.
        long h = seed * 0x9E3779B97F4A7C15L + a * 0x165667B19E3779F9L + b * 0x27D4EB2F165667C5L + 0x5EEDL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return h;
    }
}
