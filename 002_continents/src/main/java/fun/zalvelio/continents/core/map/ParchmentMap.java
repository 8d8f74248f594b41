package fun.zalvelio.continents.core.map;

import fun.zalvelio.continents.core.ContinentGenerator;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Draws the map as old ink on parchment: flat land and sea colours, coast rings, hillshade
 * and rivers are computed per pixel; waves, glyph sprites, reefs and storms are painted as
 * vector shapes on top. Fog over unexplored areas is drawn as a burnt, torn page edge.
 */
public final class ParchmentMap {

  /** Image pixels per map cell. */
  public static final int PX_PER_CELL = 1;
  /** Blocks per pixel for the overview. */
  public static final double OVERVIEW_BPP = 16.0;

  /** Sea and deep ocean. */
  private static final int[] SEA = {219, 200, 156};
  private static final int[] DEEP = {211, 191, 147};
  /** Land parchment, and highland. */
  private static final int[] LAND = {240, 227, 193};
  private static final int[] HIGH = {228, 211, 172};
  /** Frozen land and frozen sea. */
  private static final int[] ICE_LAND = {236, 236, 228};
  private static final int[] ICE_SEA = {214, 207, 180};
  /** Desert sand, low and high. */
  private static final int[] SAND = {240, 216, 164};
  private static final int[] SAND_HIGH = {229, 200, 148};
  /** Mushroom land, and rock. */
  private static final int[] MUSHROOM = {226, 208, 206};
  private static final int[] ROCK = {196, 168, 128};
  private static final int[] INK = {58, 37, 18};

  private static final Color CLOUD_INK = new Color(40, 29, 21);
  private static final Color CLOUD_LIGHT = new Color(190, 180, 163);
  private static final Color CLOUD_DARK = new Color(92, 84, 78);
  private static final Color BOLT = new Color(236, 188, 70);

  /** Coast ring distances from the shore, in pixels at the reference zoom. */
  private static final float[] RIPPLES = {3.2f, 6.6f, 10.8f, 16.0f};
  private static final float[] RIPPLE_ALPHA = {0.42f, 0.30f, 0.20f, 0.11f};
  /** Side of every paper noise tile, in pixels. */
  private static final int TILE = 256;
  /** Blocks per pixel the pixel-sized features were tuned for. */
  private static final double REF_BPP = 8.0;
  /** Relief exaggeration of the hillshade. */
  private static final double RELIEF_EXAGGERATION = 2.5;
  /** How strongly the hillshade lightens and darkens the ground. */
  private static final double RELIEF_LIGHT = 0.12;
  private static final double RELIEF_SHADOW = 0.8;
  private static final int[] SHADOW = {112, 84, 52};
  /** Height below which relief counts as water. */
  private static final double WATER_LINE = 62.5;
  /** Coast field values up to which the fine field is used alone, and beyond which the coarse one is. */
  private static final double NEAR = 80.0;
  private static final double FAR = 120.0;

  private final int cells;
  private final int width;
  private final long seed;
  /** Zone byte per map cell. */
  private final byte[] zones;
  /** Fine signed coast field per cell, scaled from the input bytes. */
  private final float[] coast;
  /** Coarse signed distance to the coast, in blocks, from the zone grid. */
  private final float[] far;
  private final int[] landColour;
  private final int[] seaColour;
  private final byte[] glyphs;
  private final int glyphCells;
  /** Land height per cell (NaN where there is none), and the same with gaps filled for rivers. */
  private final float[] height;
  private final float[] water;
  /** Hillshade of the land. */
  private final float[] hillShade;

  private final Map<String, BufferedImage> images;

  /** Tiled paper noise: grain, and the wobble of the coast rings. */
  private final float[] grain;
  private final float[] wobble;
  /** Stain blobs on a grid of stainCells cells per axis. */
  private final float[] stains;
  private final int stainCells;

  private ParchmentMap(byte[] zones, byte[] coast, byte[] relief, int cells, byte[] glyphs,
      Map<String, BufferedImage> images, long seed) {
    this.cells = cells;
    this.width = cells * PX_PER_CELL;
    this.seed = seed;
    this.zones = zones;
    this.coast = new float[cells * cells];
    // Input bytes are signed, so the coast field keeps its sign. The input must hold at least
    // cells * cells entries.
    for (int i = 0; i < this.coast.length; i++) this.coast[i] = coast[i] * MapGrid.COAST_STEP;
    this.far = signedDistance(zones, cells);
    // signedDistance returns cells. 16 blocks per cell turns this into blocks, for example 3.5
    // cells into 56 blocks.
    for (int i = 0; i < far.length; i++) this.far[i] *= 16.0f;
    // One glyph cell covers 4x4 map cells.
    this.glyphCells = (cells + MapGrid.GLYPH_STEP - 1) / MapGrid.GLYPH_STEP;
    // A glyph grid too short for the map is ignored.
    this.glyphs = glyphs != null && glyphs.length >= glyphCells * glyphCells ? glyphs : null;
    this.images = images;

    this.landColour = new int[cells * cells];
    this.seaColour = new int[cells * cells];
    colours();

    // Relief is used only when it has exactly one byte per cell. Otherwise there is no hillshade
    // and there are no rivers.
    if (relief != null && relief.length == cells * cells) {
      this.height = new float[cells * cells];
      for (int i = 0; i < height.length; i++) height[i] = MapGrid.reliefHeight(relief[i]);
      this.hillShade = hillShade(height, cells);
      this.water = water(height, cells);
    } else {
      this.height = null;
      this.hillShade = null;
      this.water = null;
    }

    this.grain = tile(seed, 0, new int[] {4, 16, 64}, new float[] {0.25f, 0.35f, 0.40f});
    this.wobble = tile(seed, 1, new int[] {8}, new float[] {1f});
    // At least 2 stain cells per axis. Example: 900 cells give 10, stored as 11 x 11 corner
    // values.
    this.stainCells = Math.max(2, cells / 90);
    this.stains = new float[(stainCells + 1) * (stainCells + 1)];
    // Stain corner values lie in [-1, 1).
    for (int i = 0; i < stains.length; i++) stains[i] = rnd(seed, 2, i) * 2 - 1;
  }

  /** A drawn map and its pixels. */
  public record Drawn(ParchmentMap paper, int width, int[] pixels) {}

  /** Draws the whole map at the overview scale. */
  public static Drawn draw(byte[] zones, byte[] coast, byte[] relief, int cells, byte[] glyphs,
      java.util.Map<String, BufferedImage> glyphImages, long seed) {
    ParchmentMap map = new ParchmentMap(zones, coast, relief, cells, glyphs, glyphImages, seed);
    int w = map.width;
    // At 16 blocks per pixel and one pixel per cell, the overview shows exactly one cell per
    // pixel.
    return new Drawn(map, w, map.render(new Region(0, 0, OVERVIEW_BPP, w, w)));
  }

  public int width() { return width; }
  public int cells() { return cells; }

  /** Draws one tile, fogged when a fog is given. */
  public int[] tile(double x0, double z0, double bpp, int w, int h, Fog fog) {
    Region r = new Region(x0, z0, bpp, w, h);
    int[] px = render(r);
    // Fog is applied after the vector features, so it covers storms and sprites too.
    if (fog != null) applyFog(px, r, fog);
    return px;
  }

  private int[] render(Region r) {
    int[] px = new int[r.w * r.h];
    // Every pixel is independent: rows in parallel.
    IntStream.range(0, r.h).parallel().forEach(y -> {
      for (int x = 0; x < r.w; x++) px[y * r.w + x] = pixel(r, x, y);
    });
    // The vector features paint on top, antialiased, and are read back into the pixels.
    BufferedImage img = new BufferedImage(r.w, r.h, BufferedImage.TYPE_INT_ARGB);
    img.setRGB(0, 0, r.w, r.h, px, 0, r.w);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    waves(g, r);
    glyphs(g, r);
    reefs(g, r);
    storm(g, r);
    g.dispose();
    img.getRGB(0, 0, r.w, r.h, px, 0, r.w);
    return px;
  }

  // --- geometry ------------------------------------------------------------------------

  private static final class Region {
    final double x0, z0, bpp;
    final int w, h;
    Region(double x0, double z0, double bpp, int w, int h) {
      this.x0 = x0; this.z0 = z0; this.bpp = bpp; this.w = w; this.h = h;
    }
    double x(double px) { return x0 + px * bpp; }
    double z(double py) { return z0 + py * bpp; }
  }

  /** Scale for features that should keep a near-constant screen size, relative to the reference zoom. */
  private static double factor(Region r) {
    // Example: bpp 8 gives 1, bpp 16 gives about 0.785, and bpp 1 gives about 2.07. The cap of 2.4
    // applies below about 0.66 blocks per pixel.
    return Math.min(2.4, Math.pow(REF_BPP / r.bpp, 0.35));
  }

  /** Signed distance to the coast in blocks, negative on land. */
  private double sd(double x, double z) {
    // Cell centres sit at 16 * i + 8 blocks, so shifting by half a cell makes the four samples the
    // surrounding centres. The index is clamped to cells - 2 so that k + cells + 1 stays inside
    // the grid, which needs cells >= 2. t is clamped so positions past the border hold the edge
    // value and do not extrapolate.
    double fx = x / 16.0 - 0.5;
    double fz = z / 16.0 - 0.5;
    int ix = Math.max(0, Math.min(cells - 2, (int) Math.floor(fx)));
    int iz = Math.max(0, Math.min(cells - 2, (int) Math.floor(fz)));
    double tx = Math.max(0, Math.min(1, fx - ix));
    double tz = Math.max(0, Math.min(1, fz - iz));
    int k = iz * cells + ix;
    double a = coast[k], b = coast[k + 1], c = coast[k + cells], d = coast[k + cells + 1];
    double m = a + (b - a) * tx + (c - a) * tz + (a - b - c + d) * tx * tz;
    double am = Math.abs(m);
    // Near the coast the distance comes from the fine field over its gradient, far from it
    // from the coarse field, blended in between.
    if (am >= FAR) return bilinear(far, x, z);
    // These are the partial derivatives of the bilinear patch above, divided by 16 to get change
    // per block.
    double gx = (b - a + (a - b - c + d) * tz) / 16.0;
    double gz = (c - a + (a - b - c + d) * tx) / 16.0;
    // The gradient is clamped so that a nearly flat field cannot inflate the distance. The fine
    // field is positive on the land side, so the sign is flipped to make land negative. Example: m
    // = 8 with gradient 0.5 gives -16 blocks.
    double g = Math.max(0.35, Math.min(2.5, Math.hypot(gx, gz)));
    double near = -m / g;
    // Roughens the drawn coastline, but only within 60 field units of the shore.
    if (am < 60) near += 2 * Burn.noise(seed, 20, x / 23, z / 23);
    if (am <= NEAR) return near;
    // Linear blend between the two estimates. Example: |m| = 100 gives t = 0.5, halfway between
    // them.
    double t = (am - NEAR) / (FAR - NEAR);
    return near + (bilinear(far, x, z) - near) * t;
  }

  /** Bilinear sample of a per-cell grid at a block position. */
  private double bilinear(float[] grid, double x, double z) {
    double fx = x / 16.0 - 0.5;
    double fz = z / 16.0 - 0.5;
    int ix = Math.max(0, Math.min(cells - 2, (int) Math.floor(fx)));
    int iz = Math.max(0, Math.min(cells - 2, (int) Math.floor(fz)));
    double tx = Math.max(0, Math.min(1, fx - ix));
    double tz = Math.max(0, Math.min(1, fz - iz));
    int k = iz * cells + ix;
    double top = grid[k] + (grid[k + 1] - grid[k]) * tx;
    double bottom = grid[k + cells] + (grid[k + cells + 1] - grid[k + cells]) * tx;
    return top + (bottom - top) * tz;
  }

  /** Hillshade of the land, lit from the northwest. 0 flat, negative in shadow. */
  private static float[] hillShade(float[] h, int n) {
    float[] out = new float[n * n];
    double lx = -1, ly = 1.4, lz = -1;
    double ll = Math.sqrt(lx * lx + ly * ly + lz * lz);
    lx /= ll; ly /= ll; lz /= ll;
    for (int j = 0; j < n; j++)
      for (int i = 0; i < n; i++) {
        int k = j * n + i;
        float c = h[k];
        // Cells without height keep 0, so they get no light and no shadow.
        if (Float.isNaN(c)) continue;
        double gx = slope(c, i > 0 ? h[k - 1] : Float.NaN, i < n - 1 ? h[k + 1] : Float.NaN);
        double gz = slope(c, j > 0 ? h[k - n] : Float.NaN, j < n - 1 ? h[k + n] : Float.NaN);
        // The normal of the height surface is (-gx, 1, -gz), with the slopes exaggerated so the
        // relief reads at map scale.
        double nx = -RELIEF_EXAGGERATION * gx, nz = -RELIEF_EXAGGERATION * gz;
        double len = Math.sqrt(nx * nx + 1 + nz * nz);
        // Cosine between the surface normal and the light, minus its value for flat ground. Flat
        // cells (normal 0, 1, 0) give exactly 0, slopes facing the light are positive, and slopes
        // facing away are negative.
        out[k] = (float) ((nx * lx + ly + nz * lz) / len - ly);
      }
    return out;
  }

  /** Land height with each empty cell taking its lowest neighbour below the water line. */
  private static float[] water(float[] h, int n) {
    float[] out = h.clone();
    for (int j = 0; j < n; j++)
      for (int i = 0; i < n; i++) {
        if (!Float.isNaN(h[j * n + i])) continue;
        float low = Float.NaN;
        for (int dj = -1; dj <= 1; dj++)
          for (int di = -1; di <= 1; di++) {
            int ni = i + di, nj = j + dj;
            if (ni < 0 || nj < 0 || ni >= n || nj >= n) continue;
            float v = h[nj * n + ni];
            // low starts as NaN, and !(v >= low) is true against NaN, so the first qualifying
            // neighbour is taken. NaN neighbours, including the centre cell, fail v < WATER_LINE
            // and are skipped. Reads come from h, not out, so filled cells never feed each other.
            if (v < WATER_LINE && !(v >= low)) low = v;
          }
        out[j * n + i] = low; // NaN when no neighbour is below the water line
      }
    return out;
  }

  /** Height slope per block: central where both neighbours exist, one-sided otherwise. */
  private static double slope(float c, float before, float after) {
    boolean b = !Float.isNaN(before), a = !Float.isNaN(after);
    // The two neighbour centres are 32 blocks apart.
    if (a && b) return (after - before) / 32.0; // centres are two cells apart
    if (a) return (after - c) / 16.0;
    if (b) return (c - before) / 16.0;
    return 0;
  }

  /**
   * Approximate signed block distance to the water line of the relief: negative in rivers,
   * infinite where there is no relief or no water height nearby.
   */
  private double riverDistance(double x, double z) {
    if (water == null) return Double.POSITIVE_INFINITY;
    double fx = x / 16.0 - 0.5;
    double fz = z / 16.0 - 0.5;
    int ix = Math.max(0, Math.min(cells - 2, (int) Math.floor(fx)));
    int iz = Math.max(0, Math.min(cells - 2, (int) Math.floor(fz)));
    double tx = Math.max(0, Math.min(1, fx - ix));
    double tz = Math.max(0, Math.min(1, fz - iz));
    int k = iz * cells + ix;
    float a = water[k], b = water[k + 1], c = water[k + cells], d = water[k + cells + 1];
    // No water height around this block: no river here.
    if (Float.isNaN(a) && Float.isNaN(b) && Float.isNaN(c) && Float.isNaN(d)) {
      return Double.POSITIVE_INFINITY;
    }
    // Corners without height count as just above the water line.
    double dry = WATER_LINE + 1;
    double ha = Float.isNaN(a) ? dry : a, hb = Float.isNaN(b) ? dry : b;
    double hc = Float.isNaN(c) ? dry : c, hd = Float.isNaN(d) ? dry : d;
    // Height above the water line from the bilinear patch: negative means under water.
    double m = ha + (hb - ha) * tx + (hc - ha) * tz + (ha - hb - hc + hd) * tx * tz - WATER_LINE;
    double gx = (hb - ha + (ha - hb - hc + hd) * tz) / 16.0;
    double gz = (hc - ha + (ha - hb - hc + hd) * tx) / 16.0;
    // Height over gradient approximates the distance to the water line. The gradient floor of 0.04
    // limits the result to 25 blocks per block of height. Example: all corners dry (63.5) gives m
    // = 1 and zero gradient, so 1 / 0.04 = 25 blocks.
    return m / Math.max(0.04, Math.hypot(gx, gz));
  }

  /** Interpolated hillshade under a block. */
  private double shadeAt(double x, double z) {
    if (hillShade == null) return 0;
    return bilinear(hillShade, x, z);
  }

  /** The zone byte of the cell under a block, 0 outside the map. */
  private int zoneAt(double x, double z) {
    int i = (int) Math.floor(x / 16.0);
    int j = (int) Math.floor(z / 16.0);
    if (i < 0 || j < 0 || i >= cells || j >= cells) return 0;
    return zones[j * cells + i];
  }

  // --- the flat ------------------------------------------------------------------------

  /** Flat land and sea colours per cell. */
  private void colours() {
    int[] direct = new int[cells * cells];
    boolean[] land = new boolean[cells * cells];
    for (int k = 0; k < direct.length; k++) {
      int b = zones[k];
      ContinentGenerator.Zone zone = ContinentGenerator.Zone.values()[b & MapGrid.ZONE_MASK];
      land[k] = zone.isLand();
      boolean winter = (b & MapGrid.WINTER) != 0;
      // Priority on land: tepui rock first, then winter ice, then desert sand, then mushroom,
      // highland and plain land. At sea, winter ice comes before deep ocean.
      int[] c = land[k]
          ? ((b & MapGrid.TEPUI) != 0 ? ROCK
              : winter ? ICE_LAND
              : MapGrid.desert(b) ? zone == ContinentGenerator.Zone.HIGHLAND ? SAND_HIGH : SAND
              : zone == ContinentGenerator.Zone.MUSHROOM_LAND ? MUSHROOM
              : zone == ContinentGenerator.Zone.HIGHLAND ? HIGH : LAND)
          : winter ? ICE_SEA : zone == ContinentGenerator.Zone.DEEP_OCEAN ? DEEP : SEA;
      direct[k] = pack(c);
    }
    // Each cell also gets a colour for the other side of the coast: the average of its
    // neighbours across it, or the plain default when there are none.
    for (int j = 0; j < cells; j++)
      for (int i = 0; i < cells; i++) {
        int k = j * cells + i, own = direct[k];
        boolean winter = (zones[k] & MapGrid.WINTER) != 0;
        int other = land[k] ? pack(winter ? ICE_SEA : SEA) : pack(winter ? ICE_LAND : LAND);
        int r = 0, g = 0, bl = 0, n = 0;
        for (int dj = -1; dj <= 1; dj++)
          for (int di = -1; di <= 1; di++) {
            int ni = i + di, nj = j + dj;
            // Only neighbours on the other side of the coast count, diagonals included.
            if (ni < 0 || nj < 0 || ni >= cells || nj >= cells || land[nj * cells + ni] == land[k]) continue;
            int c = direct[nj * cells + ni];
            r += c >> 16 & 0xFF; g += c >> 8 & 0xFF; bl += c & 0xFF; n++;
          }
        // Integer average per channel, truncated.
        if (n > 0) other = r / n << 16 | g / n << 8 | bl / n;
        // Both grids are filled on every cell. Interpolating land colours near the shore then
        // never mixes in a sea colour, and the reverse.
        landColour[k] = land[k] ? own : other;
        seaColour[k] = land[k] ? other : own;
      }
  }

  private static int pack(int[] c) { return c[0] << 16 | c[1] << 8 | c[2]; }

  private float[] colourAt(int[] grid, double x, double z) {
    double fx = x / 16.0 - 0.5;
    double fz = z / 16.0 - 0.5;
    int ix = Math.max(0, Math.min(cells - 2, (int) Math.floor(fx)));
    int iz = Math.max(0, Math.min(cells - 2, (int) Math.floor(fz)));
    float tx = (float) Math.max(0, Math.min(1, fx - ix));
    float tz = (float) Math.max(0, Math.min(1, fz - iz));
    int k = iz * cells + ix;
    float[] out = new float[3];
    for (int ch = 0; ch < 3; ch++) {
      int sh = 16 - 8 * ch;
      float a = grid[k] >> sh & 0xFF, b = grid[k + 1] >> sh & 0xFF;
      float c = grid[k + cells] >> sh & 0xFF, d = grid[k + cells + 1] >> sh & 0xFF;
      float top = a + (b - a) * tx, bottom = c + (d - c) * tx;
      out[ch] = top + (bottom - top) * tz;
    }
    return out;
  }

  // --- paper ---------------------------------------------------------------------------

  private float paperShade(Region r, double x, double z) {
    int gx = (int) Math.floor(x / r.bpp);
    int gz = (int) Math.floor(z / r.bpp);
    // Grain is indexed in screen pixels, so its size stays the same at every zoom. & 0xFF wraps
    // the 256-pixel tile, negative coordinates included.
    float g = grain[(gx & 0xFF) + ((gz & 0xFF) << 8)];
    float s = stain(x, z) * edgeFade(x, z);
    // Grain weights sum to 1, so grain moves the shade by at most about 5.5 percent and stains by
    // at most 5 percent.
    return 1 + 0.055f * g + 0.050f * s;
  }

  private float stain(double x, double z) {
    double side = cells * 16.0;
    float fx = (float) (x / side * stainCells), fy = (float) (z / side * stainCells);
    // Clamped to stainCells - 1 so the +1 corner stays inside the (stainCells + 1)-wide grid.
    int ix = Math.max(0, Math.min(stainCells - 1, (int) fx));
    int iy = Math.max(0, Math.min(stainCells - 1, (int) fy));
    float tx = smooth(Math.max(0, Math.min(1, fx - ix)));
    float ty = smooth(Math.max(0, Math.min(1, fy - iy)));
    int n = stainCells + 1;
    float a = stains[iy * n + ix] + (stains[iy * n + ix + 1] - stains[iy * n + ix]) * tx;
    float b = stains[(iy + 1) * n + ix] + (stains[(iy + 1) * n + ix + 1] - stains[(iy + 1) * n + ix]) * tx;
    return a + (b - a) * ty;
  }

  /** Stains fade out toward the map's border. */
  private float edgeFade(double x, double z) {
    double side = cells * 16.0;
    // Relative distance to the nearest map border. It is negative outside the map, which fades the
    // stains to 0.
    double e = Math.min(Math.min(x, z), Math.min(side - x, side - z)) / side;
    return e >= 0.06 ? 1 : smooth((float) Math.max(0, e / 0.06));
  }

  // --- colour --------------------------------------------------------------------------

  private int pixel(Region r, int px, int py) {
    // Samples at the pixel centre.
    double x = r.x(px + 0.5), z = r.z(py + 0.5);
    double sdb = sd(x, z);
    boolean land = sdb < 0;
    // River distance is only needed on land or right at the coast.
    double rd = sdb < 3 * r.bpp ? riverDistance(x, z) : Double.POSITIVE_INFINITY;
    boolean river = land && rd < 0;
    int b = zoneAt(x, z);
    // Land colours on land, sea colours at sea and in rivers.
    float[] c = colourAt(land && !river ? landColour : seaColour, x, z);
    float shade = paperShade(r, x, z);
    float f = (float) factor(r);
    float line = (float) Math.sqrt(f); // ink widths grow slower than feature sizes
    // Coast distance in screen pixels.
    float s = (float) (sdb / r.bpp);

    // A darker band of land along the coast.
    if (land && !river && s > -7 * f) shade -= 0.1f * (1 + s / (7 * f));

    // Hillshade lightens the lit slopes here and darkens the shaded ones below.
    double hs = land && !river ? shadeAt(x, z) : 0;
    if (hs > 0) shade *= (float) (1 + RELIEF_LIGHT * hs);

    // Hatch tied to the tile's own pixel grid: every fifth diagonal.
    if (land && (b & MapGrid.TEPUI) != 0 && (px + py) % 5 == 0) shade -= 0.12f;
    // sparse darker specks in deserts, fixed per pixel position
    if (land && MapGrid.desert(b) && s < -3 && (hash(seed, 9, (long) Math.floor(x / r.bpp),
        (long) Math.floor(z / r.bpp)) & 31) == 0) {
      shade -= 0.07f;
    }

    for (int i = 0; i < 3; i++) c[i] *= shade;

    // Shadow is blended after shading, toward a shadow colour that carries the same paper shade.
    // It is capped at 45 percent.
    if (hs < 0) {
      float t = (float) Math.min(0.45, -hs * RELIEF_SHADOW);
      for (int i = 0; i < 3; i++) c[i] += (SHADOW[i] * shade - c[i]) * t;
    }

    if (!land) {
      // rings along the coast at sea, faintest farthest out
      int gx = (int) Math.floor(x / r.bpp), gz = (int) Math.floor(z / r.bpp);
      // Shifts the rings by up to 0.9 ink widths so they do not run perfectly parallel to the
      // coast.
      float wob = wobble[(gx & 0xFF) + ((gz & 0xFF) << 8)] * 0.9f;
      for (int i = 0; i < RIPPLES.length; i++) {
        // Ring i lies RIPPLES[i] * f pixels out, with a linear falloff over 0.75 ink widths to
        // each side. Example at f = 1: the first ring covers 2.45 to 3.95 pixels.
        float d = Math.abs(s + wob * line - RIPPLES[i] * f);
        if (d < 0.75f * line) blendInk(c, RIPPLE_ALPHA[i] * (1 - d / (0.75f * line)));
      }
    }
    float a = Math.abs(s);
    // No coast line where rd < 0, so river mouths stay open. An infinite rd passes.
    if (a < 1.15f * line && rd >= 0) blendInk(c, 0.95f * (1 - a / (1.15f * line)));
    // Rivers get an ink line along their banks.
    float ra = (float) Math.abs(rd / r.bpp);
    // Only on land, since at sea rd may be infinite or may belong to no river.
    if (land && ra < 0.85f * line) blendInk(c, 0.80f * (1 - ra / (0.85f * line)));
    return rgb(c);
  }

  private static void blendInk(float[] c, float alpha) {
    for (int i = 0; i < 3; i++) c[i] += (INK[i] - c[i]) * alpha;
  }

  private static int rgb(float[] c) {
    return 0xFF << 24 | clamp(c[0]) << 16 | clamp(c[1]) << 8 | clamp(c[2]);
  }

  private static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
  }

  // --- vector ink: painted in tile-pixel space so every width adapts to the zoom ----------

  /** Grid index range of a hash family that can reach into the region, margin in pixels. */
  private static long[] span(Region r, double stepBlocks, double margin) {
    // Positions are hashed from global grid indices, so neighbouring tiles place the same
    // features. The margin pulls in features just outside the tile whose shapes reach in, so they
    // continue across tile seams.
    double m = margin * r.bpp;
    return new long[] {
        (long) Math.floor((r.x0 - m) / stepBlocks), (long) Math.floor((r.x0 + r.w * r.bpp + m) / stepBlocks),
        (long) Math.floor((r.z0 - m) / stepBlocks), (long) Math.floor((r.z0 + r.h * r.bpp + m) / stepBlocks)};
  }

  /** Sparse wave strokes on open sea, away from coasts and the map edge. */
  private void waves(Graphics2D g, Region r) {
    double f = factor(r);
    double stepB = 46 * f * r.bpp;
    double side = cells * 16.0, edge = 160;
    g.setStroke(new BasicStroke((float) (1.15 * Math.sqrt(f)), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(INK[0], INK[1], INK[2], 95));
    long[] sp = span(r, stepB, 30 * f);
    for (long gy = sp[2]; gy <= sp[3]; gy++) for (long gx = sp[0]; gx <= sp[1]; gx++) {
      // The top 31 bits fit a non-negative int. About 331 in 1024 grid points keep a wave.
      int h = (int) (hash(seed, 3, gx, gy) >>> 33);
      if ((h & 1023) > 330) continue;
      // Jitter of -16 to +15 forty-sixths of a step, about a third of a step each way.
      double wx = (gx + 0.5) * stepB + (((h >> 10) & 31) - 16) / 46.0 * stepB;
      double wz = (gy + 0.5) * stepB + (((h >> 15) & 31) - 16) / 46.0 * stepB;
      // 160 blocks is ten cells from the map border.
      if (wx < edge || wz < edge || wx > side - edge || wz > side - edge) continue;
      if (sd(wx, wz) / r.bpp < 20 * f) continue;
      double x = (wx - r.x0) / r.bpp, y = (wz - r.z0) / r.bpp;
      // Size is 5 to 8 times f, and the stroke runs from x - 2s to x + s.
      double s = (5 + (h >> 20 & 3)) * f;
      Path2D p = new Path2D.Double();
      p.moveTo(x - 2 * s, y);
      p.quadTo(x - 1.5 * s, y - 0.8 * s, x - s, y);
      p.quadTo(x - 0.5 * s, y + 0.8 * s, x, y);
      p.quadTo(x + 0.5 * s, y - 0.8 * s, x + s, y);
      g.draw(p);
    }
  }

  private record Placed(BufferedImage img, double x, double y, double size, float alpha) {}

  /**
   * Glyph sprites: the wandered glyph grid picks the kind at each grid point, a hash scatters
   * the instances around it, and the sprites are drawn top to bottom.
   */
  private void glyphs(Graphics2D g, Region r) {
    if (glyphs == null) return;
    double f = factor(r);
    double stepB = 16.0 * f * r.bpp;
    List<Placed> placed = new ArrayList<>();
    long[] sp = span(r, stepB, 30 * f);
    for (long j = sp[2]; j <= sp[3]; j++) for (long i = sp[0]; i <= sp[1]; i++) {
      double cx = (i + 0.5) * stepB, cz = (j + 0.5) * stepB;
      MapGrid.Glyph glyph = glyphAt(cx, cz);
      if (glyph == MapGrid.Glyph.NONE) continue;
      long h = hash(seed, 4, i, j);
      // The top 53 bits give a uniform double in [0, 1).
      double u = (h >>> 11) / (double) (1L << 53);
      int count = 1;
      int size; String name; double chance;
      switch (glyph) {
        // A chance of 0 skips these kinds unless u is exactly 0.
        case MOUNTAIN -> { name = "mountain"; size = 0; chance = 0; }
        case FOREST -> { name = "oak"; size = 12; count = 3; chance = 0.7; }
        case CONIFER -> { name = "pine"; size = 12; count = 3; chance = 0.7; }
        case SNOWY -> { name = "pine"; size = 0; chance = 0; }
        case JUNGLE -> { name = "palm"; size = 13; count = 2; chance = 0.8; }
        case DESERT -> { name = "cactus"; size = 11; count = 1; chance = 0.35; }
        case SAVANNA -> { name = "grass"; size = 10; count = 2; chance = 0.4; }
        case SWAMP -> { name = "reed"; size = 11; count = 2; chance = 0.6; }
        case MUSHROOM -> { name = "mushroom"; size = 12; count = 1; chance = 0.8; }
        default -> { name = "grass"; size = 9; count = 1; chance = 0.25; }
      }
      BufferedImage img = images.get(name);
      // Checked before the chance, so a missing sprite leaves the whole grid point empty.
      if (img == null) continue; // no sprite for this kind: nothing is drawn
      if (u > chance) continue;
      for (int k = 0; k < count; k++) {
        long hk = hash(seed, 5 + k, i, j);
        // Jitter of up to 0.4 of a step each way around the grid point.
        double wx = cx + ((hk & 1023) / 1023.0 - 0.5) * stepB * 0.8;
        double wz = cz + (((hk >> 10) & 1023) / 1023.0 - 0.5) * stepB * 0.8;
        // Growth acts as a keep probability, tested against another 10 bits of the hash.
        if (growth(wx, wz, glyph) <= 0 || ((hk >>> 40) & 1023) / 1023.0 > growth(wx, wz, glyph)) continue;
        // (hk >> 20 & 3) - 1 ranges over -1 to +2.
        double sz = (size + (int) ((hk >> 20 & 3) - 1)) * f; // ±1 px, zoom-scaled in screen pixels
        // keep sprites clear of the coast
        if (sd(wx, wz) / r.bpp > -sz * 0.7 - 3) continue;
        if ((zoneAt(wx, wz) & MapGrid.TEPUI) != 0) continue;
        if (riverDistance(wx, wz) / r.bpp < sz * 0.5) continue; // none in rivers
        placed.add(new Placed(img, (wx - r.x0) / r.bpp, (wz - r.z0) / r.bpp, sz, 0.8f));
      }
    }
    // The list sort is stable, so sprites with equal y keep their hash order.
    placed.sort(Comparator.comparingDouble(Placed::y)); // lower sprites are drawn later, in front
    for (Placed p : placed) {
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, p.alpha));
      int s = (int) Math.round(p.size);
      // The point lands at the sprite's horizontal centre, 80 percent down its height.
      g.drawImage(p.img, (int) Math.round(p.x - s / 2.0), (int) Math.round(p.y - s * 0.8), s, s, null);
    }
    // Resets the composite so reefs and storms draw at full opacity.
    g.setComposite(AlphaComposite.SrcOver);
  }

  /**
   * How much of the wandered neighbourhood shares the glyph, eased to [0, 1]: 0 where the
   * glyph does not apply, so stands thin out toward their edges.
   */
  private double growth(double x, double z, MapGrid.Glyph glyph) {
    double[] w = wander(x, z);
    double gb = 64.0;
    // 64 blocks per glyph cell, which is four map cells.
    if (glyphCell((int) Math.floor(w[0] / gb), (int) Math.floor(w[1] / gb)) != glyph) return 0;
    // Bilinear weights of the four surrounding glyph-cell centres, counting only corners that
    // share the glyph.
    double fx = w[0] / gb - 0.5, fz = w[1] / gb - 0.5;
    int ix = (int) Math.floor(fx), iz = (int) Math.floor(fz);
    double tx = fx - ix, tz = fz - iz;
    double share = (glyphCell(ix, iz) == glyph ? (1 - tx) * (1 - tz) : 0)
        + (glyphCell(ix + 1, iz) == glyph ? tx * (1 - tz) : 0)
        + (glyphCell(ix, iz + 1) == glyph ? (1 - tx) * tz : 0)
        + (glyphCell(ix + 1, iz + 1) == glyph ? tx * tz : 0);
    // Ramps from share 0.20 to 0.85. Example: share 0.525 gives t = 0.5 and growth 0.5.
    double t = Math.max(0, Math.min(1, (share - 0.20) / 0.65));
    return t * t * (3 - 2 * t);
  }

  /** Noise sizes and weights that displace where the glyph grid is read. */
  private static final double[] WANDER_SIZES = {110, 40};
  private static final double[] WANDER_WEIGHTS = {0.7, 0.3};

  private double[] wander(double x, double z) {
    // 44.8 blocks is 0.7 of a glyph cell.
    double reach = 44.8;
    return new double[] {
        x + reach * Burn.fbm(seed, 21, x, z, WANDER_SIZES, WANDER_WEIGHTS),
        z + reach * Burn.fbm(seed, 22, x, z, WANDER_SIZES, WANDER_WEIGHTS)};
  }

  /** The glyph at a block, read through the wander. */
  private MapGrid.Glyph glyphAt(double x, double z) {
    double[] w = wander(x, z);
    return glyphCell((int) Math.floor(w[0] / 64.0),
        (int) Math.floor(w[1] / 64.0));
  }

  private MapGrid.Glyph glyphCell(int gi, int gj) {
    if (gi < 0 || gj < 0 || gi >= glyphCells || gj >= glyphCells) return MapGrid.Glyph.NONE;
    // Bytes past the last Glyph ordinal read as the last one.
    return MapGrid.Glyph.values()[Math.min(MapGrid.Glyph.values().length - 1, glyphs[gj * glyphCells + gi] & 0xFF)];
  }

  /** Small cross marks over reef cells. */
  private void reefs(Graphics2D g, Region r) {
    double f = factor(r);
    double stepB = 5.0 * f * r.bpp;
    g.setStroke(new BasicStroke((float) (0.9 * Math.sqrt(f)), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(INK[0], INK[1], INK[2], 160));
    long[] sp = span(r, stepB, 5 * f);
    for (long gy = sp[2]; gy <= sp[3]; gy++) for (long gx = sp[0]; gx <= sp[1]; gx++) {
      double wx0 = gx * stepB, wz0 = gy * stepB;
      // A cheap reject on the grid corner before hashing; the jittered point is checked again
      // below.
      if (!MapGrid.reef(zoneAt(wx0, wz0))) continue;
      long h = hash(seed, 6, gx, gy);
      // About 471 in 1024 reef points keep a mark.
      if (((h >>> 16) & 1023) > 470) continue;
      double wx = wx0 + (h & 255) / 255.0 * stepB;
      double wz = wz0 + ((h >>> 8) & 255) / 255.0 * stepB;
      if (!MapGrid.reef(zoneAt(wx, wz)) || sd(wx, wz) / r.bpp < 3) continue;
      double x = (wx - r.x0) / r.bpp, y = (wz - r.z0) / r.bpp;
      // Arm half-length of 1.2 to 2.1 times f pixels.
      double rr = (1.2 + (h >>> 26 & 3) * 0.3) * f;
      g.draw(new Line2D.Double(x - rr, y, x + rr, y));
      g.draw(new Line2D.Double(x, y - rr, x, y + rr));
    }
  }

  /** Storm clouds over storm cells, with a drop shadow and occasional lightning bolts. */
  private void storm(Graphics2D g, Region r) {
    double f = factor(r);
    double stepB = 13.0 * f * r.bpp;
    // The stored hash is h >>> 40, 24 bits, so it is exact as a double.
    List<double[]> puffs = new ArrayList<>(); // x, y, radius, hash
    double x0 = Double.POSITIVE_INFINITY, y0 = Double.POSITIVE_INFINITY;
    double x1 = Double.NEGATIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
    long[] sp = span(r, stepB, 30 * f);
    for (long gy = sp[2]; gy <= sp[3]; gy++) for (long gx = sp[0]; gx <= sp[1]; gx++) {
      long h = hash(seed, 7, gx, gy);
      double wx = (gx + 0.5) * stepB + ((h & 1023) / 1023.0 - 0.5) * stepB * 0.8;
      double wz = (gy + 0.5) * stepB + (((h >>> 10) & 1023) / 1023.0 - 0.5) * stepB * 0.8;
      if ((zoneAt(wx, wz) & MapGrid.STORM) == 0) continue;
      double x = (wx - r.x0) / r.bpp, y = (wz - r.z0) / r.bpp;
      double u = (h >>> 20 & 1023) / 1023.0;
      double rad = (8 + 12 * u * u) * f;
      puffs.add(new double[] {x, y, rad, h >>> 40});
      // The bounds cover each puff ellipse, its grown ink outline and a few pixels.
      x0 = Math.min(x0, x - 1.3 * rad - 3);
      y0 = Math.min(y0, y - rad - 3);
      x1 = Math.max(x1, x + 1.3 * rad + 3);
      y1 = Math.max(y1, y + rad + 3);
    }
    if (puffs.isEmpty()) return; // no storms in view: no cloud layer
    // crop the cloud layer to near the region
    x0 = Math.max(x0, -40 * f);
    y0 = Math.max(y0, -40 * f);
    x1 = Math.min(x1, r.w + 40 * f);
    y1 = Math.min(y1, r.h + 40 * f);
    if (x1 <= x0 || y1 <= y0) return;
    // Puffs are drawn top to bottom on their own layer.
    puffs.sort(Comparator.comparingDouble(p -> p[1]));
    BufferedImage layer = new BufferedImage((int) Math.ceil(x1 - x0), (int) Math.ceil(y1 - y0),
        BufferedImage.TYPE_INT_ARGB);
    Graphics2D lg = layer.createGraphics();
    lg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Layer pixel (0, 0) is region pixel (x0, y0).
    lg.translate(-x0, -y0);
    // The grown ink fill under the dark fill leaves an outline ring around the clouds.
    lg.setColor(CLOUD_INK);
    for (double[] p : puffs) lg.fill(puff(p, 1.4 * f));
    lg.setColor(CLOUD_DARK);
    for (double[] p : puffs) lg.fill(puff(p, 0.0));
    // From here on, paint only lands where the layer already has alpha. Highlights and arcs
    // therefore never spill past the outlined clouds.
    lg.setComposite(AlphaComposite.SrcAtop);
    lg.setStroke(new BasicStroke((float) (1.1 * Math.sqrt(f)), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    Color trans = new Color(CLOUD_LIGHT.getRed(), CLOUD_LIGHT.getGreen(), CLOUD_LIGHT.getBlue(), 0);
    for (double[] p : puffs) {
      double x = p[0], y = p[1], rad = p[2];
      lg.setColor(CLOUD_DARK);
      // Puffs are refilled dark one by one in top-to-bottom order. Each lower puff covers the
      // highlights and arc of the puffs above it before getting its own.
      lg.fill(puff(p, 0.0));
      lg.setPaint(new RadialGradientPaint((float) (x - 0.2 * rad), (float) (y - 0.55 * rad), (float) (1.1 * rad),
          new float[] {0, 1}, new Color[] {CLOUD_LIGHT, trans}));
      lg.fill(puff(p, 0.0));
      lg.setColor(CLOUD_INK);
      // The arc traces the top of the puff's own ellipse, from 15 to 165 degrees, as an ink line.
      lg.draw(new Arc2D.Double(x - 1.25 * rad, y - 0.85 * rad, 2.5 * rad, 1.7 * rad, 15, 150, Arc2D.OPEN));
    }
    lg.dispose();
    // One shadow from the whole layer's alpha, drawn twice at offsets.
    BufferedImage shadow = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < layer.getHeight(); y++)
      for (int x = 0; x < layer.getWidth(); x++) {
        int a = layer.getRGB(x, y) >>> 24;
        // Shadow alpha is 70/255 of the layer's alpha: a fully opaque cloud gives 70.
        if (a > 0) shadow.setRGB(x, y, a * 70 / 255 << 24 | INK[0] << 16 | INK[1] << 8 | INK[2]);
      }
    g.drawImage(shadow, (int) Math.floor(x0 + 3 * f), (int) Math.floor(y0 + 4 * f), null);
    g.drawImage(shadow, (int) Math.floor(x0 + 2 * f), (int) Math.floor(y0 + 2 * f), null);
    g.drawImage(layer, (int) Math.floor(x0), (int) Math.floor(y0), null);

    // Bolts last, over about one puff in thirteen, slightly tilted.
    BufferedImage lightning = images.get("lightning");
    if (lightning == null) return;
    BufferedImage bolt = boltImage(lightning);
    for (double[] p : puffs) {
      long h = (long) p[3];
      // p[3] is non-negative, so this keeps about one puff in thirteen.
      if ((h >>> 4) % 13 != 0) continue;
      // Size 18 to 25 times f, and tilt -16 to +15 degrees.
      double size = (18 + (h >>> 8 & 7)) * f;
      double angle = Math.toRadians((h >>> 12 & 31) - 16);
      AffineTransform t = new AffineTransform();
      // These apply to the image in reverse order: centre it, scale, rotate, then move it to the
      // puff centre lowered by 0.2 radius.
      t.translate(p[0], p[1] + p[2] * 0.2);
      t.rotate(angle);
      t.scale(size / bolt.getWidth(), size / bolt.getHeight());
      t.translate(-bolt.getWidth() / 2.0, -bolt.getHeight() / 2.0);
      g.drawImage(bolt, t, null);
    }
  }

  /**
   * The lightning sprite coloured from cloud ink to bolt colour by its alpha, padded and
   * given a dilated ink halo so it reads on any cloud.
   */
  private static BufferedImage boltImage(BufferedImage src) {
    int w = src.getWidth(), h = src.getHeight();
    // Padding is 5 percent of the width, at least 2 pixels.
    int pad = Math.max(2, w / 20);
    BufferedImage out = new BufferedImage(w + 2 * pad, h + 2 * pad, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < out.getHeight(); y++)
      for (int x = 0; x < out.getWidth(); x++) {
        int sx = x - pad, sy = y - pad;
        int a = alphaAt(src, sx, sy);
        int around = 0;
        // Dilation over a disc of radius pad. It stops early once full alpha is found.
        for (int dy = -pad; dy <= pad && around < 255; dy++)
          for (int dx = -pad; dx <= pad; dx++)
            if (dx * dx + dy * dy <= pad * pad) around = Math.max(around, alphaAt(src, sx + dx, sy + dy));
        int r = mix(CLOUD_INK.getRed(), BOLT.getRed(), a);
        int gg = mix(CLOUD_INK.getGreen(), BOLT.getGreen(), a);
        int b = mix(CLOUD_INK.getBlue(), BOLT.getBlue(), a);
        // Colour goes from cloud ink at alpha 0 to the bolt colour at 255. Example: alpha 128 is
        // about halfway.
        out.setRGB(x, y, Math.max(a, around) << 24 | r << 16 | gg << 8 | b);
      }
    return out;
  }

  private static int alphaAt(BufferedImage img, int x, int y) {
    return x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight() ? 0 : img.getRGB(x, y) >>> 24;
  }

  private static int mix(int a, int b, int t) { return a + (b - a) * t / 255; }

  private static Ellipse2D puff(double[] p, double grow) {
    double rx = 1.25 * p[2] + grow, ry = 0.85 * p[2] + grow;
    return new Ellipse2D.Double(p[0] - rx, p[1] - ry, 2 * rx, 2 * ry);
  }

  // --- the mist ------------------------------------------------------------------------

  /** Smallest tear noise amplitude, in pixels. */
  private static final double TEAR_NOISE = 6.0;
  /** Tear noise amplitude in blocks, turned into pixels at the current zoom. */
  private static final double TEAR_NOISE_BLOCKS = 20.0;
  /** Char band width of the burnt edge, before its noise. */
  private static final double TEAR_CHAR = 0.9;
  /** Scorch band width of the burnt edge, before its noise. */
  private static final double TEAR_SCORCH = 5;
  /** Fade length of the browning on the explored side, in pixels. */
  private static final double TEAR_BROWNING = 12;
  /** Shadow strength passed for the table past the torn edge. */
  private static final double TEAR_SHADOW = 1.6;
  /** Tear noise sizes and weights; the sizes scale with the tear amplitude. */
  private static final double[] TEAR_SIZES = {22, 8, 3, 1.3};
  private static final double[] TEAR_WEIGHTS = {0.5, 0.3, 0.15, 0.08};
  /** Grain noise sizes and weights for the table surface. */
  private static final double[] GRAIN_SIZES = {40, 9, 2.5};
  private static final double[] GRAIN_WEIGHTS = {0.4, 0.35, 0.25};
  /** Cells around the explored area over which the fog field is computed exactly. */
  private static final int FOG_MARGIN = 48;

  /** Signed distance to the explored area's edge, in cells: positive inside, negative outside. */
  public record Fog(float[] sd) {}

  /** Builds the fog field from a per-cell explored mask. */
  public Fog fog(boolean[] explored) {
    return new Fog(fogSd(explored));
  }

  /** Returns a copy of the drawn pixels with the fog applied. */
  public static int[] fogged(Drawn drawn, Fog fog) {
    // The drawn pixels are left unchanged; only the copy is fogged.
    int[] out = drawn.pixels.clone();
    drawn.paper.applyFog(out, new Region(0, 0, OVERVIEW_BPP, drawn.width, drawn.width), fog);
    return out;
  }

  /** Fogs a drawn map by a per-cell explored mask; the cell count is not used. */
  public static int[] fogged(Drawn drawn, boolean[] explored, int cells) {
    return fogged(drawn, drawn.paper.fog(explored));
  }

  /**
   * Paints the fog over pixels: bare table deep in the unexplored area, a noisy burnt and
   * torn edge at the border, and browning on the explored side of it.
   */
  private void applyFog(int[] out, Region r, Fog fog) {
    // Tear amplitude in pixels, never below 6. Example: bpp 16 gives 20 / 16 = 1.25, raised to 6.
    // bpp 1 gives 20, so k = 3.33.
    double noise = Math.max(TEAR_NOISE, TEAR_NOISE_BLOCKS / r.bpp);
    double k = noise / TEAR_NOISE;
    // The tear noise sizes scale with its amplitude.
    double[] sizes = new double[TEAR_SIZES.length];
    for (int i = 0; i < sizes.length; i++) sizes[i] = TEAR_SIZES[i] * k;
    // Pixels this far inside the explored area are left alone; this far outside they are
    // plain table without a tear.
    double paperFrom = noise * 1.1 + FOG_MARGIN;
    double tableBelow = -noise * 1.1 - 6.4;
    IntStream.range(0, r.h).parallel().forEach(py -> {
      for (int px = 0; px < r.w; px++) {
        double x = r.x(px + 0.5), z = r.z(py + 0.5);
        // Fog distance in cells, turned into blocks and then into screen pixels.
        double e = bilinear(fog.sd, x, z) * 16.0 / r.bpp;
        if (e >= paperFrom) continue;
        int i = py * r.w + px;
        double gx = x / r.bpp, gz = z / r.bpp;
        double g = Burn.fbm(seed, 9, gx, gz, GRAIN_SIZES, GRAIN_WEIGHTS);
        if (e <= tableBelow) {
          // deep in the unexplored area: bare table
          out[i] = Burn.table(1e9, 1, g);
          continue;
        }
        // The noisy distance decides the tear. Negative values lie past the edge.
        double d = e + noise * Burn.fbm(seed, 8, gx, gz, sizes, TEAR_WEIGHTS);
        if (d < 0) {
          // past the torn edge: table
          out[i] = Burn.table(-d, TEAR_SHADOW, g);
          continue;
        }
        // the burnt edge's widths wave on their own noise
        double spread = 0.6 + 0.8 * (0.5 + 0.5 * Burn.noise(seed, 10, gx / 2.5, gz / 2.5));
        double rim = 0.6 + 0.8 * (0.5 + 0.5 * Burn.noise(seed, 11, gx / 18, gz / 18));
        // browning fades with the distance from the edge
        int aged = Burn.over(out[i], (int) Math.round(46 * Math.exp(-d / TEAR_BROWNING)) << 24 | 0x6A3C16);
        out[i] = Burn.over(aged, Burn.onPaper(d, TEAR_CHAR * spread, TEAR_SCORCH * rim));
      }
    });
  }

  /** Signed distance to the coast, in cells: negative on land. */
  static float[] signedDistance(byte[] zones, int n) {
    boolean[] land = new boolean[n * n];
    for (int i = 0; i < land.length; i++) land[i] = ContinentGenerator.Zone.values()[zones[i] & MapGrid.ZONE_MASK].isLand();
    float[] toLand = edt(land, n, true), toSea = edt(land, n, false);
    float[] sd = new float[n * n];
    // Subtracting half a cell measures to the cell boundary rather than to the neighbour's centre.
    // A land cell next to sea gets -0.5, and the sea cell beside it gets 0.5.
    for (int i = 0; i < sd.length; i++) sd[i] = land[i] ? -(toSea[i] - 0.5f) : toLand[i] - 0.5f;
    return sd;
  }

  /** Signed distance field of the explored cells, computed within a margin box around them. */
  private float[] fogSd(boolean[] explored) {
    // bounding box of the explored cells
    int i0 = Integer.MAX_VALUE, j0 = i0, i1 = -1, j1 = -1;
    for (int j = 0; j < cells; j++)
      for (int i = 0; i < cells; i++)
        if (explored[j * cells + i]) {
          i0 = Math.min(i0, i); i1 = Math.max(i1, i);
          j0 = Math.min(j0, j); j1 = Math.max(j1, j);
        }
    float[] sd = new float[cells * cells];
    // Cells outside the margin box keep this value.
    Arrays.fill(sd, -192.0f);  // unexplored everywhere by default
    if (i1 < 0) return sd;     // nothing explored: all fog
    i0 = Math.max(0, i0 - FOG_MARGIN);
    j0 = Math.max(0, j0 - FOG_MARGIN);
    i1 = Math.min(cells - 1, i1 + FOG_MARGIN);
    j1 = Math.min(cells - 1, j1 + FOG_MARGIN);
    // The box is square on its longer side and may reach past the map. Cells beyond the map count
    // as unexplored.
    int n = Math.max(i1 - i0, j1 - j0) + 1;
    boolean[] box = new boolean[n * n];
    for (int j = 0; j < n; j++)
      for (int i = 0; i < n; i++) {
        int ci = i0 + i, cj = j0 + j;
        box[j * n + i] = ci < cells && cj < cells
            && explored[cj * cells + ci];
      }
    // toFog is the distance to the nearest unexplored box cell, and toSeen the distance to the
    // nearest explored one. With no unexplored cell in the box, the cap makes toFog 2000.
    float[] toFog = edt(box, n, false), toSeen = edt(box, n, true);
    for (int j = 0; j < n && j0 + j < cells; j++)
      for (int i = 0; i < n && i0 + i < cells; i++) {
        int k = j * n + i;
        sd[(j0 + j) * cells + i0 + i] = box[k] ? toFog[k] - 0.5f : -(toSeen[k] - 0.5f);
      }
    return sd;
  }

  /** Euclidean distance from every cell to the nearest cell equal to {@code target}, capped at 2000. */
  private static float[] edt(boolean[] mask, int n, boolean target) {
    float inf = 1e9f;
    float[] f = new float[n * n];
    // Target cells start at 0 and all others at 1e9, which stands for "no target yet".
    for (int i = 0; i < f.length; i++) f[i] = mask[i] == target ? 0 : inf;
    float[] col = new float[n], out = new float[n];
    int[] v = new int[n];
    float[] z = new float[n + 1];
    // The transform is separable. Squared distances along columns first, then along rows over
    // those results, give the exact 2D squared distance.
    for (int x = 0; x < n; x++) { // columns
      for (int y = 0; y < n; y++) col[y] = f[y * n + x];
      edt1(col, out, v, z, n);
      for (int y = 0; y < n; y++) f[y * n + x] = out[y];
    }
    for (int y = 0; y < n; y++) { // rows
      System.arraycopy(f, y * n, col, 0, n);
      edt1(col, out, v, z, n);
      System.arraycopy(out, 0, f, y * n, n);
    }
    // The cap of 4e6 turns into 2000 after the square root. A mask with no target cell therefore
    // reads 2000 everywhere, not about 31623.
    for (int i = 0; i < f.length; i++) f[i] = (float) Math.sqrt(Math.min(f[i], 4e6f));
    return f;
  }

  /** One exact 1D pass of squared distances: the lower envelope of parabolas (Felzenszwalb & Huttenlocher). */
  private static void edt1(float[] f, float[] d, int[] v, float[] z, int n) {
    int k = 0;
    v[0] = 0;
    z[0] = Float.NEGATIVE_INFINITY;
    z[1] = Float.POSITIVE_INFINITY;
    for (int q = 1; q < n; q++) {
      // Where the new parabola at q meets the one on top of the envelope stack. Both sides are in
      // float, so large squared distances lose precision.
      float s = ((f[q] + q * (float) q) - (f[v[k]] + v[k] * (float) v[k])) / (2f * q - 2f * v[k]);
      // Pops every parabola the new one hides. The loop cannot go below k = 0 because z[0] is
      // negative infinity.
      while (s <= z[k]) {
        k--;
        s = ((f[q] + q * (float) q) - (f[v[k]] + v[k] * (float) v[k])) / (2f * q - 2f * v[k]);
      }
      k++; v[k] = q; z[k] = s; z[k + 1] = Float.POSITIVE_INFINITY;
    }
    k = 0;
    for (int q = 0; q < n; q++) {
      while (z[k + 1] < q) k++;
      float dq = q - v[k];
      d[q] = dq * dq + f[v[k]];
    }
  }

  // --- noise ---------------------------------------------------------------------------

  /**
   * A seamless tile of value noise: sizes are cell widths in pixels dividing the tile, with
   * one weight per size.
   */
  private static float[] tile(long seed, int salt, int[] sizes, float[] weights) {
    float[] out = new float[TILE * TILE];
    for (int o = 0; o < sizes.length; o++) {
      // Sizes must divide TILE for the modulo wrap to tile seamlessly.
      int cellsPer = TILE / sizes[o];
      float[] grid = new float[cellsPer * cellsPer];
      for (int i = 0; i < grid.length; i++) grid[i] = rnd(seed, salt * 16 + o, i) * 2 - 1;
      for (int y = 0; y < TILE; y++)
        for (int x = 0; x < TILE; x++) {
          float fx = (float) x / sizes[o], fy = (float) y / sizes[o];
          int ix = (int) fx, iy = (int) fy;
          float tx = smooth(fx - ix), ty = smooth(fy - iy);
          // Wrapping the far corner to index 0 makes the right and bottom edges meet the left and
          // top.
          int x1 = (ix + 1) % cellsPer, y1 = (iy + 1) % cellsPer;
          float a = grid[iy * cellsPer + ix] + (grid[iy * cellsPer + x1] - grid[iy * cellsPer + ix]) * tx;
          float b = grid[y1 * cellsPer + ix] + (grid[y1 * cellsPer + x1] - grid[y1 * cellsPer + ix]) * tx;
          out[y * TILE + x] += weights[o] * (a + (b - a) * ty);
        }
    }
    return out;
  }

  private static float smooth(float t) {
    return t * t * (3 - 2 * t);
  }

  /** One pseudo-random float in [0,1) from the seed, salt and index. */
  private static float rnd(long seed, int salt, int i) {
    // The top 24 bits over 2^24 give [0, 1).
    return (float) (hash(seed, salt, i, 0) >>> 40) / (1 << 24);
  }

  private static long hash(long seed, long salt, long a, long b) {
    long h = seed * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL + a * 0x165667B19E3779F9L + b * 0x27D4EB2F165667C5L;
    // Each xor-shift and multiply round spreads every input bit across the whole result.
    h ^= h >>> 33;
    h *= 0xFF51AFD7ED558CCDL;
    h ^= h >>> 33;
    h *= 0xC4CEB9FE1A85EC53L;
    h ^= h >>> 33;
    return h;
  }
}
