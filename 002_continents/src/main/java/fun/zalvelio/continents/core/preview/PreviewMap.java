package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.OilFields;
import fun.zalvelio.continents.core.TectonicLevels;
import fun.zalvelio.continents.core.names.WorldNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

/**
 * A generated world sampled into pixel-indexed rasters: the expensive grid sampling runs once
 * (in parallel), and every diagnostic layer and every metric is derived from the same arrays.
 *
 * <p>Pixel {@code (px, py)} covers block {@code (minX + (px+0.5)*scale, minZ + (py+0.5)*scale)}.
 */
final class PreviewMap {

    final ContinentGenerator gen;
    final int w, h;
    final double minX, minZ, scale;

    final byte[] zone;
    final float[] rawC;
    final float[] winter;
    final int[] continentLabel;
    final int[] islandLabel;

    final List<ContinentGenerator.Continent> continents;
    final List<ContinentGenerator.Island> islands;
    final WorldNames names;

    /** Wall time of the sampling pass alone, nanoseconds. */
    final long sampleNanos;

    /** Total land fraction over the whole preview area. */
    double landFraction;
    /** Continent land-mass fraction over the whole preview area. */
    double continentLandFraction;
    /** Island land-mass fraction over the whole preview area. */
    double islandLandFraction;
    /** Land fraction inside the world bounds; NaN if the preview misses the world. */
    double worldLandFraction;
    /** Continents with at least one land pixel in the preview. */
    int visibleContinents;
    /** Visible-label continent areas in km^2, descending. */
    double[] continentAreasKm2 = new double[0];
    /** Visible-label continent bounding-box widths in blocks, descending. */
    double[] continentWidths = new double[0];
    /** Connected components of continent land. */
    int landComponents;
    /** Minimum nonzero distance from continent shape to a differently-labelled continent, blocks. */
    double minOceanGap = Double.NaN;
    /**
     * Pixel on the other continent where the smallest gap was found; stays -1 when no two
     * continents are visible.
     */
    int gapPixelX = -1, gapPixelY = -1;
    /** Continent land stranded in the world-border frame. */
    int landNearBorder;
    /** Continent land inside the spawn sea radius. */
    int landInSpawnSea;
    /** Islands centred inside the preview area. */
    int islandCount;

    /** Distinct cells holding archipelago islands centred inside the preview area. */
    int archipelagoCount;

    /** Distinct cells holding chain islands centred inside the preview area. */
    int chainCount;
    /** Mushroom islands centred inside the preview area. */
    int mushroomCount;

    /** Large islands centred inside the preview area. */
    int largeCount;

    /** Special islands centred inside the preview area, by shape. */
    final Map<ContinentGenerator.IslandShape, Integer> specialCounts =
            new EnumMap<>(ContinentGenerator.IslandShape.class);

    /** Islands with at least one land pixel in the preview. */
    int visibleIslands;
    /** Shortest land-to-continent distance per island, blocks, sorted. */
    double[] islandCoastDistances = new double[0];
    /** Distance from continent land to the raw contours at -0.30 and -0.45, blocks, sorted. */
    double[] shelfWidths, slopeEnds;
    /** The spawn island, and whether its centre samples as island land. */
    ContinentGenerator.Island spawnIsland;
    boolean spawnIslandIsLand;

    /** Mean of continent area over cell area across visible continents. */
    double meanFill;
    /** Per-pixel flag for chunks holding oil, filled by {@link #markOil()}. */
    boolean[] oil;
    /**
     * Counts distinct chunks hit by some pixel centre; above 16 blocks per pixel, chunks between
     * centres are never tested.
     */
    int oilChunks;

    /** Marks every pixel whose chunk holds oil at default settings, and counts those chunks. */
    void markOil() {
        OilFields fields = new OilFields(gen, names);
        boolean[] out = new boolean[w * h];
        Map<Long, Boolean> chunks = new ConcurrentHashMap<>();
        IntStream.range(0, h).parallel().forEach(py -> {
            double z = minZ + (py + 0.5) * scale;
            for (int px = 0; px < w; px++) {
                double x = minX + (px + 0.5) * scale;
                // The arithmetic shift floors negative coordinates too: x = -1.5 floors to -2, and
                // -2 >> 4 gives chunk -1.
                int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
                // Puts cx in the high 32 bits and cz in the low 32 bits. The mask stops a negative
                // cz's sign bits from overwriting cx.
                long key = ((long) cx << 32) ^ (cz & 0xffff_ffffL);
                // Many pixels share a chunk when the scale is under 16, so each chunk's oil amount
                // is computed once. The concurrent map keeps this correct across the parallel
                // rows.
                boolean has = chunks.computeIfAbsent(key,
                        k -> fields.amount(cx, cz, OilFields.Settings.DEFAULTS) > 0);
                out[py * w + px] = has;
            }
        });
        oil = out;
        oilChunks = (int) chunks.values().stream().filter(b -> b).count();
    }

    PreviewMap(ContinentGenerator gen, double centerX, double centerZ, double size, double scale) {
        this.gen = gen;
        this.scale = scale;
        // The map is always square, and its extent is rounded to whole pixels. For example, size
        // 1000 at scale 3 gives 333 pixels covering 999 blocks.
        this.w = (int) Math.round(size / scale);
        this.h = w;
        this.minX = centerX - size / 2;
        this.minZ = centerZ - size / 2;

        double maxX = minX + w * scale, maxZ = minZ + h * scale;
        this.continents = gen.continents();
        Map<Integer, Integer> contIds = new HashMap<>();
        for (int i = 0; i < continents.size(); i++) contIds.put(continents.get(i).id(), i);
        // The 2000-block margin lets islands centred just outside the area still label their
        // pixels. An island missing from this list labels as -1.
        this.islands = gen.islandsInArea(minX - 2000, minZ - 2000, maxX + 2000, maxZ + 2000);
        Map<ContinentGenerator.Island, Integer> islandIds = new HashMap<>();
        // Sampled islands are found by equality against this list, so the lookup needs matching
        // equals and hashCode.
        for (int i = 0; i < islands.size(); i++) islandIds.put(islands.get(i), i);

        this.zone = new byte[w * h];
        this.rawC = new float[w * h];
        this.winter = new float[w * h];
        this.continentLabel = new int[w * h];
        this.islandLabel = new int[w * h];

        long t0 = System.nanoTime();
        // Rows run in parallel. Each row writes only its own indices, and the id maps are only
        // read here, so no locking is needed.
        IntStream.range(0, h).parallel().forEach(py -> {
            double z = minZ + (py + 0.5) * scale;
            for (int px = 0; px < w; px++) {
                double x = minX + (px + 0.5) * scale;
                ContinentGenerator.Sample s = gen.sample(x, z);
                int idx = py * w + px;
                // Stored as a signed byte ordinal, so this encoding holds only while Zone has
                // fewer than 128 constants.
                zone[idx] = (byte) s.zone().ordinal();
                rawC[idx] = (float) s.rawContinents();
                winter[idx] = (float) gen.winter(x, z);
                // Continent ids absent from gen.continents() label as -1 and are left out of
                // per-continent stats.
                continentLabel[idx] = contIds.getOrDefault(s.continentId(), -1);
                Integer islandIndex = s.island() == null ? null : islandIds.get(s.island());
                islandLabel[idx] = islandIndex == null ? -1 : islandIndex;
            }
        });
        // Covers the sampling pass only, not naming or statistics.
        this.sampleNanos = System.nanoTime() - t0;

        this.names = new WorldNames(gen, "Остров Первого Причала");
        computeStats();
    }

    ContinentGenerator.Zone zoneAt(int i) {
        return ContinentGenerator.Zone.values()[zone[i]];
    }

    double blockX(int px) {
        return minX + (px + 0.5) * scale;
    }

    double blockZ(int py) {
        return minZ + (py + 0.5) * scale;
    }

    /**
     * Floors, so points left of or above the area give negative pixels; callers must bounds-check.
     */
    int pixelX(double x) {
        return (int) Math.floor((x - minX) / scale);
    }

    int pixelY(double z) {
        return (int) Math.floor((z - minZ) / scale);
    }

    private static long key(int a, int b) {
        return ((long) a << 32) ^ (b & 0xffff_ffffL);
    }

    private void computeStats() {
        int n = w * h;
        // Area of one pixel in km², taking a block as one square metre: scale 16 gives 256 / 1e6 =
        // 0.000256.
        double px2 = scale * scale / 1_000_000.0;
        int land = 0, contLand = 0, islandLand = 0;
        int worldPixels = 0, worldLand = 0;
        int[] areaByLabel = new int[continents.size()];
        boolean[] contMask = new boolean[n];
        boolean[] islandMask = new boolean[n];
        double edge = gen.params().get(ContinentParams.P.WORLD_EDGE_MARGIN);
        double hub = gen.params().get(ContinentParams.P.SPAWN_OCEAN_RADIUS);
        double cx = gen.params().get(ContinentParams.P.WORLD_CENTER_X);
        double cz = gen.params().get(ContinentParams.P.WORLD_CENTER_Z);
        for (int i = 0; i < n; i++) {
            ContinentGenerator.Zone z = zoneAt(i);
            double bx = blockX(i % w), bz = blockZ(i / w);
            // World bounds are half-open: min inclusive, max exclusive.
            boolean inWorld = bx >= gen.worldMinX() && bx < gen.worldMaxX()
                    && bz >= gen.worldMinZ() && bz < gen.worldMaxZ();
            if (inWorld) worldPixels++;
            if (z.isLand()) {
                land++;
                if (inWorld) worldLand++;
                // Land counts as near the border only when it sits more than one pixel inside the
                // edge margin, or lies outside the world.
                boolean nearBorder = bx < gen.worldMinX() + edge - scale || bx > gen.worldMaxX() - edge + scale
                        || bz < gen.worldMinZ() + edge - scale || bz > gen.worldMaxZ() - edge + scale;
                if (nearBorder && z.isContinentLand()) landNearBorder++;
            }
            if (z.isContinentLand()) {
                contLand++;
                contMask[i] = true;
                if (continentLabel[i] >= 0) areaByLabel[continentLabel[i]]++;
                // The spawn radius is shrunk by one pixel so pixels straddling the circle are not
                // counted.
                if (Math.hypot(bx - cx, bz - cz) < hub - scale) landInSpawnSea++;
            } else if (z.isIslandLand()) {
                islandLand++;
                islandMask[i] = true;
            }
        }
        this.landFraction = land / (double) n;
        this.continentLandFraction = contLand / (double) n;
        this.islandLandFraction = islandLand / (double) n;
        this.worldLandFraction = worldPixels == 0 ? Double.NaN : worldLand / (double) worldPixels;

        List<Integer> visible = new ArrayList<>();
        double sumFill = 0;
        for (int l = 0; l < areaByLabel.length; l++) {
            if (areaByLabel[l] <= 0) continue;
            visible.add(l);
            // Uses the generator's own areas, so the fill is independent of preview scale. The max
            // guards against a zero cell area.
            sumFill += continents.get(l).area() / Math.max(1.0, continents.get(l).cellArea());
        }
        this.visibleContinents = visible.size();
        this.meanFill = visible.isEmpty() ? Double.NaN : sumFill / visible.size();
        // Boxed because DoubleStream can only sort ascending.
        this.continentAreasKm2 = visible.stream()
                .mapToDouble(l -> areaByLabel[l] * px2).boxed()
                .sorted((a, b) -> Double.compare(b, a))
                .mapToDouble(Double::doubleValue).toArray();

        // Landmass topology and width, as raw distributions.
        this.landComponents = countComponents(contMask);
        int nc = continents.size();
        // The sentinels only survive for labels with no continent pixels. Widths are taken only
        // for visible labels, so they never reach the width formula.
        int[] bx0 = new int[nc], bx1 = new int[nc], bz0 = new int[nc], bz1 = new int[nc];
        Arrays.fill(bx0, Integer.MAX_VALUE);
        Arrays.fill(bz0, Integer.MAX_VALUE);
        Arrays.fill(bx1, Integer.MIN_VALUE);
        Arrays.fill(bz1, Integer.MIN_VALUE);
        for (int i = 0; i < n; i++) {
            int l = continentLabel[i];
            if (!contMask[i] || l < 0) continue;
            bx0[l] = Math.min(bx0[l], i % w); bx1[l] = Math.max(bx1[l], i % w);
            bz0[l] = Math.min(bz0[l], i / w); bz1[l] = Math.max(bz1[l], i / w);
        }
        // The +1 counts end pixels, so a span from pixel 0 to pixel 9 is 10 pixels times the
        // scale.
        this.continentWidths = visible.stream()
                .mapToDouble(l -> Math.max(bx1[l] - bx0[l], bz1[l] - bz0[l]) + 1)
                .map(px -> px * scale).boxed()
                .sorted((a, b) -> Double.compare(b, a))
                .mapToDouble(Double::doubleValue).toArray();

        // Ocean water between two different continents' shapes.
        double bestGap = Double.MAX_VALUE;
        // One full distance transform per visible continent, so the cost grows with the number of
        // visible continents.
        for (int l : visible) {
            boolean[] mask = new boolean[n];
            for (int i = 0; i < n; i++) mask[i] = contMask[i] && continentLabel[i] == l;
            float[] dt = Edt.squared(mask, w, h);
            for (int i = 0; i < n; i++)
                if (contMask[i] && continentLabel[i] != l && continentLabel[i] >= 0 && dt[i] < 1e19f) {
                    double g = Math.sqrt(dt[i]) * scale;
                    if (g < bestGap) {
                        bestGap = g;
                        gapPixelX = i % w;
                        gapPixelY = i / w;
                    }
                }
        }
        // Subtracts one pixel because centre-to-centre distance overstates the water between
        // edges. At scale 16, a squared distance of 25 gives 80 − 16 = 64 blocks.
        if (bestGap < Double.MAX_VALUE) minOceanGap = bestGap - scale;

        // Island distance: nearest continent land per island, measured from its land pixels.
        float[] toContinent = Edt.squared(contMask, w, h);
        double[] perIsland = new double[islands.size()];
        Arrays.fill(perIsland, Double.MAX_VALUE);
        for (int i = 0; i < n; i++) {
            // The negated comparison also skips NaN distances.
            if (!islandMask[i] || islandLabel[i] < 0 || !(toContinent[i] < 1e19f)) continue;
            // An island pixel is never continent land, so the squared distance is at least 1 and d
            // is never negative.
            double d = Math.sqrt(toContinent[i]) * scale - scale;
            perIsland[islandLabel[i]] = Math.min(perIsland[islandLabel[i]], d);
        }
        this.islandCoastDistances = Arrays.stream(perIsland)
                .filter(d -> d < Double.MAX_VALUE).sorted().toArray();

        List<Double> shelf = new ArrayList<>(), slope = new ArrayList<>();
        // The outer ring is skipped because crosses reads the four neighbours without bounds
        // checks.
        for (int y = 1; y < h - 1; y++) for (int x = 1; x < w - 1; x++) {
            int i = y * w + x;
            if (toContinent[i] >= 1e19f) continue;  // no continent land to measure from
            float r = rawC[i];
            // Shelf and slope distances keep the full centre distance, with no one-pixel
            // correction.
            if (crosses(i, r, -0.30)) shelf.add(Math.sqrt(toContinent[i]) * scale);
            if (crosses(i, r, -0.45)) slope.add(Math.sqrt(toContinent[i]) * scale);
        }
        this.shelfWidths = shelf.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        this.slopeEnds = slope.stream().mapToDouble(Double::doubleValue).sorted().toArray();

        double maxX = minX + w * scale, maxZ = minZ + h * scale;
        for (ContinentGenerator.Island is : islands) {
            // Uses the same half-open centre test as groups, so the counts agree.
            if (is.x() < minX || is.x() >= maxX || is.z() < minZ || is.z() >= maxZ) continue;
            islandCount++;
            switch (is.type()) {
                case MUSHROOM -> mushroomCount++;
                case LARGE -> largeCount++;
                case SPECIAL -> specialCounts.merge(is.shape(), 1, Integer::sum);
                default -> {
                }
            }
        }
        boolean[] islandHasLand = new boolean[islands.size()];
        for (int i = 0; i < n; i++)
            if (islandLabel[i] >= 0 && zoneAt(i).isIslandLand()) islandHasLand[islandLabel[i]] = true;
        for (boolean b : islandHasLand) if (b) visibleIslands++;
        // Counts distinct cells, so several archipelago islands in one cell count once.
        this.archipelagoCount = groups(ContinentGenerator.IslandType.ARCHIPELAGO, maxX, maxZ);
        this.chainCount = groups(ContinentGenerator.IslandType.CHAIN, maxX, maxZ);
        this.spawnIsland = gen.spawnIsland();
        if (spawnIsland != null) {
            // Sampled at the exact centre, not at the nearest pixel.
            spawnIslandIsLand = gen.sample(spawnIsland.x(), spawnIsland.z()).zone().isIslandLand();
        }
    }

    private int groups(ContinentGenerator.IslandType type, double maxX, double maxZ) {
        return (int) islands.stream()
                .filter(i -> i.type() == type && i.x() >= minX && i.x() < maxX
                        && i.z() >= minZ && i.z() < maxZ)
                .map(i -> key(i.cellX(), i.cellZ()))
                .distinct().count();
    }

    /** True where the pixel sits at or above {@code level} and a 4-neighbour falls below it. */
    private boolean crosses(int i, float r, double level) {
        // Values where TectonicLevels.islandBranch holds never count as a contour crossing.
        if (r < level || TectonicLevels.islandBranch(r)) return false;
        return rawC[i - 1] < level || rawC[i + 1] < level
                || rawC[i - w] < level || rawC[i + w] < level;
    }

    /**
     * Iterative 4-connected flood fill. Land touching only diagonally forms separate components.
     */
    private int countComponents(boolean[] mask) {
        int[] comp = new int[w * h];
        int count = 0;
        // Each pixel is labelled before it is pushed, so it enters the stack at most once and n
        // slots always suffice.
        int[] stack = new int[w * h];
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || comp[start] != 0) continue;
            count++;
            int sp = 0;
            stack[sp++] = start;
            comp[start] = count;
            while (sp > 0) {
                int i = stack[--sp];
                int x = i % w, y = i / w;
                if (x > 0) sp = push(mask, comp, stack, sp, i - 1, count);
                if (x < w - 1) sp = push(mask, comp, stack, sp, i + 1, count);
                if (y > 0) sp = push(mask, comp, stack, sp, i - w, count);
                if (y < h - 1) sp = push(mask, comp, stack, sp, i + w, count);
            }
        }
        return count;
    }

    private static int push(boolean[] mask, int[] comp, int[] stack, int sp, int j, int id) {
        if (mask[j] && comp[j] == 0) {
            comp[j] = id;
            stack[sp++] = j;
        }
        return sp;
    }

    /** Nearest-rank percentile of a sorted array; NaN when empty. */
    static double percentile(double[] sorted, double p) {
        if (sorted.length == 0) return Double.NaN;
        // Clamps p to the array. For length 5 and p = 0.5, round(2.0) selects sorted[2].
        int idx = (int) Math.min(sorted.length - 1, Math.max(0, Math.round(p * (sorted.length - 1))));
        return sorted[idx];
    }
}
