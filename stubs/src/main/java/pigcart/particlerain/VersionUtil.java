// Stand-in for Particle Rain's VersionUtil (not the real mod): the weather and map colour it reads at a position.
package pigcart.particlerain;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class VersionUtil {
    public static Biome.Precipitation getPrecipitationAt(Level level, Holder<Biome> biome, BlockPos pos) {
        return biome.value().getPrecipitationAt(pos);
    }

    public static Color getMapColor(ClientLevel level, BlockPos pos) {
        return new Color(level.getBlockState(pos).getMapColor(level, pos).col);
    }
}
