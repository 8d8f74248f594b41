/*
 * Draws a zoomable, draggable parchment world map from a client-side map cache, with place names,
 * sea art, mountains, marks, the player arrow and a search list. Image work runs off the render
 * thread. prepare builds a Prepared bundle on the background executor, frame builds a torn edge
 * for each window size, and drawTiles queues detail tiles on a two-thread pool. renderBackground
 * then collects finished work each frame and registers it as textures. Textures from the bundle
 * and the frame sit in static fields, so they outlive one screen instance, while tiles belong to
 * the instance and are freed in removed. World blocks and GUI pixels are converted through viewX,
 * viewZ and zoom. Marks change locally first and are then sent to the server.
 */
package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.map.Burn;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.Markers;
import fun.zalvelio.continents.core.map.Mountains;
import fun.zalvelio.continents.core.map.ParchmentMap;
import fun.zalvelio.continents.core.map.TornFrame;
import fun.zalvelio.continents.mc.ClientConfig;
import fun.zalvelio.continents.mc.MapMarkPayload;
import fun.zalvelio.continents.mc.MapMarksPayload;
import fun.zalvelio.continents.mc.MapPayload;
import fun.zalvelio.continents.mc.ModRegistries;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Лист пергамента: гладкий зум и прокрутка, поиск мест, точное положение игрока, метки по ПКМ. */
final class MapScreen extends Screen {

    /**
     * Fixed ids for the shared textures. register records the ones it creates in owned, and
     * releaseTextures frees them before upload registers the same ids again.
     */
    private static final ResourceLocation MAP_FULL = ModRegistries.id("world_map/full");
    private static final ResourceLocation MAP_SMALL = ModRegistries.id("world_map/small");
    private static final ResourceLocation OIL = ModRegistries.id("world_map/oil");
    private static final ResourceLocation FRAME_COVER = ModRegistries.id("world_map/frame_cover");
    private static final ResourceLocation FRAME_BURN = ModRegistries.id("world_map/frame_burn");
    private static final ResourceLocation ARROW = ModRegistries.id("world_map/arrow");

    // Стол за листом — того же цвета, что и прожжённые края (Burn.TABLE).
    private static final int TABLE = 0xFF000000
            | Burn.TABLE[0] << 16 | Burn.TABLE[1] << 8 | Burn.TABLE[2];
    private static final int INK = 0xFF3A2512;         // тушь для панелей и текста
    private static final int PANEL = 0xF0E6D3A8;       // полупрозрачная плашка
    private static final int PANEL_HOVER = 0xF8D9BF88;
    private static final int PANEL_EDGE = 0xFF5A3E22;
    private static final int FADED_INK = 0xFF7A6040;   // вторичный текст
    /**
     * Fixed seed for TornFrame.draw, so a given window size always gets the same torn edge.
     */
    private static final long FRAME_SEED = 7999984L;

    // Виды мест из MapPayload.Place.kind().
    private static final int CONTINENT = 0;
    private static final int WINTER_CONTINENT = 1;
    private static final int SEA = 2;
    private static final int OCEAN = 3;
    /**
     * Desert continents count as continents wherever continent(), style, textSize and iconSize are
     * applied.
     */
    private static final int DESERT_CONTINENT = 6;
    private static final int ISLAND = 4;
    private static final int SPAWN_ISLAND = 5;

    /**
     * Sizes in GUI pixels. prepare multiplies them by the GUI scale to draw the images in physical
     * pixels, and blitPhysical divides that scale back out.
     */
    private static final int PLAYER_SIZE = 18;
    private static final int MARK_SIZE = 13;
    /**
     * Number of cross images built for marks; drawMarks picks one per mark by hashing its packed
     * position.
     */
    private static final int MARK_VARIANTS = 3;
    private static final double MARK_REACH = 8.0;  // пиксели экрана: насколько близко ловится метка
    private static final int COMPASS_SIZE = 44;
    /**
     * Upper zoom limit in screen pixels per block, applied by init, view, focus, centreOnPlayer
     * and mouseScrolled.
     */
    private static final double MAX_ZOOM = 2.4;

    // ── Тайлы подробного слоя ───────────────────────────────────────────────────────────
    private static final int TILE_PX = 256;
    /** Блоков на пиксель тайла для каждого уровня. */
    private static final double[] LEVELS = {8, 4, 2, 1, 0.5, 0.25};
    /**
     * Soft cap on uploaded tile textures. drawTiles evicts the least recently used tiles above it
     * but never a tile in the current view, so a large view can exceed it.
     */
    private static final int MAX_TILES = 96;
    /**
     * Caps how many finished tiles uploadTiles turns into textures in one frame, so a burst of
     * tiles spreads over several frames.
     */
    private static final int UPLOADS_PER_FRAME = 6;
    /**
     * Shared by every screen instance. Threads are daemons, so they don't hold the JVM open, and
     * they run at priority 4, just below normal.
     */
    private static final ExecutorService TILE_POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Zalvelio map tiles");
        t.setDaemon(true);
        t.setPriority(4);
        return t;
    });

    /**
     * Largest icon side in GUI pixels; prepare builds each icon at this size times the scale plus
     * a half-size copy.
     */
    private static final int ICON_MAX = 20;
    private static final int MOUNTAIN_LEVELS = 5;  // число половинных копий гор
    private static final int DECO_LEVELS = 3;      // число половинных копий морского декора
    /**
     * nameSize maps zoom into the range NAME_MIN..NAME_MAX using NAME_GROWTH as the exponent.
     */
    private static final double NAME_MIN = 0.6;
    private static final double NAME_GROWTH = 0.4;   // степень роста имени от зума
    private static final double NAME_MAX = 1.35;
    /** Заранее нарисованные размеры растущих имён. */
    private static final double[] NAME_LEVELS = {0.75, 1.0, 1.35};

    /** Левая зона: кнопка мест, а при открытом списке — строка поиска и список. */
    private static final int LIST_WIDTH = 150;
    /**
     * Row heights in GUI pixels: ROW for the place list, MENU_ROW for the context menu,
     * BUTTON_HEIGHT for InkButton.
     */
    private static final int ROW = 11;
    private static final int BUTTON_HEIGHT = 16;
    private static final int MENU_ROW = 15;

    /**
     * Set by upload and cleared by releaseTextures. drawTiles copies both into locals before
     * queuing jobs, so each tile job keeps the pair it was queued with.
     */
    @Nullable private static volatile ParchmentMap paper;
    @Nullable private static volatile ParchmentMap.Fog fog;
    /**
     * Describe the bundle that is currently registered. startPreparing compares them against the
     * current map, scale and input hash.
     */
    private static long shownKey;
    private static long shownMapId;
    private static double shownScale;
    /**
     * Pixel sizes of the registered map and oil images; blit needs them as texture dimensions.
     */
    private static int fullSize;
    private static int smallSize;
    private static int oilWidth;
    private static int oilHeight;

    /**
     * A registered texture id with its pixel size, used as the UV extent in blit calls.
     */
    private record Tex(ResourceLocation id, int width, int height) {}

    /**
     * Everything built off-thread for one map, scale and input hash. Its images are owned until
     * upload wraps them in DynamicTextures, or until closeImages frees them if the bundle is
     * thrown away.
     */
    private record Prepared(long key, long mapId, double scale, ParchmentMap paper, ParchmentMap.Fog fog,
            NativeImage full, NativeImage small, @Nullable NativeImage oil,
            Map<MapPayload.Place, List<NativeImage>> labels, Map<String, NativeImage> icons, NativeImage arrow,
            List<NativeImage> marks, @Nullable NativeImage compass, @Nullable NativeImage progress,
            Map<String, NativeImage> art, List<Deco> decos, List<Mountains.Peak> mountains, boolean cartouches,
            ClientConfig.Border border) {}

    /**
     * Sea picture centred at x,z in blocks; key selects the art, blocks is its drawn width in
     * blocks.
     */
    private record Deco(double x, double z, String key, boolean mirror, double blocks) {}

    /**
     * Cover and burn images sized to the physical window.
     */
    private record Frame(int width, int height, NativeImage cover, NativeImage burn) {}

    /**
     * Per place: one texture for each prepared size, three for growing kinds and one for the rest.
     */
    private static final Map<MapPayload.Place, Tex[]> labelTex = new HashMap<>();
    private static final Map<String, Tex> iconTex = new HashMap<>();
    private static final List<Tex> markTex = new ArrayList<>();
    @Nullable private static Tex arrowTex;
    @Nullable private static Tex compassTex;
    @Nullable private static Tex progressTex;
    /**
     * Every id created by register, so releaseTextures can free them in one pass. startPreparing
     * also treats a non-empty list as "something is registered".
     */
    private static final List<ResourceLocation> owned = new ArrayList<>();
    /**
     * Copied from the bundle at upload rather than read from config, so drawing always matches the
     * loaded images.
     */
    private static boolean cartouches;
    private static ClientConfig.Border border = ClientConfig.Border.NONE;
    private static final Map<String, Tex> artTex = new HashMap<>();
    private static final List<Deco> decos = new ArrayList<>();
    private static final List<Mountains.Peak> mountains = new ArrayList<>();

    // Рамка зависит только от размера окна: собирается в фоне и пересобирается при его смене.
    @Nullable private static CompletableFuture<Frame> framing;
    /**
     * Physical window size that the current framing future was started for.
     */
    private static int frameWidth;
    private static int frameHeight;
    /**
     * The Frame whose images back the registered frame textures; superseded futures are closed
     * only when they hold a different Frame.
     */
    @Nullable private static Frame uploadedFrame;
    @Nullable private static Tex frameCover;
    @Nullable private static Tex frameBurn;

    /**
     * Access-ordered map (last constructor argument true): get moves a key to the end, so
     * iteration starts at the least recently drawn tile, which eviction relies on.
     */
    private final Map<Long, Tex> tiles = new LinkedHashMap<>(64, 0.75F, true);
    /**
     * Tiles queued or rendering, keyed like tiles, so a tile is never queued twice.
     */
    private final Map<Long, CompletableFuture<NativeImage>> tileJobs = new HashMap<>();
    /**
     * Keys visible in the last drawn frame. It is volatile because pool threads read it to skip
     * tiles that scrolled out of view while waiting.
     */
    private volatile Set<Long> wantedTiles = Set.of();
    /**
     * Set by removed, so queued tile jobs return null instead of rendering.
     */
    private boolean closed;

    private final MapPayload data;
    private final ClientMap.Cache cache;
    /**
     * Side of the cached square in blocks: 16 per cell, e.g. 256 cells give 4096.
     */
    private final double size;
    /** Видимый прямоугольник мира. */
    private final double[] bounds;

    /**
     * Screen point where the menu was opened, the block under it, and the packed mark within
     * reach, if any.
     */
    private record Menu(double x, double y, int blockX, int blockZ, @Nullable Long mark) {}

    /**
     * Mark positions packed by MapMarksPayload.pack; edited locally before the server confirms.
     */
    private final List<Long> marks = new ArrayList<>();

    /** Тяжёлая подготовка изображений идёт в фоне; зависит от карты и масштаба, а не от размера окна. */
    @Nullable private static CompletableFuture<Prepared> preparing;
    /**
     * Input hash that the preparing future was started for.
     */
    private static long preparingKey;
    /** Прежняя подготовка, которую можно показать, пока свежая ещё не готова. */
    @Nullable private static CompletableFuture<Prepared> stale;

    /**
     * True once textures for this map and GUI scale are registered; the renderer then draws the
     * map.
     */
    private boolean ready;
    private boolean started;
    /**
     * GUI scale the images are built for; every physical-pixel texture is divided by it on
     * drawing.
     */
    private double preparedScale;
    private boolean showOil;
    /**
     * Torn frame's maximum depth in GUI pixels plus 3; controls, list and menu keep inside it.
     */
    private double inset;
    /** Отступ от края экрана, который прячет рваная рамка. */
    private double hide;
    /**
     * World position shown at the centre of the screen.
     */
    private double viewX;
    private double viewZ;
    private double zoom;                   // пикселей экрана на блок

    /**
     * A left press on the sheet starts panning; mouseDragged moves the view while pressed is set.
     */
    private boolean pressed;
    private boolean dragged;
    private double pressX;
    private double pressY;

    /**
     * Last place chosen in the list; drawList highlights it.
     */
    @Nullable private MapPayload.Place selectedPlace;
    @Nullable private Menu menu;
    /**
     * Message shown by drawNotice until the millisecond time in noticeUntil.
     */
    @Nullable private String notice;
    private long noticeUntil;
    private boolean listOpen;
    private EditBox search;
    /**
     * Places that match the search text, in the order set by refilter.
     */
    private final List<MapPayload.Place> filtered = new ArrayList<>();
    private int listScroll;

    /**
     * Builds state only; images and textures come from startPreparing, which init or warm calls.
     */
    MapScreen(MapPayload data, ClientMap.Cache cache) {
        super(Component.literal("Карта мира"));
        this.data = data;
        this.cache = cache;
        this.size = cache.cells() * 16.0;
        this.showOil = data.showOil();
        int[] b = data.bounds();
        // Payload bounds are used only when they hold four values; otherwise the whole cached
        // square is the visible area.
        this.bounds = b.length == 4
                ? new double[]{b[0], b[1], b[2], b[3]}
                : new double[]{cache.minX(), cache.minZ(),
                cache.minX() + size, cache.minZ() + size};
        setMarks(data.marks());
    }

    /**
     * Runs on first open and again after every resize and rebuildWidgets. Fields such as zoom,
     * view and listOpen persist across runs, while widgets are recreated.
     */
    @Override
    protected void init() {
        Window window = Minecraft.getInstance().getWindow();
        double scale = window.getGuiScale();
        // TornFrame works in physical window pixels, so dividing by the GUI scale converts to GUI
        // pixels.
        this.inset = TornFrame.maxDepth(window.getWidth(), window.getHeight()) / scale + 3;
        this.hide = TornFrame.depth(window.getWidth(), window.getHeight()) * 0.5 / scale;

        // zoom is only 0 before this instance's first init, because every later value is clamped
        // to at least minZoom.
        if (zoom == 0) {
            // Первое открытие: весь мир, а в режиме открытий — вокруг игрока.
            zoom = minZoom();
            LocalPlayer player = Minecraft.getInstance().player;
            viewX = (bounds[0] + bounds[2]) / 2;
            viewZ = (bounds[1] + bounds[3]) / 2;
            if (data.discovery() && player != null) {
                // Aims for about 2000 blocks across the shorter screen side, e.g. 270 pixels high
                // gives 0.135 pixels per block.
                zoom = Math.max(minZoom(), Math.min(MAX_ZOOM, Math.min(width, height) / 2000.0));
                viewX = player.getX();
                viewZ = player.getZ();
            }
        }
        // A resize changes minZoom, so the kept zoom is clamped again, and the view with it.
        zoom = Math.max(minZoom(), Math.min(MAX_ZOOM, zoom));
        clampView();

        // Images are drawn for one GUI scale, so preparation restarts only on first init or when
        // the scale changed.
        if (!started || scale != preparedScale) {
            started = true;
            startPreparing(scale);
        }
        // frame returns at once when the window size is unchanged.
        frame(window.getWidth(), window.getHeight());

        // The menu holds screen coordinates, which a resize makes stale.
        menu = null;

        // Кнопки в правом нижнем углу, справа налево.
        int in = (int) Math.ceil(inset);
        int y = height - in - BUTTON_HEIGHT;
        int x = width - in;
        addRenderableWidget(new InkButton(x -= 56, y, 56, "Закрыть", this::onClose));
        addRenderableWidget(new InkButton(x -= 60, y, 56, "К себе", this::centreOnPlayer));
        // The oil toggle exists only when the payload carried an oil image; it overrides onPress,
        // so its action is null.
        if (data.oil().length > 0) {
            addRenderableWidget(new InkButton(x -= 80, y, 76, oilLabel(), null) {
                @Override public void onPress() {
                    showOil = !showOil;
                    setMessage(Component.literal(oilLabel()));
                }
            });
        }

        // Toggling rebuilds all widgets, which runs init again and adds or drops the search field
        // and the button's wider label.
        addRenderableWidget(new InkButton(in, in, listOpen ? 138 : 56,
                listOpen ? "Скрыть список" : "Места", () -> {
            listOpen = !listOpen;
            rebuildWidgets();
        }));

        // With the list closed there is no search field, and refilter then treats the query as
        // empty.
        search = null;
        if (listOpen) {
            search = new EditBox(font, in, in + BUTTON_HEIGHT + 4, 138, 14,
                    Component.literal("Поиск"));
            search.setHint(Component.literal("поиск места...").withStyle(ChatFormatting.DARK_GRAY));
            search.setMaxLength(64);
            search.setResponder(s -> refilter());
            addRenderableWidget(search);
            // Fills the list at once; later edits run refilter through the responder.
            refilter();
        }
    }

    private String oilLabel() {
        return showOil ? "Нефть: да" : "Нефть: нет";
    }

    /** Фоновый разогрев заранее, до открытия экрана. */
    static void warm(MapPayload data, ClientMap.Cache cache) {
        new MapScreen(data, cache).startPreparing(Minecraft.getInstance().getWindow().getGuiScale());
    }

    /** Запускает подготовку для нынешних масштаба и входов, если свежая ещё не готова. */
    private void startPreparing(double scale) {
        preparedScale = scale;
        long key = inputs(scale);
        this.ready = !owned.isEmpty() && shownMapId == cache.id() && shownScale == scale;
        boolean upToDate = ready && shownKey == key;

        // Показать нечего: устаревшую подготовку оставляем про запас, пока не готова новая.
        if (preparing != null && preparingKey != key && !ready && stale == null) {
            stale = preparing;
            preparing = null;
        }
        // A still-running preparation is dropped when current textures are already up to date or
        // when it was started for other inputs.
        if (preparing != null && (upToDate || preparingKey != key)) {
            discard(preparing);
            preparing = null;
        }
        // Starts a new preparation only when the shown textures are outdated and none is running.
        if (!upToDate && preparing == null) {
            preparing = prepare(scale, key);
            preparingKey = key;
        }
    }

    /**
     * Hashes every input that changes the prepared images, including live config values. Changing
     * a map setting between openings therefore gives a new key and a fresh preparation, unless two
     * hashes happen to collide.
     */
    private long inputs(double scale) {
        long h = cache.id() * 31 + Double.hashCode(scale);
        h = h * 31 + Arrays.hashCode(data.explored());
        h = h * 31 + Arrays.hashCode(data.oil());
        h = h * 31 + data.places().hashCode();
        h = h * 31 + Arrays.hashCode(data.progress());
        h = h * 31 + Arrays.hashCode(bounds);
        h = h * 31 + (data.discovery() ? 1 : 2);
        h = h * 31 + (ClientConfig.MAP_CARTOUCHES.get() ? 1 : 2);
        h = h * 31 + ClientConfig.MAP_BORDER.get().ordinal();
        return h * 31 + (ClientConfig.MAP_SEA_ART.get() ? 1 : 2);
    }

    /** Всё тяжёлое за один проход, вне клиентского потока. */
    private CompletableFuture<Prepared> prepare(double scale, long key) {
        byte[] exploredBytes = data.explored();
        byte[] oilPng = data.oil();
        List<MapPayload.Place> places = data.places();
        int[] progress = data.progress();
        boolean withCartouches = ClientConfig.MAP_CARTOUCHES.get();
        boolean seaArt = ClientConfig.MAP_SEA_ART.get();
        ClientConfig.Border borderStyle = ClientConfig.MAP_BORDER.get();
        boolean discovery = data.discovery();
        double[] b = bounds.clone();
        return cache.drawn().thenApplyAsync(drawn -> {
            int cells = cache.cells();

            // Маска исследованности из присланных байт; без неё всё считается открытым.
            boolean[] explored = new boolean[cells * cells];
            if (exploredBytes != null) {
                // The mask is inflated to the cell count rounded up to whole 64-bit words, in
                // bytes. Bit i is bit (i & 7) of byte i >> 3, e.g. with 256 cells 65536 bits give
                // 8192 bytes, and cell 10 is bit 2 of byte 1.
                byte[] bits = MapGrid.inflate(exploredBytes, ((cells * cells + 63) / 64) * 8);
                for (int i = 0; i < explored.length; i++) {
                    explored[i] = ((bits[i >> 3] >> (i & 7)) & 1) != 0;
                }
            } else {
                Arrays.fill(explored, true);
            }
            // Всё за границами видимой зоны тоже скрываем.
            for (int j = 0; j < cells; j++) {
                double z = cache.minZ() + (j + 0.5) * 16.0;
                for (int i = 0; i < cells; i++) {
                    double x = cache.minX() + (i + 0.5) * 16.0;
                    if (x < b[0] || z < b[1] || x > b[2] || z > b[3]) explored[j * cells + i] = false;
                }
            }

            ParchmentMap.Fog torn = drawn.paper().fog(explored);
            int[] fogged = ParchmentMap.fogged(drawn, torn);
            int w = drawn.width();
            NativeImage full = MapArt.toNative(fogged, w, w);
            // A quarter-size copy, w / 4 pixels per side; drawMap uses it when the map is small on
            // screen.
            int[] smallPixels = MapArt.shrink(fogged, w, 4);
            NativeImage small = MapArt.toNative(smallPixels, w / 4, w / 4);
            NativeImage oil = null;
            // If the oil image can't be decoded, oil stays null, OIL is never registered and
            // drawMap skips the layer.
            if (oilPng.length > 0) {
                try {
                    oil = MapArt.toNative(ImageIO.read(new ByteArrayInputStream(oilPng)));
                } catch (Exception ignored) {
                    // нечитаемая картинка нефти — слой просто не показываем
                }
            }

            // Надписи: у растущих видов — по копии на каждый уровень NAME_LEVELS.
            Map<MapPayload.Place, List<NativeImage>> labels = new HashMap<>();
            Set<String> icons = new LinkedHashSet<>();
            for (MapPayload.Place p : places) {
                List<NativeImage> sizes = new ArrayList<>();
                // Growing kinds get copies at 0.75, 1.0 and 1.35 of the base size; the others get
                // one at 1.0. The size is textSize × scale × level in physical pixels, e.g. an
                // island at scale 2 and level 0.75 gives 12.75; the last argument scales the same
                // way but never below 1.
                for (double level : grows(p.kind()) ? NAME_LEVELS : new double[]{1.0}) {
                    sizes.add(MapArt.toNative(MapArt.text(List.of(p.name()),
                            List.of(style(p.kind())), (float) (textSize(p.kind()) * scale * level),
                            p.kind() == SEA || p.kind() == OCEAN ? MapArt.SEA_INK : MapArt.INK,
                            (float) Math.max(1, 1.4 * scale * level))));
                }
                labels.put(p, sizes);
                icons.add(p.icon());
            }
            Map<String, NativeImage> iconImages = new HashMap<>();
            for (String icon : icons) {
                // Missing icons fall back to the island icon; if that is missing too the place has
                // no icon entry and drawPlaces draws only the label.
                BufferedImage img = ClientMap.image("textures/map/icon/" + icon + ".png");
                if (img == null) img = ClientMap.image("textures/map/icon/island.png");
                if (img != null) {
                    iconImages.put(icon, MapArt.toNative(MapArt.scaled(img, (int) Math.round(ICON_MAX * scale))));
                    // Половинная копия для мелких иконок.
                    iconImages.put(icon + "_half",
                            MapArt.toNative(MapArt.scaled(img, (int) Math.round(ICON_MAX * scale / 2))));
                }
            }

            Map<String, NativeImage> art = new HashMap<>();
            // Cartouche art is loaded even when cartouches are off; drawing checks the flag
            // instead.
            for (String name : new String[]{"scroll", "serpent"}) {
                BufferedImage img = ClientMap.image("textures/map/cartouche/" + name + ".png");
                if (img != null) art.put("cartouche/" + name, MapArt.toNative(MapArt.inked(img, true)));
            }
            // Each decoration key is loaded once, as a chain of DECO_LEVELS images where every
            // level halves the one before; copyFor later picks a level by width.
            List<Deco> seaDecos = seaArt ? decorations(torn, b) : List.of();
            for (Deco d : seaDecos) {
                if (art.containsKey("deco/" + d.key + "_0")) continue;
                BufferedImage img = ClientMap.image("textures/map/deco/" + d.key + ".png");
                img = img == null ? null : MapArt.inked(img, false);
                for (int level = 0; img != null && level < DECO_LEVELS; level++, img = MapArt.halved(img)) {
                    art.put("deco/" + d.key + "_" + level, MapArt.toNative(img));
                }
            }
            if (borderStyle != ClientConfig.Border.NONE) {
                String name = borderStyle.name().toLowerCase(Locale.ROOT);
                BufferedImage img = ClientMap.image("textures/map/border/" + name + ".png");
                if (img != null) art.put("border/" + name, MapArt.toNative(MapArt.inked(img, false)));
            }
            // Both mountain styles are loaded as MOUNTAIN_LEVELS halving copies, whatever peaks
            // remain after filtering.
            List<Mountains.Peak> peaks = mountains(torn, b);
            for (String name : new String[]{"desert", "snowy"}) {
                BufferedImage img = ClientMap.image("textures/map/mountain/" + name + ".png");
                for (int level = 0; img != null && level < MOUNTAIN_LEVELS; level++, img = MapArt.halved(img)) {
                    art.put("mountain/" + name + "_" + level, MapArt.toNative(img));
                }
            }

            NativeImage arrow = MapArt.toNative(Markers.arrow(
                    (int) Math.round(PLAYER_SIZE * scale), scale));
            List<NativeImage> markImages = new ArrayList<>();
            for (int v = 0; v < MARK_VARIANTS; v++) {
                markImages.add(MapArt.toNative(Markers.cross(
                        (int) Math.round(MARK_SIZE * scale), scale, v)));
            }
            BufferedImage compassImg = ClientMap.image("textures/map/compass.png");
            NativeImage compass = compassImg == null ? null
                    : MapArt.toNative(MapArt.medallion(compassImg,
                    (int) Math.round(COMPASS_SIZE * scale), scale));

            NativeImage progressImg = null;
            // progress holds found and total pairs: islands at 0 and 1, continents at 2 and 3,
            // seas and oceans at 4 and 5, so fewer than six values mean no panel. The style list
            // makes only the heading use style 1.
            if (discovery && progress.length >= 6) {
                progressImg = MapArt.toNative(MapArt.text(
                        List.of("Найдено:", "островов " + count(progress, 0),
                                "материков " + count(progress, 2), "морей и океанов " + count(progress, 4)),
                        List.of(1, 0, 0, 0), (float) (9 * scale), MapArt.INK, 0));
            }
            return new Prepared(key, cache.id(), scale, drawn.paper(), torn, full, small, oil,
                    labels, iconImages, arrow, markImages, compass, progressImg,
                    art, seaDecos, peaks, withCartouches, borderStyle);
        }, Util.backgroundExecutor());
    }

    /** Рамка зависит от размера окна, а не от карты, поэтому кэш у неё свой. */
    private void frame(int w, int h) {
        if (framing != null && w == frameWidth && h == frameHeight) return;
        frameWidth = w;
        frameHeight = h;
        CompletableFuture<Frame> old = framing;
        if (old != null) old.thenAccept(f -> Minecraft.getInstance().execute(() -> {
            if (f != uploadedFrame) closeFrame(f);
        }));
        framing = CompletableFuture.supplyAsync(() -> {
            TornFrame.Layers l = TornFrame.draw(w, h, FRAME_SEED);
            return new Frame(w, h, MapArt.toNative(l.cover(), w, h), MapArt.toNative(l.burn(), w, h));
        }, Util.backgroundExecutor());
    }

    /**
     * Keeps peaks whose whole square lies inside the bounds and whose centre cell has sd() × 16 of
     * at least 0.4 of the peak width; e.g. a 500-block peak needs sd() of at least 12.5.
     */
    private List<Mountains.Peak> mountains(ParchmentMap.Fog torn, double[] b) {
        int cells = cache.cells();
        List<Mountains.Peak> out = new ArrayList<>();
        for (Mountains.Peak p : Mountains.place(cache.minX(), cache.minZ(), cells,
                cache.zones(), cache.relief(), cache.glyphs(), cache.id())) {
            double half = p.width() / 2;
            // Гора целиком внутри видимой зоны.
            if (p.x() - half < b[0] || p.z() - half < b[1]
                    || p.x() + half > b[2] || p.z() + half > b[3]) continue;
            // Слишком близко к краю тумана — не рисуем.
            int i = (int) Math.floor((p.x() - cache.minX()) / 16.0);
            int j = (int) Math.floor((p.z() - cache.minZ()) / 16.0);
            if (i < 0 || j < 0 || i >= cells || j >= cells) continue;
            if (torn.sd()[j * cells + i] * 16.0F < p.width() * 0.4) continue;
            out.add(p);
        }
        return out;
    }

    /**
     * Only for frames that were never uploaded or were replaced; the uploaded frame's images stay
     * with their textures.
     */
    private static void closeFrame(Frame f) {
        f.cover.close();
        f.burn.close();
    }

    private static boolean continent(int kind) {
        return kind == CONTINENT || kind == WINTER_CONTINENT || kind == DESERT_CONTINENT;
    }

    /**
     * Null means an icon and a plain label; only continents and oceans get a frame, and only when
     * the loaded bundle had cartouches on.
     */
    @Nullable
    private String cartouche(MapPayload.Place p) {
        if (!cartouches) return null;
        if (continent(p.kind())) return "scroll";
        if (p.kind() == OCEAN) return "serpent";
        return null;
    }

    /**
     * Assigned in turn to accepted decorations: the nth one gets entry n mod 10.
     */
    private static final String[] DECO_KEYS = {
            "serpent", "ship1", "whale", "ship2", "spouter", "ship3", "mermaid", "beast", "ship4", "sideeye"};

    /** Морской декор раскладывается по открытой воде, вдали от суши и друг от друга. */
    private List<Deco> decorations(ParchmentMap.Fog torn, double[] b) {
        int cells = cache.cells();
        byte[] zones = cache.zones();
        int step = 16;   // клеток в одной ячейке грубой сетки
        int gc = cells / step;

        boolean[] land = new boolean[gc * gc];
        for (int j = 0; j < gc * step; j++) {
            for (int i = 0; i < gc * step; i++) {
                // The zone byte masked with ZONE_MASK is an index into Zone.values().
                if (ContinentGenerator.Zone.values()[zones[j * cells + i] & MapGrid.ZONE_MASK].isLand()) {
                    land[(j / step) * gc + i / step] = true;
                }
            }
        }
        // Кандидаты: ячейки, вокруг которых на reach ячеек нет суши.
        List<long[]> candidates = new ArrayList<>();
        // reach 3 keeps the 7×7 check inside the grid, so ci and cj run from 3 to gc − 4; e.g. 512
        // cells give gc 32 and indices 3 to 28.
        for (int reach = 3, cj = reach; cj < gc - reach; cj++) {
            for (int ci = reach; ci < gc - reach; ci++) {
                boolean clear = true;
                for (int dj = -reach; dj <= reach && clear; dj++) {
                    for (int di = -reach; di <= reach; di++) {
                        if (land[(cj + dj) * gc + ci + di]) { clear = false; break; }
                    }
                }
                if (clear) {
                    // Детерминированный хеш от карты и ячейки задаёт порядок кандидатов.
                    long h = cache.id() * -7046029254386353131L + ci * 7146057691288625177L + cj * 2246822507L;
                    h ^= h >>> 29;
                    h *= -4658895280553007687L;
                    h ^= h >>> 32;
                    candidates.add(new long[]{h, ci, cj});
                }
            }
        }
        candidates.sort(Comparator.comparingLong(c -> c[0]));

        List<Deco> out = new ArrayList<>();
        for (long[] c : candidates) {
            // Centre of a coarse block in blocks: (index × 16 + 8) × 16 past the minimum, e.g. ci
            // 5 gives 1408.
            double x = cache.minX() + (c[1] * step + step / 2.0) * 16.0;
            double z = cache.minZ() + (c[2] * step + step / 2.0) * 16.0;
            if (x < b[0] + 800 || z < b[1] + 800 || x > b[2] - 800 || z > b[3] - 800) continue;
            if (out.stream().anyMatch(d -> Math.hypot(d.x - x, d.z - z) < 4200)) continue;

            String key = DECO_KEYS[out.size() % DECO_KEYS.length];
            // Длина рисунка в блоках.
            out.add(new Deco(x, z, key, ((c[0] & 1) == 0), key.startsWith("ship") ? 650 : 900));
            if (out.size() >= 14) break;
        }
        // Убираем декор, который ложится слишком близко к краю тумана.
        out.removeIf(d -> {
            int i = (int) Math.floor((d.x - cache.minX()) / 16.0);
            int j = (int) Math.floor((d.z - cache.minZ()) / 16.0);
            return torn.sd()[j * cells + i] * 16.0F < d.blocks * 0.4;
        });
        return out;
    }

    /** «найдено/всего»; отрицательное «всего» — неизвестно. */
    private static String count(int[] progress, int i) {
        return progress[i] + "/" + (progress[i + 1] < 0 ? "??" : Integer.toString(progress[i + 1]));
    }

    /**
     * Line style passed to MapArt.text: 1 for continents and the spawn island, 2 for seas and
     * oceans, 0 for the rest.
     */
    private static int style(int kind) {
        return switch (kind) {
            case CONTINENT, WINTER_CONTINENT, SPAWN_ISLAND, DESERT_CONTINENT -> 1;
            case SEA, OCEAN -> 2;
            default -> 0;
        };
    }

    /**
     * Only these kinds get several label sizes and scale their names and icons by nameSize.
     */
    private static boolean grows(int kind) {
        return kind == ISLAND || kind == SPAWN_ISLAND || kind == SEA;
    }

    /**
     * Grows as (zoom / minZoom)^0.4 from 0.6, clamped: at minimum zoom it is 0.6; at ten times
     * minimum, 0.6 × 2.51 ≈ 1.51, clamped to 1.35.
     */
    private double nameSize() {
        return Math.max(NAME_MIN, Math.min(NAME_MAX, NAME_MIN * Math.pow(zoom / minZoom(), NAME_GROWTH)));
    }

    /** Самая мелкая копия, которая ещё не меньше нужной ширины в пикселях. */
    @Nullable
    private static Tex copyFor(String prefix, int levels, double px) {
        Tex t = null;
        for (int level = levels - 1; level >= 0 && t == null; level--) {
            Tex c = artTex.get(prefix + "_" + level);
            if (c != null && (c.width >= px || level == 0)) t = c;
        }
        return t;
    }

    /**
     * Base text height in GUI pixels before GUI scale and growth.
     */
    private static double textSize(int kind) {
        return switch (kind) {
            case CONTINENT, WINTER_CONTINENT, DESERT_CONTINENT -> 13.0;
            case SEA -> 10.5;
            case OCEAN -> 13.0;
            case SPAWN_ISLAND -> 9.5;
            default -> 8.5;
        };
    }

    /**
     * Icon side in GUI pixels for non-cartouche places; drawPlaces multiplies it by the growth
     * factor.
     */
    private static int iconSize(int kind) {
        return switch (kind) {
            case CONTINENT, WINTER_CONTINENT, OCEAN, DESERT_CONTINENT -> ICON_MAX;
            case SEA -> 16;
            case SPAWN_ISLAND -> 16;
            default -> 13;
        };
    }

    /**
     * Runs on the client thread from renderBackground. Old textures and tiles go first, because
     * tiles were rendered from the previous paper and fog.
     */
    private void upload(Prepared p) {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        releaseTextures();
        releaseTiles();
        paper = p.paper;
        fog = p.fog;
        shownKey = p.key;
        shownMapId = p.mapId;
        shownScale = p.scale;
        cartouches = p.cartouches;
        border = p.border;
        fullSize = p.full.getWidth();
        smallSize = p.small.getWidth();
        register(tm, MAP_FULL, p.full, true);
        register(tm, MAP_SMALL, p.small, true);
        if (p.oil != null) {
            oilWidth = p.oil.getWidth();
            oilHeight = p.oil.getHeight();
            register(tm, OIL, p.oil, true);
        }
        int k = 0;
        for (Map.Entry<MapPayload.Place, List<NativeImage>> e : p.labels.entrySet()) {
            Tex[] sizes = new Tex[e.getValue().size()];
            // Labels are numbered in map iteration order, so ids only need to be unique within one
            // upload; releaseTextures has already freed the previous ones.
            int n = k++;
            for (int level = 0; level < sizes.length; level++) {
                NativeImage img = e.getValue().get(level);
                ResourceLocation id = ModRegistries.id("world_map/label_" + n + "_" + level);
                // Only multi-size labels, which are drawn scaled, get linear filtering.
                register(tm, id, img, sizes.length > 1);
                sizes[level] = new Tex(id, img.getWidth(), img.getHeight());
            }
            labelTex.put(e.getKey(), sizes);
        }
        for (Map.Entry<String, NativeImage> e : p.icons.entrySet()) {
            ResourceLocation id = ModRegistries.id("world_map/icon_"
                    + e.getKey().replace('|', '_').toLowerCase(Locale.ROOT));
            register(tm, id, e.getValue(), true);
            iconTex.put(e.getKey(), new Tex(id, e.getValue().getWidth(), e.getValue().getHeight()));
        }
        register(tm, ARROW, p.arrow, true);
        arrowTex = new Tex(ARROW, p.arrow.getWidth(), p.arrow.getHeight());
        for (int v = 0; v < p.marks.size(); v++) {
            ResourceLocation id = ModRegistries.id("world_map/mark_" + v);
            // Marks stay nearest-neighbour filtered; they are drawn at their prepared size.
            register(tm, id, p.marks.get(v), false);
            markTex.add(new Tex(id, p.marks.get(v).getWidth(), p.marks.get(v).getHeight()));
        }
        if (p.compass != null) {
            ResourceLocation id = ModRegistries.id("world_map/compass");
            register(tm, id, p.compass, false);
            compassTex = new Tex(id, p.compass.getWidth(), p.compass.getHeight());
        }
        if (p.progress != null) {
            ResourceLocation id = ModRegistries.id("world_map/progress");
            register(tm, id, p.progress, false);
            progressTex = new Tex(id, p.progress.getWidth(), p.progress.getHeight());
        }
        for (Map.Entry<String, NativeImage> e : p.art.entrySet()) {
            ResourceLocation id = ModRegistries.id("world_map/art_" + e.getKey().replace('/', '_'));
            register(tm, id, e.getValue(), true);
            artTex.put(e.getKey(), new Tex(id, e.getValue().getWidth(), e.getValue().getHeight()));
        }
        decos.clear();
        decos.addAll(p.decos);
        mountains.clear();
        mountains.addAll(p.mountains);
        // Set last, so the renderer draws only after every texture and list above is in place.
        ready = true;
    }

    /**
     * Frame ids are fixed and not part of owned; the previous frame textures are released here and
     * in forget.
     */
    private static void uploadFrame(Frame f) {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        tm.release(FRAME_COVER);
        tm.release(FRAME_BURN);
        tm.register(FRAME_COVER, new DynamicTexture(f.cover));
        tm.register(FRAME_BURN, new DynamicTexture(f.burn));
        uploadedFrame = f;
        frameCover = new Tex(FRAME_COVER, f.width, f.height);
        frameBurn = new Tex(FRAME_BURN, f.width, f.height);
    }

    /**
     * setFilter(true, false) turns on linear filtering without mipmaps; every id is recorded so
     * releaseTextures can free it.
     */
    private static void register(TextureManager tm, ResourceLocation id, NativeImage img, boolean linear) {
        DynamicTexture t = new DynamicTexture(img);
        if (linear) t.setFilter(true, false);
        tm.register(id, t);
        owned.add(id);
    }

    /**
     * Zeroing shownMapId and emptying owned make startPreparing see nothing as ready until the
     * next upload.
     */
    private static void releaseTextures() {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation id : owned) tm.release(id);
        owned.clear();
        paper = null;
        fog = null;
        shownMapId = 0L;
        labelTex.clear();
        iconTex.clear();
        markTex.clear();
        artTex.clear();
        arrowTex = null;
        compassTex = null;
        progressTex = null;
    }

    /**
     * Tiles belong to this instance and are freed; the shared map textures stay for the next
     * opening.
     */
    @Override
    public void removed() {
        closed = true;
        releaseTiles();
        super.removed();
    }

    /**
     * Waits for the bundle and closes its images on the client thread; a failed future never
     * reaches the close step.
     */
    private static void discard(CompletableFuture<Prepared> f) {
        f.thenAccept(p -> Minecraft.getInstance().execute(() -> closeImages(p)));
    }

    /**
     * Drops all shared state: running and stale bundles, registered textures and the frame. A
     * pending frame future is closed when it finishes unless it held the frame already released
     * here.
     */
    static void forget() {
        if (preparing != null) {
            discard(preparing);
            preparing = null;
        }
        if (stale != null) {
            discard(stale);
            stale = null;
        }
        releaseTextures();
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        tm.release(FRAME_COVER);
        tm.release(FRAME_BURN);
        CompletableFuture<Frame> pending = framing;
        Frame shown = uploadedFrame;
        if (pending != null) {
            pending.thenAccept(f -> Minecraft.getInstance().execute(() -> {
                if (f != shown) closeFrame(f);
            }));
        }
        framing = null;
        uploadedFrame = null;
        frameCover = null;
        frameBurn = null;
    }

    /**
     * Frees every image a bundle owns; decos and mountains are plain data.
     */
    private static void closeImages(Prepared p) {
        p.full.close();
        p.small.close();
        if (p.oil != null) p.oil.close();
        p.labels.values().forEach(l -> l.forEach(NativeImage::close));
        p.icons.values().forEach(NativeImage::close);
        p.arrow.close();
        p.marks.forEach(NativeImage::close);
        p.art.values().forEach(NativeImage::close);
        if (p.compass != null) p.compass.close();
        if (p.progress != null) p.progress.close();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Stricter than shown: ready() also needs no preparation running, the frame uploaded and every
     * tile of the current view loaded.
     */
    boolean shown() {
        return ready;
    }

    boolean ready() {
        return ready && preparing == null && frameCover != null && tiles.keySet().containsAll(wantedTiles);
    }

    /**
     * zoomFactor is relative to fitZoom, so 1 aims to fit the whole bounds before clamping to
     * minZoom and MAX_ZOOM.
     */
    void view(double x, double z, double zoomFactor) {
        viewX = x;
        viewZ = z;
        zoom = Math.max(minZoom(), Math.min(MAX_ZOOM, fitZoom() * zoomFactor));
        clampView();
    }

    double[] screenOf(double x, double z) {
        return new double[]{screenX(x), screenY(z)};
    }

    /**
     * Replaces the local list, e.g. with the server's authoritative set.
     */
    void setMarks(long[] packed) {
        marks.clear();
        for (long m : packed) marks.add(m);
    }

    /**
     * Inverse of worldX, e.g. viewX 1000 and zoom 0.5 put x 1200 at 100 pixels right of centre.
     */
    private double screenX(double x) {
        return width / 2.0 + (x - viewX) * zoom;
    }

    private double screenY(double z) {
        return height / 2.0 + (z - viewZ) * zoom;
    }

    private double worldX(double sx) {
        return viewX + (sx - width / 2.0) / zoom;
    }

    private double worldZ(double sy) {
        return viewZ + (sy - height / 2.0) / zoom;
    }

    /** Наименьший зум, при котором видимая зона ещё закрывает лист до рамки. */
    private double minZoom() {
        return Math.max((width - 2 * hide) / (bounds[2] - bounds[0]), (height - 2 * hide) / (bounds[3] - bounds[1]));
    }

    /**
     * Zoom at which the whole bounds fit on screen, ignoring the frame.
     */
    private double fitZoom() {
        return Math.min(width / (bounds[2] - bounds[0]), height / (bounds[3] - bounds[1]));
    }

    /**
     * hx and hz are half the visible extent inside the hidden strip. When the bounds are narrower
     * than that the view is centred; otherwise the centre is kept at least that far from each
     * edge, e.g. hx 500 with bounds 0..4096 holds viewX in 500..3596.
     */
    private void clampView() {
        double hx = (width / 2.0 - hide) / zoom;
        double hz = (height / 2.0 - hide) / zoom;
        viewX = bounds[2] - bounds[0] <= 2 * hx ? (bounds[0] + bounds[2]) / 2
                : Math.max(bounds[0] + hx, Math.min(bounds[2] - hx, viewX));
        viewZ = bounds[3] - bounds[1] <= 2 * hz ? (bounds[1] + bounds[3]) / 2
                : Math.max(bounds[1] + hz, Math.min(bounds[3] - hz, viewZ));
    }

    /**
     * The list area includes the strip below it down to the inset; clicks and scrolls there never
     * reach the map.
     */
    private boolean inList(double mx, double my) {
        return listOpen && mx >= inset && mx < inset + LIST_WIDTH && my >= inset && my < height - inset;
    }

    private boolean onSheet(double mx, double my) {
        return mx >= inset && my >= inset && mx < width - inset && my < height - inset;
    }

    /**
     * Draws the whole map underneath the widgets, since Screen.render calls this before the
     * renderables. Finished background work is collected first: a fresh bundle always wins over a
     * stale one. The draw order is the stacking order, so the frame covers map edges while the
     * compass, progress, info and list sit above it.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, TABLE);
        if (preparing != null && preparing.isDone() && !preparing.isCompletedExceptionally()) {
            upload(preparing.join());
            preparing = null;
            if (stale != null) {
                discard(stale);
                stale = null;
            }
        } else if (!ready && stale != null && stale.isDone()) {
            // Прежняя подготовка годится, только если она для той же карты и масштаба.
            Prepared p = stale.isCompletedExceptionally() ? null : stale.join();
            if (p != null && p.mapId == cache.id() && p.scale == preparedScale) {
                upload(p);
            } else if (p != null) {
                closeImages(p);
            }
            stale = null;
        }
        // A frame for an older size can still be uploaded while the new one renders; it is
        // replaced when the new future finishes.
        if (framing != null && framing.isDone() && !framing.isCompletedExceptionally()
                && framing.join() != uploadedFrame) {
            uploadFrame(framing.join());
        }
        if (!ready) {
            // A failed preparation leaves preparing set, so this message stays until init starts a
            // new one.
            String text = preparing != null && preparing.isCompletedExceptionally()
                    ? "Не удалось нарисовать карту"
                    : "Рисую карту...";
            g.drawCenteredString(font, text, width / 2, height / 2 - 4, 0xFFE6D3A8);
            return;
        }
        blend();
        drawMap(g);
        drawDecos(g);
        drawMountains(g);
        drawPlaces(g);
        drawMarks(g);
        drawPlayer(g);
        drawBorder(g);
        drawFrame(g);
        drawCompass(g);
        drawProgress(g);
        drawInfo(g, mouseX, mouseY);
        if (listOpen) drawList(g, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The menu and notice come after the widgets and are lifted to z 400, so they cover the
        // buttons.
        super.render(g, mouseX, mouseY, partialTick);
        if (ready) {
            drawMenu(g, mouseX, mouseY);
            drawNotice(g);
        }
    }

    private static void blend() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * The whole cached square is stretched onto side × side GUI pixels from the screen position of
     * its minimum corner.
     */
    private void drawMap(GuiGraphics g) {
        int x0 = (int) Math.round(screenX(cache.minX()));
        int y0 = (int) Math.round(screenY(cache.minZ()));
        int side = (int) Math.round(size * zoom);
        double physical = side * Minecraft.getInstance().getWindow().getGuiScale();
        // На сильном отдалении уменьшенная копия выглядит чище полной.
        boolean small = physical < fullSize * 0.45;
        ResourceLocation tex = small ? MAP_SMALL : MAP_FULL;
        int ts = small ? smallSize : fullSize;
        g.blit(tex, x0, y0, side, side, 0, 0, ts, ts, ts, ts);
        drawTiles(g);
        // owned holds OIL only when an oil image was decoded and registered.
        if (showOil && owned.contains(OIL)) {
            blend();
            g.blit(OIL, x0, y0, side, side, 0, 0, oilWidth, oilHeight, oilWidth, oilHeight);
        }
    }

    /** Уровень тайлов для нынешнего зума; -1 — тайлы не нужны, хватает общей картинки. */
    private int tileLevel() {
        // Blocks per physical pixel. At 12 or more the overview image is detailed enough;
        // otherwise the coarsest level up to 1.4 times that is taken, e.g. zoom 0.1 at scale 2
        // gives 5, and 4 is the first level under 7; zoom 2.4 at scale 2 gives about 0.21 and
        // level 0.25.
        double blocksPerPixel = 1.0 / (zoom * preparedScale);
        if (blocksPerPixel >= 12.0) return -1;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i] <= blocksPerPixel * 1.4) return i;
        }
        return LEVELS.length - 1;
    }

    private static long tileKey(int level, int tx, int tz) {
        // Packs the level from bit 60 up, tx into bits 30 to 59 and tz into bits 0 to 29.
        return (long) level << 60 | (long) (tx & 0x3FFFFFFF) << 30 | tz & 0x3FFFFFFF;
    }

    /**
     * Computes the tiles visible at the current level, draws those already uploaded, queues the
     * missing ones nearest the screen centre first, then trims the cache. span is the tile width
     * in blocks, e.g. level 1 gives 1024.
     */
    private void drawTiles(GuiGraphics g) {
        uploadTiles();
        ParchmentMap p = paper;
        int level = tileLevel();
        if (p == null || level < 0) {
            wantedTiles = Set.of();
            return;
        }
        double bpp = LEVELS[level];
        double span = TILE_PX * bpp;
        // Indices are clamped to 0..max, so panning past the square never requests tiles outside
        // it.
        int max = (int) Math.ceil(cache.side() / span) - 1;
        int tx0 = Math.max(0, (int) Math.floor((worldX(0) - cache.minX()) / span));
        int tx1 = Math.min(max, (int) Math.floor((worldX(width) - cache.minX()) / span));
        int tz0 = Math.max(0, (int) Math.floor((worldZ(0) - cache.minZ()) / span));
        int tz1 = Math.min(max, (int) Math.floor((worldZ(height) - cache.minZ()) / span));
        Set<Long> want = new HashSet<>();
        List<int[]> missing = new ArrayList<>();
        blend();
        for (int tz = tz0; tz <= tz1; tz++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                long key = tileKey(level, tx, tz);
                want.add(key);
                Tex t = tiles.get(key);
                if (t == null) {
                    if (!tileJobs.containsKey(key)) missing.add(new int[]{tx, tz});
                    continue;
                }
                double sx = screenX(cache.minX() + tx * span);
                double sy = screenY(cache.minZ() + tz * span);
                // Scales 256 texture pixels onto span blocks at the current zoom.
                double k = span * zoom / TILE_PX;
                g.pose().pushPose();
                g.pose().translate(sx, sy, 0);
                g.pose().scale((float) k, (float) k, 1);
                // Тайл нарисован с полем в один пиксель, чтобы швы не просвечивали.
                g.blit(t.id, 0, 0, 1, 1, TILE_PX, TILE_PX, t.width, t.height);
                g.pose().popPose();
            }
        }
        // Published before the jobs are queued, so each new job sees its own key as wanted.
        wantedTiles = want;
        // Сначала тайлы ближе к центру экрана.
        double cx = (worldX(width / 2.0) - cache.minX()) / span;
        double cz = (worldZ(height / 2.0) - cache.minZ()) / span;
        missing.sort(Comparator.comparingDouble(c -> Math.hypot(c[0] + 0.5 - cx, c[1] + 0.5 - cz)));
        ParchmentMap.Fog torn = fog;
        for (int[] t : missing) {
            long key = tileKey(level, t[0], t[1]);
            // Starts one tile pixel (bpp blocks) before the tile on each axis; with n = 258 the
            // image has a one-pixel margin on every side, which the blit's UV offset of 1 skips.
            double x0 = t[0] * span - bpp;
            double z0 = t[1] * span - bpp;
            tileJobs.put(key, CompletableFuture.supplyAsync(() -> {
                // Пока задача ждала очереди, тайл мог стать ненужным.
                if (closed || !wantedTiles.contains(key)) return null;
                int n = TILE_PX + 2;
                // Uses the paper and fog captured before queuing, even if upload has since
                // replaced them.
                return MapArt.toNative(p.tile(x0, z0, bpp, n, n, torn), n, n);
            }, TILE_POOL));
        }
        // Сверх лимита выбрасываем давно не виденные тайлы, кроме нужных сейчас.
        Iterator<Map.Entry<Long, Tex>> it = tiles.entrySet().iterator();
        while (tiles.size() > MAX_TILES && it.hasNext()) {
            Map.Entry<Long, Tex> e = it.next();
            if (!want.contains(e.getKey())) {
                Minecraft.getInstance().getTextureManager().release(e.getValue().id);
                it.remove();
            }
        }
    }

    /**
     * Jobs still running are left in place; finished ones are removed. A null or failed result
     * gets no texture, so drawTiles queues that tile again if it is still visible.
     */
    private void uploadTiles() {
        int uploaded = 0;
        Iterator<Map.Entry<Long, CompletableFuture<NativeImage>>> it = tileJobs.entrySet().iterator();
        while (it.hasNext() && uploaded < UPLOADS_PER_FRAME) {
            Map.Entry<Long, CompletableFuture<NativeImage>> e = it.next();
            CompletableFuture<NativeImage> job = e.getValue();
            if (!job.isDone()) continue;
            it.remove();
            NativeImage img = job.isCompletedExceptionally() ? null : job.join();
            if (img == null) continue;
            long key = e.getKey();
            // The hex key keeps ids unique per level and position.
            ResourceLocation id = ModRegistries.id("world_map/tile_" + Long.toHexString(key));
            DynamicTexture t = new DynamicTexture(img);
            t.setFilter(true, false);
            Minecraft.getInstance().getTextureManager().register(id, t);
            tiles.put(key, new Tex(id, img.getWidth(), img.getHeight()));
            uploaded++;
        }
    }

    /**
     * Images from pending jobs are closed on the client thread once they finish; emptying
     * wantedTiles makes queued jobs return null.
     */
    private void releaseTiles() {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (Tex t : tiles.values()) tm.release(t.id);
        tiles.clear();
        for (CompletableFuture<NativeImage> job : tileJobs.values()) {
            job.thenAccept(img -> {
                if (img != null) Minecraft.getInstance().execute(img::close);
            });
        }
        tileJobs.clear();
        wantedTiles = Set.of();
    }

    private void drawFrame(GuiGraphics g) {
        if (frameCover == null || frameBurn == null) return;
        // Ожог накладывается умножением, поверх — обычный накрывающий слой.
        RenderSystem.enableBlend();
        // DST_COLOR with ZERO writes source × destination, so the burn layer can only darken what
        // is already drawn.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO);
        // The frame images are window-sized in physical pixels, so factor 1 at 0,0 covers the
        // whole screen.
        blitPhysical(g, frameBurn, 0, 0, 1);
        blend();
        blitPhysical(g, frameCover, 0, 0, 1);
    }

    private record Box(double x0, double y0, double x1, double y1) {
        boolean overlaps(Box o) {
            // Strict comparisons, so boxes that only touch do not count as overlapping.
            return x0 < o.x1 && o.x0 < x1 && y0 < o.y1 && o.y0 < y1;
        }
    }

    /** Сдвиги надписи (в долях её размера), которые пробуются, если место занято. */
    private static final double[][] SHIFTS = {{0, 0}, {0, 0.6}, {0, -0.6}, {0.35, 0}, {-0.35, 0},
            {0.3, 0.6}, {-0.3, 0.6}, {0.3, -0.6}, {-0.3, -0.6}, {0, 1.1}, {0, -1.1}};
    /** Доли ширины картуша, занятые нерастягиваемыми концами: левый, правый. */
    private static final Map<String, double[]> CARTOUCHE_ENDS = Map.of(
            "scroll", new double[]{0.3, 0.3}, "serpent", new double[]{0.38, 0.38});

    /**
     * Greedy placement in payload order: each label takes the first free spot from SHIFTS, so
     * earlier places claim space first, and a label with no free spot is skipped this frame.
     */
    private void drawPlaces(GuiGraphics g) {
        if (!data.showNames()) return;
        double scale = preparedScale;
        double grown = nameSize();
        List<Box> taken = new ArrayList<>();
        for (MapPayload.Place p : data.places()) {
            Tex[] sizes = labelTex.get(p);
            if (sizes == null || !visible(p)) continue;
            double k = sizes.length > 1 ? grown : 1.0;
            int level = 0;
            while (sizes.length > 1 && level < NAME_LEVELS.length - 1 && NAME_LEVELS[level] < k - 1e-9) level++;
            Tex label = sizes[level];
            double f = sizes.length > 1 ? k / NAME_LEVELS[level] : 1.0;
            // Prepared sizes are physical pixels; dividing by scale gives GUI pixels.
            double lw = label.width / scale * f;
            double lh = label.height / scale * f;
            String cartouche = cartouche(p);
            Tex frame = cartouche == null ? null : artTex.get("cartouche/" + cartouche);
            double[] cart = frame == null ? null : cartoucheSize(frame, cartouche, lw, lh);
            // A cartouche replaces the icon, so the icon height is 0 then; tepui icons use 18
            // instead of the kind's size.
            double is = frame != null ? 0 : ("tepui".equals(p.icon()) ? 18 : iconSize(p.kind())) * k;
            double w = cart != null ? cart[0] : Math.max(lw, is);
            double h = cart != null ? cart[1] : is + lh;

            // Первое свободное положение из SHIFTS; не нашлось — надпись пропускается.
            Box box = null;
            // Keeps the box centre inside the screen projection of the bounds when the box fits
            // there.
            double px = clampTo(screenX(p.x()), w / 2, screenX(bounds[0]), screenX(bounds[2]));
            double py = clampTo(screenY(p.z()), h / 2, screenY(bounds[1]), screenY(bounds[3]));
            for (double[] shift : SHIFTS) {
                double cx = px + shift[0] * w;
                double top = py - h / 2 + shift[1] * h;
                Box b = new Box(cx - w / 2, top, cx + w / 2, top + h);
                if (taken.stream().noneMatch(b::overlaps)) {
                    box = b;
                    break;
                }
            }
            // Off-screen boxes are skipped before they are added to taken, so they never push
            // visible labels aside.
            if (box == null || box.x1 < 0 || box.x0 > width || box.y1 < 0 || box.y0 > height) continue;
            taken.add(box);
            double cx = (box.x0 + box.x1) / 2;
            double top = box.y0;
            if (frame != null) {
                drawCartouche(g, frame, cartouche, box.x0, box.y0, w, h);
                blitPhysical(g, label, cx - lw / 2, top + (h - lh) / 2, 1);
                continue;
            }
            Tex icon = iconTex.get(p.icon());
            Tex half = iconTex.get(p.icon() + "_half");
            // The half copy is used when the requested physical size fits inside it, e.g. 16 GUI
            // pixels at scale 2 need 32 and fit a 20-pixel half copy only when it is at least that
            // wide.
            if (half != null && is * scale <= half.width) icon = half;
            // The factor converts the icon's prepared width to is GUI pixels.
            if (icon != null) blitPhysical(g, icon, cx - is / 2, top, is / (icon.width / scale));
            blitPhysical(g, label, cx - lw / 2, top + is, f);
        }
    }

    /**
     * Height is 2.2 or 1.75 times the label height; the width is at least 85% of the natural
     * aspect width and wide enough for the label plus part of the fixed ends. E.g. a 300×100
     * scroll with label 40×10: h 17.5, natural 52.5, fixed 31.5, w = max(44.6, 61.1) = 61.1.
     */
    private static double[] cartoucheSize(Tex frame, String name, double lw, double lh) {
        double[] ends = CARTOUCHE_ENDS.get(name);
        double h = lh * ("serpent".equals(name) ? 2.2 : 1.75);
        double k = h / frame.height;
        double natural = frame.width * k;
        double fixed = natural * (ends[0] + ends[1]);
        double w = Math.max(natural * 0.85, lw * 1.04 + fixed * 0.62);
        return new double[]{w, h};
    }

    /** Картуш из трёх частей: концы в натуральную величину, середина растягивается по ширине. */
    private void drawCartouche(GuiGraphics g, Tex t, String name, double x, double y, double w, double h) {
        double[] ends = CARTOUCHE_ENDS.get(name);
        double k = h / t.height;
        int lu = (int) Math.round(t.width * ends[0]);
        int ru = (int) Math.round(t.width * ends[1]);
        int mu = t.width - lu - ru;
        double lw = lu * k;
        double rw = ru * k;
        double mw = Math.max(0, w - lw - rw);
        if ("serpent".equals(name)) {
            // Подложка под текст внутри змея.
            g.fill((int) Math.round(x + w * 0.12), (int) Math.round(y + h * 0.38), (int) Math.round(x + w * 0.88),
                    (int) Math.round(y + h * 0.8), 0xE8E6D3A8);
        }
        blend();
        stretch(g, t, x, y, lw, h, 0, lu);
        stretch(g, t, x + lw, y, mw, h, lu, mu);
        stretch(g, t, x + lw + mw, y, rw, h, lu + mu, ru);
    }

    /**
     * Scales texture columns u to u + uw into a w × h box; empty pieces are skipped.
     */
    private static void stretch(GuiGraphics g, Tex t, double x, double y, double w, double h, int u, int uw) {
        if (w <= 0 || uw <= 0) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale((float) (w / uw), (float) (h / t.height), 1);
        g.blit(t.id, 0, 0, u, 0, uw, t.height, t.width, t.height);
        g.pose().popPose();
    }

    /**
     * Sea pictures fade with on-screen width through Mountains.alpha and at most reach 72%
     * opacity. copyFor gets the width in physical pixels so the closest halving copy is chosen.
     */
    private void drawDecos(GuiGraphics g) {
        double gui = Minecraft.getInstance().getWindow().getGuiScale();
        for (Deco d : decos) {
            double w = d.blocks * zoom;
            float alpha = (float) (0.72 * Mountains.alpha(w));
            Tex t = alpha <= 0 ? null : copyFor("deco/" + d.key, DECO_LEVELS, w * gui);
            if (t == null) continue;
            double h = w * t.height / t.width;
            double sx = screenX(d.x);
            double sy = screenY(d.z);
            if (sx + w < 0 || sx - w > width || sy + h < 0 || sy - h > height) continue;
            blend();
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            // Отражение отрицательным масштабом разворачивает грань.
            RenderSystem.disableCull();
            g.pose().pushPose();
            g.pose().translate(sx, sy, 0);
            g.pose().scale((float) (d.mirror ? -w / t.width : w / t.width), (float) (h / t.height), 1);
            g.blit(t.id, -t.width / 2, -t.height / 2, 0, 0, t.width, t.height, t.width, t.height);
            g.pose().popPose();
            RenderSystem.enableCull();
            // Cull and shader colour are restored after each picture, so later drawing is not
            // tinted or left unculled.
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    /**
     * Same drawing as drawDecos, at full strength and fading only by Mountains.alpha of the
     * on-screen width.
     */
    private void drawMountains(GuiGraphics g) {
        double gui = Minecraft.getInstance().getWindow().getGuiScale();
        for (Mountains.Peak p : mountains) {
            double natural = p.width() * zoom;
            float alpha = (float) Mountains.alpha(natural);
            if (alpha <= 0) continue;
            double w = natural;
            Tex t = copyFor("mountain/" + (p.desert() ? "desert" : "snowy"), MOUNTAIN_LEVELS, w * gui);
            if (t == null) continue;
            double h = w * t.height / t.width;
            double sx = screenX(p.x());
            double sy = screenY(p.z());
            if (sx + w < 0 || sx - w > width || sy + h < 0 || sy - h > height) continue;
            blend();
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            RenderSystem.disableCull();
            g.pose().pushPose();
            g.pose().translate(sx, sy, 0);
            g.pose().scale((float) (p.mirror() ? -w / t.width : w / t.width), (float) (h / t.height), 1);
            g.blit(t.id, -t.width / 2, -t.height / 2, 0, 0, t.width, t.height, t.width, t.height);
            g.pose().popPose();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    /** Кайма из девяти частей текстуры 3×3: углы, стороны растягиваются. */
    private void drawBorder(GuiGraphics g) {
        if (border == ClientConfig.Border.NONE) return;
        Tex t = artTex.get("border/" + border.name().toLowerCase(Locale.ROOT));
        if (t == null) return;
        Window window = Minecraft.getInstance().getWindow();
        double d = TornFrame.depth(window.getWidth(), window.getHeight()) / preparedScale * 1.5;
        double c = 15;
        int s = t.width / 3;
        double x0 = d;
        double y0 = d;
        double x1 = width - d;
        double y1 = height - d;
        blend();
        RenderSystem.setShaderColor(1, 1, 1, 0.85F);
        piece(g, t, x0, y0, c, c, 0, 0, s);
        piece(g, t, x1 - c, y0, c, c, 2 * s, 0, s);
        piece(g, t, x0, y1 - c, c, c, 0, 2 * s, s);
        piece(g, t, x1 - c, y1 - c, c, c, 2 * s, 2 * s, s);
        piece(g, t, x0 + c, y0, x1 - x0 - 2 * c, c, s, 0, s);
        piece(g, t, x0 + c, y1 - c, x1 - x0 - 2 * c, c, s, 2 * s, s);
        piece(g, t, x0, y0 + c, c, y1 - y0 - 2 * c, 0, s, s);
        piece(g, t, x1 - c, y0 + c, c, y1 - y0 - 2 * c, 2 * s, s, s);
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /**
     * Scales one s × s texture cell at u,v to w × h GUI pixels.
     */
    private static void piece(GuiGraphics g, Tex t, double x, double y, double w, double h, int u, int v, int s) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale((float) (w / s), (float) (h / s), 1);
        g.blit(t.id, 0, 0, u, v, s, s, t.width, t.height);
        g.pose().popPose();
    }

    /** Держит центр надписи внутри [lo, hi], если она туда помещается. */
    private static double clampTo(double v, double half, double lo, double hi) {
        if (hi - lo < 2 * half) return v;
        return Math.max(lo + half, Math.min(hi - half, v));
    }

    /** Мелкие острова подписываются, только когда они достаточно крупны на экране. */
    private boolean visible(MapPayload.Place p) {
        if (p.kind() != ISLAND) return true;
        return p.radius() * zoom >= 2.2 || zoom >= fitZoom() * 3;
    }

    /** Рисует текстуру, подготовленную в физических пикселях окна. */
    private void blitPhysical(GuiGraphics g, Tex t, double x, double y, double factor) {
        double scale = preparedScale;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale((float) (factor / scale), (float) (factor / scale), 1);
        g.blit(t.id, 0, 0, 0, 0, t.width, t.height, t.width, t.height);
        g.pose().popPose();
    }

    private void drawMarks(GuiGraphics g) {
        if (markTex.isEmpty()) return;
        for (long m : marks) {
            // Marks are stored as block positions and drawn at the block centre.
            double sx = screenX(MapMarksPayload.x(m) + 0.5);
            double sy = screenY(MapMarksPayload.z(m) + 0.5);
            // Marks within MARK_SIZE of the screen are still drawn so crosses at the edge are not
            // cut off early.
            if (sx < -MARK_SIZE || sy < -MARK_SIZE || sx > width + MARK_SIZE || sy > height + MARK_SIZE) continue;
            // Вариант рисунка выбирается по самой метке, поэтому не меняется между кадрами.
            Tex t = markTex.get(Math.floorMod(Long.hashCode(m * -7046029254386353131L), markTex.size()));
            blitPhysical(g, t, sx - t.width / preparedScale / 2, sy - t.height / preparedScale / 2, 1);
        }
    }

    /** Стрелка игрока в его точном положении, повёрнутая по взгляду. */
    private void drawPlayer(GuiGraphics g) {
        // Drawn every frame from the live player position, so the arrow moves while the map is
        // open.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || arrowTex == null) return;
        Tex t = arrowTex;
        double scale = preparedScale;
        g.pose().pushPose();
        g.pose().translate(screenX(player.getX()), screenY(player.getZ()), 0);
        // Стрелка нарисована остриём вверх, а yRot 180 — взгляд на –Z, то есть вверх по экрану.
        g.pose().mulPose(Axis.ZP.rotationDegrees(player.getYRot() + 180f));
        // Scaling after the rotation shrinks the physical-pixel image to GUI size around the
        // player's point.
        g.pose().scale((float) (1 / scale), (float) (1 / scale), 1);
        g.blit(t.id, -t.width / 2, -t.height / 2, 0, 0, t.width, t.height, t.width, t.height);
        g.pose().popPose();
    }

    private void drawCompass(GuiGraphics g) {
        if (compassTex == null) return;
        // Над кнопками в правом нижнем углу.
        blend();
        // Right edge 2 pixels inside the inset, bottom 8 pixels above the button row.
        blitPhysical(g, compassTex,
                width - inset - COMPASS_SIZE - 2,
                height - inset - BUTTON_HEIGHT - COMPASS_SIZE - 8, 1);
    }

    /**
     * Panel fits the text's GUI size plus 12 and 10 pixels of padding, anchored to the lower left
     * of the sheet.
     */
    private void drawProgress(GuiGraphics g) {
        if (progressTex == null) return;
        double scale = preparedScale;
        int w = (int) Math.ceil(progressTex.width / scale) + 12;
        int h = (int) Math.ceil(progressTex.height / scale) + 10;
        int x = (int) Math.ceil(inset);
        int y = (int) (height - inset) - h;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PANEL_EDGE);
        g.fill(x, y, x + w, y + h, PANEL);
        blend();
        blitPhysical(g, progressTex, x + 6, y + 5, 1);
    }

    /**
     * Shown only on the sheet, outside the list and while no menu is open; both text lines are
     * right-aligned to the wider of the two.
     */
    private void drawInfo(GuiGraphics g, int mouseX, int mouseY) {
        if (inList(mouseX, mouseY)) return;
        if (!onSheet(mouseX, mouseY)) return;
        if (menu != null) return;
        String coords = String.format(Locale.ROOT, "X %.0f  Z %.0f",
                Math.floor(worldX(mouseX)), Math.floor(worldZ(mouseY)));
        String hint = "ПКМ - меню";
        int w = Math.max(font.width(coords), font.width(hint));
        int x = (int) (width - inset) - w - 4;
        int y = (int) Math.ceil(inset);
        g.fill(x - 5, y - 1, x + w + 5, y + 23, PANEL_EDGE);
        g.fill(x - 4, y, x + w + 4, y + 22, PANEL);
        g.drawString(font, coords, x + w - font.width(coords), y + 3, INK, false);
        g.drawString(font, hint, x + w - font.width(hint), y + 13, FADED_INK, false);

        MapPayload.Place p = placeAt(mouseX, mouseY);
        if (p != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(p.name()).withStyle(ChatFormatting.GOLD));
            lines.add(Component.literal(p.subtitle()).withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /** Список начинается под кнопкой и строкой поиска. */
    private int listTop() {
        // Below the 16-pixel button and the search field, which starts 20 pixels below the inset
        // and is 14 high, plus a gap.
        return (int) Math.ceil(inset) + (listOpen ? BUTTON_HEIGHT + 24 : 0);
    }

    /**
     * listScroll is clamped here every frame, so mouseScrolled may overshoot briefly. E.g. height
     * 240 and inset 20: bottom 224, top 60, (224 − 60 − 4) / 11 = 14 rows.
     */
    private void drawList(GuiGraphics g, int mouseX, int mouseY) {
        int x0 = (int) Math.floor(inset) - 4;
        int y0 = (int) Math.floor(inset) - 4;
        int x1 = x0 + LIST_WIDTH;
        int y1 = (int) Math.ceil(height - inset) + 4;

        g.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, PANEL_EDGE);
        g.fill(x0, y0, x1, y1, PANEL);

        int top = listTop();
        int rows = (y1 - top - 4) / ROW;
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, filtered.size() - rows)));
        for (int i = 0; i < rows && listScroll + i < filtered.size(); i++) {
            MapPayload.Place p = filtered.get(listScroll + i);
            int y = top + i * ROW;
            if (p == selectedPlace) {
                g.fill(x0 + 2, y - 1, x1 - 3, y + ROW - 1, 0x60A07040);
            } else if (inList(mouseX, mouseY) && mouseY >= y && mouseY < y + ROW) {
                g.fill(x0 + 2, y - 1, x1 - 3, y + ROW - 1, 0x30A07040);
            }
            g.drawString(font, font.plainSubstrByWidth(p.name(), LIST_WIDTH - 12),
                    x0 + 6, y, INK, false);
        }
        if (filtered.isEmpty()) {
            g.drawString(font, data.discovery() ? "вы ещё ничего не нашли" : "ничего не найдено",
                    x0 + 6, top, FADED_INK, false);
        }
    }

    /**
     * Rebuilt from the Menu on every call, so drawMenu, menuItemAt and mouseClicked agree on
     * order. A mark offers removal, otherwise placing needs a non-zero mark limit, and teleport
     * targets the mark or the clicked block.
     */
    private List<Map.Entry<String, Runnable>> menuItems(Menu m) {
        List<Map.Entry<String, Runnable>> items = new ArrayList<>();
        if (m.mark != null) {
            items.add(Map.entry("Убрать метку", () -> removeMark(m.mark)));
        } else if (data.maxMarks() > 0) {
            items.add(Map.entry("Поставить метку", () -> addMark(m.blockX, m.blockZ)));
        }
        if (data.canTeleport()) {
            int x = m.mark != null ? MapMarksPayload.x(m.mark) : m.blockX;
            int z = m.mark != null ? MapMarksPayload.z(m.mark) : m.blockZ;
            items.add(Map.entry("Телепортироваться", () -> teleport(x + 0.5, z + 0.5)));
        }
        return items;
    }

    /**
     * Widest label plus 14 pixels by 15 pixels per row plus 4, offset 5 pixels from the click and
     * pushed back inside the sheet.
     */
    private int[] menuBox(Menu m, List<Map.Entry<String, Runnable>> items) {
        int w = 0;
        for (var e : items) w = Math.max(w, font.width(e.getKey()));
        w += 14;
        int h = items.size() * MENU_ROW + 4;
        int x = (int) Math.round(m.x) + 5;
        int y = (int) Math.round(m.y) + 5;
        // Меню не выходит за лист.
        x = (int) Math.max(inset, Math.min(width - inset - w, x));
        y = (int) Math.max(inset, Math.min(height - inset - h, y));
        return new int[]{x, y, w, h};
    }

    /**
     * Lifted to z 400 so it covers the buttons; a crosshair marks the clicked point and a dark
     * fill offset by 2 pixels makes the shadow.
     */
    private void drawMenu(GuiGraphics g, int mouseX, int mouseY) {
        Menu m = menu;
        if (m == null) return;
        List<Map.Entry<String, Runnable>> items = menuItems(m);
        int[] b = menuBox(m, items);

        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        // Крестик в точке, где открыто меню.
        int px = (int) Math.round(m.x), py = (int) Math.round(m.y);
        g.fill(px - 3, py, px + 4, py + 1, INK);
        g.fill(px, py - 3, px + 1, py + 4, INK);

        g.fill(b[0] + 2, b[1] + 2, b[0] + b[2] + 2, b[1] + b[3] + 2, 0x50000000);
        g.fill(b[0] - 1, b[1] - 1, b[0] + b[2] + 1, b[1] + b[3] + 1, PANEL_EDGE);
        g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], 0xFFE6D3A8);

        int hover = menuItemAt(mouseX, mouseY);
        for (int i = 0; i < items.size(); i++) {
            int y = b[1] + 2 + i * MENU_ROW;
            if (i == hover) g.fill(b[0] + 1, y, b[0] + b[2] - 1, y + MENU_ROW, 0xFFD2B47C);
            // Teleport rows are picked by label prefix and drawn in their own colour.
            boolean teleport = items.get(i).getKey().startsWith("Телепорт");
            g.drawString(font, items.get(i).getKey(), b[0] + 7, y + 4,
                    teleport ? 0xFF1F3F66 : INK, false);
        }
        g.pose().popPose();
    }

    /**
     * Same box as drawMenu; the row is the offset below the 2-pixel top padding divided by
     * MENU_ROW, or -1 outside.
     */
    private int menuItemAt(double mx, double my) {
        Menu m = menu;
        if (m == null) return -1;
        List<Map.Entry<String, Runnable>> items = menuItems(m);
        int[] b = menuBox(m, items);
        if (mx < b[0] || mx >= b[0] + b[2] || my < b[1] + 2 || my >= b[1] + 2 + items.size() * MENU_ROW) return -1;
        return (int) ((my - b[1] - 2) / MENU_ROW);
    }

    void openMenu(double mx, double my) {
        int bx = (int) Math.floor(worldX(mx));
        int bz = (int) Math.floor(worldZ(my));
        // Blocks are floored, so negative coordinates round towards minus infinity.
        Menu m = new Menu(mx, my, bx, bz, markAt(mx, my));
        // Пустое меню не открываем.
        menu = menuItems(m).isEmpty() ? null : m;
    }

    void closeMenu() {
        menu = null;
    }

    /** Ближайшая к курсору метка в пределах MARK_REACH пикселей. */
    @Nullable
    private Long markAt(double mx, double my) {
        Long best = null;
        double bestD = MARK_REACH;
        for (long m : marks) {
            double d = Math.hypot(screenX(MapMarksPayload.x(m) + 0.5) - mx,
                    screenY(MapMarksPayload.z(m) + 0.5) - my);
            if (d <= bestD) { bestD = d; best = m; }
        }
        return best;
    }

    /** Метка сразу появляется у клиента, не дожидаясь ответа сервера. */
    void addMark(int x, int z) {
        if (x < bounds[0] || z < bounds[1] || x >= bounds[2] || z >= bounds[3]) {
            notice("Здесь край мира");
            return;
        }
        if (marks.size() >= data.maxMarks()) {
            notice("Больше " + data.maxMarks() + " меток не поставить");
            return;
        }
        long packed = MapMarksPayload.pack(x, z);
        if (!marks.contains(packed)) marks.add(packed);
        PacketDistributor.sendToServer(new MapMarkPayload(true, x, z));
    }

    /**
     * The long is boxed, so List.remove(Object) removes by value, not by index.
     */
    private void removeMark(long m) {
        marks.remove(m);
        PacketDistributor.sendToServer(new MapMarkPayload(false, MapMarksPayload.x(m), MapMarksPayload.z(m)));
    }

    private void notice(String text) {
        notice = text;
        // Shown for 2.5 seconds from now.
        noticeUntil = Util.getMillis() + 2500;
    }

    /**
     * Clears an expired notice here, so a later call draws nothing.
     */
    private void drawNotice(GuiGraphics g) {
        if (notice == null || Util.getMillis() > noticeUntil) {
            notice = null;
            return;
        }
        int w = font.width(notice);
        int x = (width - w) / 2;
        int y = (int) Math.ceil(inset) + 2;
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        g.fill(x - 7, y - 1, x + w + 7, y + 14, PANEL_EDGE);
        g.fill(x - 6, y, x + w + 6, y + 13, 0xFFE6D3A8);
        g.drawString(font, notice, x, y + 3, 0xFF8A1A10, false);
        g.pose().popPose();
    }

    /**
     * Case-insensitive substring match on name or subtitle; an empty query keeps every place.
     * Scroll returns to the top.
     */
    private void refilter() {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        filtered.clear();
        for (MapPayload.Place p : data.places()) {
            if (!q.isEmpty() && !p.name().toLowerCase(Locale.ROOT).contains(q)
                    && !p.subtitle().toLowerCase(Locale.ROOT).contains(q)) continue;
            filtered.add(p);
        }
        // Сначала материки и моря, потом острова; остров появления — первым среди островов.
        filtered.sort(Comparator.comparingInt((MapPayload.Place p) -> p.kind() == ISLAND || p.kind() == SPAWN_ISLAND ? 1 : 0)
                .thenComparing(p -> p.kind() == SPAWN_ISLAND ? "" : p.name()));
        listScroll = 0;
    }

    /** Место под курсором; моря и океаны так не выбираются. */
    @Nullable
    private MapPayload.Place placeAt(double mx, double my) {
        MapPayload.Place best = null;
        double bestD = Double.POSITIVE_INFINITY;
        for (MapPayload.Place p : data.places()) {
            if (p.kind() == SEA || p.kind() == OCEAN) continue;
            double d = Math.hypot(screenX(p.x()) - mx, screenY(p.z()) - my);
            double reach = p.radius() * zoom + 8;
            // У пересекающихся мест побеждает ближайший центр, а не первый в списке.
            if (d <= reach && d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Aims to fit four radii plus 1200 blocks across the shorter side, e.g. radius 500 on a
     * 270-pixel side gives 0.084, and never lowers the current zoom.
     */
    private void focus(MapPayload.Place p) {
        this.selectedPlace = p;
        viewX = p.x();
        viewZ = p.z();
        // Для морей зум не меняем, только переносим вид.
        if (p.kind() != SEA && p.kind() != OCEAN) {
            double want = Math.min(width, height) / (4.0 * p.radius() + 1200);
            zoom = Math.max(zoom, Math.min(want, MAX_ZOOM));
        }
        clampView();
    }

    /**
     * Same 2000-block target as the first opening, but only ever zooms in.
     */
    private void centreOnPlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        viewX = player.getX();
        viewZ = player.getZ();
        zoom = Math.max(zoom, Math.min(MAX_ZOOM, Math.min(width, height) / 2000.0));
        clampView();
    }

    /**
     * Sends the server command with floored block coordinates, then closes the map.
     */
    private void teleport(double x, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !data.canTeleport()) return;
        mc.player.connection.sendCommand(String.format(Locale.ROOT,
                "continents tp %d %d", (int) Math.floor(x), (int) Math.floor(z)));
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape first closes an open menu; otherwise it reaches Screen and closes the map.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && menu != null) { menu = null; return true; }
        // The map key closes the screen unless the search field has focus, so the key can be typed
        // as text.
        if (ClientMap.KEY.matches(keyCode, scanCode) && (search == null || !search.isFocused())) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Order matters: an open menu takes the click first, then widgets, then the list, then the
     * sheet. A right click outside the menu closes it and opens a new one in the same click.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (menu != null) {
            int item = menuItemAt(mx, my);
            Menu m = menu;
            menu = null;
            if (item >= 0) {
                menuItems(m).get(item).getValue().run();
                return true;
            }
            // Клик мимо меню только закрывает его; ПКМ сразу открывает новое.
            if (button != 1) return true;
        }

        // Кнопки и поле поиска — в первую очередь.
        if (super.mouseClicked(mx, my, button)) return true;

        if (inList(mx, my)) {
            int top = listTop();
            if (my >= top) {
                int i = listScroll + (int) ((my - top) / ROW);
                if (i >= 0 && i < filtered.size()) {
                    focus(filtered.get(i));
                    return true;
                }
            }
            return false;
        }
        // Clearing focus takes it off the search field, so the map key works again after clicking
        // the map.
        setFocused(null);
        if (!ready || !onSheet(mx, my)) return false;

        if (button == 1) {
            openMenu(mx, my);
            return true;
        }
        if (button == 0) {
            pressed = true;
            dragged = false;
            pressX = mx;
            pressY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Moving the view by the negative delta over zoom keeps the grabbed point under the
        // cursor, e.g. 10 pixels at zoom 0.5 shift it 20 blocks.
        if (pressed && button == 0) {
            if (Math.abs(mx - pressX) + Math.abs(my - pressY) > 3) dragged = true;
            viewX -= dx / zoom;
            viewZ -= dy / zoom;
            clampView();
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (pressed && button == 0) {
            pressed = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (inList(mx, my)) {
            // Three rows per wheel notch; the upper limit is applied in drawList.
            listScroll = Math.max(0, listScroll - (int) Math.signum(scrollY) * 3);
            return true;
        }
        if (scrollY != 0) {
            menu = null;
            // Зумим вокруг точки под курсором, а не вокруг центра экрана.
            double wx = worldX(mx);
            double wz = worldZ(my);
            // Each notch zooms in by 1.25 or out by 0.8, within minZoom and MAX_ZOOM.
            zoom = Math.max(minZoom(), Math.min(MAX_ZOOM, zoom * (scrollY > 0 ? 1.25 : 0.8)));
            // Solves worldX(mx) = wx for viewX so the point under the cursor stays put; clampView
            // may still move it near the edges.
            viewX = wx - (mx - width / 2.0) / zoom;
            viewZ = wz - (my - height / 2.0) / zoom;
            clampView();
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    /**
     * Action may be null when a subclass overrides onPress itself, as the oil toggle does.
     */
    private static class InkButton extends AbstractButton {
        @Nullable private final Runnable action;

        InkButton(int x, int y, int w, String text, @Nullable Runnable action) {
            super(x, y, w, BUTTON_HEIGHT, Component.literal(text));
            this.action = action;
        }

        @Override
        public void onPress() {
            if (action != null) action.run();
        }

        /// Кнопка в цветах пергамента, а не стандартная серая.
        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            // A 1-pixel drop shadow, a dark edge, then the face, with a thin darker line near the
            // bottom.
            g.fill(x + 1, y + 1, x + width + 1, y + height + 1, 0x50000000);
            g.fill(x, y, x + width, y + height, PANEL_EDGE);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1,
                    isHoveredOrFocused() ? PANEL_HOVER : 0xFFE6D3A8);
            g.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x28000000);

            Font font = Minecraft.getInstance().font;
            // Inactive buttons use the faded ink.
            int color = active ? INK : FADED_INK;
            g.drawString(font, getMessage(), x + (width - font.width(getMessage())) / 2,
                    y + (height - 8) / 2, color, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
