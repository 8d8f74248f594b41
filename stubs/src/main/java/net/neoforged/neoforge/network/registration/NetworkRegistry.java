// Stand-in for NeoForge's NetworkRegistry (not the real NeoForge): the registered payloads, and their delivery to players.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import standin.host.Host;

public final class NetworkRegistry {
	/** Payloads the server may send to clients, by type id. */
	static final Map<ResourceLocation, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();
	/** Payloads clients may send to the server, by type id. */
	static final Map<ResourceLocation, Registration<?>> PLAY_TO_SERVER = new HashMap<>();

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

	/** Whether the listener's side knows the payload: here every payload registered, to clients or to the server. */
	public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation location) {
		return PLAY_TO_CLIENT.containsKey(location) || PLAY_TO_SERVER.containsKey(location);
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
			registration.handler().handle(received, new IPayloadContext() {
				@Override
				public CompletableFuture<Void> enqueueWork(Runnable task) {
					connection.enqueueWork(task);
					return CompletableFuture.completedFuture(null);
				}

				@Override
				public Player player() {
					return Minecraft.getInstance().player;
				}
			});
		}
	}

	/**
	 * A payload from {@code player}'s client to the server: encoded and decoded as on the wire, then handled with the
	 * player as sender; {@code enqueueWork} runs on the server's next tick.
	 */
	public static void sendToServer(ServerPlayer player, CustomPacketPayload payload) {
		receive(PLAY_TO_SERVER.get(payload.type().id()), player, payload);
	}

	/**
	 * A payload as its bytes from {@code player}'s client (the host's console writes them as the client's codec would):
	 * decoded through the codec registered for {@code id}, then handled as by {@link #sendToServer(ServerPlayer, CustomPacketPayload)}.
	 */
	public static void sendToServer(ServerPlayer player, ResourceLocation id, Consumer<RegistryFriendlyByteBuf> bytes) {
		Registration<?> registration = PLAY_TO_SERVER.get(id);
		if (registration == null) {
			throw new IllegalArgumentException("Payload " + id + " is not registered to be sent to the server");
		}
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		bytes.accept(buf);
		receive(registration, player, registration.codec().decode(buf));
	}

	private static <T extends CustomPacketPayload> void receive(Registration<T> registration, ServerPlayer player, CustomPacketPayload payload) {
		if (registration == null) {
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the server");
		}
		T received = registration.travel(payload);
		registration.handler().handle(received, new IPayloadContext() {
			@Override
			public CompletableFuture<Void> enqueueWork(Runnable task) {
				return CompletableFuture.runAsync(task, player.server);
			}

			@Override
			public Player player() {
				return player;
			}
		});
	}
}
