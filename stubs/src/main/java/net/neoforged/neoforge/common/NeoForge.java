// Stand-in for NeoForge's NeoForge class (not the real loader): holds the game event bus (the real bus library).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus. Not final here: the host puts a fresh bus in place at each start, so one JVM can restart it. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
