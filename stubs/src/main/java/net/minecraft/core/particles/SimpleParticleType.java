// Stand-in for Minecraft's SimpleParticleType (not the real game): a particle type without settings, its own options.
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	private final MapCodec<SimpleParticleType> codec = new MapCodec<>() {
		@Override
		public DataResult<SimpleParticleType> decode(JsonObject input) {
			return DataResult.success(SimpleParticleType.this);
		}

		@Override
		public DataResult<JsonObject> encode(SimpleParticleType input, JsonObject prefix) {
			return DataResult.success(prefix);
		}
	};
	private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec =
			StreamCodec.of((buf, value) -> { }, buf -> this);

	protected SimpleParticleType(boolean overrideLimiter) {
		super(overrideLimiter);
	}

	@Override
	public SimpleParticleType getType() {
		return this;
	}

	@Override
	public MapCodec<SimpleParticleType> codec() {
		return codec;
	}

	@Override
	public StreamCodec<? super RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
		return streamCodec;
	}
}
