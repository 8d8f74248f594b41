// Stand-in for Minecraft's PrimaryLevelData (not the real game): the settings of a world the server saves (spawn and border here).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;

public class PrimaryLevelData implements ServerLevelData {
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private WorldBorder.Settings worldBorder = new WorldBorder().createSettings();

    @Override
    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    @Override
    public float getSpawnAngle() {
        return spawnAngle;
    }

    @Override
    public void setSpawn(BlockPos pos, float angle) {
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    @Override
    public WorldBorder.Settings getWorldBorder() {
        return worldBorder;
    }

    @Override
    public void setWorldBorder(WorldBorder.Settings settings) {
        worldBorder = settings;
    }
}
