// Stand-in for NeoForge's ServerLifecycleHooks (not the real loader): the server now running, if any.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /**
     * Ignores its argument and only clears the server; NeoForge's hook also posts
     * ServerStoppedEvent.
     */
    public static void handleServerStopped(MinecraftServer server) {
        currentServer = null;
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
