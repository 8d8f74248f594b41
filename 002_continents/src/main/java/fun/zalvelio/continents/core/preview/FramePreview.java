/*
 * Builds a test image that composites a fogged parchment map, a torn frame and markers at a chosen
 * zoom. It reads positional arguments: seed, glyph directory, output PNG, width, height, blocks
 * per screen pixel and an optional explored radius in blocks, which defaults to 400. It then loads
 * the glyphs, builds the zone and coast layers, draws the parchment and masks it to an explored
 * pattern around spawn. The map is scaled onto a w×h canvas, the frame is blended over it and
 * markers are placed at fixed spots. Finally it writes the PNG and prints the fog and frame
 * timings.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.ParchmentMap;
import fun.zalvelio.continents.core.map.TornFrame;

/** Frame compositing test: fogged parchment map + torn frame + markers at a chosen zoom. */
public final class FramePreview {
    private FramePreview() {}

    public static void main(String[] args) throws Exception {
        long seed = Long.parseLong(args[0]);
        java.nio.file.Path glyphDir = java.nio.file.Path.of(args[1]);
        java.nio.file.Path out = java.nio.file.Path.of(args[2]);
        int w = Integer.parseInt(args[3]);
        int h = Integer.parseInt(args[4]);
        double blocksPerPx = Double.parseDouble(args[5]);
        double explored = args.length > 6 ? Double.parseDouble(args[6]) : 400.0;

        ContinentGenerator gen = new ContinentGenerator(seed, ContinentParams.of(java.util.Map.of()));
        MapGrid.Geometry geo = MapGrid.geometry(gen);
        int cells = geo.cells();
        MapGrid.Layers layers = MapGrid.layers(gen, geo.minX(), geo.minZ(), cells);
        byte[] zones = layers.zones();
        java.util.Map<String, java.awt.image.BufferedImage> glyphs = new java.util.HashMap<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(glyphDir)) {
            for (java.nio.file.Path p : files.toList()) {
                String name = p.getFileName().toString();
                // Only files ending in .png become glyphs, keyed by the name without its
                // four-character extension, so "a.png" is stored under "a"; Files.list does not
                // descend into subdirectories.
                if (name.endsWith(".png")) glyphs.put(name.substring(0, name.length() - 4), javax.imageio.ImageIO.read(p.toFile()));
            }
        }
        fun.zalvelio.continents.core.map.ParchmentMap.Drawn drawn =
                fun.zalvelio.continents.core.map.ParchmentMap.draw(zones, layers.coast(), null, cells,
                        MapGrid.glyphsFromZones(zones, cells), glyphs, seed);
        // Without a spawn island the explored pattern and the view centre fall back to the world
        // origin.
        double sx = gen.spawnIsland() == null ? 0 : gen.spawnIsland().x();
        double sz = gen.spawnIsland() == null ? 0 : gen.spawnIsland().z();
        // With explored=400 this marks three areas. The first is a disc of radius 400 around
        // spawn. The second is a strip from sx to sx+1200 whose centre line rises 0.15 blocks in z
        // per block of x, with half-height 180. The third is a disc of radius 280 centred at
        // (sx+1280, sz+200).
        boolean[] ex = new boolean[cells * cells];
        for (int j = 0; j < cells; j++) for (int i = 0; i < cells; i++) {
            // Each cell spans 16 blocks, so +0.5 tests the cell centre; with minX=-4096, cell 0 is
            // sampled at x=-4088.
            double x = geo.minX() + (i + 0.5) * 16;
            double z = geo.minZ() + (j + 0.5) * 16;
            // explored: a disc at spawn, a slanted strip eastwards and a second disc further east
            ex[j * cells + i] = Math.hypot(x - sx, z - sz) < explored
                    || (Math.abs((z - sz) - (x - sx) * 0.15) < 180 && x > sx && x < sx + explored * 3)
                    || Math.hypot(x - sx - explored * 3.2, z - sz - explored * 0.5) < explored * 0.7;
        }
        long t0 = System.nanoTime();
        // A non-positive explored radius skips fogging and uses the raw parchment, although the
        // mask above is still built.
        int[] pixels = explored > 0 ? fun.zalvelio.continents.core.map.ParchmentMap.fogged(drawn, ex, cells) : drawn.pixels();
        long t1 = System.nanoTime();
        // The frame gets a fixed seed of its own, so it does not change with the map seed.
        TornFrame.Layers frame = TornFrame.draw(w, h, 7999984L);
        long t2 = System.nanoTime();

        // Parchment scaled bilinearly to blocksPerPx, centred east of spawn.
        java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(drawn.width(), drawn.width(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The map image is square with side drawn.width(), so pixels must hold width² entries in
        // row-major order.
        map.setRGB(0, 0, drawn.width(), drawn.width(), pixels, 0, drawn.width());
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // For example, blocksPerPx=4 gives 4 screen pixels per map pixel.
        double pxPerMapPx = 16.0 / blocksPerPx;              // screen px per map px
        // The view centre is a point explored×1.2 blocks east of spawn, which is 480 blocks at the
        // default. Dividing the world offset by 16 gives cells, and multiplying by PX_PER_CELL
        // gives map-pixel coordinates.
        double cx = (sx + explored * 1.2 - geo.minX()) / 16 * ParchmentMap.PX_PER_CELL, cz = (sz - geo.minZ()) / 16 * ParchmentMap.PX_PER_CELL;
        // The transforms apply to the image in reverse order, so the map point (cx,cz) is shifted
        // to the origin, then scaled, then moved to the screen centre.
        g.translate(w / 2.0, h / 2.0);
        g.scale(pxPerMapPx, pxPerMapPx);
        g.translate(-cx, -cz);
        g.drawImage(map, 0, 0, null);
        g.dispose();

        // Multiply the frame's burn over the map, then lay its cover on top.
        int[] screen = img.getRGB(0, 0, w, h, null, 0, w);
        // Each channel is multiplied by the burn channel and divided by 255, so white burn leaves
        // the map unchanged and black burn blacks it out; for example, a map red of 200 under a
        // burn red of 128 gives 100. burn() and cover() are indexed like getRGB, so each must hold
        // at least w×h entries.
        for (int i = 0; i < screen.length; i++) {
            int m = screen[i], b = frame.burn()[i];
            int r = (m >> 16 & 0xFF) * (b >> 16 & 0xFF) / 255, gc = (m >> 8 & 0xFF) * (b >> 8 & 0xFF) / 255,
                    bl = (m & 0xFF) * (b & 0xFF) / 255;
            // Alpha is forced opaque before the frame's cover is composited over the darkened
            // pixel.
            screen[i] = fun.zalvelio.continents.core.map.Burn.over(0xFF000000 | r << 16 | gc << 8 | bl, frame.cover()[i]);
        }
        img.setRGB(0, 0, w, h, screen, 0, w);

        // Markers over the frame: a straight and a rotated arrow plus crosses at several sizes.
        java.awt.Graphics2D mk = img.createGraphics();
        // A GUI scale of 2 gives a 32-pixel arrow and 24-pixel crosses.
        double gui = 2.0;
        java.awt.image.BufferedImage arrow = fun.zalvelio.continents.core.map.Markers.arrow((int) (16 * gui), gui);
        mk.drawImage(arrow, w / 2 - arrow.getWidth() / 2, h / 2 - arrow.getHeight() / 2, null);
        java.awt.geom.AffineTransform turn = java.awt.geom.AffineTransform.getRotateInstance(
                Math.toRadians(40), w / 2.0 + 60, h / 2.0);
        // This translate is concatenated after the rotation, so it first moves the arrow's centre
        // onto the pivot 60 pixels right of screen centre. The rotation by 40 degrees then turns
        // the arrow in place about that pivot.
        turn.translate(w / 2.0 + 60 - arrow.getWidth() / 2.0, h / 2.0 - arrow.getHeight() / 2.0);
        mk.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        mk.drawImage(arrow, turn, null);
        // Each of the three cross variants is drawn small in two places and again at 96 pixels
        // with scale 8.
        for (int v = 0; v < 3; v++) {
            java.awt.image.BufferedImage cross = fun.zalvelio.continents.core.map.Markers.cross((int) (12 * gui), gui, v);
            mk.drawImage(cross, w / 2 - 120 + v * 40, h / 2 + 60, null);
            mk.drawImage(cross, 160 + v * 40, 160, null);
            java.awt.image.BufferedImage big = fun.zalvelio.continents.core.map.Markers.cross(96, 8.0, v);
            mk.drawImage(big, 300 + v * 110, h - 260, null);
        }
        java.awt.image.BufferedImage bigArrow = fun.zalvelio.continents.core.map.Markers.arrow(128, 8.0);
        mk.drawImage(bigArrow, 680, h - 290, null);
        mk.dispose();
        javax.imageio.ImageIO.write(img, "png", out.toFile());
        // The timings are truncated to whole milliseconds and cover only the fog step and the
        // frame drawing.
        System.out.printf("fog %d ms, frame %d ms (%dx%d)%n", (t1 - t0) / 1_000_000,
                (t2 - t1) / 1_000_000, w, h);
    }
}
