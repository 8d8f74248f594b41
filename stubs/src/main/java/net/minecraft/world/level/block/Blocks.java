// Stand-in for Minecraft's Blocks (not the real game): the vanilla blocks the host needs (air, for empty space).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
	/**
	 * Air is a plain Block with default properties, unlike the game's air block, whose properties
	 * mark it as air with no collision.
	 */
	public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
			new Block(BlockBehaviour.Properties.of()));
	public static final Block STONE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("stone"),
			new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).sound(SoundType.STONE)));
	/**
	 * Sand and gravel are plain Blocks here and don't fall, unlike the game's falling blocks.
	 */
	public static final Block SAND = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("sand"),
			new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).sound(SoundType.SAND)));

	public static final Block GRASS_BLOCK = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("grass_block"),
			new Block(BlockBehaviour.Properties.of()));
	public static final Block DIRT = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("dirt"),
			new Block(BlockBehaviour.Properties.of()));
	public static final Block COBBLESTONE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("cobblestone"),
			new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).sound(SoundType.STONE)));
	public static final Block GRAVEL = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("gravel"),
			new Block(BlockBehaviour.Properties.of()));
	/**
	 * Water is a plain Block, not the game's liquid block backed by a water fluid.
	 */
	public static final Block WATER = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("water"),
			new Block(BlockBehaviour.Properties.of().noCollission()));
	public static final Block ANDESITE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("andesite"),
			new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).sound(SoundType.STONE)));
	public static final Block MOSSY_COBBLESTONE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("mossy_cobblestone"),
			new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).sound(SoundType.STONE)));
	public static final Block VINE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("vine"),
			new VineBlock(BlockBehaviour.Properties.of().noCollission()));
	public static final Block TUFF = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("tuff"),
			new Block(BlockBehaviour.Properties.of().sound(SoundType.STONE)));
	public static final Block POINTED_DRIPSTONE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("pointed_dripstone"),
			new PointedDripstoneBlock(BlockBehaviour.Properties.of().sound(SoundType.STONE).noOcclusion()));
	public static final Block MOSS_BLOCK = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("moss_block"),
			new Block(BlockBehaviour.Properties.of()));
	public static final Block DEEPSLATE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("deepslate"),
			new Block(BlockBehaviour.Properties.of().sound(SoundType.STONE)));
	public static final Block CAMPFIRE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("campfire"),
			new CampfireBlock(true, 1, BlockBehaviour.Properties.of().noOcclusion()));

	private Blocks() {
	}
}
