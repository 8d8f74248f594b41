// Stand-in for Particle Rain's Whitelist (not the real mod): lists of blocks a particle kind spawns over.
package pigcart.particlerain.config;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

public class Whitelist {
    public static class BlockList {
        private final List<Block> blocks;

        public BlockList(List<Block> blocks) {
            this.blocks = List.copyOf(blocks);
        }

        public boolean contains(Holder<Block> block) {
            return blocks.contains(block.value());
        }
    }
}
