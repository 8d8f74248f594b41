package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.platform.InputConstants;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.ParchmentMap;
import fun.zalvelio.continents.mc.MapMarksPayload;
import fun.zalvelio.continents.mc.MapPayload;
import fun.zalvelio.continents.mc.MapRequestPayload;
import fun.zalvelio.continents.mc.ModRegistries;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.lwjgl.glfw.GLFW;

/**
 * The client-side map. Receives the map from the server (base layer + relief +
 * glyphs), draws it onto a parchment, and opens the {@link MapScreen}. The CPU compositing
 * runs off the render thread so the world never hitches.
 */
public final class ClientMap {
    public static final KeyMapping KEY = new KeyMapping(
            "key.zalvelio_continents.map",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.zalvelio_continents");

    /** Glyph textures handed to the parchment drawing. */
    private static final String[] GLYPHS = {
            "pine", "oak", "palm", "cactus", "grass", "reed", "mushroom", "hills", "lightning"
    };

    /** The decoded layers of a received map, the land mask, and its pending parchment render. */
    record Cache(long id, int minX, int minZ, int cells,
                 byte[] zones, byte[] relief, byte[] glyphs,
                 CompletableFuture<ParchmentMap.Drawn> drawn) {
        /**
         * Map side in blocks; each cell covers 16 blocks.
         */
        double side() {
            return cells * 16.0;
        }

        boolean land(double x, double z) {
            // Floor, not truncation, so positions west or north of minX/minZ land on negative
            // indices and count as outside.
            int i = (int) Math.floor((x - minX) / 16.0);
            int j = (int) Math.floor((z - minZ) / 16.0);
            if (i < 0 || j < 0 || i >= cells || j >= cells) return false;
            // Zones are row-major. Masking with ZONE_MASK leaves only the zone ordinal.
            return ContinentGenerator.Zone.values()[zones[j * cells + i] & MapGrid.ZONE_MASK].isLand();
        }
    }

    /** The last received map, kept so an unchanged map can be reopened without redrawing. */
    @Nullable private static volatile Cache cache;

    private ClientMap() {}

    @Nullable
    static Cache cache() {
        return cache;
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(KEY));
        NeoForge.EVENT_BUS.addListener(ClientMap::onClientTick);
        // Cached drawings and warm-up state from one server must not survive onto the next.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // Runs on logout so the next server starts with no cached map and a fresh one-time
            // warm-up.
            cache = null;
            inWorld = 0;
            warmAsked = false;
            warmOnly = false;
            MapScreen.forget();
        });
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Drain every queued press of the map key.
        while (KEY.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                // A deliberate press turns any pending warm answer into one that opens the screen.
                warmOnly = false;
                request();
            }
        }

        // Shortly after joining, quietly fetch the map once so it is already drawn when
        // first opened — only if nothing is cached yet and the map screen is not open.
        if (mc.player != null && !warmAsked && ++inWorld >= WARM_TICKS) {
            warmAsked = true;
            ClientPacketListener connection = mc.getConnection();
            if (cache == null && connection != null
                    && connection.hasChannel(MapRequestPayload.TYPE)
                    && !(mc.screen instanceof MapScreen)) {
                warmOnly = true;
                PacketDistributor.sendToServer(new MapRequestPayload(0L));
            }
        }

        DevShot.tick();
    }

    private static int inWorld;

    private static boolean warmAsked;

    /** A warm request must not open the map when it arrives. */
    private static boolean warmOnly;

    private static final int WARM_TICKS = 200;

    /**
     * Ask the server for the map. If we already hold a drawing we send its id: an unchanged
     * world answers without a base layer — the drawing survives and the screen
     * opens without re-rendering a single pixel.
     */
    static void request() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        if (connection == null || mc.player == null) return;
        // A server without the map channel cannot answer the request.
        if (!connection.hasChannel(MapRequestPayload.TYPE)) {
            mc.player.displayClientMessage(
                    Component.literal("\u041D\u0430 \u044D\u0442\u043E\u043C \u0441\u0435\u0440\u0432\u0435\u0440\u0435 \u043D\u0435\u0442 \u043A\u0430\u0440\u0442\u044B \u043C\u0438\u0440\u0430"), true);
            return;
        }
        Cache c = cache;
        // Id 0 means no drawing is held and asks for the full map.
        PacketDistributor.sendToServer(new MapRequestPayload(c == null ? 0L : c.id));
    }

    /** A map answer arrived from the server. */
    public static void handle(MapPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Cache c = cache;
            if (payload.base() != null) {
                MapPayload.Base b = payload.base();
                // Zone, coast and relief layers inflate to cells² bytes. The glyph layer uses its
                // own glyphCells grid.
                byte[] zones = MapGrid.inflate(b.zones(), b.cells() * b.cells());
                byte[] coast = MapGrid.rowSum(MapGrid.inflate(b.coast(), b.cells() * b.cells()), b.cells());
                byte[] relief = MapGrid.rowSum(MapGrid.inflate(b.relief(), b.cells() * b.cells()), b.cells());
                byte[] glyphs = MapGrid.inflate(b.glyphs(), b.glyphCells() * b.glyphCells());
                long seed = payload.mapId();
                Map<String, BufferedImage> images = glyphImages();
                // The whole second-scale render runs off the game thread. Drawn
                // against the seed of this drawing, never the cache slot, so a
                // payload in between cannot mix two seeds.
                CompletableFuture<ParchmentMap.Drawn> drawn = CompletableFuture.supplyAsync(
                        () -> ParchmentMap.draw(zones, coast, relief, b.cells(), glyphs, images, seed),
                        Util.backgroundExecutor());
                // The cache is replaced before the render completes. Readers get the future, not a
                // finished drawing.
                c = new Cache(payload.mapId(), b.minX(), b.minZ(), b.cells(), zones, relief, glyphs, drawn);
                cache = c;
            } else {
                // No base and no matching drawing: ask for the full map again without opening
                // anything. warmOnly is left as it is, so the follow-up answer is handled the same
                // way.
                if (c == null || c.id != payload.mapId()) {
                    // An answer without a base layer for a drawing we do not have:
                    // forget the id and ask again for the full map.
                    cache = null;
                    PacketDistributor.sendToServer(new MapRequestPayload(0L));
                    return;
                }
            }
            // A warm answer only primes the screen; it never opens it.
            if (warmOnly) {
                warmOnly = false;
                MapScreen.warm(payload, c);
                return;
            }
            Minecraft.getInstance().setScreen(new MapScreen(payload, c));
        });
    }

    /** Push a fresh set of server-owned marks into the open map. */
    public static void handleMarks(MapMarksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen current = Minecraft.getInstance().screen;
            if (current instanceof MapScreen s) s.setMarks(payload.marks());
        });
    }

    private static Map<String, BufferedImage> glyphImages() {
        Map<String, BufferedImage> out = new HashMap<>();
        for (String name : GLYPHS) {
            BufferedImage img = image("textures/map/glyph/" + name + ".png");
            // Missing glyph textures are skipped, so the drawing receives only those found.
            if (img != null) out.put(name, img);
        }
        return out;
    }

    /** Any mod texture as {@code path} under the mod's {@code assets}, or {@code null}. */
    @Nullable
    static BufferedImage image(String path) {
        // Any failure while looking up or decoding the texture yields null.
        try {
            Resource r = Minecraft.getInstance().getResourceManager()
                    .getResource(ModRegistries.id(path)).orElse(null);
            if (r == null) return null;
            try (InputStream in = r.open()) {
                return ImageIO.read(in);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
