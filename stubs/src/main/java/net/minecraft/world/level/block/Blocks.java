// Stand-in for Minecraft's Blocks (not the real game): the vanilla blocks the host needs (air, for empty space).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
	public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
			new Block(BlockBehaviour.Properties.of()));

	private Blocks() {
	}
}
