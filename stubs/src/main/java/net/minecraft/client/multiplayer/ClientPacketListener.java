// Stand-in for Minecraft's ClientPacketListener (not the real game): the local player's side of its connection to the
// server of this JVM. Its payload channels are the registered ones; a command it sends runs on the server as the player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientPacketListener implements ClientGamePacketListener, ICommonPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /** A command line (without the slash) typed by the player: the server runs it with the player's permissions. */
    public void sendCommand(String command) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || minecraft.player == null || !connection.isConnected()) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player == null) {
            return;
        }
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player, player.serverLevel(),
                player.position(), player.hasPermissions(4) ? 4 : 0, server, player::sendSystemMessage), command);
    }
}
