package fun.zalvelio.continents.mc.client;

import fun.zalvelio.continents.mc.AreaTitlePayload;
import fun.zalvelio.continents.mc.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-side presentation of area titles, with optional Traveler's Titles integration. */
public final class ClientTitles {
    private ClientTitles() {}

    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs every client tick. It needs both the config option and Traveler's Titles installed.
        if (!Config.TITLES_HIDE_BIOMES.get() || !ModList.get().isLoaded("travelerstitles")) return;

        // Only suppress the client biome title after the server proves this mod will provide
        // replacements. That makes the integration safe if Traveler's Titles is installed alone.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && connection.hasChannel(AreaTitlePayload.TYPE)) {
            TravelersTitlesCompat.holdBiomeTitles();
        }
    }

    public static void handle(AreaTitlePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> show(payload));
    }

    private static void show(AreaTitlePayload payload) {
        Component title = Component.literal(payload.title());
        // An empty subtitle becomes an empty component instead of a literal empty string.
        Component subtitle = payload.subtitle().isEmpty() ? Component.empty() : Component.literal(payload.subtitle());
        // If the compat layer declines to show the title, the vanilla title is used instead.
        if (ModList.get().isLoaded("travelerstitles") && TravelersTitlesCompat.show(title, subtitle)) {
            return;
        }

        Gui gui = Minecraft.getInstance().gui;
        // 10 ticks fade in, 50 stay, 20 fade out.
        gui.setTimes(10, 50, 20);
        gui.setSubtitle(subtitle);
        gui.setTitle(title);
    }
}
