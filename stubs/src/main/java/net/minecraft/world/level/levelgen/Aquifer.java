// Stand-in for Minecraft's Aquifer (not the real game): which fluid fills the open space below a level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    /** The fluid at a position. */
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    /** A fluid up to (not including) {@code fluidLevel}, air above. */
    record FluidStatus(int fluidLevel, BlockState fluidType) {
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : Blocks.AIR.defaultBlockState();
        }
    }
}
