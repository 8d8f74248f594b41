package fun.zalvelio.continents.core.map;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.TectonicLevels;
import fun.zalvelio.continents.core.Tepui;

import java.io.ByteArrayOutputStream;
import java.util.stream.IntStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Сетка карты: по байту на клетку 16×16 блоков. Младшие 4 бита — {@link ContinentGenerator.Zone},
 * бит 4 — риф или пустыня, бит 5 — зима, бит 6 — тепуи, бит 7 — шторм.
 */
public final class MapGrid {

    private MapGrid() {}

    /** Сторона клетки в блоках, равна стороне чанка. */
    public static final int CELL = 16;

    /** Шаг решётки значков, в клетках. */
    public static final int GLYPH_STEP = 4;

    /** Маска зоны в байте. */
    public static final int ZONE_MASK = 0x0F;
    /** Бит 4: риф на воде, пустыня на суше. */
    public static final int REEF = 0x10;
    /**
     * DESERT shares bit 4 with REEF. Its meaning depends on whether the zone is land, so read it
     * through reef() and desert().
     */
    public static final int DESERT = 0x10;
    /** Бит 5: зимняя палитра. */
    public static final int WINTER = 0x20;
    /** Бит 6: плато тепуи по ту сторону стены (см. {@link Tepui#wallRadius}). */
    public static final int TEPUI = 0x40;
    /** Бит 7: штормовое кольцо вокруг {@link StormIsland}. */
    public static final int STORM = 0x80;

    /** Уровень моря. */
    public static final int SEA_LEVEL = 63;

    /** Шаг квантования расстояния до берега, в блоках. */
    public static final int COAST_STEP = 2;

    /** Изменение raw-значения на блок у берега материка и острова. */
    private static final double CONTINENT_SLOPE = 0.0007;
    private static final double ISLAND_SLOPE = 0.0002;

    /** Система координат карты. Байты хранятся от нижнего угла этих чанков. */
    public record Geometry(int minX, int minZ, int cells) {
        public int chunkX0() {
            // floorDiv rounds negative block coordinates down to the correct chunk.
            return Math.floorDiv(minX, MapGrid.CELL);
        }

        public int chunkZ0() {
            return Math.floorDiv(minZ, MapGrid.CELL);
        }

        /** Индекс клетки по координатам чанка, {@code -1} если вне сетки. */
        public int index(int chunkX, int chunkZ) {
            int i = chunkX - chunkX0(), j = chunkZ - chunkZ0();
            // Cells are stored row-major: row j (z), column i (x).
            return i < 0 || j < 0 || i >= cells || j >= cells ? -1 : j * cells + i;
        }
    }

    public static int origin(double worldMin) {
        // Aligns down to a multiple of CELL even for negatives: -17 becomes -32.
        return (int) Math.floor(worldMin / CELL) * CELL;
    }

    public static Geometry geometry(ContinentGenerator gen) {
        // +4% запаса к размеру мира, с округлением вверх до 1000 блоков.
        double size = Math.ceil(gen.params().get(ContinentParams.P.WORLD_SIZE) * 1.04 / 1000) * 1000;
        double cx = gen.params().get(ContinentParams.P.WORLD_CENTER_X);
        double cz = gen.params().get(ContinentParams.P.WORLD_CENTER_Z);
        return new Geometry(origin(cx - size / 2), origin(cz - size / 2), (int) Math.ceil(size / CELL));
    }

    /** Два слоя карты: зоны и знаковое расстояние до берега в шагах {@link #COAST_STEP}. */
    public record Layers(byte[] zones, byte[] coast) {}

    /**
     * Знаковое расстояние до берега в шагах {@link #COAST_STEP}, отрицательное под водой.
     * Ноль не возвращается: знак всегда говорит, суша это или вода.
     */
    public static byte coast(ContinentGenerator.Sample s) {
        double c = s.rawContinents();
        double i = s.rawIslands();
        double blocks;
        if (TectonicLevels.islandBranch(c)) {
            // Below the mushroom threshold the distance is measured from the mushroom coast in the
            // opposite direction.
            blocks = i < TectonicLevels.MUSHROOM_BIOME_BELOW
                    ? (TectonicLevels.MUSHROOM_COAST - i) / ISLAND_SLOPE : (i - TectonicLevels.ISLAND_SHORE) / ISLAND_SLOPE;
        } else {
            blocks = (c - TectonicLevels.COAST) / CONTINENT_SLOPE;
        }
        // Rounding near the shore can give 0. It is replaced by ±1 from the zone, so the sign
        // always agrees with land or water.
        long q = Math.round(blocks / COAST_STEP);
        if (q == 0) {
            q = s.zone().isLand() ? 1 : -1;
        }
        // Clamped to ±127, not -128, so the range is symmetric around the shore.
        return (byte) Math.max(-127, Math.min(127, q));
    }

    public static byte[] zones(ContinentGenerator gen, int minX, int minZ, int cells) {
        return layers(gen, minX, minZ, cells).zones();
    }

    /**
     * Обе сетки карты разом: зоны и расстояние до берега берутся из одной пробы
     * {@link ContinentGenerator#sample} в центре клетки.
     */
    public static Layers layers(ContinentGenerator gen, int minX, int minZ, int cells) {
        byte[] out = new byte[cells * cells];
        byte[] coast = new byte[cells * cells];
        Tepui tepui = gen.tepui();
        StormIsland storm = gen.storm();
        // Rows run in parallel; each row writes only its own slice j*cells..j*cells+cells-1 of
        // both arrays.
        IntStream.range(0, cells).parallel().forEach(j -> {
            double z = minZ + (j + 0.5) * CELL;
            for (int i = 0; i < cells; i++) {
                double x = minX + (i + 0.5) * CELL;
                ContinentGenerator.Sample sample = gen.sample(x, z);
                ContinentGenerator.Zone zone = sample.zone();
                coast[j * cells + i] = coast(sample);
                // The zone ordinal must fit in ZONE_MASK, so Zone can have at most 16 constants.
                int b = zone.ordinal();
                if (gen.winter(x, z) > 0.5) {
                    b |= WINTER;
                }
                if (zone.isContinentLand() && gen.desert(x, z) > 0.5) {
                    b |= DESERT;
                }
                if (tepui != null && Math.hypot(x - tepui.x(), z - tepui.z()) < tepui.wallRadius(x, z)) {
                    b |= TEPUI;
                }
                if (storm != null) {
                    double d = gen.stormDistance(x, z);
                    // Reef is marked only on water within reefOuter. The storm ring covers
                    // [reefOuter, ringOuter) on any zone; a negative distance marks neither.
                    if (d >= 0 && d < storm.reefOuter() && !zone.isLand()) {
                        b |= REEF;
                    } else if (d >= storm.reefOuter() && d < storm.ringOuter()) {
                        b |= STORM;
                    }
                }
                out[j * cells + i] = (byte) b;
            }
        });
        return new Layers(out, coast);
    }

    /**
     * Высота в байт 1..255: до 190 по блоку на ступень, выше — по два блока на ступень.
     * 0 не выдаётся и означает отсутствие данных.
     */
    public static byte relief(double height) {
        // For example, height 100 becomes 101, 190 becomes 191 and 250 becomes 221; 255 is reached
        // near 318. Heights below 0 clamp to 1 and read back as 0.
        long u = height < 190 ? Math.round(height) + 1 : 191 + Math.round((height - 190.0) / 2);
        return (byte) Math.max(1, Math.min(255, u));
    }

    /** Обратно к высоте; 0 даёт {@code NaN}. */
    public static float reliefHeight(int b) {
        int u = b & 0xff;
        // Above 190 the round trip keeps only even offsets, so the height is off by up to one
        // block.
        return u == 0 ? Float.NaN : u < 191 ? u - 1 : 190 + (u - 191) * 2;
    }

    /** Разности соседей по строкам — ровные слои так лучше сжимаются DEFLATE. */
    public static byte[] rowDelta(byte[] data, int cells) {
        byte[] out = new byte[data.length];
        for (int j = 0; j < cells; j++) {
            byte prev = 0;
            for (int i = 0; i < cells; i++) {
                int k = j * cells + i;
                // Byte subtraction wraps, and rowSum wraps back the same way, so the round trip is
                // lossless. Each row restarts from 0.
                out[k] = (byte) (data[k] - prev);
                prev = data[k];
            }
        }
        return out;
    }

    /** Обратная к {@link #rowDelta}. */
    public static byte[] rowSum(byte[] data, int cells) {
        byte[] out = new byte[data.length];
        for (int j = 0; j < cells; j++) {
            byte prev = 0;
            for (int i = 0; i < cells; i++) {
                int k = j * cells + i;
                prev += data[k];
                out[k] = prev;
            }
        }
        return out;
    }

    /** Значки суши на карте. */
    public enum Glyph { NONE, GRASS, FOREST, CONIFER, JUNGLE, DESERT, SAVANNA, SNOWY, MOUNTAIN, SWAMP, MUSHROOM }

    /** Решётка значков, сложенная из готовых байтов зон. */
    public static byte[] glyphsFromZones(byte[] zones, int cells) {
        // Ceiling division, so a partial block at the edge still gets a glyph.
        int g = (cells + GLYPH_STEP - 1) / GLYPH_STEP;
        byte[] out = new byte[g * g];
        for (int j = 0; j < g; j++) {
            for (int i = 0; i < g; i++) {
                // Клетка берётся из середины блока GLYPH_STEP×GLYPH_STEP, не дальше края сетки.
                int ci = Math.min(cells - 1, i * GLYPH_STEP + GLYPH_STEP / 2);
                int cj = Math.min(cells - 1, j * GLYPH_STEP + GLYPH_STEP / 2);
                // The byte is sign-extended when the STORM bit is set. The masks and flag tests
                // still work because only the low 8 bits are tested.
                int b = zones[cj * cells + ci];
                var zone = ContinentGenerator.Zone.values()[b & ZONE_MASK];
                Glyph glyph = !zone.isLand() ? Glyph.NONE
                        : (b & WINTER) != 0 ? (zone == ContinentGenerator.Zone.HIGHLAND ? Glyph.MOUNTAIN : Glyph.SNOWY)
                        : desert(b) ? (zone == ContinentGenerator.Zone.HIGHLAND ? Glyph.MOUNTAIN : Glyph.DESERT)
                        : zone == ContinentGenerator.Zone.HIGHLAND ? Glyph.MOUNTAIN
                        : zone == ContinentGenerator.Zone.MUSHROOM_LAND ? Glyph.MUSHROOM
                        : zone == ContinentGenerator.Zone.BEACH
                            || zone == ContinentGenerator.Zone.ISLAND_BEACH ? Glyph.NONE
                        : (i * 7 + j * 13) % 5 < 3 ? Glyph.FOREST : Glyph.GRASS;
                out[j * g + i] = (byte) glyph.ordinal();
            }
        }
        return out;
    }

    public static byte[] deflate(byte[] data) {
        var d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(data);
        d.finish();
        var out = new ByteArrayOutputStream(data.length / 8 + 64);
        byte[] buf = new byte[65536];
        while (!d.finished()) {
            // The buffer is reused; only the bytes actually produced are copied out.
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    /** Распаковать ровно {@code size} байтов; при нехватке данных хвост остаётся нулями. */
    public static byte[] inflate(byte[] data, int size) {
        var inf = new Inflater();
        inf.setInput(data);
        byte[] out = new byte[size];
        try {
            // The loop stops when the stream ends, when it needs more input or a dictionary, or
            // when size bytes are filled. Any bytes not filled stay zero.
            for (int n = 0; n < size && !inf.finished(); ) {
                int k = inf.inflate(out, n, size - n);
                if (k == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                n += k;
            }
        } catch (DataFormatException e) {
            // Corrupt data surfaces as an unchecked IllegalArgumentException that carries the
            // cause.
            throw new IllegalArgumentException("bad map data", e);
        } finally {
            inf.end();
        }
        return out;
    }

    public static boolean reef(int b) {
        return (b & REEF) != 0 && !ContinentGenerator.Zone.values()[b & ZONE_MASK].isLand();
    }

    public static boolean desert(int b) {
        return (b & DESERT) != 0 && ContinentGenerator.Zone.values()[b & ZONE_MASK].isLand();
    }
}
