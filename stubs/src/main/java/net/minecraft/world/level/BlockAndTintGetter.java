// Stand-in for Minecraft's BlockAndTintGetter (not the real game): blocks plus the light at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The light of that kind at the position, 0..15. */
    int getBrightness(LightLayer lightType, BlockPos pos);
}
