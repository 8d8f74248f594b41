/*
 * Starts each preview program through its main with a command line a user could type, and checks
 * the files it writes into a JUnit temporary directory. run swaps System.out to capture the
 * printout, art resolves texture folders from the test classpath, and assertPicture checks an
 * image's size and that it is not one flat colour. The dump test first writes its own input file
 * from MapGrid layers, then renders it.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentsInfo;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.names.WorldNames;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The five preview programs P1-P5, each started through its main as a user starts it. */
class PreviewProgramsTest {

    /**
     * Classpath folder of the map textures; art appends "glyph" or "mountain".
     */
    private static final String ART = "/assets/zalvelio_continents/textures/map/";
    private static final long SEED = 42;

    @TempDir
    Path tmp;

    /**
     * Unlike Runnable, run may throw checked exceptions, so a main can be passed as a lambda
     * directly.
     */
    interface Main {
        void run() throws Exception;
    }

    /** Runs a main with its printout captured, and returns the printout. */
    private static String run(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 with autoflush, so Russian printout decodes correctly from the buffer.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            // Restored in finally, so a main that throws does not leave later tests printing into
            // a dead buffer.
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static String art(String dir) throws Exception {
        // getResource returns null for a missing folder, and the path conversion works only while
        // the resources sit on the file system, as they do in a test run.
        return Path.of(PreviewProgramsTest.class.getResource(ART + dir).toURI()).toString();
    }

    /** Reads a written PNG, checks its size and that it is not one flat colour. */
    private static void assertPicture(Path file, int w, int h) throws Exception {
        BufferedImage img = ImageIO.read(file.toFile());
        assertEquals(w, img.getWidth(), file + " width");
        assertEquals(h, img.getHeight(), file + " height");
        Set<Integer> colours = new HashSet<>();
        // Sampling every third pixel is enough to spot a flat image; for 320 by 200 that is 107 by
        // 67 samples.
        for (int y = 0; y < h; y += 3) {
            for (int x = 0; x < w; x += 3) {
                colours.add(img.getRGB(x, y));
            }
        }
        assertTrue(colours.size() > 1, file + " is one flat colour");
    }

    @Test
    void previewCliWritesMapsAndNamesEveryPlaceInSummary() throws Exception {
        Path out = tmp.resolve("cli");
        // One seed at a reduced size and scale keeps the run short; "--no-grid" is passed as a
        // user would.
        run(() -> PreviewCli.main(new String[] {"--seeds", "7", "--size", "3000", "--scale", "30",
                "--out", out.toString(), "--no-grid"}));

        assertTrue(ImageIO.read(out.resolve("seed_7.png").toFile()).getWidth() >= 100);
        assertTrue(ImageIO.read(out.resolve("overview.png").toFile()).getWidth() > 0);
        // The run records the parameters it used, including world_size.
        assertTrue(Files.readString(out.resolve("params-used.properties")).contains("world_size"));

        // Every continent, sea, ocean and island group is listed by its own Russian name.
        String summary = Files.readString(out.resolve("summary.txt"), StandardCharsets.UTF_8);
        ContinentGenerator gen = new ContinentGenerator(7, ContinentParams.DEFAULTS);
        WorldNames names = new WorldNames(gen, ContinentsInfo.DEFAULT_SPAWN_ISLAND_NAME);
        List<String> all = new ArrayList<>();
        gen.continents().forEach(c -> all.add(names.continent(c.id())));
        names.seas().forEach(s -> all.add(s.name()));
        names.groups().forEach(g -> all.add(g.name()));
        // Without an ocean and more than ten groups the name check below would cover too little.
        assertTrue(names.seas().stream().anyMatch(WorldNames.Sea::ocean), "no ocean");
        assertTrue(names.groups().size() > 10, "too few island groups: " + names.groups().size());
        for (String name : all) {
            // Each word is capitalised Cyrillic and words are separated only by spaces, so a
            // numbered name such as "Глаз 2" or a hyphenated one fails here.
            assertTrue(name.matches("[А-ЯЁ][а-яё]*( [А-ЯЁ][а-яё]*)*"), "not a Russian proper name: " + name);
            // The summary quotes each name in guillemets, so the check cannot match part of a
            // longer name.
            assertTrue(summary.contains("«" + name + "»"), "summary lacks " + name);
        }
        assertEquals(all.size(), new HashSet<>(all).size(), "names repeat: " + all);
    }

    @Test
    void previewCliRefusesUnknownOptionAndBadParams() throws Exception {
        Path out = tmp.resolve("refused");
        var e = assertThrows(IllegalArgumentException.class,
                () -> PreviewCli.main(new String[] {"--seedz", "1", "--out", out.toString()}));
        assertTrue(e.getMessage().contains("--seedz"), e.getMessage());

        Path unknown = tmp.resolve("unknown.properties");
        // A misspelt key in a params file is also refused by name.
        Files.writeString(unknown, "world_sise = 20000\n");
        e = assertThrows(IllegalArgumentException.class,
                () -> PreviewCli.main(new String[] {"--params", unknown.toString(), "--out", out.toString()}));
        assertTrue(e.getMessage().contains("world_sise"), e.getMessage());

        Path invalid = tmp.resolve("invalid.properties");
        // Two bad values at once; the message must name both, so validation reports every problem
        // rather than stopping at the first.
        Files.writeString(invalid, "world_size = -5\nwinter_continent = 2\n");
        e = assertThrows(IllegalArgumentException.class,
                () -> PreviewCli.main(new String[] {"--params", invalid.toString(), "--out", out.toString()}));
        assertTrue(e.getMessage().contains("world_size") && e.getMessage().contains("winter_continent"),
                e.getMessage());
        // Parameters are checked before anything is written, so refused runs leave no output
        // directory.
        assertFalse(Files.exists(out), "a refused run wrote output");
    }

    @Test
    void tilePreviewWritesOverviewAndTileSideBySide() throws Exception {
        Path file = tmp.resolve("tile.png");
        String log = run(() -> TilePreview.main(new String[] {
                String.valueOf(SEED), art("glyph"), file.toString(), "spawn", "spawn", "4", "64"}));
        assertTrue(log.contains("tile 64x64"), log);
        // Two 64-pixel panels plus a 10-pixel strip give the width of 64 * 2 + 10.
        assertPicture(file, 64 * 2 + 10, 64);
    }

    @Test
    void parchmentPreviewWritesWholeMapWithFog() throws Exception {
        Path file = tmp.resolve("parchment.png");
        run(() -> ParchmentPreview.main(new String[] {String.valueOf(SEED), art("glyph"), file.toString(), "1500"}));
        int cells = MapGrid.geometry(new ContinentGenerator(SEED, ContinentParams.DEFAULTS)).cells();
        // The parchment image has one pixel per map cell in each direction.
        assertPicture(file, cells, cells);
    }

    @Test
    void framePreviewWritesFramedMap() throws Exception {
        Path file = tmp.resolve("frame.png");
        run(() -> FramePreview.main(new String[] {
                String.valueOf(SEED), art("glyph"), file.toString(), "320", "200", "8", "400"}));
        assertPicture(file, 320, 200);
    }

    @Test
    void dumpPreviewRendersDumpWrittenFromMapGridLayers() throws Exception {
        ContinentGenerator gen = new ContinentGenerator(SEED, ContinentParams.DEFAULTS);
        ContinentGenerator.Continent c = gen.continents().getFirst();
        int cells = 160;
        // The window starts cells * 8 blocks west and north of the continent centre, passed
        // through MapGrid.origin.
        int minX = MapGrid.origin(c.x() - cells * 8), minZ = MapGrid.origin(c.z() - cells * 8);
        MapGrid.Layers layers = MapGrid.layers(gen, minX, minZ, cells);
        Path dump = tmp.resolve("base.bin");
        new BaseDump(SEED, minX, minZ, cells, layers.zones(), layers.coast(), null,
                (cells + 3) / 4, MapGrid.glyphsFromZones(layers.zones(), cells)).write(dump);

        Path file = tmp.resolve("dump.png");
        String x = String.valueOf(Math.round(c.x())), z = String.valueOf(Math.round(c.z()));
        String log = run(() -> DumpPreview.main(new String[] {dump.toString(), art("glyph"), art("mountain"),
                file.toString(), x, z, "16", "96", "80"}));
        assertTrue(log.startsWith("at " + x + "," + z + ":"), log);
        // The picture size follows the last two arguments, 96 by 80.
        assertPicture(file, 96, 80);
    }
}
