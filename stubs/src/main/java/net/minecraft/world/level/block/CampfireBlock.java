// Stand-in for Minecraft's CampfireBlock (not the real game): a campfire; blocks have one state here, and it is the lit one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlock extends Block {
    private final boolean spawnParticles;
    private final int fireDamage;

    public CampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties properties) {
        super(properties);
        this.spawnParticles = spawnParticles;
        this.fireDamage = fireDamage;
    }

    /** A campfire that burns (every campfire state here is lit). */
    public static boolean isLitCampfire(BlockState state) {
        return state.getBlock() instanceof CampfireBlock;
    }
}
