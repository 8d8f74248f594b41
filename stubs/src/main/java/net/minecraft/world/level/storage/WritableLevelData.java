// Stand-in for Minecraft's WritableLevelData (not the real game): a world's settings that can be changed, such as its spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface WritableLevelData {
    BlockPos getSpawnPos();

    float getSpawnAngle();

    void setSpawn(BlockPos pos, float angle);
}
