// Stand-in for NeoForge's IPayloadContext (not the real NeoForge): the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
	/** Runs the task on the receiving side's main thread (the client's or the server's next tick here). */
	CompletableFuture<Void> enqueueWork(Runnable task);

	/** The player of the connection: the sender on the server, the local player on the client. */
	Player player();
}
