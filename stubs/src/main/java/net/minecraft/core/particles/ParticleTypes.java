// Stand-in for Minecraft's ParticleTypes (not the real game): the vanilla particle types the mods spawn.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
	public static final ParticleType<BlockParticleOption> BLOCK = blocks("block");
	public static final ParticleType<BlockParticleOption> FALLING_DUST = blocks("falling_dust");
	public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
	public static final SimpleParticleType FLASH = simple("flash");
	public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
	public static final SimpleParticleType END_ROD = simple("end_rod");

	private ParticleTypes() {
	}

	/**
	 * Every simple type here gets overrideLimiter false, whereas the game registers electric_spark
	 * and sonic_boom with true.
	 */
	private static SimpleParticleType simple(String name) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
	}

	private static ParticleType<BlockParticleOption> blocks(String name) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new ParticleType<>(false) {
			@Override
			public MapCodec<BlockParticleOption> codec() {
				return BlockParticleOption.codec(this);
			}

			@Override
			public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
				return BlockParticleOption.streamCodec(this);
			}
		});
	}
}
