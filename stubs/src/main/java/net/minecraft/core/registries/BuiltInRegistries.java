// Stand-in for Minecraft's BuiltInRegistries (not the real game): the game's registries, filled at registration.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
	/** Every registry by its key, in the order the host fires registration (blocks before items before the rest). */
	public static final Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

	/**
	 * No default id is passed here, whereas the game builds both the block and item registries
	 * with air as their default entry.
	 */
	public static final DefaultedRegistry<Block> BLOCK = add(Registries.BLOCK, new DefaultedMappedRegistry<>(Registries.BLOCK));
	public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM, new DefaultedMappedRegistry<>(Registries.ITEM));
	public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
	public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
	public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
	public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
	public static final Registry<Feature<?>> FEATURE = add(Registries.FEATURE);
	public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = add(Registries.DENSITY_FUNCTION_TYPE);

	static {
		DensityFunctions.bootstrap(DENSITY_FUNCTION_TYPE);
	}

	private BuiltInRegistries() {
	}

	public static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
		return add(key, new MappedRegistry<>(key));
	}

	private static <T, R extends MappedRegistry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
		REGISTRIES.put(key, registry);
		return registry;
	}
}
