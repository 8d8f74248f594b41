// Stand-in for NeoForge's ClientPlayerNetworkEvent (not the real game): the local player's connection events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
	/** Fired when the local player leaves the world. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
