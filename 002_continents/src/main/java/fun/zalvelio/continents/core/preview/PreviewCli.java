/*
 * Renders continent preview maps for a list of seeds from command-line options. main parses the
 * arguments, loads a parameter set or takes the defaults, and derives any area size or centre not
 * given. For each seed it builds a ContinentGenerator, times raw queries with benchmark, samples a
 * PreviewMap and renders it to a PNG, collecting a thumbnail, a caption and summary text as it
 * goes. overview then lays the thumbnails out in one image, and the summary is written to disk and
 * printed.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.names.WorldNames;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Command-line preview: renders PNG maps with PreviewRenderer.
 *
 * Options:
 *   --seeds a,b,c     seeds to render (default: six varied seeds)
 *   --center X,Z      area centre (default: world centre)
 *   --size N          edge of the rendered area (default: just over the world size, 1000-rounded)
 *   --scale N         blocks per pixel (default: 16)
 *   --params FILE     parameters file in .properties format (default: defaults)
 *   --out DIR         output directory (default: ./previews)
 *   --no-grid --no-origin --oil
 *
 * Besides the PNGs it writes params-used.properties (the exact parameters used),
 * overview.png (all seeds side by side) and summary.txt (per-seed statistics
 * plus the list of named elements).
 */
public final class PreviewCli {

    /**
     * Six seeds, used when --seeds is absent.
     */
    private static final long[] DEFAULT_SEEDS =
            {1L, 42L, 1337L, 20260927L, -7338445120931L, 987654321L};

    private PreviewCli() {
    }

    public static void main(String[] args) throws IOException {
        // Set before any AWT class is touched, so images and fonts can be used on machines without
        // a display.
        System.setProperty("java.awt.headless", "true");

        long[] seeds = DEFAULT_SEEDS;
        // NaN marks "not given on the command line"; these three are filled from the parameters
        // after parsing.
        double cx = Double.NaN;
        double cz = Double.NaN;
        double size = Double.NaN;
        double scale = 16;
        Path paramsFile = null;
        Path out = Path.of("previews");
        boolean grid = true;
        boolean origin = true;
        boolean oil = false;

        // Options that take a value read it with ++i, which also skips it on the next pass; such
        // an option as the last argument throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--seeds" -> {
                    // Each comma-separated part is trimmed and parsed, so a blank part such as
                    // "1,,2" throws NumberFormatException.
                    String[] parts = args[++i].split(",");
                    seeds = new long[parts.length];
                    for (int k = 0; k < parts.length; k++) {
                        seeds[k] = Long.parseLong(parts[k].trim());
                    }
                }
                case "--center" -> {
                    // The first two parts are used and any more are ignored; a value with no comma
                    // throws ArrayIndexOutOfBoundsException.
                    String[] parts = args[++i].split(",");
                    cx = Double.parseDouble(parts[0].trim());
                    cz = Double.parseDouble(parts[1].trim());
                }
                case "--size" -> size = Double.parseDouble(args[++i]);
                case "--scale" -> scale = Double.parseDouble(args[++i]);
                case "--params" -> paramsFile = Path.of(args[++i]);
                case "--out" -> out = Path.of(args[++i]);
                case "--no-grid" -> grid = false;
                case "--no-origin" -> origin = false;
                case "--oil" -> oil = true;
                // Empty-string arguments are skipped rather than rejected.
                case "" -> {
                }
                default -> throw new IllegalArgumentException("unknown argument: " + args[i]);
            }
        }

        ContinentParams params = ContinentParams.DEFAULTS;
        if (paramsFile != null) {
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(paramsFile, StandardCharsets.UTF_8)) {
                props.load(r);
            }
            params = ContinentParams.fromProperties(props);
        }
        // The area edge is the world size plus 4 percent, rounded up to a thousand; a world size
        // of 20000 gives 20800, so 21000.
        if (Double.isNaN(size)) {
            // just over the world size, rounded up to a thousand
            size = Math.ceil(params.get(ContinentParams.P.WORLD_SIZE) * 1.04 / 1000) * 1000;
        }
        // Only cx is tested because --center always sets cx and cz together.
        if (Double.isNaN(cx)) {
            cx = params.get(ContinentParams.P.WORLD_CENTER_X);
            cz = params.get(ContinentParams.P.WORLD_CENTER_Z);
        }
        // Does nothing if the directory already exists, so earlier files of the same name are
        // overwritten.
        Files.createDirectories(out);
        // the exact parameters behind the pictures, for comparing test runs
        try (Writer wr = Files.newBufferedWriter(
                out.resolve("params-used.properties"), StandardCharsets.UTF_8)) {
            params.toProperties().store(wr, "parameters used for this preview run");
        }
        // Label for the parameter source, shown in headers and the summary; the fixed string is
        // used when no file was given.
        String paramsName = paramsFile == null ? "по умолчанию" : paramsFile.getFileName().toString();

        StringBuilder summary = new StringBuilder();
        summary.append("Taken Realm Continents preview\n")
                .append("params: ").append(paramsName).append('\n')
                .append(PreviewRenderer.f("area: centre %.0f,%.0f  size %.0f  scale %.0f blocks/px%n%n", cx, cz, size, scale));

        List<BufferedImage> tiles = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        for (long seed : seeds) {
            ContinentGenerator gen = new ContinentGenerator(seed, params);
            // Timing runs before the map is sampled, so the sampling time is kept apart and
            // reported separately via sampleNanos.
            double micros = benchmark(gen);

            PreviewMap map = new PreviewMap(gen, cx, cz, size, scale);
            List<String> header = List.of(
                    "seed: " + seed,
                    PreviewRenderer.f("центр %.0f, %.0f; область %.0f × %.0f; 1 px = %.0f бл.", cx, cz, size, size, scale),
                    "параметры: " + paramsName);
            if (oil) {
                // Oil marking has to happen before render so that it appears in the picture.
                map.markOil();
            }
            BufferedImage image = PreviewRenderer.render(map, "Taken Realm Continents", header, grid, origin, micros);

            Path file = out.resolve("seed_" + seed + ".png");
            ImageIO.write(image, "png", file.toFile());

            // overview collects only the top-left map area of each picture
            tiles.add(image.getSubimage(0, 0, map.w, map.h));
            // A NaN minimum ocean gap is shown as a dash instead of "NaN".
            captions.add(PreviewRenderer.f("seed %d · суша %.0f%% · материков %d · мин. океан %s · островов %d",
                    seed, 100.0 * map.worldLandFraction, map.visibleContinents,
                    Double.isNaN(map.minOceanGap) ? "—" : PreviewRenderer.f("%.0f", map.minOceanGap), map.visibleIslands));

            summary.append("== seed ").append(seed).append(" -> ").append(file.getFileName()).append('\n');
            for (String line : PreviewRenderer.statLines(map, micros)) {
                // Stat lines that begin with "!" are written with a "(!) " prefix instead of the
                // bare "!".
                summary.append("  ").append(line.startsWith("!") ? "(!) " + line.substring(1) : line).append('\n');
            }
            for (ContinentGenerator.Continent c : gen.continents()) {
                summary.append(PreviewRenderer.f("  %s #%d «%s» (%s): центр %.0f, %.0f%n",
                        c.winter() ? "ледяной материк" : c.desert() ? "пустынный материк" : "материк",
                        c.id(), map.names.continent(c.id()), PreviewRenderer.archetypeName(c.archetype()), c.x(), c.z()));
            }
            for (WorldNames.Sea sea : map.names.seas()) {
                summary.append(PreviewRenderer.f("  %s «%s»: %.0f, %.0f%n", sea.label(), sea.name(), sea.x(), sea.z()));
            }
            for (WorldNames.Group group : map.names.groups()) {
                // The first island stands for the whole group when choosing the shape label; only
                // SPECIAL islands get one.
                ContinentGenerator.Island first = group.islands().get(0);
                String shape = first.type() == ContinentGenerator.IslandType.SPECIAL
                        ? " (" + PreviewRenderer.shapeName(first.shape()) + ")" : "";
                summary.append(PreviewRenderer.f("  %s%s «%s»: %.0f, %.0f, островов %d, радиус %.0f%n",
                        group.label(), shape, group.name(), group.x(), group.z(),
                        group.islands().size(), group.radius()));
            }
            summary.append('\n');

            System.out.println("rendered " + file + PreviewRenderer.f(" in %.1f s", map.sampleNanos / 1e9));
        }

        // Built only after every seed has been rendered, since it needs all tiles and captions.
        ImageIO.write(overview(tiles, captions), "png", out.resolve("overview.png").toFile());
        summary.append("parameters:\n").append(params.describe());
        Files.writeString(out.resolve("summary.txt"), summary.toString(), StandardCharsets.UTF_8);
        System.out.print(summary);
    }

    /** Raw model queries on random patches: microseconds per query. */
    private static double benchmark(ContinentGenerator gen) {
        // Each round makes 12 patches of 128 by 128 points at 4-block steps, 196608 points, each
        // calling both raw functions.
        int patches = 12;
        int side = 128;
        double sink = 0;
        // Deriving the start state from the seed gives each seed a repeatable set of patches, and
        // every round starts from it, so both rounds query the same points.
        long state = gen.seed() ^ 0x5deece66dL;
        double result = Double.NaN;
        for (int round = 0; round < 2; round++) {   // the first round warms up the JIT
            long t0 = System.nanoTime();
            long s = state;
            for (int p = 0; p < patches; p++) {
                s = s * 6364136223846793005L + 1442695040888963407L;
                // The unsigned shift keeps s non-negative, so each offset falls in -12000..11999
                // and a patch spans 512 blocks from there.
                double ox = (s >>> 33) % 24000 - 12000;
                double oz = (s >>> 13) % 24000 - 12000;
                for (int i = 0; i < side; i++) {
                    for (int j = 0; j < side; j++) {
                        double x = ox + i * 4.0;
                        double z = oz + j * 4.0;
                        sink += gen.rawContinents(x, z) + gen.rawIslands(x, z);
                    }
                }
            }
            // Overwritten each round, so only the second, warmed-up round is returned: elapsed
            // nanoseconds over 1000 over 196608 points.
            result = (System.nanoTime() - t0) / 1000.0 / (patches * side * side);
        }
        if (sink == 42.0) {
            System.out.print("");   // the sink is needed so the JIT doesn't cut away the loop
        }
        return result;
    }

    /** Mini-map gallery of all seeds for side-by-side comparison. */
    private static BufferedImage overview(List<BufferedImage> tiles, List<String> captions) {
        // Up to three columns with 8-pixel gaps; six tiles give 3 columns and 2 rows, an image
        // 3*560+4*8 = 1712 wide and 2*(560+26)+3*8 = 1196 tall.
        int tile = 560;
        int cols = Math.min(3, tiles.size());
        int rows = (tiles.size() + cols - 1) / cols;
        int capH = 26;
        BufferedImage img = new BufferedImage(cols * tile + (cols + 1) * 8, rows * (tile + capH) + (rows + 1) * 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF6F3EC));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        for (int i = 0; i < tiles.size(); i++) {
            int x = 8 + (i % cols) * (tile + 8);
            int y = 8 + (i / cols) * (tile + capH + 8);
            // Each thumbnail is scaled to 560 by 560 whatever its source size, using the bilinear
            // hint set above.
            g.drawImage(tiles.get(i), x, y, tile, tile, null);
            g.setColor(new Color(0x2B1205));
            // The caption baseline sits 18 pixels below the tile, inside the 26-pixel caption
            // band.
            g.drawString(captions.get(i), x + 2, y + tile + 18);
        }
        g.dispose();
        return img;
    }
}
