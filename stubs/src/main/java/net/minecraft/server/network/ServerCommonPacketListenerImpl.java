// Stand-in for Minecraft's ServerCommonPacketListenerImpl (not the real game): the server's side of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

import standin.host.Host;

public abstract class ServerCommonPacketListenerImpl implements ICommonPacketListener {
    protected final MinecraftServer server;
    protected final Connection connection;

    public ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * Sends a vanilla packet over an open connection: the host console shows it as the player's client would get it
     * (titles and action bar text with their styles). A closed connection drops it.
     */
    public void send(Packet<?> packet) {
        if (!connection.isConnected() || !(this instanceof ServerGamePacketListenerImpl game) || Host.current() == null) {
            return;
        }
        switch (packet) {
            case ClientboundSetTitleTextPacket p -> Host.current().received(game.player, "title", p.text());
            case ClientboundSetSubtitleTextPacket p -> Host.current().received(game.player, "subtitle", p.text());
            case ClientboundSetActionBarTextPacket p -> Host.current().received(game.player, "action bar", p.text());
            default -> Host.current().received(game.player, "packet", Component.literal(packet.toString()));
        }
    }
}
