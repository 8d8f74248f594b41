// Stand-in for NeoForge's PacketDistributor (not the real NeoForge): sends payloads to players.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
	private PacketDistributor() {
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		NetworkRegistry.sendToPlayer(player, payload);
		for (CustomPacketPayload more : payloads) {
			NetworkRegistry.sendToPlayer(player, more);
		}
	}

	/** From the integrated client's local player to the server (its server-side player is the sender). */
	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		LocalPlayer local = Minecraft.getInstance().player;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		ServerPlayer sender = local == null || server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
		if (sender == null) {
			return;
		}
		NetworkRegistry.sendToServer(sender, payload);
		for (CustomPacketPayload more : payloads) {
			NetworkRegistry.sendToServer(sender, more);
		}
	}

	/** To every player in the level closer than {@code radius} to the point, but {@code excluded}. */
	public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
			double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (player != excluded && player.level() == level && player.distanceToSqr(x, y, z) < radius * radius) {
				sendToPlayer(player, payload, payloads);
			}
		}
	}
}
