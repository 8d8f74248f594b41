// Stand-in for Minecraft's Level (not the real game): a world the entities are in.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    /** The server running this level; none on a client level. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }
}
