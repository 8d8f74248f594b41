/*
 * Server-side handling of map requests and mark edits. Both handlers move to the server thread
 * with enqueueWork. open reads the player's discovery snapshot, marks, border and permission
 * there, builds the heavy map on the background executor, and returns to the server thread to send
 * the result.
 */
package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

final class MapRequests {
    private static final Logger LOGGER = LogUtils.getLogger();

    private MapRequests() {
    }

    static void handle(MapRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Requests from the client always include discovery and never the oil layer.
                open(player, true, false, payload.cachedMapId());
            }
        });
    }

    static void open(ServerPlayer player, boolean discovery, boolean oil, long cachedMapId) {
        MinecraftServer server = player.server;
        ContinentsAccess.Found found = ContinentsAccess.find(server.overworld());
        // Without a continents generator in the overworld, or with a client lacking the map
        // channel, the player gets a grey notice instead of a map.
        if (found == null || !player.connection.hasChannel(MapPayload.TYPE)) {
            player.sendSystemMessage(Component.literal("Карта мира недоступна на этом сервере.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        Discovery data = Discovery.get(server);
        if (data == null) {
            return;
        }
        // The discovery snapshot is taken only when requested and is null otherwise.
        Discovery.Snapshot snap = discovery ? data.snapshot(player.getUUID()) : null;
        long[] marks = data.marks(player.getUUID());
        int maxMarks = Config.MAP_MAX_MARKS.get();
        WorldBorder wb = server.overworld().getWorldBorder();
        double[] border = {wb.getMinX(), wb.getMinZ(), wb.getMaxX(), wb.getMaxZ()};
        boolean op = player.hasPermissions(2);

        // Everything about the player and the border was captured above, before leaving the server
        // thread.
        Util.backgroundExecutor().execute(() -> {
            try {
                MapService.Base base = MapService.base(server.overworld(), found);
                byte[] oilPng = oil ? MapService.oilPng(found, base) : new byte[0];
                // The second argument is true when the client's cached id differs from the current
                // base id.
                MapPayload p = MapService.payload(base, cachedMapId != base.id(), oilPng,
                        snap, true, op, border, marks, maxMarks);
                server.execute(() -> {
                    // The player may have left while the map was built, in which case nothing is
                    // sent.
                    if (!player.hasDisconnected()) {
                        PacketDistributor.sendToPlayer(player, p);
                    }
                });
            } catch (Exception e) {
                // Any failure is logged and reported to the player with the exception text, on the
                // server thread.
                LOGGER.error("Taken Realm Continents: world map failed", e);
                server.execute(() -> player.sendSystemMessage(
                        Component.literal("Не удалось собрать карту: " + e)));
            }
        });
    }

    static void mark(MapMarkPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                Discovery data = Discovery.get(player.server);
                if (data == null) {
                    return;
                }
                // The configured mark cap goes to Discovery.mark; the full list is then sent back
                // so the client mirrors the server.
                data.mark(player.getUUID(), payload.add(), payload.x(), payload.z(), Config.MAP_MAX_MARKS.get());
                if (Payloads.canSend(player, MapMarksPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(player, new MapMarksPayload(data.marks(player.getUUID())));
                }
            }
        });
    }
}
