// Stand-in for Minecraft's ServerPlayer (not the real game): a connected player; what it is sent goes to the host console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import standin.host.Host;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** {@code overlay}: shown in the action bar above the hotbar instead of the chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Host.current().received(this, overlay ? "action bar" : "chat", message);
    }
}
