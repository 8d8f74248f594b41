// Stand-in for Minecraft's BlockHitResult (not the real game): where a player's click hit a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final BlockPos blockPos;
	private final Direction direction;
	private final boolean miss;
	private final boolean inside;

	/**
	 * Stub only: the face is fixed to UP, where the game's constructors always take the face.
	 */
	public BlockHitResult(Vec3 location, BlockPos blockPos) {
		this(false, location, Direction.UP, blockPos, false);
	}

	public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
		this(false, location, direction, blockPos, inside);
	}

	private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
		super(location);
		this.miss = miss;
		this.direction = direction;
		this.blockPos = blockPos;
		this.inside = inside;
	}

	/** A ray that hit nothing, ending at {@code location}. */
	public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
		return new BlockHitResult(true, location, direction, blockPos, false);
	}

	@Override
	public HitResult.Type getType() {
		return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}
}
