package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentsInfo;
import fun.zalvelio.continents.core.OilFields;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.names.MapLabels;
import fun.zalvelio.continents.core.names.WorldNames;
import fun.zalvelio.continents.core.preview.MapImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.Tags;

import org.slf4j.Logger;

/**
 * The map's heavy products — the colour map, the oil overlay and the label list — cached
 * per server, together with the data the in-game map book is synced from.
 */
final class MapService {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Scale the world map is rendered at. */
    private static final double SCALE = 16.0;

    /** Cached map image, validated by the generator/oil-config/world-names identity. */
    record Rendered(
            ContinentGenerator generator,
            OilFields.Settings oilSettings,
            WorldNames names,
            double minX,
            double minZ,
            double size,
            double scale,
            BufferedImage map,
            BufferedImage oil,
            List<MapLabels.Label> labels) {}

    /**
     * Cached core map data for the book protocol. Survives a changed oil configuration:
     * only the {@code oilPng} re-renders then.
     */
    record Base(
            long id,
            ContinentGenerator generator,
            WorldNames names,
            MapGrid.Geometry geometry,
            byte[] zones,
            byte[] relief,
            byte[] glyphs,
            MapPayload.Base payload,
            List<MapLabels.Label> labels) {}

    /**
     * Cache key is the Base instance (by identity) plus the oil settings (by equals), so a rebuilt
     * base always forces a fresh overlay.
     */
    private record Oil(Base base, OilFields.Settings settings, byte[] png) {}

    /** The cached map. */
    private static volatile Rendered cache;
    /** Cached book data, rebuilt when the generator or the world names change. */
    private static volatile Base baseCache;
    /** Cached oil overlay PNG, rebuilt when the base or the oil config changes. */
    private static volatile Oil oilCache;

    private MapService() {}

    // --- rendered map -----------------------------------------------------

    /** The rendered world map, cached until the generator, the oil settings or the names change. */
    static Rendered world(ContinentsAccess.Found found) {
        // Settings are rebuilt from config on every call, so they are compared with equals while
        // the generator and names are compared by identity.
        OilFields.Settings settings = OilHook.settings();
        WorldNames names = ContinentsAccess.names(found);
        // The volatile field is read once so the checks and the return use the same snapshot. This
        // method is not synchronized, so concurrent callers may each render, and the last write
        // wins.
        Rendered cached = cache;
        if (cached != null
                && cached.generator == found.generator()
                && cached.oilSettings.equals(settings)
                && cached.names == names) {
            return cached;
        }
        ContinentGenerator gen = found.generator();
        // World size plus a 4% margin, rounded up to whole thousands of blocks.
        double size = Math.ceil(gen.params().get(ContinentParams.P.WORLD_SIZE) * 1.04 / 1000) * 1000;
        double cx = gen.params().get(ContinentParams.P.WORLD_CENTER_X);
        double cz = gen.params().get(ContinentParams.P.WORLD_CENTER_Z);
        OilFields oil = ContinentsAccess.oil(found);
        // minX/minZ is the top-left corner, the centre minus half the size. With centre 0 and size
        // 11000 it is -5500.
        Rendered r = new Rendered(
                gen,
                settings,
                names,
                cx - size / 2,
                cz - size / 2,
                size,
                SCALE,
                MapImage.render(gen, cx, cz, size, SCALE),
                MapImage.oilOverlay(oil, settings, cx, cz, size, SCALE),
                MapLabels.of(gen, names));
        cache = r;
        return r;
    }

    /** The map with the oil overlay and the name labels, each if requested. */
    static BufferedImage composed(Rendered r, boolean names, boolean oil) {
        // The result is drawn onto a fresh image so the cached map is never changed by overlays or
        // labels. TYPE_INT_RGB drops any alpha.
        BufferedImage out = new BufferedImage(r.map.getWidth(), r.map.getHeight(), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(r.map, 0, 0, null);
        if (oil) {
            MapImage.overlay(out, r.oil);
        }
        if (names) {
            MapImage.drawLabels(out, r.labels, r.minX + r.size / 2, r.minZ + r.size / 2, r.size, r.scale);
        }
        return out;
    }

    // --- in-game book -----------------------------------------------------

    /**
     * The book's map data, rasterised once: the zone classes, the coast, the relief and the
     * 4x decimated biome glyphs. A change of generator or names invalidates the cache
     * (compared by identity); an oil-settings change does not — {@link #oilPng} handles that.
     */
    static synchronized Base base(ServerLevel level, ContinentsAccess.Found found) {
        // Synchronized so that concurrent callers build the base only once. The second caller
        // re-checks the cache under the lock and gets the first caller's result.
        WorldNames names = ContinentsAccess.names(found);
        Base cached = baseCache;
        if (cached != null && cached.generator == found.generator() && cached.names == names) {
            return cached;
        }
        long t0 = System.nanoTime();
        ContinentGenerator gen = found.generator();
        MapGrid.Geometry geo = MapGrid.geometry(gen);
        MapGrid.Layers layers = MapGrid.layers(gen, geo.minX(), geo.minZ(), geo.cells());
        byte[] zones = layers.zones();
        // Glyph grid: one sample per 4x4 cells.
        int gc = (geo.cells() + MapGrid.GLYPH_STEP - 1) / MapGrid.GLYPH_STEP;

        long t1 = System.nanoTime();
        Terrain terrain = terrain(level);
        byte[] relief = MapRelief.build(terrain.rs, geo, zones);

        long t2 = System.nanoTime();
        byte[] glyphs = glyphs(terrain, zones, geo, gc);

        long t3 = System.nanoTime();
        List<MapLabels.Label> labels = MapLabels.of(gen, names);
        // Version id from the seed, the naming, the parameters and the label names; never 0.
        long id = found.seed() * 31L + names.groups().size() * 1000003L + gen.params().hashCode();
        // Labels are folded in list order, so renaming or reordering them changes the id. The
        // arithmetic wraps on overflow.
        for (MapLabels.Label l : labels) {
            id = id * 31 + l.name().hashCode();
        }
        if (id == 0) {
            id = 1;
        }
        Base b = new Base(
                id,
                gen,
                names,
                geo,
                zones,
                relief,
                glyphs,
                new MapPayload.Base(
                        geo.minX(),
                        geo.minZ(),
                        geo.cells(),
                        MapGrid.deflate(zones),
                        MapGrid.deflate(MapGrid.rowDelta(layers.coast(), geo.cells())),
                        MapGrid.deflate(MapGrid.rowDelta(relief, geo.cells())),
                        gc,
                        MapGrid.deflate(glyphs)),
                labels);
        baseCache = b;
        LOGGER.info(
                "{}: world map data ready in {} ms (zones {}, relief {}, biomes {})",
                ContinentsInfo.NAME,
                (System.nanoTime() - t0) / 1_000_000,
                (t1 - t0) / 1_000_000,
                (t2 - t1) / 1_000_000,
                (t3 - t2) / 1_000_000);
        return b;
    }

    /**
     * The random state and biome source the map samples the terrain with: the live chunk
     * generator's when it is noise-based, or ones built from the overworld presets otherwise.
     */
    private record Terrain(RandomState rs, BiomeSource source) {}

    private static Terrain terrain(ServerLevel level) {
        // Only a noise-based generator supplies a random state that matches the world. Otherwise
        // the overworld presets are built with the level seed.
        if (level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator) {
            return new Terrain(
                    level.getChunkSource().randomState(),
                    level.getChunkSource().getGenerator().getBiomeSource());
        }
        RegistryAccess ra = level.registryAccess();
        RandomState rs = RandomState.create(
                ra.registryOrThrow(Registries.NOISE_SETTINGS).getOrThrow(NoiseGeneratorSettings.OVERWORLD),
                ra.lookupOrThrow(Registries.NOISE),
                level.getSeed());
        BiomeSource source = MultiNoiseBiomeSource.createFromPreset(ra.registryOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                .getHolderOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
        return new Terrain(rs, source);
    }

    /** Height at which biomes are sampled for the map glyphs. */
    private static final int GLYPH_Y = 200;

    /**
     * Biome glyphs on the 4x decimated grid; {@code NONE} wherever the sampled cell isn't
     * inland. The climate is sampled through the random state's own sampler.
     */
    private static byte[] glyphs(Terrain terrain, byte[] zones, MapGrid.Geometry geo, int gc) {
        BiomeSource source = terrain.source;
        Climate.Sampler sampler = terrain.rs.sampler();
        byte[] out = new byte[gc * gc];
        int cells = geo.cells();
        // Rows run in parallel. Each j writes only its own row of out, so no locking is needed,
        // while the source and sampler are shared between threads.
        IntStream.range(0, gc).parallel().forEach(j -> {
            for (int i = 0; i < gc; i++) {
                // Samples the middle cell of each block, clamped to the last cell. Example: with a
                // step of 4, i = 2 gives cell 10.
                int ci = Math.min(cells - 1, i * MapGrid.GLYPH_STEP + MapGrid.GLYPH_STEP / 2);
                int cj = Math.min(cells - 1, j * MapGrid.GLYPH_STEP + MapGrid.GLYPH_STEP / 2);
                // The zone byte is masked with ZONE_MASK before it indexes Zone.values().
                ContinentGenerator.Zone zone = ContinentGenerator.Zone.values()[zones[cj * cells + ci] & MapGrid.ZONE_MASK];
                if (!zone.isLand() || zone == ContinentGenerator.Zone.BEACH || zone == ContinentGenerator.Zone.ISLAND_BEACH)
                    continue; // non-land and beach cells carry no glyph
                // Centre of the 16-block cell.
                int x = geo.minX() + ci * MapGrid.CELL + 8;
                int z = geo.minZ() + cj * MapGrid.CELL + 8;
                // QuartPos turns block coordinates into the 4-block biome coordinates the source
                // expects. Every glyph is sampled at the fixed height GLYPH_Y.
                Holder<Biome> biome = source.getNoiseBiome(
                        QuartPos.fromBlock(x),
                        QuartPos.fromBlock(GLYPH_Y),
                        QuartPos.fromBlock(z),
                        sampler);
                out[j * gc + i] = (byte) glyph(biome).ordinal();
            }
        });
        return out;
    }

    /** Classify one biome; the first matching tag wins. */
    private static MapGrid.Glyph glyph(Holder<Biome> b) {
        // Order matters because a biome can carry several tags. A snowy taiga gets CONIFER, since
        // taiga is tested before snowy.
        if (b.is(Tags.Biomes.IS_MUSHROOM)) return MapGrid.Glyph.MUSHROOM;
        if (b.is(BiomeTags.IS_MOUNTAIN) || b.is(Tags.Biomes.IS_MOUNTAIN_PEAK) || b.is(Tags.Biomes.IS_MOUNTAIN_SLOPE))
            return MapGrid.Glyph.MOUNTAIN;
        if (b.is(BiomeTags.IS_JUNGLE)) return MapGrid.Glyph.JUNGLE;
        if (b.is(BiomeTags.IS_BADLANDS) || b.is(Tags.Biomes.IS_DESERT)) return MapGrid.Glyph.DESERT;
        if (b.is(BiomeTags.IS_SAVANNA)) return MapGrid.Glyph.SAVANNA;
        if (b.is(Tags.Biomes.IS_SWAMP)) return MapGrid.Glyph.SWAMP;
        if (b.is(BiomeTags.IS_TAIGA)) return MapGrid.Glyph.CONIFER;
        if (b.is(Tags.Biomes.IS_SNOWY)) return MapGrid.Glyph.SNOWY;
        if (b.is(BiomeTags.IS_FOREST)) return MapGrid.Glyph.FOREST;
        // Beach, ocean and river biomes sampled on land get no glyph. Anything left unmatched
        // falls through to GRASS.
        if (b.is(BiomeTags.IS_BEACH) || b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_RIVER)) return MapGrid.Glyph.NONE;
        return MapGrid.Glyph.GRASS;
    }

    /** The oil overlay as a PNG of the base map geometry, cached until the base or the oil settings change. */
    static byte[] oilPng(ContinentsAccess.Found found, Base base) {
        OilFields.Settings settings = OilHook.settings();
        Oil cached = oilCache;
        if (cached != null && cached.base == base && cached.settings.equals(settings)) {
            return cached.png;
        }
        MapGrid.Geometry g = base.geometry;
        // The size in blocks assumes 16 blocks per cell. The overlay is centred at min + size / 2.
        double size = g.cells() * 16.0;
        byte[] png = png(
                MapImage.oilOverlay(
                        ContinentsAccess.oil(found), settings, g.minX() + size / 2, g.minZ() + size / 2, size, SCALE));
        // Not synchronized, so concurrent callers may both render, and the last write wins.
        oilCache = new Oil(base, settings, png);
        return png;
    }

    /**
     * A sync payload: the core data only when {@code withBase}, only discovered places when
     * discovery is on, plus the explored chunks, the progress and the world border bounds.
     */
    static MapPayload payload(
            Base base,
            boolean withBase,
            byte[] oil,
            @Nullable Discovery.Snapshot discovery,
            boolean showNames,
            boolean canTeleport,
            double[] border,
            long[] marks,
            int maxMarks) {
        List<MapPayload.Place> places = new ArrayList<>(base.labels.size());
        // A null set means discovery is off and every label ships.
        Set<Long> found = discovery == null ? null : discovery.found();
        for (MapLabels.Label l : base.labels) {
            if (found != null && !found.contains(l.key())) {
                continue; // discovery on: only found places ship
            }
            places.add(new MapPayload.Place(
                    l.kind().ordinal(), l.name(), l.subtitle(), l.icon(), (float) l.x(), (float) l.z(), (float) l.radius()));
        }
        byte[] explored = null;
        int[] progress = new int[0];
        if (discovery != null) {
            long[] words = discovery.chunks();
            // Each long is packed little-endian: bits 0-7 of words[i] go to bytes[i*8], bits 8-15
            // to bytes[i*8+1], and so on.
            byte[] bytes = new byte[words.length * 8];
            for (int i = 0; i < words.length; i++) {
                for (int k = 0; k < 8; k++) {
                    bytes[i * 8 + k] = (byte) (words[i] >>> (8 * k));
                }
            }
            explored = MapGrid.deflate(bytes);
            progress = Discovery.progress(base.generator, base.names, found).toArray();
        }
        // The world border clipped to the map grid; a box narrower than one cell falls back
        // to the whole grid.
        MapGrid.Geometry g = base.geometry;
        int side = g.cells() * MapGrid.CELL;
        // Min edges are floored and max edges ceiled so the box never shrinks inside the border.
        // The result is then clamped to the grid.
        int[] bounds = {
            (int) Math.max(g.minX(), Math.floor(border[0])),
            (int) Math.max(g.minZ(), Math.floor(border[1])),
            (int) Math.min(g.minX() + side, Math.ceil(border[2])),
            (int) Math.min(g.minZ() + side, Math.ceil(border[3]))
        };
        // A border lying wholly outside the grid gives a negative width, which also falls back to
        // the whole grid.
        if (bounds[2] - bounds[0] < MapGrid.CELL || bounds[3] - bounds[1] < MapGrid.CELL) {
            bounds = new int[] {g.minX(), g.minZ(), g.minX() + side, g.minZ() + side};
        }
        // oil must be non-null. An empty array, not null, is what marks "no overlay".
        return new MapPayload(
                base.id,
                withBase ? base.payload : null,
                oil,
                List.copyOf(places),
                explored,
                progress,
                showNames,
                oil.length > 0,
                canTeleport,
                discovery != null,
                bounds,
                marks,
                maxMarks);
    }

    /**
     * Writes to an in-memory stream. An IOException is rethrown unchecked so callers need no
     * checked handling.
     */
    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
