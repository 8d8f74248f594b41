// Stand-in for Minecraft's BlockParticleOption (not the real game): a particle showing a block's texture.
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Both codecs here write only the block's id and read back its default state, so block properties
 * are lost, whereas Minecraft carries the full block state.
 */
public class BlockParticleOption implements ParticleOptions {
	private final ParticleType<BlockParticleOption> type;
	private final BlockState state;

	public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
		this.type = type;
		this.state = state;
	}

	/** The block state written as its block's id. */
	public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
		MapCodec<Block> block = BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block_state");
		return new MapCodec<>() {
			@Override
			public DataResult<BlockParticleOption> decode(JsonObject input) {
				return block.decode(input).map(b -> new BlockParticleOption(type, b.defaultBlockState()));
			}

			@Override
			public DataResult<JsonObject> encode(BlockParticleOption option, JsonObject prefix) {
				return block.encode(option.state.getBlock(), prefix);
			}
		};
	}

	public static StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
		return StreamCodec.<RegistryFriendlyByteBuf, BlockParticleOption>of(
				(buf, option) -> buf.writeUtf(BuiltInRegistries.BLOCK.getKey(option.state.getBlock()).toString()),
				buf -> new BlockParticleOption(type, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(buf.readUtf())).defaultBlockState()));
	}

	@Override
	public ParticleType<BlockParticleOption> getType() {
		return type;
	}

	public BlockState getState() {
		return state;
	}
}
