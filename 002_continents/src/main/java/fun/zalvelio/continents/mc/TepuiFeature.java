package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.Tepui;
import fun.zalvelio.continents.core.noise.Hash;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * Places a tepui: a sheer-walled plateau of banded stone with a soil cap, vine curtains on
 * some wall columns, talus piled at the foot of the wall, and springs on the top.
 *
 * Each chunk builds only the columns that fall inside it, so chunks are placed independently.
 */
final class TepuiFeature extends Feature<NoneFeatureConfiguration> {
    /** Wall strata, cycled in 5-block bands of height. */
    private static final BlockState[] STRATA = {
            Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
            Blocks.STONE.defaultBlockState(), Blocks.TUFF.defaultBlockState(),
            Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
            Blocks.DEEPSLATE.defaultBlockState(), Blocks.STONE.defaultBlockState()
    };
    private static final int STRATUM = 5;
    private static final int CAP_ROCK = 7;
    private static final int SOIL = 3;
    /** Rock starts at least this many blocks below sea level. */
    private static final int FOOT_BELOW_SEA = 8;

    private static final double VINE_CHANCE = 0.20;

    /** Hash salt for the per-block choices. */
    private static final long SALT_BLOCKS = 122L;

    /** The tepui of the last level asked for. */
    private record Cached(ServerLevel level, @Nullable Tepui tepui) {
    }

    /**
     * One entry, replaced whole: the level and its tepui travel in one record, so a reader never
     * pairs one level with another level's tepui.
     */
    private static volatile Cached cached;

    TepuiFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** The overworld's tepui for this level, or null elsewhere. Cached for the last level. */
    @Nullable
    static Tepui tepuiOf(ServerLevel level) {
        // Read the field once, since another thread may swap it between the check and the return.
        Cached c = cached;
        // Identity match on the level object, so a new level instance misses the cache and is
        // looked up again.
        if (c != null && c.level == level) {
            return c.tepui;
        }
        // Other dimensions, and levels where find gives null, cache a null, so later calls skip
        // the lookup.
        ContinentsAccess.Found found = level.dimension() == Level.OVERWORLD
                ? ContinentsAccess.find(level) : null;
        Tepui t = found == null ? null : found.generator().tepui();
        cached = new Cached(level, t);
        return t;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        Tepui t = tepuiOf(level.getLevel());
        if (t == null) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(context.origin());
        return build(level, t, chunk, level.getSeaLevel());
    }

    /** Builds the tepui columns that fall in this chunk. True if anything was placed. */
    static boolean build(WorldGenLevel level, Tepui t, ChunkPos chunk, int sea) {
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ();
        // The chunk's nearest point to the centre: chunks out of reach place nothing
        double nx = Math.max(x0, Math.min(x0 + 15, t.x()));
        double nz = Math.max(z0, Math.min(z0 + 15, t.z()));
        if (Math.hypot(nx - t.x(), nz - t.z()) > t.reach()) {
            return false;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean any = false;
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                double px = x + 0.5;
                double pz = z + 0.5;
                double d = Math.hypot(px - t.x(), pz - t.z());
                if (d > t.reach()) {
                    continue;
                }
                // The heightmap gives the first free y above the top solid block, ignoring water,
                // so minus one is the seabed or surface block.
                int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                // Tepui heights are relative to sea level, and floor rounds negative heights down.
                int top = sea + (int) Math.floor(t.top(px, pz));
                // Inside the wall (and a little past it): rock from below sea level up to the top
                double wall = d - t.wallRadius(px, pz);
                // The 3-block margin lets the per-height shape bulge past the radius; rock() skips
                // blocks outside the shape.
                if (wall < 3.0) {
                    // Rock starts one above the ground or at sea - 8, whichever is lower: with sea
                    // 63 and ground 60 it starts at 55 and overwrites the ground from there, and
                    // with ground 40 it starts at 41.
                    any |= rock(level, t, pos, x, z, px, pz,
                            Math.min(ground + 1, sea - FOOT_BELOW_SEA), top, sea);
                }
                // Around the foot of the wall: the talus
                if (wall > -3.0 && wall < 11.0) {
                    any |= talus(level, t, pos, x, z, px, pz, ground, wall, top, sea);
                }
            }
        }
        for (Tepui.Spring s : t.springs()) {
            // Only the chunk holding a spring's origin runs it; >> 4 rounds toward negative
            // infinity, so negative coordinates land in the right chunk.
            if (s.x() >> 4 == chunk.x && s.z() >> 4 == chunk.z) {
                spring(level, t, pos, s, sea);
            }
        }
        // Springs don't count toward the result.
        return any;
    }

    /** The plateau column at a block: its rock and its cap. */
    private static boolean rock(WorldGenLevel level, Tepui t, BlockPos.MutableBlockPos pos,
                                int x, int z, double px, double pz, int bottom, int top, int sea) {
        boolean any = false;
        // Index 0 here and 1 in talus, so the two draw independent values per column.
        long h = Hash.hash(SALT_BLOCKS, 0, x, z);
        // A faint per-column phase so the strata bands aren't concentric rings
        int shift = (int) Math.floor(3.0 * Hash.unit(h, 0));
        // Top block: moss on some columns, grass on the rest
        boolean moss = Hash.unit(h, 1) < 0.25;
        for (int y = bottom; y <= top; y++) {
            // Below zero is inside the rock, tested per height, so a column can have gaps and
            // overhangs.
            if (t.wallDistance(px, y - sea, pz) >= 0.0) {
                continue;
            }
            BlockState state;
            // For top 100: grass or moss at 100, dirt at 98 and 99, deepslate from 91 to 97,
            // strata at 90 and below.
            if (y == top) {
                state = moss ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
            } else if (y > top - SOIL) {
                state = Blocks.DIRT.defaultBlockState();
            } else if (y > top - SOIL - CAP_ROCK) {
                state = Blocks.DEEPSLATE.defaultBlockState();
            } else {
                // floorMod keeps the band index in 0..7 when y is below zero.
                state = STRATA[Math.floorMod((y + shift) / STRATUM, STRATA.length)];
            }
            level.setBlock(pos.set(x, y, z), state, Block.UPDATE_CLIENTS);
            any = true;
        }
        // On some columns, a vine curtain hanging down from the top, in the air beside the rock
        if (Hash.unit(h, 2) < VINE_CHANCE) {
            // For a unit value in [0, 1) this gives 6 to 35 blocks.
            int length = 6 + (int) Math.floor(30.0 * Hash.unit(h, 3));
            for (int y = top; y > top - length && y > bottom; y--) {
                // Vines go only in the air beside the rock, never inside it.
                if (t.wallDistance(px, y - sea, pz) < 0.0) {
                    continue;
                }
                BlockState vine = vine(t, px, pz, y - sea);
                // Empty blocks only, so vines never replace terrain or rock.
                if (vine != null && level.isEmptyBlock(pos.set(x, y, z))) {
                    level.setBlock(pos, vine, Block.UPDATE_CLIENTS);
                    any = true;
                }
            }
        }
        return any;
    }

    @Nullable
    private static BlockState vine(Tepui t, double px, double pz, double y) {
        BlockState vine = Blocks.VINE.defaultBlockState();
        boolean any = false;
        if (t.wallDistance(px, y, pz - 1) < 0.0) {
            vine = vine.setValue(VineBlock.NORTH, true);
            any = true;
        }
        if (t.wallDistance(px, y, pz + 1) < 0.0) {
            vine = vine.setValue(VineBlock.SOUTH, true);
            any = true;
        }
        if (t.wallDistance(px - 1, y, pz) < 0.0) {
            vine = vine.setValue(VineBlock.WEST, true);
            any = true;
        }
        if (t.wallDistance(px + 1, y, pz) < 0.0) {
            vine = vine.setValue(VineBlock.EAST, true);
            any = true;
        }
        return any ? vine : null;
    }

    /** Talus: loose stone piled against the foot of the wall. */
    private static boolean talus(WorldGenLevel level, Tepui t, BlockPos.MutableBlockPos pos,
                                 int x, int z, double px, double pz, int ground, double wall, int top, int sea) {
        // The pile rises with closeness to the wall
        double f = 1.0 - Math.max(0.0, wall) / 11.0;
        // With the wall at or inside the radius the pile is 13 blocks; at 5.5 it is floor(13 *
        // 0.25) = 3; near 11 it falls to 0.
        int height = (int) Math.floor(13.0 * f * f);
        boolean any = false;
        long h = Hash.hash(SALT_BLOCKS, 1, x, z);
        for (int k = 1; k <= height; k++) {
            int y = ground + k;
            // A skipped level leaves a gap but the loop goes on; if k == height is skipped the
            // pile has no cap.
            if (y > top || t.wallDistance(px, y - sea, pz) < 0.0) {
                continue;
            }
            double u = Hash.unit(Hash.nth(h, k), 0);
            BlockState state;
            if (k == height) {
                // Top of the pile: mossy cobblestone or grass
                state = u < 0.5 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState();
            } else {
                // 35% gravel, 35% cobblestone, 15% mossy cobblestone, 15% andesite.
                state = u < 0.35 ? Blocks.GRAVEL.defaultBlockState()
                        : u < 0.70 ? Blocks.COBBLESTONE.defaultBlockState()
                        : u < 0.85 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.ANDESITE.defaultBlockState();
            }
            level.setBlock(pos.set(x, y, z), state, Block.UPDATE_CLIENTS);
            any = true;
        }
        return any;
    }

    /** A spring: water on the top, stepped outward from the centre toward the rim. */
    private static void spring(WorldGenLevel level, Tepui t, BlockPos.MutableBlockPos pos,
                               Tepui.Spring s, int sea) {
        // Unit vector from the tepui centre to the spring's block centre; the run heads outward
        // along it.
        double dx = (s.x() + 0.5) - t.x();
        double dz = (s.z() + 0.5) - t.z();
        double len = Math.hypot(dx, dz);
        dx /= len;
        dz /= len;
        // From one block inward to eight blocks outward along the spring's direction
        for (int k = -1; k <= 8; k++) {
            int x = (int) Math.floor(s.x() + 0.5 + dx * k);
            int z = (int) Math.floor(s.z() + 0.5 + dz * k);
            // Each step reads its own top height, so the water follows the surface.
            int top = sea + (int) Math.floor(t.top(x + 0.5, z + 0.5));
            // The first step whose top is outside the rock ends the run; water already placed
            // stays.
            if (t.wallDistance(x + 0.5, top - sea, z + 0.5) >= 0.0) {
                // Past the rock: stop
                return;
            }
            // Steps that leave the spring's chunk are not written, so a neighbouring chunk is
            // never touched.
            if (x >> 4 == s.x() >> 4 && z >> 4 == s.z() >> 4) {
                level.setBlock(pos.set(x, top, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                // A tick with no delay lets the water start flowing; immutable() because pos is
                // reused on the next step.
                level.scheduleTick(pos.immutable(), Fluids.WATER, 0);
            }
        }
    }
}
