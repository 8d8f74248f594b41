// Stand-in for NeoForge's NetworkRegistry (not the real NeoForge): the registered payloads, and their delivery to players.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import standin.host.Host;

public final class NetworkRegistry {
	/** Payloads the server may send to clients, by type id. */
	static final Map<ResourceLocation, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

	/**
	 * The integrated client of this JVM (set by the host's --client mode), or null on a dedicated server.
	 * Payloads to its local player run their handler; {@code enqueueWork} tasks go to {@link ClientConnection#enqueueWork}.
	 */
	public static ClientConnection client;

	private NetworkRegistry() {
	}

	public interface ClientConnection {
		boolean isLocalPlayer(ServerPlayer player);

		void enqueueWork(Runnable task);
	}

	record Registration<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		/** Encodes the payload as the wire would and decodes it on the other side. */
		@SuppressWarnings("unchecked")
		T travel(CustomPacketPayload payload) {
			RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
			codec.encode(buf, (T) payload);
			return codec.decode(buf);
		}
	}

	/** Loading: each mod registers its payloads (RegisterPayloadHandlersEvent on its bus). */
	public static void setup(List<ModContainer> mods) {
		mods.forEach(mod -> mod.getEventBus().post(new RegisterPayloadHandlersEvent()));
	}

	/** Sends one payload to one player: printed on the console; handled when the player is this JVM's client. */
	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
		deliver(PLAY_TO_CLIENT.get(payload.type().id()), player, payload);
	}

	private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, ServerPlayer player, CustomPacketPayload payload) {
		if (registration == null) {
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to clients");
		}
		T received = registration.travel(payload);
		Host.current().received(player, "payload", Component.literal(payload.type().id() + " " + received));
		ClientConnection connection = client;
		if (connection != null && connection.isLocalPlayer(player)) {
			registration.handler().handle(received, task -> {
				connection.enqueueWork(task);
				return CompletableFuture.completedFuture(null);
			});
		}
	}
}
