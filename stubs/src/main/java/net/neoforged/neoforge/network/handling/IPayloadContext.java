// Stand-in for NeoForge's IPayloadContext (not the real NeoForge): the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
	/** Runs the task on the receiving side's main thread (the client's next tick here). */
	CompletableFuture<Void> enqueueWork(Runnable task);
}
