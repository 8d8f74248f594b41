// Stand-in for Minecraft's ServerLevel (not the real game): one dimension of the server, named like "overworld".
package net.minecraft.server.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String name;

    public ServerLevel(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
        this.dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    /** One game tick passes. */
    public void tickTime() {
        gameTime++;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + name + "]";
    }
}
