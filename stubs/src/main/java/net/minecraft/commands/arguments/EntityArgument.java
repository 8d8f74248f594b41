// Stand-in for Minecraft's EntityArgument (not the real game): players by name or by the selectors @s @p @a.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
	public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(() -> "No player was found");
	private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(() -> "Invalid name or UUID");

	public static EntityArgument players() {
		return new EntityArgument();
	}

	public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		List<ServerPlayer> players = context.getArgument(name, Selector.class).findPlayers(context.getSource());
		if (players.isEmpty()) {
			throw NO_PLAYERS_FOUND.create();
		}
		return players;
	}

	@Override
	public Selector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		if (reader.canRead() && reader.peek() == '@') {
			reader.skip();
			char kind = reader.canRead() ? reader.read() : ' ';
			// Only @s, @p and @a are accepted here. The game also takes @r and @e, which this stub
			// rejects as unknown. It also parses bracketed arguments such as @a[limit=1], which
			// this stub leaves unread after the letter.
			if (kind != 's' && kind != 'p' && kind != 'a') {
				reader.setCursor(start);
				throw new SimpleCommandExceptionType(() -> "Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'")
						.createWithContext(reader);
			}
			return new Selector(reader.getString().substring(start, reader.getCursor()));
		}
		String name = reader.readUnquotedString();
		if (name.isEmpty()) {
			throw ERROR_INVALID.createWithContext(reader);
		}
		return new Selector(name);
	}

	/** A player name or @s (the source), @p (the nearest player) or @a (every player). */
	public record Selector(String text) {
		public List<ServerPlayer> findPlayers(CommandSourceStack source) {
			List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
			Vec3 at = source.getPosition();
			return switch (text) {
				case "@s" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
				case "@a" -> List.copyOf(all);
				case "@p" -> all.stream().filter(p -> p.level() == source.getLevel())
						.min(Comparator.comparingDouble(p -> p.distanceToSqr(at.x, at.y, at.z))).stream().toList();
				// Names match without regard to case, as in the game. This stub never reads the
				// text as a UUID, unlike the game, which accepts one in place of a name.
				default -> all.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(text)).toList();
			};
		}
	}
}
