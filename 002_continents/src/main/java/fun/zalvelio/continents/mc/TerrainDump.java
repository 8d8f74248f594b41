/*
 * Samples overworld terrain heights for named square areas and writes each one as a binary height
 * grid. run copies the registered overworld noise settings with aquifers and ore veins off, seeds
 * a RandomState from the given world seed, and splits each area into 64-block tiles. fill samples
 * the tiles in parallel into one shared short array, and each tile writes its own disjoint cells.
 * fill walks a HeightChunk cell by cell from the top down and records one above the first solid
 * block in every column. After each file is written, crossCheck compares 32 random columns with
 * the generator's base height, and the match count is logged.
 */
package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.slf4j.Logger;

/**
 * Dumps terrain heights by sampling the real worldgen density.
 *
 * <p>Each tile is generated as a {@code NoiseChunk} from the overworld noise router and a
 * {@code RandomState}, then read back as the top solid block in every column.
 */
final class TerrainDump {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Size of a dumped tile in blocks. */
    private static final int TILE = 64;

    private TerrainDump() {}

    /** A beardifier that leaves the density untouched, as if no structures were present. */
    private static final DensityFunctions.BeardifierOrMarker NO_STRUCTURES = new DensityFunctions.BeardifierOrMarker() {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            // Zero at every position, and minValue and maxValue report the same zero, so the
            // structure term is a constant that adds nothing.
            return 0.0;
        }

        @Override
        public double minValue() {
            return 0.0;
        }

        @Override
        public double maxValue() {
            return 0.0;
        }
    };

    /** A throwaway {@link NoiseChunk} whose only job is reading density. */
    private static final class HeightChunk extends NoiseChunk {
        HeightChunk(
                int cells,
                RandomState rs,
                int x0,
                int z0,
                net.minecraft.world.level.levelgen.NoiseSettings ns,
                net.minecraft.world.level.levelgen.NoiseGeneratorSettings settings) {
            // No structures, no blending, and water at sea level everywhere.
            super(
                    cells,
                    rs,
                    x0,
                    z0,
                    ns,
                    NO_STRUCTURES,
                    settings,
                    (x, y, z) -> new Aquifer.FluidStatus(
                            settings.seaLevel(), Blocks.WATER.defaultBlockState()),
                    Blender.empty());
        }

        /** A null state means the default block, i.e. solid. */
        boolean solid() {
            // Only meaningful after updateForY, updateForX and updateForZ have positioned the
            // chunk on one block.
            return getInterpolatedState() == null;
        }
    }

    /**
     * Dumps the surface of every {@code name:centreX,centreZ,blocks} area of {@code areas}
     * (separated by {@code ;}), as the terrain the worldgen currently makes.
     */
    static void run(MinecraftServer server, String areas, long worldSeed, String tag) {
        RegistryAccess ra = server.registryAccess();
        // Only the registered settings are read here; the copy below is what the tiles are sampled
        // with.
        NoiseGeneratorSettings real = ra.registryOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(NoiseGeneratorSettings.OVERWORLD);
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(
                real.noiseSettings(),
                real.defaultBlock(),
                real.defaultFluid(),
                real.noiseRouter(),
                real.surfaceRule(),
                real.spawnTarget(),
                real.seaLevel(),
                real.disableMobGeneration(),
                // Aquifers and ore veins off.
                false,
                false,
                real.useLegacyRandomSource());
        // A fresh RandomState so the noises (and the continents placement above them) are seeded by
        // worldSeed.
        RandomState rs = RandomState.create(real, ra.lookupOrThrow(Registries.NOISE), worldSeed);
        // The continents seed is derived from the SEED_NOISE instance of this RandomState and is
        // only logged.
        long continentsSeed = ContinentDensity.seedOf(rs.getOrCreateNoise(ModRegistries.SEED_NOISE));
        LOGGER.info("TERRAIN world seed {} -> continents seed {}, tag {}", worldSeed, continentsSeed, tag);

        // Output goes to continents_terrain/<tag> under the server directory, and
        // createDirectories accepts a directory that already exists.
        Path dir = server.getServerDirectory().resolve("continents_terrain").resolve(tag);
        try {
            Files.createDirectories(dir);
            for (String spec : areas.split(";")) {
                // A spec without a colon, or with fewer than three comma-separated numbers, throws
                // here or below and ends the whole run.
                String[] parts = spec.trim().split(":");
                String[] v = parts[1].split(",");
                int cx = Integer.parseInt(v[0].trim());
                int cz = Integer.parseInt(v[1].trim());
                // Requested blocks are floored to whole tiles with at least one, so 200 gives 3
                // tiles and n = 192, and 30 gives 1 tile and n = 64.
                int tiles = Math.max(1, Integer.parseInt(v[2].trim()) / TILE);
                int n = tiles * TILE;
                // Aligned to 16 blocks on both axes.
                int x0 = Math.floorDiv(cx - n / 2, 16) * 16;
                int z0 = Math.floorDiv(cz - n / 2, 16) * 16;
                // Rows are z and columns are x, at index row * n + col, and a column with no solid
                // block keeps 0.
                short[] h = new short[n * n];
                long t0 = System.nanoTime();
                // One NoiseChunk per 64-block tile, filled in parallel.
                IntStream.range(0, tiles * tiles)
                        .parallel()
                        .forEach(b -> {
                            // Tile index to tile coordinates, so with 3 tiles per side, b = 5
                            // gives bx = 2 and bz = 1.
                            int bx = b % tiles;
                            int bz = b / tiles;
                            fill(rs, settings, x0 + bx * TILE, z0 + bz * TILE, h, n, bx * TILE, bz * TILE);
                        });
                // The timing covers sampling only, not writing or the cross-check.
                long ms = (System.nanoTime() - t0) / 1_000_000L;
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                        Files.newOutputStream(dir.resolve(parts[0].trim() + ".bin"))))) {
                    // The header is four big-endian ints (n, the constant 1, x0, z0), followed by
                    // n * n shorts in row order.
                    out.writeInt(n);
                    out.writeInt(1);
                    out.writeInt(x0);
                    out.writeInt(z0);
                    for (short s : h) out.writeShort(s);
                }
                // crossCheck runs after the file has been closed and builds a new generator for
                // every area.
                LOGGER.info(
                        "TERRAIN {}: {}x{} columns from {},{} in {} ms, {} of 32 columns equal to getBaseHeight",
                        parts[0], n, n, x0, z0, ms, crossCheck(ra, real, rs, h, n, x0, z0));
            }
        } catch (IOException e) {
            // Any IO failure stops the remaining areas and leaves the files already written in
            // place.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Counts how many of 32 random columns match the generator's own
     * {@link NoiseBasedChunkGenerator#getBaseHeight}.
     */
    private static int crossCheck(
            RegistryAccess ra, NoiseGeneratorSettings real, RandomState rs, short[] h, int n, int x0, int z0) {
        Holder<NoiseGeneratorSettings> holder = ra.registryOrThrow(Registries.NOISE_SETTINGS)
                .getHolderOrThrow(NoiseGeneratorSettings.OVERWORLD);
        // The generator uses the registered overworld settings holder, not the copy the heights
        // were sampled with, and a fixed plains biome source.
        NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(
                new FixedBiomeSource(ra.registryOrThrow(Registries.BIOME)
                        .getHolderOrThrow(Biomes.PLAINS)),
                holder);
        LevelHeightAccessor heights =
                LevelHeightAccessor.create(real.noiseSettings().minY(), real.noiseSettings().height());
        // Seed 1 makes the 32 sampled columns the same on every run for a given n.
        Random random = new Random(1);
        int same = 0;
        for (int i = 0; i < 32; i++) {
            int col = random.nextInt(n);
            int row = random.nextInt(n);
            // OCEAN_FLOOR_WG is the height heightmap type compared against the stored y + 1 value.
            int expected =
                    generator.getBaseHeight(x0 + col, z0 + row, Heightmap.Types.OCEAN_FLOOR_WG, heights, rs);
            if (expected == h[row * n + col]) same++;
        }
        return same;
    }

    private static void fill(
            RandomState rs,
            NoiseGeneratorSettings settings,
            int x0,
            int z0,
            short[] out,
            int n,
            int ox,
            int oz) {
        net.minecraft.world.level.levelgen.NoiseSettings ns = settings.noiseSettings();
        int cw = ns.getCellWidth();
        int ch = ns.getCellHeight();
        // Horizontal cells per tile side, so a cell width of 4 gives 16 cells.
        int cells = TILE / cw;
        // With minY -64 and a cell height of 8, minCellY is -8, and a height of 384 gives 48
        // vertical cells.
        int minCellY = Mth.floorDiv(ns.minY(), ch);
        int cellCountY = ns.height() / ch;
        // Each call builds its own chunk, so the parallel tiles never share NoiseChunk state.
        HeightChunk nc = new HeightChunk(cells, rs, x0, z0, ns, settings);
        // One flag per column in the current cell, indexed ix * cw + iz.
        boolean[] done = new boolean[cw * cw];
        // NoiseChunk needs this order: initialize, advance each x cell, select y and z, update y
        // then x then z, swap slices after each x cell, and stop interpolation at the end.
        nc.initializeForFirstCellX();
        for (int cx = 0; cx < cells; cx++) {
            nc.advanceCellX(cx);
            for (int cz = 0; cz < cells; cz++) {
                Arrays.fill(done, false);
                int found = 0;
                // Cells are scanned from the top down, and the loop stops once every column of the
                // cell has its surface.
                for (int cy = cellCountY - 1; cy >= 0 && found < cw * cw; cy--) {
                    nc.selectCellYZ(cy, cz);
                    for (int iy = ch - 1; iy >= 0; iy--) {
                        // Block y from cell and offset, so minCellY -8, cy 47, iy 7 and ch 8 give
                        // 39 * 8 + 7 = 319.
                        int y = (minCellY + cy) * ch + iy;
                        // The fraction places y inside the cell for interpolation, and the x and z
                        // updates below do the same.
                        nc.updateForY(y, (double) iy / ch);
                        for (int ix = 0; ix < cw; ix++) {
                            int x = x0 + cx * cw + ix;
                            nc.updateForX(x, (double) ix / cw);
                            for (int iz = 0; iz < cw; iz++) {
                                // A column whose top solid block is already known is skipped, so
                                // lower solid blocks never overwrite it.
                                if (done[ix * cw + iz]) continue;
                                int z = z0 + cz * cw + iz;
                                nc.updateForZ(z, (double) iz / cw);
                                if (nc.solid()) {
                                    done[ix * cw + iz] = true;
                                    found++;
                                    // The height is the first block above the top solid one.
                                    out[(oz + cz * cw + iz) * n + ox + cx * cw + ix] = (short) (y + 1);
                                }
                            }
                        }
                    }
                }
            }
            // Swapping slices makes this x cell's far slice the near slice of the next one, and
            // advanceCellX relies on that.
            nc.swapSlices();
        }
        nc.stopInterpolation();
    }
}
