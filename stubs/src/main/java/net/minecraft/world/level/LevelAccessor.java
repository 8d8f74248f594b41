// Stand-in for Minecraft's LevelAccessor (not the real game): a world read and written by game logic and world generation.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader, LevelWriter {
    /** Asks for a fluid update there after the delay; the stand-in host does not flow fluids, so nothing follows. */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }
}
