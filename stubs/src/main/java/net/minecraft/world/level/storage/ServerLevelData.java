// Stand-in for Minecraft's ServerLevelData (not the real game): a server world's settings, with its world border.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.border.WorldBorder;

public interface ServerLevelData extends WritableLevelData {
    WorldBorder.Settings getWorldBorder();

    void setWorldBorder(WorldBorder.Settings settings);
}
