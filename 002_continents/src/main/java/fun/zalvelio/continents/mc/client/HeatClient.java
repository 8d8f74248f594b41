/*
 * Drives client-side heat effects from values the server sends. handle stores a clamped target
 * heat and stage, and onClientTick eases heat, sway and blink toward those targets by bounded
 * steps each tick. The GUI layer, camera and FOV listeners read the eased values every frame, so
 * their visuals change smoothly even when packets jump. The edge-darkening texture is built lazily
 * on first use, and the eyelid bars follow a periodic closure cycle from stage 3 on. All state is
 * static; init must run to register the listeners, and logging out zeroes the effect values.
 */
package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.zalvelio.continents.mc.HeatPayload;
import fun.zalvelio.continents.mc.ModRegistries;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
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
 * Клиентские эффекты жары: затемнение краёв экрана, покачивание камеры
 * и смыкание век. Уровень жары и стадию присылает сервер.
 */
public final class HeatClient {
    private static final ResourceLocation EDGES = ModRegistries.id("heat_edges");
    private static final int EDGES_SIZE = 512;
    private static final int EDGES_ALPHA = 215;
    /**
     * Opacity fraction at the texture centre; EDGES_POWER controls how fast it rises to full
     * EDGES_ALPHA toward the corners.
     */
    private static final double EDGES_MIDDLE = 0.12;
    private static final double EDGES_POWER = 2.2;

    // амплитуда покачивания камеры по стадиям
    private static final float[] SWAY = {0.0F, 0.0F, 1.6F, 2.6F, 4.5F};

    /**
     * Set by handle within [0,1]; heat follows it by at most 0.02 per tick, so going from 0 to 1
     * takes 50 ticks.
     */
    private static float targetHeat;
    private static float heat;
    /**
     * Index into SWAY, kept within 0..4 by handle.
     */
    private static int stage;
    private static float sway;
    /**
     * Eases toward 1 while stage is 3 or more, at 0.025 per tick, so eyelids fully engage after 40
     * ticks.
     */
    private static float blink;
    /**
     * reset does not clear this, so the texture is built at most once while the flag stays set.
     */
    private static boolean edgesReady;

    private HeatClient() {}

    /**
     * The layer is registered on the mod bus above camera overlays; tick, camera, FOV and logout
     * listeners go on the game bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterGuiLayersEvent event) ->
                event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS, ModRegistries.id("heat"), HeatClient::render));
        NeoForge.EVENT_BUS.addListener(HeatClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(HeatClient::onCamera);
        NeoForge.EVENT_BUS.addListener(HeatClient::onFov);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
    }

    public static void handle(HeatPayload payload, IPayloadContext context) {
        // Runs the writes on the client's main thread so they do not interleave with the tick and
        // render code that reads them.
        context.enqueueWork(() -> {
            targetHeat = Mth.clamp(payload.heat(), 0.0F, 1.0F);
            // An out-of-range stage such as 7 becomes 4, so SWAY[stage] cannot overflow.
            stage = Mth.clamp(payload.stage(), 0, SWAY.length - 1);
        });
    }

    private static void reset() {
        targetHeat = 0.0F;
        heat = 0.0F;
        stage = 0;
        sway = 0.0F;
        blink = 0.0F;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Without a level the eased values stay where they are.
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // линейное приближение к цели с ограниченным шагом за тик
        heat += Mth.clamp(targetHeat - heat, -0.02F, 0.02F);
        // Sway moves 0.04 per tick; going from 0 to stage 4's 4.5 takes about 113 ticks.
        sway += Mth.clamp(SWAY[stage] - sway, -0.04F, 0.04F);
        blink += Mth.clamp((stage >= 3 ? 1F : 0F) - blink, -0.025F, 0.025F);
    }

    private static double time(float partial) {
        Minecraft mc = Minecraft.getInstance();
        // Seconds at 20 ticks each; with no player the time is 0, which freezes every wave phase.
        return mc.player == null ? 0.0 : (mc.player.tickCount + partial) / 20.0;
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        // Nothing would be visible, so the GL state changes are skipped.
        if (heat <= 0.003f && blink <= 0.001f) {
            return;
        }
        double t = time(delta.getGameTimeDeltaPartialTick(false));
        int w = g.guiWidth();
        int h = g.guiHeight();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (heat > 0.003f) {
            ensureEdges();
            // плавное проявление при малой жаре
            float fade = Mth.clamp(heat / 0.05f, 0f, 1f);
            float alpha = (float) Math.min(1.0, 0.2 + 0.9 * Math.pow(heat, 0.8)) * fade * fade * (3.0F - 2.0F * fade);
            if (stage >= 3) {
                // пульсация на высоких стадиях
                alpha *= (float) (0.85 + 0.15 * Math.sin(t * (stage >= 4 ? 7.5 : 5.5)));
            }
            g.setColor(1f, 1f, 1f, alpha);
            g.blit(EDGES, 0, 0, -90, 0, 0, w, h, w, h);
            // Restores white so later GUI layers are not tinted.
            g.setColor(1f, 1f, 1f, 1f);
        }

        // веки: два блока чёрного сходятся/расходятся, края - мягкие градиенты
        float lid = blink * closure(t, stage);
        if (lid > 0.002f) {
            // Example with h=240 and lid=1: fade 24 and reach 144. upper=120 and lower=120, so the
            // two bars meet at the middle.
            int fade = Math.max(8, h / 10);
            int reach = (int) Math.round(lid * (h / 2.0 + fade));
            int upper = reach - fade;
            if (upper > 0) {
                g.fill(0, 0, w, upper, 0xFF000000);
            }
            // upper may be negative early in a blink; clamping to 0 makes the gradient slide in
            // from the top edge.
            g.fillGradient(0, Math.max(0, upper), w, Math.max(0, upper) + fade,
                    0xFF000000, 0x00000000);
            int lower = h - reach + fade;
            if (lower < h) {
                g.fill(0, lower, w, h, 0xFF000000);
            }
            g.fillGradient(0, Math.min(h, lower) - fade, w, Math.min(h, lower),
                    0x00000000, 0xFF000000);
        }

        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** Доля смыкания век: 1 - глаз закрыт. До стадии 3 веки не двигаются,
     * на стадии 4 моргания чаще и дольше. */
    static float closure(double t, int stage) {
        // Stage 3 uses a 7 s cycle: 0.8 s closing, 0.35 s shut and 0.9 s opening, leaving the eyes
        // open for 4.95 s. Stage 4 shuts for 0.7 s within 4.5 s.
        if (stage < 3) {
            return 0;
        }
        double cycle = stage >= 4 ? 4.5 : 7.0;
        double close = 0.8;
        double shut = stage >= 4 ? 0.7 : 0.35;
        double open = 0.9;
        double p = t % cycle;
        if (p < close) {
            return smooth(p / close);
        }
        if (p < close + shut) {
            return 1;
        }
        if (p < close + shut + open) {
            return 1 - smooth((p - close - shut) / open);
        }
        return 0;
    }

    /** текущая доля смыкания век */
    static float closedNow() {
        return blink * closure(time(0), stage);
    }

    private static float smooth(double x) {
        // Smoothstep 3x²−2x³ with flat ends on [0,1]; for example 0.5 maps to 0.5.
        return (float) (x * x * (3 - 2 * x));
    }

    /** Текстура затемнения краёв: прозрачнее в центре, гуще у кромки, с лёгким шумом. */
    private static void ensureEdges() {
        if (edgesReady) {
            return;
        }
        NativeImage img = new NativeImage(EDGES_SIZE, EDGES_SIZE, false);
        for (int y = 0; y < EDGES_SIZE; y++) {
            for (int x = 0; x < EDGES_SIZE; x++) {
                // Pixel centres mapped to [-1,1]; dividing the radius by √2 makes the corners
                // reach edge=1. The centre gets an alpha of about 26 and the corners get 215.
                double dx = (x + 0.5) / EDGES_SIZE * 2 - 1;
                double dy = (y + 0.5) / EDGES_SIZE * 2 - 1;
                double edge = Math.min(1, Math.sqrt(dx * dx + dy * dy) / Math.sqrt(2));
                double a = EDGES_MIDDLE + (1 - EDGES_MIDDLE) * Math.pow(edge, EDGES_POWER);
                int hash = x * 73856093 ^ y * 19349663;
                // Per-pixel offset within ±0.5 of alpha.
                double noise = ((hash >>> 8) & 255) / 255.0 - 0.5;
                int alpha = Mth.clamp((int) Math.round(EDGES_ALPHA * a + noise), 0, 255);
                img.setPixelRGBA(x, y, alpha << 24 | 0x081600 | 180);
            }
        }
        DynamicTexture tex = new DynamicTexture(img);
        // Linear filtering without mipmaps, so the stretched texture stays smooth.
        tex.setFilter(true, false);
        Minecraft.getInstance().getTextureManager().register(EDGES, tex);
        edgesReady = true;
    }

    private static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (sway <= 0.01f) {
            return;
        }
        double t = time((float) event.getPartialTick());
        // Roll, yaw and pitch use different frequencies, phases and weights (1, 0.7, 0.4), so the
        // motion does not move in lockstep.
        event.setRoll(event.getRoll() + sway * (float) Math.sin(t * 1.2));
        event.setYaw(event.getYaw() + sway * 0.7f * (float) Math.sin(t * 0.8 + 1));
        event.setPitch(event.getPitch() + sway * 0.4f * (float) Math.sin(t * 0.95 + 2));
    }

    private static void onFov(ViewportEvent.ComputeFov event) {
        if (sway <= 0.01f) {
            return;
        }
        // лёгкое колебание FOV вместе с покачиванием
        double t = time((float) event.getPartialTick());
        // At stage 4 sway of 4.5 the FOV swings by ±2.7%.
        event.setFOV(event.getFOV() * (1.0 + 0.006 * sway * Math.sin(t * 1.7)));
    }
}
