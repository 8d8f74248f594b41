// Stand-in for Minecraft's BlockState (not the real game): a block placed in the world (one state per block here).
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState extends StateHolder<Block, BlockState> {
	private final Block block;

	public BlockState(Block block) {
		super(block);
		this.block = block;
	}

	private BlockState(Block block, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> states) {
		super(block, values, states);
		this.block = block;
	}

	@Override
	protected BlockState create(Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> states) {
		return new BlockState(block, values, states);
	}

	/** Whether the block stops movement: not air, not a fluid, and with collision. */
	public boolean blocksMotion() {
		return !isAir() && block.properties().hasCollision && getFluidState().isEmpty();
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	public boolean isAir() {
		return block == Blocks.AIR;
	}

	/** The block's sound type (stone when its properties name none, as the game's default). */
	public SoundType getSoundType() {
		SoundType type = block.properties().soundType;
		return type != null ? type : SoundType.STONE;
	}

	/** The block's map colour (none when its properties name none). */
	public MapColor getMapColor(BlockGetter level, BlockPos pos) {
		MapColor color = block.properties().mapColor;
		return color != null ? color : MapColor.NONE;
	}

	/** Water in a minecraft:water block, no fluid in any other. */
	public FluidState getFluidState() {
		boolean water = ResourceLocation.withDefaultNamespace("water").equals(BuiltInRegistries.BLOCK.getKey(block));
		return (water ? Fluids.WATER : Fluids.EMPTY).defaultFluidState();
	}

	/** A right-click on this block with an empty hand (or an item with no use of its own). */
	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + valuesString();
	}
}
