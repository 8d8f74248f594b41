// Stand-in for Minecraft's BlockBehaviour (not the real game): block properties and the hooks blocks override.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	/** Properties are not written: the codec gives the default ones back, as the game does. */
	protected static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() {
		return Properties.CODEC.forGetter(BlockBehaviour::properties);
	}

	public Properties properties() {
		return properties;
	}

	protected abstract MapCodec<? extends Block> codec();

	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.box(0, 0, 0, 1, 1, 1);
	}

	/**
	 * Returns the full shape even after noCollission, whereas the game gives an empty collision
	 * shape when the properties have no collision.
	 */
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return getShape(state, level, pos, context);
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	@FunctionalInterface
	public interface StateArgumentPredicate<A> {
		boolean test(BlockState state, BlockGetter level, BlockPos pos, A value);
	}

	public static class Properties {
		/** Written as nothing; read back as default properties. */
		public static final MapCodec<Properties> CODEC = new MapCodec<>() {
			@Override
			public DataResult<Properties> decode(JsonObject input) {
				return DataResult.success(of());
			}

			@Override
			public DataResult<JsonObject> encode(Properties input, JsonObject prefix) {
				return DataResult.success(prefix);
			}
		};

		MapColor mapColor;
		SoundType soundType;
		float destroyTime;
		float explosionResistance;
		boolean hasLoot = true;
		boolean canOcclude = true;
		boolean hasCollision = true;
		/**
		 * Allows every spawn by default here, whereas the game's default needs a sturdy top face
		 * and a light emission below 14.
		 */
		StateArgumentPredicate<EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;
		/**
		 * Starts as null in this stub, whereas the game starts from PushReaction.NORMAL.
		 */
		PushReaction pushReaction;
		ToIntFunction<BlockState> lightEmission = state -> 0;

		public static Properties of() {
			return new Properties();
		}

		public Properties mapColor(MapColor color) {
			mapColor = color;
			return this;
		}

		public Properties sound(SoundType type) {
			soundType = type;
			return this;
		}

		public Properties strength(float destroyTime, float explosionResistance) {
			this.destroyTime = destroyTime;
			this.explosionResistance = explosionResistance;
			return this;
		}

		public Properties noLootTable() {
			hasLoot = false;
			return this;
		}

		public Properties noCollission() {
			hasCollision = false;
			canOcclude = false;
			return this;
		}

		public Properties noOcclusion() {
			canOcclude = false;
			return this;
		}

		public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
			isValidSpawn = predicate;
			return this;
		}

		public Properties pushReaction(PushReaction reaction) {
			pushReaction = reaction;
			return this;
		}

		public Properties lightLevel(ToIntFunction<BlockState> emission) {
			lightEmission = emission;
			return this;
		}
	}
}
