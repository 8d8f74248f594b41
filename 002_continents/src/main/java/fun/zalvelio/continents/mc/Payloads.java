package fun.zalvelio.continents.mc;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Network helpers for the mod's payloads. */
final class Payloads {
    private Payloads() {}

    /** Whether the player's connection is open and has the channel for this payload type. */
    static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // connection is null before the player has fully joined. hasChannel leaves out clients
        // that did not negotiate this payload type.
        return player.connection != null
                && player.connection.getConnection().isConnected()
                && player.connection.hasChannel(type);
    }
}
