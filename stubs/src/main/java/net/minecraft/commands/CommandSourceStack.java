// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command, where, with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
			new SimpleCommandExceptionType(() -> "A player is required to run this command here");

	private final ServerPlayer player;
	private final ServerLevel level;
	private final Vec3 position;
	private final int permissionLevel;
	private final MinecraftServer server;
	private final Consumer<Component> output;

	/** {@code player} is null for the console; {@code output} shows what the source is told. */
	public CommandSourceStack(ServerPlayer player, ServerLevel level, Vec3 position, int permissionLevel,
			MinecraftServer server, Consumer<Component> output) {
		this.player = player;
		this.level = level;
		this.position = position;
		this.permissionLevel = permissionLevel;
		this.server = server;
		this.output = output;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw ERROR_NOT_PLAYER.create();
		}
		return player;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public Vec3 getPosition() {
		return position;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * This stub ignores allowLogging and always passes the message to the output. Minecraft's
	 * CommandSourceStack can stay silent, and when allowLogging is true it also broadcasts the
	 * message to operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
		output.accept(message.get());
	}

	public void sendFailure(Component message) {
		output.accept(Component.empty().append(message).withStyle(ChatFormatting.RED));
	}
}
