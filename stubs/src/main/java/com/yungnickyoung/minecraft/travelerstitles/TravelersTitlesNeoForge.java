// Stand-in for Traveler's Titles' NeoForge entry point (not the real mod): on the client it sets up the title manager,
// ticks its renderers each client tick and draws the biome title as a HUD layer above the others.
package com.yungnickyoung.minecraft.travelerstitles;

import com.yungnickyoung.minecraft.travelerstitles.render.TitleRenderManager;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = TravelersTitlesCommon.MOD_ID, dist = Dist.CLIENT)
public final class TravelersTitlesNeoForge {
    public TravelersTitlesNeoForge(IEventBus modBus) {
        TravelersTitlesCommon.titleManager = new TitleRenderManager();
        modBus.addListener((RegisterGuiLayersEvent e) -> e.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(TravelersTitlesCommon.MOD_ID, "titles"),
                (g, delta) -> TravelersTitlesCommon.titleManager.biomeTitleRenderer.renderText(0, g)));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> TravelersTitlesCommon.titleManager.biomeTitleRenderer.tick());
    }
}
