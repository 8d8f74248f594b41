/*
 * Renders a parchment map for a seed and writes it as a PNG whose side is the parchment width.
 * Positional arguments are seed, glyph directory, output path and an optional explored radius in
 * blocks. The map layers are built from the generator's grid geometry, PNG glyphs are loaded, the
 * parchment is drawn, and it is optionally masked to an explored area around spawn. Timings for
 * the zone, parchment and fog stages are printed, followed by the storm island and tepui positions
 * when present.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.ParchmentMap;

/** Parchment-map test render, with an optional fog-of-war composite around spawn. */
public final class ParchmentPreview {
    private ParchmentPreview() {}

    public static void main(String[] args) throws Exception {
        long seed = Long.parseLong(args[0]);
        java.nio.file.Path glyphDir = java.nio.file.Path.of(args[1]);
        java.nio.file.Path out = java.nio.file.Path.of(args[2]);
        // The default of -1, or any value of zero or less, leaves the parchment unfogged.
        double explored = args.length > 3 ? Double.parseDouble(args[3]) : -1;       // world blocks from spawn

        ContinentGenerator gen = new ContinentGenerator(seed, ContinentParams.of(java.util.Map.of()));
        MapGrid.Geometry geo = MapGrid.geometry(gen);
        int minX = geo.minX(), minZ = geo.minZ(), cells = geo.cells();

        long t0 = System.nanoTime();
        // The zones stage timing covers only this layer build; glyph loading is counted in the
        // parchment stage.
        MapGrid.Layers layers = MapGrid.layers(gen, minX, minZ, cells);
        byte[] zones = layers.zones();
        long t1 = System.nanoTime();

        java.util.Map<String, java.awt.image.BufferedImage> glyphs = new java.util.HashMap<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(glyphDir)) {
            for (java.nio.file.Path p : files.toList()) {
                String name = p.getFileName().toString();
                // Other files are ignored, and a name such as "a.png" becomes key "a";
                // subdirectories are not searched.
                if (name.endsWith(".png"))
                    glyphs.put(name.substring(0, name.length() - 4), javax.imageio.ImageIO.read(p.toFile()));
            }
        }
        // Parchment drawn at one pixel per cell.
        fun.zalvelio.continents.core.map.ParchmentMap.Drawn drawn =
                fun.zalvelio.continents.core.map.ParchmentMap.draw(zones, layers.coast(), null, cells,
                        MapGrid.glyphsFromZones(zones, cells), glyphs, seed);
        long t2 = System.nanoTime();
        int[] pixels = drawn.pixels();                             // unfogged unless explored > 0

        if (explored > 0) {
            boolean[] ex = new boolean[cells * cells];
            // Without a spawn island the explored area is centred on the world origin.
            double sx = gen.spawnIsland() == null ? 0 : gen.spawnIsland().x();
            double sz = gen.spawnIsland() == null ? 0 : gen.spawnIsland().z();
            // Cells are tested at their centres, 16 blocks apart. For explored=300 this marks a
            // disc of radius 300 and a corridor 400 blocks tall running from sx to sx+1200.
            for (int j = 0; j < cells; j++) for (int i = 0; i < cells; i++) {
                double x = minX + (i + 0.5) * 16, z = minZ + (j + 0.5) * 16;
                // a disc of `explored` radius at spawn plus a corridor east of it
                ex[j * cells + i] = Math.hypot(x - sx, z - sz) < explored
                        || (Math.abs(z - sz) < 200 && x > sx && x < sx + explored * 4);
            }
            pixels = fun.zalvelio.continents.core.map.ParchmentMap.fogged(drawn, ex, cells);
        }
        long t3 = System.nanoTime();

        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(
                drawn.width(), drawn.width(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, drawn.width(), drawn.width(), pixels, 0, drawn.width());
        javax.imageio.ImageIO.write(img, "png", out.toFile());
        System.out.printf("zones %d ms, parchment %d ms, fog %d ms, %d px%n",
                (t1-t0)/1_000_000, (t2-t1)/1_000_000, (t3-t2)/1_000_000, drawn.width());
        // The pixel position uses the same world-to-parchment conversion as the map: blocks
        // divided by 16 give cells, then cells are multiplied by PX_PER_CELL. The int cast
        // truncates toward zero.
        if (gen.storm() != null)
            System.out.printf("storm island %.0f %.0f r %.0f -> pixel %d %d%n", gen.storm().x(), gen.storm().z(),
                    gen.storm().island().radius(), (int) ((gen.storm().x() - minX) / 16 * ParchmentMap.PX_PER_CELL), (int) ((gen.storm().z() - minZ) / 16 * ParchmentMap.PX_PER_CELL));
        if (gen.tepui() != null)
            System.out.printf("tepui %.0f %.0f%n", gen.tepui().x(), gen.tepui().z());
    }
}
