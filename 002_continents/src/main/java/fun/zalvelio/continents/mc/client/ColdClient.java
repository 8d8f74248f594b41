/*
 * Drives two client-side cold effects from server packets: a full-screen powder-snow overlay and a
 * camera shake. The packet handler only sets targets. Each client tick eases the displayed frost
 * and shiver toward those targets by a fixed step. The GUI layer and the camera-angle listener
 * then read the eased values every frame. Logging out resets all four fields to zero, so no chill
 * carries over to the next world.
 */
package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.zalvelio.continents.mc.ColdPayload;
import fun.zalvelio.continents.mc.ModRegistries;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side cold effects: a vanilla powder-snow overlay fades in as the player freezes,
 * and the camera shivers harder with each freezing stage. Both ease toward the values the
 * server sends instead of jumping.
 */
public final class ColdClient {
    private static final ResourceLocation FROST = ResourceLocation.withDefaultNamespace(
            "textures/misc/powder_snow_outline.png");

    /** Camera shiver strength per freezing stage (0–4). */
    private static final float[] SHIVER = {0f, 0.35f, 0.8f, 1.4f, 2.4f};

    /**
     * Written only by `handle`; `frost` chases this value each tick.
     */
    private static float targetFrost;
    private static float frost;
    private static int stage;
    private static float shiver;

    private ColdClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterGuiLayersEvent e) -> e.registerAbove(
                VanillaGuiLayers.CAMERA_OVERLAYS, ModRegistries.id("frost"), ColdClient::renderFrost));
        NeoForge.EVENT_BUS.addListener(ColdClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(ColdClient::onCamera);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> reset());
    }

    public static void handle(ColdPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Clamping keeps the overlay alpha within [0, 1].
            targetFrost = Mth.clamp(payload.frost(), 0f, 1f);
            // Clamping keeps the stage a valid index into SHIVER, so the tick never reads out of
            // bounds.
            stage = Mth.clamp(payload.stage(), 0, SHIVER.length - 1);
        });
    }

    private static void reset() {
        targetFrost = 0f;
        frost = 0f;
        stage = 0;
        shiver = 0f;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().level == null) return;
        // At 0.02 per tick, going from clear to full frost takes 50 ticks.
        frost += Mth.clamp(targetFrost - frost, -0.02f, 0.02f);
        // At 0.05 per tick, reaching stage 4's 2.4 from rest takes 48 ticks.
        shiver += Mth.clamp(SHIVER[stage] - shiver, -0.05f, 0.05f);
    }

    private static void renderFrost(GuiGraphics g, DeltaTracker delta) {
        if (frost <= 0.003f) return;
        // The smoothstep on the first 0.05 of frost fades the overlay in softly. At frost 0.025,
        // fade is 0.5, the smoothstep is 0.5, and alpha is about 0.109 × 0.5 ≈ 0.055.
        float fade = Mth.clamp(frost / 0.05f, 0f, 1f);
        float alpha = (float) Math.pow(frost, 0.6) * fade * fade * (3f - 2f * fade);
        // Depth testing, depth writes and blending are restored after the blit, so later layers
        // draw with normal state.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, alpha);
        g.blit(FROST, 0, 0, -90, 0.0F, 0.0F, g.guiWidth(), g.guiHeight(), g.guiWidth(), g.guiHeight());
        // Resetting the shader color keeps later GUI draws from inheriting the frost alpha.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (shiver <= 0.01f || mc.player == null) return;
        // Adding the partial tick makes the shake move smoothly between ticks.
        double t = (mc.player.tickCount + event.getPartialTick()) / 20.0;
        // Two sines at unrelated frequencies keep the roll from looking periodic; their weights
        // sum to 1, so the roll peaks at `shiver` degrees.
        event.setRoll(event.getRoll() + shiver * (float) (0.6 * Math.sin(t * 37.7) + 0.4 * Math.sin(t * 23.9 + 1.3)));
        event.setPitch(event.getPitch() + shiver * 0.4f * (float) Math.sin(t * 31.1 + 0.7));
        event.setYaw(event.getYaw() + shiver * 0.3f * (float) Math.sin(t * 27.3 + 2.1));
    }
}
