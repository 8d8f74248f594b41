// Stand-in for Minecraft's LevelReader (not the real game): a world blocks, heights and registries can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter, LevelHeightAccessor {
    /** The y just above the top block of the column that counts for the heightmap type. */
    int getHeight(Heightmap.Types type, int x, int z);

    int getSeaLevel();

    RegistryAccess registryAccess();

    /** The chunk at those chunk coordinates, loaded if it was not. */
    ChunkAccess getChunk(int x, int z);

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }
}
