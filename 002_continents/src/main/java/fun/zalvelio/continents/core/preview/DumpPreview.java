/*
 * Command-line tool that reads a map dump, loads glyph and mountain PNGs from two directories, and
 * writes one w×h PNG view around a chosen spot. The arguments are, in order: dump, glyph dir,
 * mountain dir, output, x, z (or a spot name), bpp, width and height. `ParchmentMap.draw` builds
 * the map first. Then either its overview is scaled into the view or its paper yields a tile.
 * `Mountains.place` then supplies peaks, which are faded and drawn as sprites over the view.
 * Finally it writes the PNG and prints timings.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.Mountains;
import fun.zalvelio.continents.core.map.ParchmentMap;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Renders a map dump at a spot: the overview resampled when zoomed out, the paper tile otherwise, plus mountains. */
public final class DumpPreview {

    /** GUI scale applied to mountain sizes. */
    private static final double GUI = 2.0;

    public static void main(String[] args) throws Exception {
        BaseDump d = BaseDump.read(Path.of(args[0]));
        Map<String, BufferedImage> glyphs = images(Path.of(args[1]));
        Map<String, BufferedImage> mountains = images(Path.of(args[2]));
        Path out = Path.of(args[3]);
        // bpp is world units per output pixel, so larger values show more of the map.
        double bpp = Double.parseDouble(args[6]);
        int w = Integer.parseInt(args[7]);
        int h = Integer.parseInt(args[8]);
        int n = d.cells();
        // args[4] is either an x coordinate or a spot name; for a name, args[5] is ignored.
        double[] at = spot(d, args[4], args[5]);

        long t0 = System.nanoTime();
        ParchmentMap.Drawn drawn = ParchmentMap.draw(d.zones(), d.coast(), d.relief(), n,
                d.glyphs(), glyphs, d.mapId());
        long t1 = System.nanoTime();
        // Top-left of the view relative to the map's min corner: the centre minus half the view
        // span; at x=1000, minX=0, w=800 and bpp=2 this gives x0=200.
        double x0 = at[0] - d.minX() - w * bpp / 2;
        double z0 = at[1] - d.minZ() - h * bpp / 2;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // At 12 or more units per pixel the whole-map overview is resampled; otherwise the paper
        // renders a tile at full detail.
        if (bpp >= 12) {
            // Zoomed out: scale the whole-map overview into the view.
            BufferedImage overview = new BufferedImage(drawn.width(), drawn.width(), BufferedImage.TYPE_INT_RGB);
            overview.setRGB(0, 0, drawn.width(), drawn.width(), drawn.pixels(), 0, drawn.width());
            // Translating then scaling puts overview pixel p at screen (16p - x0)/bpp, so each
            // overview pixel covers 16 world units, the cell size `spot` uses; bpp=16 gives k=1.
            double k = 16.0 / bpp;
            g.translate(-x0 / bpp, -z0 / bpp);
            g.scale(k, k);
            g.drawImage(overview, 0, 0, null);
            // Resets the transform so mountains are drawn in plain screen coordinates.
            g.setTransform(new AffineTransform());
        } else {
            int[] tile = drawn.paper().tile(x0, z0, bpp, w, h, null);
            img.setRGB(0, 0, w, h, tile, 0, w);
        }
        long t2 = System.nanoTime();

        List<Mountains.Peak> peaks = Mountains.place(d.minX(), d.minZ(), n, d.zones(), d.relief(), d.glyphs(), d.mapId());
        // `alpha` sees the size scaled down by GUI, but pw multiplies GUI back in, so the drawn
        // width is p.width()/bpp: width 64 at bpp 4 gives natural 8 and pw 16.
        double zoom = 1.0 / (bpp * GUI);
        int shown = 0;
        for (Mountains.Peak p : peaks) {
            BufferedImage pic = mountains.get(p.desert() ? "desert" : "snowy");
            double natural = p.width() * zoom;
            double alpha = Mountains.alpha(natural);
            // A missing sprite or a fully faded peak is skipped and not counted as shown.
            if (pic == null || alpha <= 0) {
                continue;
            }
            double pw = natural * GUI;
            // Keeps the sprite's aspect ratio.
            double ph = pw * pic.getHeight() / pic.getWidth();
            double sx = (p.x() - d.minX() - x0) / bpp;
            double sy = (p.z() - d.minZ() - z0) / bpp;
            // The sprite is centred on (sx, sy), so a full pw/ph margin culls only sprites that
            // lie surely off screen.
            if (sx + pw < 0 || sx - pw > w || sy + ph < 0 || sy - ph > h) {
                continue;
            }
            // The composite stays set on g, so it is reset for every drawn peak.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) alpha));
            int left = (int) Math.round(sx - pw / 2);
            int top = (int) Math.round(sy - ph / 2);
            if (p.mirror()) {
                // A negative width with the left edge shifted by pw flips the sprite horizontally
                // within the same box.
                g.drawImage(pic, left + (int) pw, top, -(int) pw, (int) ph, null);
            } else {
                g.drawImage(pic, left, top, (int) pw, (int) ph, null);
            }
            shown++;
        }
        g.dispose();
        ImageIO.write(img, "png", out.toFile());
        // The "overview" time covers `draw`, and "view" the resample or tile; mountain placement
        // is not timed.
        System.out.printf("at %.0f,%.0f: overview %d ms, view %d ms; %d mountains in the world, %d shown%n",
                at[0], at[1], (t1 - t0) / 1_000_000, (t2 - t1) / 1_000_000, peaks.size(), shown);
    }

    /**
     * A spot by name: "centre" is the map's middle, "peak" the highest relief, "river" the
     * low inland ground nearest the map's middle; otherwise the given coordinates.
     */
    private static double[] spot(BaseDump d, String x, String z) {
        int n = d.cells();
        if ("centre".equals(x)) {
            // Each of the n cells spans 16 world units, so this is the map's middle in world
            // coordinates.
            return new double[]{d.minX() + n * 16 / 2.0, d.minZ() + n * 16 / 2.0};
        }
        // Anything other than the three names must parse as numbers, or parseDouble throws.
        if (!"river".equals(x) && !"peak".equals(x)) {
            return new double[]{Double.parseDouble(x), Double.parseDouble(z)};
        }
        double best = Double.POSITIVE_INFINITY;
        double[] out = {0, 0};
        // The 2-cell margin keeps the 5×5 neighbourhood checked below inside the grid.
        for (int j = 2; j < n - 2; j++) {
            for (int i = 2; i < n - 2; i++) {
                // Without relief every cell is skipped, and `peak` or `river` returns {0, 0}, as
                // it does when no cell qualifies.
                float hgt = d.relief() == null ? Float.NaN : MapGrid.reliefHeight(d.relief()[j * n + i]);
                if (Float.isNaN(hgt)) {
                    continue;
                }
                double wx = d.minX() + (i + 0.5) * 16;
                double wz = d.minZ() + (j + 0.5) * 16;
                double score;
                if ("peak".equals(x)) {
                    // Negated so the smallest score is the tallest cell.
                    score = -hgt; // the tallest stone
                } else {
                    boolean inland = true;
                    for (int dj = -2; dj <= 2; dj++) {
                        for (int di = -2; di <= 2; di++) {
                            // All 25 cells around the cell must be land zones; ZONE_MASK strips
                            // the other bits before the ordinal lookup.
                            inland &= ContinentGenerator.Zone.values()[
                                    d.zones()[(j + dj) * n + i + di] & MapGrid.ZONE_MASK].isLand();
                        }
                    }
                    // The cell must also lie below sea level.
                    if (!inland || hgt >= MapGrid.SEA_LEVEL) {
                        continue;
                    }
                    // Nearest the map's geometric centre.
                    score = Math.hypot(wx - d.minX() - n * 8, wz - d.minZ() - n * 8);
                }
                // Strict < keeps the first cell found in row-major order on ties.
                if (score < best) {
                    best = score;
                    out = new double[]{wx, wz};
                }
            }
        }
        return out;
    }

    private static Map<String, BufferedImage> images(Path dir) throws Exception {
        Map<String, BufferedImage> out = new HashMap<>();
        // A missing directory yields an empty map, so every sprite lookup returns null and that
        // peak is skipped.
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : files.toList()) {
                String name = p.getFileName().toString();
                if (name.endsWith(".png")) {
                    // The key is the file name without ".png", so "desert.png" serves the "desert"
                    // lookup.
                    out.put(name.substring(0, name.length() - 4), ImageIO.read(p.toFile()));
                }
            }
        }
        return out;
    }

    private DumpPreview() {
    }
}
