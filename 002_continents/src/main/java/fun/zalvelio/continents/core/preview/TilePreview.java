/*
 * Renders one map tile for a seed and compares it with the overview it comes from. The arguments
 * are seed, glyph folder, output PNG, centre X and Z, blocks per pixel and tile size. The program
 * samples the whole map grid, draws the parchment overview with glyphs loaded from PNGs, samples a
 * square tile around the chosen centre, and writes both side by side. Timings for the three stages
 * are printed at the end.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.ParchmentMap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Render-only harness: grid sampling and ParchmentMap drawing, then one tile through the tile
 * sampler, timed per stage.
 */
public final class TilePreview {

    private TilePreview() {
    }

    public static void main(String[] args) throws Exception {
        long seed = Long.parseLong(args[0]);
        Path glyphDir = Path.of(args[1]);
        Path out = Path.of(args[2]);
        double x, z, bpp;
        int size;

        ContinentGenerator gen = new ContinentGenerator(seed, ContinentParams.of(Map.of()));
        // Center: literal, highland (nearest highland cell center), or spawn island.
        x = "highland".equals(args[3]) ? 0
                : "spawn".equals(args[3]) ? (gen.spawnIsland() != null ? gen.spawnIsland().x() : 0)
                : Double.parseDouble(args[3]);
        // Z is resolved like X. Under "highland" it stays 0 until the grid scan below replaces it,
        // and stays at the origin if no highland cell exists.
        z = "highland".equals(args[4]) ? 0
                : "spawn".equals(args[4]) ? (gen.spawnIsland() != null ? gen.spawnIsland().z() : 0)
                : Double.parseDouble(args[4]);
        bpp = Double.parseDouble(args[5]);
        size = Integer.parseInt(args[6]);

        MapGrid.Geometry geo = MapGrid.geometry(gen);
        int cells = geo.cells();
        long t0 = System.nanoTime();
        MapGrid.Layers layers = MapGrid.layers(gen, geo.minX(), geo.minZ(), cells);
        long t1 = System.nanoTime();
        // The scan follows args[3] only, so it also replaces a literal Z whenever X is "highland".
        if ("highland".equals(args[3])) {
            // The highland cell centre nearest the origin.
            double best = Double.POSITIVE_INFINITY;
            // Only the bits under ZONE_MASK pick the zone ordinal. Each grid cell spans 16 blocks,
            // so cell (i, j) is centred at min + (index + 0.5) * 16.
            for (int j = 0; j < cells; j++)
                for (int i = 0; i < cells; i++)
                    if (ContinentGenerator.Zone.values()[layers.zones()[j * cells + i] & MapGrid.ZONE_MASK]
                            == ContinentGenerator.Zone.HIGHLAND) {
                        double hx = geo.minX() + (i + 0.5) * 16.0, hz = geo.minZ() + (j + 0.5) * 16.0;
                        if (Math.hypot(hx, hz) < best) {
                            best = Math.hypot(hx, hz);
                            x = hx;
                            z = hz;
                        }
                    }
        }

        Map<String, BufferedImage> glyphs = new HashMap<>();
        try (Stream<Path> files = Files.list(glyphDir)) {
            for (Path p : files.toList()) {
                String name = p.getFileName().toString();
                // The glyph key is the file name without its ".png" suffix. Other files in the
                // folder are skipped.
                if (name.endsWith(".png")) glyphs.put(name.substring(0, name.length() - 4),
                        ImageIO.read(p.toFile()));
            }
        }
        ParchmentMap.Drawn drawn = ParchmentMap.draw(layers.zones(), layers.coast(), null, cells,
                MapGrid.glyphsFromZones(layers.zones(), cells), glyphs, seed);
        // The overview timing also includes loading the glyph files.
        long t2 = System.nanoTime();

        // The tile origin is measured in blocks from the grid minimum, placing the centre
        // mid-tile. For example, size 256 at 2 bpp spans 512 blocks, so sx = x - minX - 256.
        double sx = x - geo.minX() - size * bpp / 2;
        double sz = z - geo.minZ() - size * bpp / 2;
        int[] tile = drawn.paper().tile(sx, sz, bpp, size, size, null);
        long t3 = System.nanoTime();

        // Side by side: the overview cropped to the tile's footprint, and the tile itself.
        BufferedImage overview = new BufferedImage(drawn.width(), drawn.width(), BufferedImage.TYPE_INT_RGB);
        overview.setRGB(0, 0, drawn.width(), drawn.width(), drawn.pixels(), 0, drawn.width());
        BufferedImage img = new BufferedImage(size * 2 + 10, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Overview is 16 blocks per pixel; crop it to the tile's footprint.
        double k = 16.0 / bpp;
        // The source rectangle, in overview pixels, runs from sx/16 to sx/16 + size*bpp/16. At
        // size 256 and 2 bpp that is 32 overview pixels, stretched bilinearly to 256.
        g.drawImage(overview, 0, 0, size, size,
                (int) (sx / 16), (int) (sz / 16),
                (int) (sx / 16 + size / k), (int) (sz / 16 + size / k), null);
        BufferedImage t = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        t.setRGB(0, 0, size, size, tile, 0, size);
        // The tile sits right of a 10-pixel gap, matching the image width of size*2 + 10.
        g.drawImage(t, size + 10, 0, null);
        g.dispose();
        ImageIO.write(img, "png", out.toFile());

        System.out.printf("layers %d ms, overview %d ms, tile %dx%d at %.1f bpp %d ms%n",
                (t1 - t0) / 1_000_000, (t2 - t1) / 1_000_000, size, size, bpp, (t3 - t2) / 1_000_000);
    }
}
