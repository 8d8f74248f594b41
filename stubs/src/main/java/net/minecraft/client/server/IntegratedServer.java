// Stand-in for Minecraft's IntegratedServer (not the real game): the server the client runs in its own process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
