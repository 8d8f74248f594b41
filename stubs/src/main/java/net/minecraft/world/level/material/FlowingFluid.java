// Stand-in for Minecraft's FlowingFluid (not the real game): a fluid that spreads (water here).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
}
