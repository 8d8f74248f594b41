// Stand-in for Minecraft's BlockPosArgument (not the real game): "x y z" with ~ relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Parses three space-separated coordinates, each an integer or ~ with an optional offset from the
 * source's position, into a BlockPos; Minecraft's local ^ coordinates are not accepted here.
 */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
	public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(() -> "That position is not loaded");
	public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(() -> "That position is out of this world!");
	private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
			new SimpleCommandExceptionType(() -> "Incomplete (expected 3 coordinates)");

	public static BlockPosArgument blockPos() {
		return new BlockPosArgument();
	}

	public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
	}

	/** The position, refused when outside the world's height (every column of the stand-in level is loaded). */
	public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		BlockPos pos = getBlockPos(context, name);
		ServerLevel level = context.getSource().getLevel();
		// Only height is checked here, while Minecraft also refuses an x or z beyond ±30,000,000.
		if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
			throw ERROR_OUT_OF_WORLD.create();
		}
		return pos;
	}

	@Override
	public Coordinates parse(StringReader reader) throws CommandSyntaxException {
		double[] values = new double[3];
		boolean[] relative = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				if (!reader.canRead() || reader.peek() != ' ') {
					throw ERROR_NOT_COMPLETE.createWithContext(reader);
				}
				reader.skip();
			}
			relative[i] = reader.canRead() && reader.peek() == '~';
			if (relative[i]) {
				reader.skip();
				values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
			} else {
				values[i] = reader.readInt();
			}
		}
		return new Coordinates(values, relative);
	}

	/** Parsed coordinates, resolved against the source that runs the command. */
	public record Coordinates(double[] values, boolean[] relative) {
		public BlockPos getBlockPos(CommandSourceStack source) {
			Vec3 origin = source.getPosition();
			return BlockPos.containing(resolve(0, origin.x), resolve(1, origin.y), resolve(2, origin.z));
		}

		private double resolve(int axis, double origin) {
			return relative[axis] ? origin + values[axis] : values[axis];
		}
	}
}
