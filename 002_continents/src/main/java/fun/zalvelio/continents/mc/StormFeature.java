package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Builds the storm island's rocks, once per chunk: each column's rock top comes from the island
 * model, and the column is filled from the ocean floor up with banded stone chosen by height
 * relative to sea level.
 */
final class StormFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Deep stone cycles through this array in 3-block bands.
     */
    private static final BlockState[] DEEP = {
            Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
            Blocks.STONE.defaultBlockState(), Blocks.TUFF.defaultBlockState()};
    private static final BlockState[] WATERLINE = {
            Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState()};
    private static final BlockState[] ABOVE = {
            Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(),
            Blocks.ANDESITE.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState()};
    private static final BlockState[] STRATA = {
            Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
            Blocks.STONE.defaultBlockState(), Blocks.TUFF.defaultBlockState(), Blocks.STONE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState()};
    private static final BlockState TIP = Blocks.POINTED_DRIPSTONE.defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);

    /**
     * Salt that keeps this per-column hash apart from other hashes of the same seed.
     */
    private static final long SALT_BLOCKS = 0x7B;

    StormFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** The world's generator if it has a storm island, otherwise null. */
    @Nullable
    static ContinentGenerator stormGenerator(ServerLevel level) {
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        return gen != null && gen.storm() != null ? gen : null;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ContinentGenerator gen = stormGenerator(level.getLevel());
        if (gen == null) {
            return false;
        }
        return build(level, gen, new ChunkPos(context.origin()), level.getSeaLevel());
    }

    /** Places the storm island's rock columns for one chunk; returns whether any block was placed. */
    static boolean build(WorldGenLevel level, ContinentGenerator gen, ChunkPos chunk, int sea) {
        StormIsland storm = gen.storm();
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ();
        // skip chunks too far from the storm island to hold any rock
        double nx = Math.max(x0, Math.min(x0 + 15, storm.x()));
        double nz = Math.max(z0, Math.min(z0 + 15, storm.z()));
        double far = Math.hypot(nx - storm.x(), nz - storm.z());
        // A 20-block margin past the outer ring; chunks farther out are skipped without a block
        // read.
        if (far > storm.landRadius() + storm.ringOuter() + 20) {
            return false;
        }
        // reef rocks only reach a smaller band than the giants
        List<StormIsland.Rock> rocks = new ArrayList<>();
        if (far <= storm.landRadius() + storm.reefOuter() + 20) {
            rocks.addAll(storm.rocks(x0, z0, x0 + 15, z0 + 15, gen::stormDistance));
        }
        rocks.addAll(storm.giants(x0, z0, x0 + 15, z0 + 15, gen::stormDistance));
        if (rocks.isEmpty()) {
            return false;
        }

        // The top water layer; columns are built up to it and past it.
        int surface = sea - 1;
        long seed = gen.seed();
        // One-element array used as an out-parameter: columnTop sets it when this column is a
        // peak.
        boolean[] apex = new boolean[1];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean any = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                // only underwater columns are built up
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                if (floor >= surface) {
                    continue;
                }
                apex[0] = false;
                int top = storm.columnTop(rocks, x, z, floor, surface, apex);
                // Integer.MIN_VALUE means no rock covers this column.
                if (top == Integer.MIN_VALUE) {
                    continue;
                }
                long hc = Hash.hash(seed, SALT_BLOCKS, x, z);
                // Per-column offset that staggers band boundaries so the layers don't line up
                // across the whole rock.
                int shift = (int) (Hash.unit(hc, 0) * 3);
                for (int y = floor + 1; y <= top; y++) {
                    level.setBlock(pos.set(x, y, z),
                            stratum(hc, y, shift, surface), Block.UPDATE_CLIENTS);
                }
                // cap a peak with an upward dripstone tip
                if (apex[0]) {
                    level.setBlock(pos.set(x, top + 1, z), TIP, Block.UPDATE_CLIENTS);
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * The block at height {@code y}, by its height relative to the water surface: banded deep
     * stone, mossy waterline, mixed stone just above it, and stacked strata higher up, each
     * speckled by per-column noise.
     */
    private static BlockState stratum(long hc, int y, int shift, int surface) {
        if (y < surface - 2) {
            // floorDiv and floorMod keep bands regular below y=0: y=-5 with shift 1 gives band -2
            // and DEEP[2].
            int level = Math.floorDiv(y + shift, 3);
            BlockState state = DEEP[Math.floorMod(level, DEEP.length)];
            // About 20% of deep blocks are swapped for a random deep stone.
            if (Hash.unit(Hash.nth(hc, y), 1) < 0.20) {
                state = DEEP[(int) (Hash.unit(Hash.nth(hc, y), 2) * DEEP.length)];
            }
            return state;
        }
        // waterline band: moss-mottled around the surface
        if (y <= surface + 1) {
            int wi = (int) (Hash.unit(Hash.nth(hc, y), 3) * WATERLINE.length);
            return WATERLINE[wi];
        }
        // higher up: stacked strata with occasional mixed stone
        if (y > surface + 5) {
            // Above surface+5: 2-block strata, with about 15% mixed stone.
            int level = Math.floorDiv(y + shift, 2);
            BlockState layer = STRATA[Math.floorMod(level, STRATA.length)];
            if (Hash.unit(Hash.nth(hc, y), 5) < 0.15) {
                return ABOVE[(int) (Hash.unit(Hash.nth(hc, y), 4) * ABOVE.length)];
            }
            return layer;
        }
        // just above the waterline: mixed stone
        return ABOVE[(int) (Hash.unit(Hash.nth(hc, y), 4) * ABOVE.length)];
    }
}
