// Stand-in for Minecraft's Block (not the real game): a kind of block, with one state here.
package net.minecraft.world.level.block;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
	/** Block update flag: send the change to the clients. */
	public static final int UPDATE_CLIENTS = 2;

	private final BlockState defaultState = new BlockState(this);

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** A codec that rebuilds the block from its (default) properties. */
	public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
		return new MapCodec<>() {
			@Override
			public DataResult<B> decode(JsonObject input) {
				return BlockBehaviour.Properties.CODEC.decode(input).map(factory);
			}

			@Override
			public DataResult<JsonObject> encode(B input, JsonObject prefix) {
				return BlockBehaviour.Properties.CODEC.encode(input.properties(), prefix);
			}
		};
	}

	/** A box in pixels (0-16) of the block. */
	protected static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	public final BlockState defaultBlockState() {
		return defaultState;
	}

	/** This block's entry in the block registry (key and value); the block must be registered. */
	public Holder.Reference<Block> builtInRegistryHolder() {
		return new Holder.Reference<>(ResourceKey.create(Registries.BLOCK, BuiltInRegistries.BLOCK.getKey(this)), this);
	}

	/** Client: idle effects of a block near the player. */
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
	}

	@Override
	public Item asItem() {
		return Item.BY_BLOCK.get(this);
	}
}
