package fun.zalvelio.continents.mc.client;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.mc.ContinentsAccess;
import fun.zalvelio.continents.mc.StormState;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;

/**
 * A client-side screenshot run. It creates a world through the real screens, plays a queue of
 * steps with waits between them, saves screenshots and log lines, and stops the client when the
 * queue is empty.
 */
final class DevShot
{

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Both switches the run on and prefixes every screenshot file name.
     */
    @Nullable private static final String NAME = System.getProperty("zalvelio_continents.devshot");

    /** The steps of the screenshot script, run one after another. */
    private static final Deque<Runnable> STEPS = new ArrayDeque<>();
    /**
     * Ticks before the first step once the world is up.
     */
    private static int wait = 200;
    private static boolean started;
    private static boolean worldRequested;
    private static boolean createPressed;

    /** The screenshot that is still to be taken, and how many ticks until it is taken. */
    @Nullable private static String pendingShot;
    /**
     * Ticks left before the pending shot is taken.
     */
    private static int shotDelay;
    /**
     * True when the shot must wait for a ready map screen.
     */
    private static boolean shotOfMap;

    /** When the map was asked for, to log how long it takes to show. */
    private static long requestedAt;
    private static boolean shownLogged;

    private DevShot()
    {
    }

    /** Drives the whole screenshot run, one decision per client tick. */
    static void tick()
    {
        // Without the system property, every tick returns here and the class does nothing.
        if (NAME == null) return;
        Minecraft mc = Minecraft.getInstance();

        // Nothing is takeable before a world exists, so create one through the real GUI first.
        if (mc.level == null)
        {
            // Called every tick until a level exists. The flags make each screen action happen
            // once, while confirm screens are answered every time one shows.
            createWorld(mc);
            return;
        }
        // onServer needs the integrated server, so nothing runs until this is a singleplayer world
        // with a player.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;

        // The whole queue is built once, on the first tick that has a player and a server.
        if (!started)
        {
            started = true;
            script();
        }

        // A screenshot already asked for: wait for the world and/or the map to be ready, then take it.
        if (pendingShot != null)
        {
            // Log when the map first shows, and when all its tiles are in, counted from the request.
            if (requestedAt != 0 && !shownLogged && mc.screen instanceof MapScreen shownMap && shownMap.shown())
            {
                LOGGER.info("DEVSHOT {}: map shown {} ms after the key", pendingShot,
                        (System.nanoTime() - requestedAt) / 1_000_000);
                shownLogged = true;
            }

            if (requestedAt != 0 && mc.screen instanceof MapScreen readyMap && readyMap.ready())
            {
                LOGGER.info("DEVSHOT {}: every tile in {} ms after the key", pendingShot,
                        (System.nanoTime() - requestedAt) / 1_000_000);
                // Cleared so the ready time is logged once per request.
                requestedAt = 0;
            }
            // A map shot does not count down until a MapScreen reports ready. If no map screen
            // ever becomes ready, the run never moves past this shot.
            if (shotOfMap && !(mc.screen instanceof MapScreen readyMap && readyMap.ready())) return;
            // shotDelay counts only the ticks after the map is ready, or from the request for
            // world shots. After the shot, the next step waits 10 ticks and overrides whatever
            // wait the requesting step set.
            if (--shotDelay <= 0)
            {
                shot(pendingShot);
                pendingShot = null;
                wait = 10;
            }
            return;
        }

        // Each step sets wait for the step after it, and the count runs only while no shot is
        // pending. A step that leaves wait untouched finds it at 0, so the next step runs on the
        // very next tick.
        if (--wait > 0) return;
        // An empty queue ends the run and stops the client, so any step that must repeat has to
        // put itself back with addFirst before returning.
        Runnable step = STEPS.poll();
        if (step == null)
        {
            LOGGER.info("DEVSHOT done");
            mc.stop();
            return;
        }
        step.run();
    }

    /** Creates the test world through the real screens: name it, give command rights, create. */
    private static void createWorld(Minecraft mc)
    {
        if (!worldRequested && mc.screen instanceof TitleScreen)
        {
            worldRequested = true;
            CreateWorldScreen.openFresh(mc, mc.screen);
        }
        else if (!createPressed && mc.screen instanceof CreateWorldScreen screen)
        {
            WorldCreationUiState ui = screen.getUiState();
            ui.setName("devshot");
            ui.setSeed(System.getProperty("zalvelio_continents.devshot_seed", ""));
            ui.setGameMode(WorldCreationUiState.SelectedGameMode.CREATIVE);
            ui.setAllowCommands(true);
            // The Create button is found by its translation key, not by its position among the
            // children.
            for (net.minecraft.client.gui.components.events.GuiEventListener child : screen.children())
                if (child instanceof Button button
                        && button.getMessage().getContents() instanceof TranslatableContents text
                        && text.getKey().equals("selectWorld.create"))
                {
                    createPressed = true;
                    LOGGER.info("DEVSHOT creating the world");
                    button.onPress();
                    return;
                }
        }
        // Confirm any warning that follows.
        else if (createPressed && mc.screen instanceof ConfirmScreen confirm)
            for (net.minecraft.client.gui.components.events.GuiEventListener child : confirm.children())
                if (child instanceof Button button
                        && button.getMessage().getContents() instanceof TranslatableContents text
                        && text.getKey().equals("gui.yes"))
                {
                    LOGGER.info("DEVSHOT confirming {}", confirm.getTitle().getString());
                    button.onPress();
                    return;
                }
    }

    /**
     * Whether a part of the script runs: every part, unless the devshot_steps property lists
     * some by name.
     */
    private static boolean part(String name)
    {
        String steps = System.getProperty("zalvelio_continents.devshot_steps", "");
        // Names are matched exactly after splitting on commas, so the list must not have spaces
        // around them.
        return steps.isEmpty() || Arrays.asList(steps.split(",")).contains(name);
    }

    private static void script()
    {
        // First: make the player an operator in creative mode, and stop the day at noon.
        STEPS.add(() -> onServer(player -> {
            player.server.getPlayerList().op(player.getGameProfile());
            player.setGameMode(GameType.CREATIVE);
            // Day time 6000 is noon; daylight cycling is turned off below so it stays there.
            player.serverLevel().setDayTime(6000);
            player.serverLevel().getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, player.server);
            // Clear weather.
            player.serverLevel().setWeatherParameters(6000, 0, false, false);
        }, 40));

        // The map at spawn.
        if (part("spawn"))
        {
            STEPS.add(() -> openAndShot("1_spawn_walk"));
            STEPS.add(DevShot::close);
        }

        // Out at sea, at boat height.
        if (part("sea"))
        {
            STEPS.add(() -> travelTo(ContinentGenerator.Zone.OCEAN, 900, 64, 300));
            STEPS.add(() -> openAndShot("2_sea_boat"));
            STEPS.add(DevShot::close);

            // High above the nearest open sea.
            STEPS.add(() -> travelTo(ContinentGenerator.Zone.OCEAN, 0, 130, 60));
            STEPS.add(() -> openAndShot("3_sea_plane"));
            STEPS.add(DevShot::close);
        }

        // On the ground of a lowland far from spawn.
        if (part("continent"))
        {
            STEPS.add(() -> travelTo(ContinentGenerator.Zone.LOWLAND, 1500, -1, 360));
            STEPS.add(() -> openAndShot("4_continent_walk"));
            STEPS.add(DevShot::close);
        }

        // The world map, then zoomed in on the player.
        if (part("world"))
        {
            STEPS.add(() -> {
                Minecraft.getInstance().player.connection.sendCommand("continents show");
                pending("5_world", 40);
                wait = 1;
            });
            STEPS.add(() -> {
                Screen screen = Minecraft.getInstance().screen;
                if (screen instanceof MapScreen map)
                    map.view(Minecraft.getInstance().player.getX(), Minecraft.getInstance().player.getZ(), 4);
                pending("6_world_zoom", 20);
            });
            STEPS.add(DevShot::close);
        }

        if (part("storm")) storm();
        if (part("winter")) winter();
        if (part("desert")) desert();
        if (part("sandstorm")) sandstorm();
        if (part("wind")) wind();
        if (part("prsnow")) particleRainSnow();
        if (part("phase2")) seaStormAndQuake();
        if (part("mapui")) mapScreen();
        if (part("icons")) mapIcons();
        if (part("zoom")) mapZoom();
        if (part("relief")) mapRelief();
        if (part("tepui"))
        {
            STEPS.add(() -> toTepui(240, 150, -12, 1400));
            STEPS.add(() -> plainShot("7_tepui_side"));
            STEPS.add(() -> toTepui(60, 250, 38, 200));
            STEPS.add(() -> plainShot("7_tepui_above"));
            // The tepui on the map screen, with the HUD.
            STEPS.add(() -> {
                Minecraft.getInstance().options.hideGui = false;
                openAndShot("8_tepui_map");
            });
            STEPS.add(DevShot::close);
        }
    }

    /**
     * The map screen: the player's own map at spawn and at sea, three marks and the context menu,
     * the farthest zoom, the marks kept after reopening, and the world map.
     */
    private static void mapScreen()
    {
        // An array lets the steps share the position. It is filled when the step at sea runs, not
        // when the queue is built.
        final double[] at  = new double[2];

        // At spawn.
        STEPS.add(() -> openAndShot("m1_own_spawn"));
        STEPS.add(DevShot::close);

        // Out at sea, remembering where.
        STEPS.add(() -> travelTo(ContinentGenerator.Zone.OCEAN, 700, 64, 300));
        STEPS.add(() -> {
            at[0] = Minecraft.getInstance().player.getX();
            at[1] = Minecraft.getInstance().player.getZ();
            openAndShot("m2_own_sea");
        });

        // Three marks, near, nearer and far, and the context menu opened on empty map.
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map)
            {
                map.addMark((int) at[0] + 140, (int) at[1] - 90);
                map.addMark((int) at[0] - 220, (int) at[1] + 130);
                map.addMark((int) at[0] + 900, (int) at[1] + 500);
                double[] p = map.screenOf(at[0] + 60, at[1] + 70);
                map.openMenu(p[0], p[1]);
            }
            pending("m3_marks_menu", 30);
        });
        // The context menu over the first mark.
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map)
            {
                // The same int-truncated point as the first mark, moved to the centre of its block
                // so the menu opens on the mark.
                double[] p = map.screenOf((int) at[0] + 140 + 0.5, (int) at[1] - 90 + 0.5);
                map.openMenu(p[0] + 2, p[1] - 1);
            }
            pending("m4_menu_on_mark", 20);
        });
        // Zoomed out to the farthest.
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map)
            {
                map.closeMenu();
                map.view(at[0], at[1], 0.01);
            }
            pending("m5_farthest", 20);
        });
        STEPS.add(DevShot::close);

        // Reopened: the marks are still there.
        STEPS.add(() -> openAndShot("m6_marks_kept"));
        STEPS.add(DevShot::close);

        // The world map.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            pending("m7_world", 40);
            wait = 1;
        });
        // A far corner of the world map.
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map) map.view(-16000, -16000, 3);
            pending("m8_world_corner", 20);
        });
        STEPS.add(DevShot::close);
    }

    /**
     * The map's zoom: the player's own map at several zooms, then the world map at the player,
     * at the nearest beach facing open water, and at the middle of the storm reefs.
     */
    private static void mapZoom()
    {
        final double[] at   = new double[2];

        // The own map, then zoomed in on the player.
        STEPS.add(() -> {
            at[0] = Minecraft.getInstance().player.getX();
            at[1] = Minecraft.getInstance().player.getZ();
            openAndShot("z1_own");
        });
        // Each lambda captures its own factor from this pass of the loop.
        for (double factor : new double[]{40, 150, 240})
            STEPS.add(() -> {
                Screen screen = Minecraft.getInstance().screen;
                if (screen instanceof MapScreen map) map.view(at[0], at[1], factor);
                pending("z2_own_x" + (int) factor, 20);
            });
        STEPS.add(DevShot::close);

        // The world map, and zoomed in on the same spot.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            pending("z3_world", 40);
            wait = 1;
        });
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map) map.view(at[0], at[1], 15);
            pending("z4_world_spawn_x15", 20);
        });
        STEPS.add(() -> {
            double[] spot = zoneSpot(true);
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && spot != null) map.view(spot[0], spot[1], 60);
            pending("z5_coast_x60", 20);
        });
        // The storm reefs.
        STEPS.add(() -> {
            double[] spot = zoneSpot(false);
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && spot != null) map.view(spot[0], spot[1], 40);
            pending("z6_storm_x40", 20);
        });
        STEPS.add(DevShot::close);
    }

    /**
     * The map's relief: the map opened twice, the world map with its timings logged, the nearest
     * river, the nearest mountain range and desert range, and the farthest zoom.
     */
    private static void mapRelief()
    {
        // A long wait before the first opening.
        STEPS.add(() -> wait = 400);
        STEPS.add(() -> {
            openAndShot("r1_first_open");
        });
        STEPS.add(DevShot::close);

        // And opened once more.
        STEPS.add(() -> openAndShot("r2_open_again"));
        STEPS.add(DevShot::close);

        // The world map, timed from the command, then the nearest river at two zooms.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            requestedAt = System.nanoTime();
            shownLogged = false;
            pending("r3_world", 40);
            wait = 1;
        });
        STEPS.add(() -> {
            double[] spot = riverSpot();
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && spot != null) map.view(spot[0], spot[1], 12);
            pending("r4_river_x12", 20);
        });
        STEPS.add(() -> {
            double[] spot = riverSpot();
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && spot != null) map.view(spot[0], spot[1], 60);
            pending("r5_river_x60", 20);
        });

        // The mountain ranges: every one is logged, and the one nearest the origin is shown,
        // first of the ordinary ones, then of the desert ones.
        for (boolean desert : new boolean[]{false, true})
        {
            // Each pass of the loop captures its own value of desert.
            STEPS.add(() -> {
                ClientMap.Cache c = ClientMap.cache();
                if (c != null)
                {
                    Screen screen = Minecraft.getInstance().screen;
                    if (screen instanceof MapScreen map)
                    {
                        fun.zalvelio.continents.core.map.Mountains.Peak bestPeak = null;
                        for (fun.zalvelio.continents.core.map.Mountains.Peak peak
                                : fun.zalvelio.continents.core.map.Mountains.place(
                                        c.minX(), c.minZ(), c.cells(), c.zones(), c.relief(),
                                        c.glyphs(), c.id()))
                        {
                            LOGGER.info("DEVSHOT mountain at {},{} width {} desert {} land {}",
                                    (int) peak.x(), (int) peak.z(), (int) peak.width(),
                                    peak.desert(), c.land(peak.x(), peak.z()));
                            // Keeps the peak of the wanted kind that is nearest the origin; every
                            // peak is still logged above.
                            if (peak.desert() == desert && (bestPeak == null
                                    || Math.hypot(peak.x(), peak.z()) < Math.hypot(bestPeak.x(), bestPeak.z())))
                                bestPeak = peak;
                        }
                        if (bestPeak != null) map.view(bestPeak.x(), bestPeak.z(), 5);
                    }
                }
                pending(desert ? "r7_desert_range_x5" : "r6_range_x5", 20);
            });
        }
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map) map.view(0, 0, 0.01);
            pending("r8_farthest", 20);
        });
        STEPS.add(DevShot::close);
    }

    /**
     * The cell nearest the origin whose relief is below height 61 with land six cells away on
     * every side, by the client's map.
     */
    @Nullable
    private static double[] riverSpot()
    {
        ClientMap.Cache c = ClientMap.cache();
        if (c == null || c.relief() == null) return null;
        int n = c.cells();
        double bestDistance = Double.POSITIVE_INFINITY;     // distance of the best spot from the origin
        double[] best = null;
        // The bounds keep i ± 6 and j ± 6 inside the grid, so every land check stays on the map.
        for (int j = 6; j < n - 6; j++)
            for (int i = 6; i < n - 6; i++)
            {
                float h = MapGrid.reliefHeight(c.relief()[j * n + i]);
                if (h >= 61) continue;                              // not low enough for water
                boolean inland = true;                              // land on every side
                // Samples d = -6, -3, 0, 3, 6 along both axes (up to 96 blocks each way) and stops
                // at the first sample that is not land.
                for (int d = -6; d <= 6 && inland; d += 3)
                    inland = c.land(c.minX() + (i + d + 0.5) * 16, c.minZ() + (j + 0.5) * 16)
                            && c.land(c.minX() + (i + 0.5) * 16, c.minZ() + (j + d + 0.5) * 16);
                // Cells are 16 blocks wide and this is the cell's centre. With minX = -1024 and i
                // = 10, x = -1024 + 10.5 * 16 = -856.
                double x = c.minX() + (i + 0.5) * 16, z = c.minZ() + (j + 0.5) * 16;
                if (inland && Math.hypot(x, z) < bestDistance)
                {
                    bestDistance = Math.hypot(x, z);
                    best = new double[]{x, z};
                }
            }
        return best;
    }

    /**
     * A spot on the client's map: when {@code coast} is true, the beach cell nearest the origin
     * with water to its east; otherwise the middle of all the reef cells.
     */
    @Nullable
    private static double[] zoneSpot(boolean coast)
    {
        ClientMap.Cache c = ClientMap.cache();
        if (c == null) return null;
        int n = c.cells();
        double sumX = 0, sumZ = 0;
        int inked = 0;
        double bestDistance = Double.POSITIVE_INFINITY;     // distance of the best spot from the origin
        double[] best = null;
        // Starting at 1 and ending at n - 2 keeps the east neighbour j * n + i + 1 on the same
        // row.
        for (int j = 1; j < n - 1; j++)
            for (int i = 1; i < n - 1; i++)
            {
                int b = c.zones()[j * n + i];
                double x = c.minX() + (i + 0.5) * 16, z = c.minZ() + (j + 0.5) * 16;
                if (!coast)
                {
                    if (MapGrid.reef(b))
                    {
                        sumX += x;
                        sumZ += z;
                        inked++;
                    }
                }
                else
                {
                    if (ContinentGenerator.Zone.values()[b & MapGrid.ZONE_MASK] != ContinentGenerator.Zone.BEACH) continue;
                    // A beach cell is skipped when the cell to its east is land, so only beaches
                    // facing water to the east are kept.
                    if (ContinentGenerator.Zone.values()[c.zones()[j * n + i + 1] & MapGrid.ZONE_MASK].isLand()) continue;
                    double d = Math.hypot(x, z);
                    if (d < bestDistance)
                    {
                        bestDistance = d;
                        best = new double[]{x, z};
                    }
                }
            }
        // With no reef cells the middle is null rather than a division by zero.
        return coast ? best : inked == 0 ? null : new double[]{sumX / inked, sumZ / inked};
    }

    /** The map's icons, and each of its border styles. */
    private static void mapIcons()
    {
        // Without a border: the world map, then zoomed in on spawn.
        STEPS.add(() -> {
            fun.zalvelio.continents.mc.ClientConfig.MAP_BORDER
                    .set(fun.zalvelio.continents.mc.ClientConfig.Border.NONE);
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            pending("i1_world", 40);
            wait = 1;
        });
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map) map.view(0, 0, 3.2);
            pending("i2_spawn", 20);
        });
        STEPS.add(DevShot::close);

        // Then the world map with each border style.
        for (fun.zalvelio.continents.mc.ClientConfig.Border border : new fun.zalvelio.continents.mc.ClientConfig.Border[]{
                fun.zalvelio.continents.mc.ClientConfig.Border.DOUBLE,
                fun.zalvelio.continents.mc.ClientConfig.Border.BLOCKS})
        {
            STEPS.add(() -> {
                fun.zalvelio.continents.mc.ClientConfig.MAP_BORDER.set(border);
                Minecraft.getInstance().player.connection.sendCommand("continents show");
                pending("i3_border_" + border.name().toLowerCase(java.util.Locale.ROOT), 40);
                wait = 1;
            });
            STEPS.add(DevShot::close);
        }
        // Puts the border back to none once the border shots are done.
        STEPS.add(() -> fun.zalvelio.continents.mc.ClientConfig.MAP_BORDER
                .set(fun.zalvelio.continents.mc.ClientConfig.Border.NONE));
    }

    /**
     * The storm island on the client's map: the middle of its reef cells, and walking east along
     * that row, the x where the reefs start, where the storm ring starts and where open sea starts.
     */
    @Nullable
    private static double[] stormRay()
    {
        ClientMap.Cache c = ClientMap.cache();
        if (c == null) return null;
        double sumX = 0, sumZ = 0;
        int count = 0;
        for (int j = 0; j < c.cells(); j++)
            for (int i = 0; i < c.cells(); i++)
                if (MapGrid.reef(c.zones()[j * c.cells() + i]))
                {
                    sumX += i;
                    sumZ += j;
                    count++;
                }
        if (count == 0)
        {
            LOGGER.warn("DEVSHOT no storm island on the map");
            return null;
        }
        // The centre is averaged in cell indices and rounded to a whole cell, so the walk east
        // starts on a real row and column.
        int ci = (int) Math.round(sumX / count), cj = (int) Math.round(sumZ / count);
        int reef = -1, ring = -1, out = -1;
        // Each cell sets at most one of the three marks. The walk stops at the first cell without
        // STORM after the ring has started.
        for (int i = ci; i < c.cells(); i++)
        {
            int b = c.zones()[cj * c.cells() + i];
            if (reef < 0 && MapGrid.reef(b)) reef = i;
            else if (ring < 0 && (b & MapGrid.STORM) != 0) ring = i;
            else if (ring >= 0 && (b & MapGrid.STORM) == 0)
            {
                out = i;
                break;
            }
        }
        // Any mark not found in the row stays -1, and its x below comes out as minX - 16.
        double z = c.minZ() + (cj + 0.5) * 16;
        double cx = c.minX() + (ci + 0.5) * 16;
        LOGGER.info("DEVSHOT storm island at {} {}: reefs from x {}, ring from {}, open sea from {}",
                Math.round(cx), Math.round(z), c.minX() + reef * 16, c.minX() + ring * 16, c.minX() + out * 16);
        // [x, z, first reef, first ring cell, first open sea]
        return new double[]{cx, z, c.minX() + reef * 16, c.minX() + ring * 16, c.minX() + out * 16};
    }

    /** Flies the player to {@code dy} blocks above the ground at a point. */
    private static void flyAbove(double x, double z, int dy, float yaw, float pitch, int then)
    {
        onServer(player -> {
            ServerLevel level = player.serverLevel();
            // Loading the chunk first makes the heightmap read the generated ground rather than an
            // unloaded column.
            level.getChunk(net.minecraft.util.Mth.floor(x) >> 4, net.minecraft.util.Mth.floor(z) >> 4);
            int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(z));
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.teleportTo(level, x, ground + dy, z, yaw, pitch);
        }, then);
    }

    /** Flies the player to a point, facing the given way. */
    private static void flyTo(double x, double y, double z, float yaw, float pitch, int then)
    {
        onServer(player -> {
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.teleportTo(player.serverLevel(), x, y, z, yaw, pitch);
        }, then);
    }

    /**
     * The storm island end to end: the approach from open sea, the flight in through the storm
     * ring, a lightning bolt, the reefs with and without fog, the shore in and out of a storm, and
     * the island on the map.
     */
    private static void storm()
    {
        // A one-element holder so later steps see the ray that was found when this part began, not
        // when it was queued.
        final double[][] ray = new double[1][];

        // Ask for the map first: the storm island is found on it.
        STEPS.add(() -> {
            ClientMap.request();
            wait = 60;
        });
        STEPS.add(DevShot::close);

        STEPS.add(() -> {
            ray[0] = stormRay();
            if (ray[0] != null)
            {
                Minecraft.getInstance().options.renderDistance().set(12);
                // Out at open sea east of the island, facing it, and held there while the area loads.
                flyTo(ray[0][4] + 90, 66, ray[0][1], 90, 2, 5);
                // addFirst puts this second teleport ahead of the queued shot. The player is moved
                // after 5 ticks and then held 260 ticks at the same spot while chunks load, before
                // the shot step runs.
                STEPS.addFirst(() -> flyTo(ray[0][4] + 90, 66, ray[0][1], 90, 2, 260));
            }
        });
        STEPS.add(() -> plainShot("9_storm_approach"));
        // From here the HUD shows.
        STEPS.add(() -> {
            Minecraft.getInstance().options.hideGui = false;
            wait = 1;
        });

        // In: westward in 25-block legs, stopping 60 blocks short of the reefs.
        for (int k = 0; k <= 50; k++)
        {
            final int step = k;
            STEPS.add(() -> {
                // Every later step checks for null, so a world without a storm island skips the
                // moves but still takes the shots.
                if (ray[0] == null) return;
                // Legs run west from 60 blocks east of open sea, 25 blocks apart; 51 legs cover up
                // to 1250 blocks. Once a leg would pass within 60 blocks of the first reef it does
                // nothing and leaves wait at 0, so each remaining leg costs one tick.
                double x = ray[0][4] + 60 - step * 25;
                if (x < ray[0][2] + 60) return;
                flyTo(x, 66, ray[0][1], 90, 2, 12);
            });
        }
        STEPS.add(() -> {
            pendingShot = "10_advancement";
            shotDelay = 30;
            shotOfMap = false;
        });

        // Halfway between the storm ring and open sea.
        STEPS.add(() -> {
            // Halfway between the start of the storm ring and the start of open sea.
            if (ray[0] != null) flyTo((ray[0][3] + ray[0][4]) / 2, 66, ray[0][1], 90, 2, 200);
        });
        // HUD off from here; a lightning bolt in front of the player, caught at once.
        STEPS.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            mc.options.hideGui = true;
            // Local coordinates: 40 blocks ahead of the player and 8 to the side. The 3-tick delay
            // catches the bolt while it shows.
            mc.player.connection.sendCommand("summon minecraft:lightning_bolt ^-8 ^ ^40");
            pendingShot = "11_storm_ring";
            shotDelay = 3;
            shotOfMap = false;
        });

        // Among the reefs.
        STEPS.add(() -> {
            // 45% of the way from the first reef towards the storm ring.
            if (ray[0] != null) flyTo(ray[0][2] + 0.45 * (ray[0][3] - ray[0][2]), 66, ray[0][1], 90, 4, 200);
        });
        STEPS.add(() -> plainShot("12_reefs_fog"));

        // The reefs with the fog cleared, from higher up and looking down.
        STEPS.add(() -> {
            StormClient.devClearFog = true;
            if (ray[0] != null) flyTo(ray[0][2] + 0.75 * (ray[0][3] - ray[0][2]), 100, ray[0][1] + 30, 110, 42, 80);
        });
        STEPS.add(() -> plainShot("13_reefs_clear"));
        STEPS.add(() -> {
            StormClient.devClearFog = false;
            // 30 blocks out from where the reefs begin.
            if (ray[0] != null) flyTo(ray[0][2] + 30, 66, ray[0][1], 90, 2, 200);
        });
        STEPS.add(() -> plainShot("13b_shore_landing"));

        // Over the island under a storm.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents weather storm");
            if (ray[0] != null) flyAbove(ray[0][2] - 60, ray[0][1], 25, 90, 12, 240);
        });
        STEPS.add(() -> plainShot("13c_island_storm"));

        // The same spot with the weather cleared.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents weather clear");
            wait = 200;
        });
        STEPS.add(() -> plainShot("13d_island_clear"));

        // Weather back to automatic, and the map with the HUD.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents weather auto");
            Minecraft.getInstance().options.hideGui = false;
            openAndShot("14_storm_map");
        });
        STEPS.add(DevShot::close);

        // The storm island on the world map, then zoomed in.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            pending("15_storm_world", 40);
            wait = 1;
        });
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && ray[0] != null) map.view(ray[0][0], ray[0][1], 7);
            pending("16_storm_world_zoom", 20);
        });
        STEPS.add(DevShot::close);
    }

    /**
     * The winter continent end to end: the blizzard at sea, on the coast and inland, the cold
     * stages on a survival player, a campfire, and the blizzard at night.
     */
    private static void winter()
    {
        final double[][] at = new double[1][];

        // Filled on the server thread; the next step reads it after the 20-tick wait.
        STEPS.add(() -> onServer(player -> at[0] = winterPoints(player), 20));
        STEPS.add(() -> {
            if (at[0] == null)
            {
                LOGGER.warn("DEVSHOT no winter continent");
                return;
            }
            Minecraft.getInstance().options.hideGui = true;
            Minecraft.getInstance().options.renderDistance().set(12);
            // Out at sea, held there while the area loads.
            flyTo(at[0][0], 70, at[0][1], 0, 4, 5);
            STEPS.addFirst(() -> flyTo(at[0][0], 70, at[0][1], 0, 4, 260));
        });
        STEPS.add(() -> plainShot("17_blizzard_sea"));
        STEPS.add(() -> {
            if (at[0] != null) flyTo(at[0][2], 68, at[0][3], 0, 6, 200);
        });
        STEPS.add(() -> plainShot("18_blizzard_coast"));
        STEPS.add(() -> {
            if (at[0] != null) flyTo(at[0][4], at[0][6] + 3, at[0][5], 0, 8, 200);
        });
        STEPS.add(() -> plainShot("19_blizzard_land"));

        // On foot inland, in survival with empty hands.
        STEPS.add(() -> {
            if (at[0] == null) return;
            onServer(player -> {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                // One block above the inland ground height found by winterPoints.
                player.teleportTo(player.serverLevel(), at[0][4], at[0][6] + 1, at[0][5], 0, 10);
                player.setGameMode(GameType.SURVIVAL);
                player.getInventory().clearContent();
            }, 40);
        });
        // The cold stages, with the HUD.
        STEPS.add(() -> {
            Minecraft.getInstance().options.hideGui = false;
            Minecraft.getInstance().player.connection.sendCommand("continents cold @s 70");
            pendingShot = "20_cold_frostbite";
            shotDelay = 70;
            shotOfMap = false;
        });
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents cold @s 160");
            pendingShot = "21_cold_deadly";
            shotDelay = 50;
            shotOfMap = false;
        });
        // A lit campfire two blocks to the side.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("setblock ~2 ~ ~ minecraft:campfire[lit=true]");
            pendingShot = "22_cold_campfire";
            shotDelay = 70;
            shotOfMap = false;
        });
        // Night, back out at sea.
        STEPS.add(() -> onServer(player -> {
            player.setGameMode(GameType.CREATIVE);
            player.serverLevel().setDayTime(18000);
        }, 40));
        STEPS.add(() -> {
            if (at[0] != null) flyTo(at[0][0], 70, at[0][1], 0, 4, 120);
        });
        STEPS.add(() -> plainShot("23_blizzard_night"));
        STEPS.add(() -> onServer(player -> player.serverLevel().setDayTime(6000), 5));
    }

    /**
     * The desert continent end to end: the desert from above, the heat stages on a survival player
     * with the eyes closing, cooling down at night, and the desert on the map.
     */
    private static void desert()
    {
        final double[][] at = new double[1][];
        // The desert continent may not be found at once: look again for a while.
        int[] tries = {0};
        STEPS.add(() -> onServer(player -> at[0] = desertPoint(player), 20));
        STEPS.add(new Runnable()
        {
            @Override
            public void run()
            {
                // Retries at most 29 more times, 20 ticks apart. The lookup runs on the server, so
                // its result is read here on the next pass, once the 20-tick wait has given it
                // time to land in at[0].
                if (at[0] == null && ++tries[0] < 30)
                {
                    // Requeued at the front so it runs again before anything else; the 20-tick
                    // wait comes from onServer below.
                    STEPS.addFirst(this);
                    onServer(player -> at[0] = desertPoint(player), 20);
                }
            }
        });
        STEPS.add(() -> {
            if (at[0] == null)
            {
                LOGGER.warn("DEVSHOT no desert continent");
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            mc.options.hideGui = true;
            mc.options.renderDistance().set(12);
            // Noon, above the desert, held there while the area loads.
            onServer(player -> player.serverLevel().setDayTime(6000), 1);
            flyAbove(at[0][0], at[0][1], 40, 0, 25, 5);
            // Same addFirst hold as the storm approach: a move after 5 ticks, then 300 ticks at
            // the same spot before the shot.
            STEPS.addFirst(() -> flyAbove(at[0][0], at[0][1], 40, 0, 25, 300));
        });
        STEPS.add(() -> plainShot("24_desert_above"));

        // On foot in survival, with empty hands.
        STEPS.add(() -> {
            if (at[0] == null) return;
            onServer(player -> {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.setGameMode(GameType.SURVIVAL);
                player.getInventory().clearContent();
                player.teleportTo(player.serverLevel(), at[0][0], at[0][2] + 1, at[0][1], 0, 5);
            }, 60);
        });
        // Each heat stage is set by command and shot after its delay; the two eye stages wait
        // instead until the eyes are half closed, or shut.
        String[][] watched = {
            {"35", "25_heat_light", "70"},
            {"80", "26_heat_dizzy", "70"},
            {"130", "27_heat_blackout", "60"},
            {"closing", "27_heat_eyes_closing", "0"},
            {"shut", "27_heat_eyes_shut", "0"},
            {"175", "28_heat_deadly", "30"},
        };
        // The two eye stages send no command. They watch the eyes under the heat level set by the
        // stage before them.
        for (String[] stage : watched)
            if (stage[0].equals("closing") || stage[0].equals("shut"))
            {
                float want = stage[0].equals("shut") ? 0.97F : 0.5F;
                int[] waited = {0};
                STEPS.add(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        float c = HeatClient.closedNow();
                        // "closing" wants the eyes within 0.4 to 0.6, around the 0.5 target.
                        // "shut" (0.97) wants them at least that far closed. The want < 0.9 test
                        // picks which of the two checks applies.
                        boolean there = !(want < 0.9F ? c < 0.4F || c > 0.6F : c < want);
                        // After 400 polls of one tick each, the shot is taken anyway, so a stage
                        // that never reaches its target cannot stall the run.
                        if (there || ++waited[0] >= 400)
                        {
                            shot(stage[1]);
                            wait = 10;
                        }
                        else
                        {
                            STEPS.addFirst(this);
                            wait = 1;
                        }
                    }
                });
            }
            else STEPS.add(() -> {
                Minecraft.getInstance().options.hideGui = false;
                Minecraft.getInstance().player.connection.sendCommand("continents heat @s " + stage[0]);
                pendingShot = stage[1];
                // The third column is the delay in ticks before the shot; it is 0 for the eye
                // stages, which shoot directly instead.
                shotDelay = Integer.parseInt(stage[2]);
                shotOfMap = false;
            });

        // Night, to cool down.
        STEPS.add(() -> onServer(player -> player.serverLevel().setDayTime(18000), 1));
        STEPS.add(() -> {
            pendingShot = "29_heat_cooling";
            shotDelay = 60;
            shotOfMap = false;
        });

        STEPS.add(() -> onServer(player -> {
            player.setGameMode(GameType.CREATIVE);
            player.serverLevel().setDayTime(6000);
        }, 40));

        // The desert on the world map, then zoomed in on the continent's centre.
        STEPS.add(() -> {
            Minecraft.getInstance().player.connection.sendCommand("continents show");
            pending("30_desert_map", 40);
            wait = 1;
        });
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map && at[0] != null) map.view(at[0][3], at[0][4], 3);
            pending("31_desert_map_zoom", 20);
        });
        // The map around the origin, out to its edges.
        STEPS.add(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MapScreen map) map.view(0, 0, 0.8);
            pending("32_map_edges", 20);
        });
        STEPS.add(DevShot::close);
    }

    /**
     * The sandstorm on the desert continent: the warning, the storm across and into the wind,
     * gusts measured and waited for, and a sandstone hut against it.
     */
    private static void sandstorm()
    {
        final double[][] at = new double[1][];
        // The desert continent may not be found at once: look again for a while.
        int[] tries = {0};
        STEPS.add(() -> onServer(player -> at[0] = desertPoint(player), 20));
        STEPS.add(new Runnable()
        {
            @Override
            public void run()
            {
                if (at[0] == null && ++tries[0] < 30)
                {
                    STEPS.addFirst(this);
                    onServer(player -> at[0] = desertPoint(player), 20);
                }
            }
        });
        STEPS.add(() -> {
            if (at[0] == null)
            {
                LOGGER.warn("DEVSHOT no desert continent");
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            mc.options.hideGui = true;
            mc.options.renderDistance().set(12);
            // On foot in survival with only a leather helmet, facing along the wind.
            float yaw = (float) Math.toDegrees(StormState.windAngle);
            onServer(player -> {
                player.serverLevel().setDayTime(6000);
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.setGameMode(GameType.SURVIVAL);
                player.getInventory().clearContent();
                player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                player.teleportTo(player.serverLevel(), at[0][0], at[0][2] + 1, at[0][1], yaw, 0);
            }, 100);
        });
        STEPS.add(() -> command("continents weather desert warn", 800));
        STEPS.add(() -> plainShot("33_sand_warning"));
        STEPS.add(() -> command("continents weather desert storm", 300));
        STEPS.add(() -> plainShot("34_sandstorm_across"));
        // Turned a quarter from the wind.
        STEPS.add(() -> {
            // The same wind angle turned 90 degrees.
            float yaw = (float) Math.toDegrees(StormState.windAngle) + 90.0F;
            onServer(player -> player.teleportTo(player.serverLevel(), player.getX(), player.getY(), player.getZ(), yaw, 0), 40);
        });
        STEPS.add(() -> plainShot("35_sandstorm_into_wind"));
        measureGust("standing, 5 blocks", "continents wind @s 5", false);
        measureGust("in a jump, 3 blocks", "continents wind @s 3", true);
        waitForGust("a natural sandstorm gust", 900);

        // A hollow sandstone hut around the player, lit by a torch.
        STEPS.add(() -> command("fill ~-2 ~-1 ~-2 ~2 ~3 ~2 minecraft:sandstone hollow", 5));
        STEPS.add(() -> command("setblock ~1 ~ ~1 minecraft:torch", 100));
        STEPS.add(() -> plainShot("36_sandstorm_shelter"));
        countGusts("in the hut", 500);

        STEPS.add(() -> command("continents weather desert auto", 5));
        STEPS.add(() -> onServer(player -> player.setGameMode(GameType.CREATIVE), 20));
    }

    /**
     * A point {@code 400} blocks or more inside the desert coast, searched outward from the
     * continent's centre: {x, z, ground height, centre x, centre z}.
     */
    @Nullable
    private static double[] desertPoint(ServerPlayer player)
    {
        ContinentGenerator gen = ContinentsAccess.overworld(player.serverLevel());
        if (gen == null || gen.desertContinent() < 0) return null;
        ContinentGenerator.Continent c = gen.continents().get(gen.desertContinent());
        // Rings outward from the centre, eight directions each.
        for (double r = 0; r < c.extent(); r += 16)
            for (int k = 0; k < 8; k++)
            {
                // Directions are 45 degrees apart, and rings are 16 blocks apart. At r = 0 all
                // eight samples are the centre itself.
                double a = k * Math.PI / 4, x = c.x() + r * Math.cos(a), z = c.z() + r * Math.sin(a);
                // A coast distance below -400 means at least 400 blocks inland.
                if (gen.desertCoastDistance(x, z) < -400)
                {
                    ServerLevel level = player.serverLevel();
                    // Loads the chunk so the height below is real terrain.
                    level.getChunk(net.minecraft.util.Mth.floor(x) >> 4, net.minecraft.util.Mth.floor(z) >> 4);
                    int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(z));
                    LOGGER.info("DEVSHOT desert continent at {} {}: land at {} {} y {}",
                            Math.round(c.x()), Math.round(c.z()), Math.round(x), Math.round(z), y);
                    return new double[]{x, z, y, c.x(), c.z()};       // [2] = ground level
                }
            }
        return null;
    }

    /**
     * Three points north of the winter continent's centre: out at sea in full snow, just off the
     * coast, and inland with its ground height: {x, sea z, x, coast z, x, land z, land y}.
     */
    @Nullable
    private static double[] winterPoints(ServerPlayer player)
    {
        ContinentGenerator gen = ContinentsAccess.overworld(player.serverLevel());
        if (gen == null || gen.winterContinent() < 0) return null;
        ContinentGenerator.Continent c = gen.continents().get(gen.winterContinent());
        double land = Double.NaN, coast = Double.NaN, sea = Double.NaN;
        // Walks north from the centre in 8-block steps, up to 3000 blocks past the extent. Unless
        // land, coast and full-snow sea are all found in that order, the result is null.
        for (double r = 0; r < c.extent() + 3000; r += 8)
        {
            double z = c.z() - r, d = gen.winterCoastDistance(c.x(), z);
            // land keeps being overwritten while the walk is 150 to 350 blocks inland. It ends as
            // the northernmost such point before the coast is reached.
            if (Double.isNaN(coast) && d < -150 && d > -350) land = z;  // 150 to 350 blocks inland
            if (!Double.isNaN(land) && Double.isNaN(coast) && d >= 30) coast = z;
            // The sea point must be at least 550 blocks off the coast and have snow at 0.99 or
            // more.
            if (!Double.isNaN(coast) && d >= 550 && Blizzard.snow(d, gen.winter(c.x(), z, d)) >= 0.99)
            {
                sea = z;
                break;
            }
        }
        if (Double.isNaN(sea)) return null;
        ServerLevel level = player.serverLevel();
        level.getChunk(net.minecraft.util.Mth.floor(c.x()) >> 4, net.minecraft.util.Mth.floor(land) >> 4);
        int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.floor(c.x()), net.minecraft.util.Mth.floor(land));
        LOGGER.info("DEVSHOT winter continent: sea at z {}, coast at z {}, land at z {} y {} (x {})",
                Math.round(sea), Math.round(coast), Math.round(land), y, Math.round(c.x()));
        return new double[]{c.x(), sea, c.x(), coast, c.x(), land, y};
    }

    /** The first sea storm from outside and from inside, and then a quake at spawn. */
    private static void seaStormAndQuake()
    {
        // at[] stays all zeros when no sea storm exists, and the flights below then go to those
        // coordinates.
        final double[] at = new double[3];

        STEPS.add(() -> onServer(player -> {
            ContinentGenerator gen = ContinentsAccess.overworld(player.serverLevel());
            SeaStorms storms = gen == null ? null : ContinentsAccess.seaStorms(gen);
            if (storms == null || storms.storms().isEmpty())
            {
                LOGGER.warn("DEVSHOT no sea storms");
                return;
            }
            SeaStorms.Storm storm = storms.storms().get(0);
            LOGGER.info("DEVSHOT sea storm at {} {} r {}", Math.round(storm.x()), Math.round(storm.z()),
                    Math.round(storm.radius()));
            at[0] = storm.x();
            at[1] = storm.z();
            at[2] = storm.radius();
            player.serverLevel().setDayTime(6000);
            // The first move, made together with the storm lookup; the fly step below repeats it
            // and holds the position.
            player.teleportTo(player.serverLevel(), storm.x() + storm.radius() + 150, 72, storm.z(), 90, 0);
        }, 5));
        // 150 blocks outside the storm, facing it.
        STEPS.add(() -> fly(at[0] + at[2] + 150, 72, at[1], 90, 150));
        STEPS.add(() -> plainShot("40_sea_storm_outside"));

        // Into the storm, with the HUD.
        STEPS.add(() -> fly(at[0] + at[2] * 0.6, 72, at[1], 90, 12));
        STEPS.add(() -> guiShot("41_sea_storm_enter_a"));
        STEPS.add(() -> guiShot("41_sea_storm_enter_b"));

        // Some time inside the storm, then a shot without the HUD.
        STEPS.add(() -> wait = 250);
        STEPS.add(() -> fly(at[0] + at[2] * 0.6, 72, at[1], 90, 5));
        STEPS.add(() -> plainShot("42_sea_storm_inside"));

        // On foot at spawn in survival.
        STEPS.add(() -> onServer(player -> {
            BlockPos spawn = player.serverLevel().getSharedSpawnPos();
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            player.setGameMode(GameType.SURVIVAL);
            player.teleportTo(player.serverLevel(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 15);
        }, 120));
        // Then a quake.
        STEPS.add(() -> command("continents quake start", 12));
        STEPS.add(() -> {
            LOGGER.info("DEVSHOT quake on the client: {}", QuakeClient.intensity());
            guiShot("43_quake_a");
        });
        STEPS.add(() -> {
            guiShot("43_quake_b");
        });
        STEPS.add(() -> {
            LOGGER.info("DEVSHOT quake on the client: {}", QuakeClient.intensity());
            command("continents quake auto", 20);
        });
    }

    /** Flies to a point, and flies there again {@code then} ticks later so the area can load. */
    private static void fly(double x, double y, double z, float yaw, int then)
    {
        // The first teleport happens after 5 ticks. The second, put at the front, repeats it and
        // then waits then ticks, so the area has loaded by the next step.
        onServer(player -> {
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.teleportTo(player.serverLevel(), x, y, z, yaw, 0);
        }, 5);
        STEPS.addFirst(() -> onServer(player -> {
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.teleportTo(player.serverLevel(), x, y, z, yaw, 0);
        }, then));
    }

    /** A shot of the world with the HUD shown. */
    private static void guiShot(String name)
    {
        Minecraft.getInstance().options.hideGui = false;
        pendingShot = name;
        shotDelay = 10;
        shotOfMap = false;
    }

    /** A shot of the world with the HUD hidden, after logging the weather where the player is. */
    private static void plainShot(String name)
    {
        // The weather at the player: the level's, ours, and Particle Rain's when it is installed.
        {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && mc.player != null)
            {
                int particles = -1;
                try
                {
                    // Read by reflection so the mod runs without Particle Rain; -1 in the log
                    // means the class or field was not found.
                    particles = Class.forName("pigcart.particlerain.ParticleSpawner").getField("particleCount").getInt(null);
                }
                catch (ReflectiveOperationException | LinkageError ignored)
                {
                    // Particle Rain is not installed.
                }
                BlockPos pos = mc.player.blockPosition();
                LOGGER.info("DEVSHOT weather before {}: level rain {} thunder {}, ours rain {} snow {} sand {} wind {}, particle rain {} ({} particles), precipitation {}",
                        name, mc.level.getRainLevel(1), mc.level.getThunderLevel(1),
                        StormState.levelRain, StormState.clientSnow, StormState.clientSand,
                        StormState.clientWind, StormState.particleRain, particles,
                        mc.level.getBiome(pos).value().getPrecipitationAt(pos));
            }
        }
        Minecraft.getInstance().options.hideGui = true;
        pendingShot = name;
        shotDelay = 20;
        shotOfMap = false;
    }

    /**
     * The wind: a boat on the icy sea north of the winter continent, then the continent in a
     * blizzard and in calm, with gusts measured, waited for and counted.
     */
    private static void wind()
    {
        final double[][] at = new double[1][];

        STEPS.add(() -> onServer(player -> at[0] = winterPoints(player), 20));
        STEPS.add(() -> {
            if (at[0] == null)
            {
                LOGGER.warn("DEVSHOT no winter continent");
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            mc.options.hideGui = true;
            mc.options.renderDistance().set(12);
            // In survival, in leather armour, in a boat on the icy sea, facing along the wind.
            float yaw = (float) Math.toDegrees(StormState.windAngle);
            onServer(player -> {
                ServerLevel level = player.serverLevel();
                level.setDayTime(6000);
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.setGameMode(GameType.SURVIVAL);
                player.getInventory().clearContent();
                // Each armour slot gets its matching leather piece.
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                    player.setItemSlot(slot, new ItemStack(slot == EquipmentSlot.HEAD ? Items.LEATHER_HELMET : slot == EquipmentSlot.CHEST ? Items.LEATHER_CHESTPLATE : slot == EquipmentSlot.LEGS ? Items.LEATHER_LEGGINGS : Items.LEATHER_BOOTS));
                level.getChunk(net.minecraft.util.Mth.floor(at[0][0]) >> 4, net.minecraft.util.Mth.floor(at[0][1]) >> 4);
                // The player is placed one block above sea level, and the boat at sea level,
                // before the player is made to ride it.
                player.teleportTo(level, at[0][0], level.getSeaLevel() + 1, at[0][1], yaw, 5);
                Boat boat = EntityType.BOAT.create(level);
                if (boat != null)
                {
                    boat.moveTo(at[0][0], level.getSeaLevel(), at[0][1], yaw, 0);
                    level.addFreshEntity(boat);
                    player.startRiding(boat, true);
                }
            }, 200);
        });
        STEPS.add(() -> plainShot("37_icy_sea_boat"));
        measureGust("a boat on the icy sea, 3 blocks", "continents wind @s 3", false);
        waitForGust("a natural icy sea gust", 900);

        // Out of the boat, onto open ground inland, in a blizzard.
        STEPS.add(() -> {
            if (at[0] == null) return;
            Minecraft.getInstance().player.connection.sendCommand("continents weather winter storm");
            onServer(player -> {
                // The vehicle is read before dismounting, so the boat can still be found and
                // removed.
                Entity boat = player.getVehicle();
                player.stopRiding();
                if (boat != null) boat.discard();
                double[] open = openGround(player.serverLevel(), at[0][4], at[0][5]);
                player.teleportTo(player.serverLevel(), open[0], open[1], open[2], player.getYRot(), 0);
            }, 300);
        });
        STEPS.add(() -> plainShot("38_continent_blizzard"));
        measureGust("on the continent in its blizzard, 2 blocks", "continents wind @s 2", false);

        // The same continent with the blizzard called off.
        STEPS.add(() -> command("continents weather winter clear", 400));
        STEPS.add(() -> plainShot("39_continent_calm"));
        countGusts("the continent in its calm", 400);

        STEPS.add(() -> command("continents weather winter auto", 5));
        STEPS.add(() -> onServer(player -> player.setGameMode(GameType.CREATIVE), 20));
    }

    /**
     * The nearest column to a point, in widening rings up to 40 blocks out, whose top is neither
     * leaves nor a fluid: {x, y, z}; the point itself at its top when there is none.
     */
    private static double[] openGround(ServerLevel level, double fromX, double fromZ)
    {
        // Rings run 2 blocks apart, out to 40. Each ring takes 3r samples, about one per 2 blocks
        // of circumference, and r = 0 takes a single sample.
        for (int r = 0; r <= 40; r += 2)
            for (int k = 0; k < Math.max(1, r * 3); k++)
            {
                double a = 2 * Math.PI * k / Math.max(1, r * 3);
                int bx = net.minecraft.util.Mth.floor(fromX + r * Math.cos(a));
                int bz = net.minecraft.util.Mth.floor(fromZ + r * Math.sin(a));
                level.getChunk(bx >> 4, bz >> 4);
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, bx, bz);
                // If the two heightmaps differ, the top of the column is leaves.
                if (top != level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz)) continue;
                // The heightmap gives the first free y, so top - 1 is the block stood on.
                if (!level.getFluidState(new BlockPos(bx, top - 1, bz)).isEmpty()) continue;  // not standing on a fluid
                return new double[]{bx + 0.5, top, bz + 0.5};
            }
        // With no open column in range, the player ends up on whatever tops the starting point.
        return new double[]{fromX, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                net.minecraft.util.Mth.floor(fromX), net.minecraft.util.Mth.floor(fromZ)), fromZ};
    }

    /**
     * Particle Rain against vanilla weather, on open ground inland on the winter continent:
     * vanilla thunder, then our calm and our blizzard.
     */
    private static void particleRainSnow()
    {
        final double[][] at = new double[1][];

        // The winter continent may not be found at once: look again for a while.
        int[] tries = {0};
        STEPS.add(() -> onServer(player -> at[0] = winterPoints(player), 20));
        STEPS.add(new Runnable()
        {
            @Override
            public void run()
            {
                if (at[0] == null && ++tries[0] < 30)
                {
                    STEPS.addFirst(this);
                    onServer(player -> at[0] = winterPoints(player), 20);
                }
            }
        });
        STEPS.add(() -> {
            if (at[0] == null)
            {
                LOGGER.warn("DEVSHOT no winter continent");
                return;
            }
            Minecraft.getInstance().options.renderDistance().set(12);
            onServer(player -> {
                player.serverLevel().setDayTime(6000);
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                // Onto open ground near the inland point.
                double[] open = openGround(player.serverLevel(), at[0][4], at[0][5]);
                player.teleportTo(player.serverLevel(), open[0], open[1], open[2], 0, 0);
            }, 200);
        });
        // Vanilla thunder, with Particle Rain off.
        STEPS.add(() -> {
            fun.zalvelio.continents.mc.ClientConfig.PARTICLE_RAIN.set(false);
            command("weather thunder", 300);
        });
        STEPS.add(() -> plainShot("40_pr_vanilla_thunder"));

        // Particle Rain on, vanilla weather clear, and our winter weather calm.
        STEPS.add(() -> {
            fun.zalvelio.continents.mc.ClientConfig.PARTICLE_RAIN.set(true);
            Minecraft.getInstance().player.connection.sendCommand("weather clear");
            command("continents weather winter clear", 300);
        });
        STEPS.add(() -> plainShot("41_pr_our_calm"));

        // Our blizzard.
        STEPS.add(() -> command("continents weather winter storm", 300));
        STEPS.add(() -> plainShot("42_pr_our_blizzard"));

        STEPS.add(() -> command("continents weather winter auto", 5));
    }

    /** Sends a command, and waits {@code then} ticks before the next step. */
    private static void command(String command, int then)
    {
        Minecraft.getInstance().player.connection.sendCommand(command);
        wait = then;
    }

    /** The thing to move in a gust test: the boat under the player, or the player themselves. */
    private static Entity mover()
    {
        Minecraft mc = Minecraft.getInstance();
        // In a boat, the boat is measured, because the player moves with it.
        return mc.player.getVehicle() != null ? mc.player.getVehicle() : mc.player;
    }

    /**
     * Triggers one gust by command, optionally in a jump, and logs 50 ticks later how far the
     * mover went and how much of that along the wind.
     */
    private static void measureGust(String what, String command, boolean jump)
    {
        // The gust count is stored as a double beside the position and cast back when logged.
        double[] from = new double[4];          // [x, y, z, received]
        STEPS.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            Entity mover = mover();
            from[0] = mover.getX();
            from[1] = mover.getY();
            from[2] = mover.getZ();
            from[3] = WindClient.received;
            // The jump key is held for the 4 ticks until the next step releases it.
            if (jump) mc.options.keyJump.setDown(true);
            mc.player.connection.sendCommand(command);
            wait = 4;
        });
        STEPS.add(() -> {
            Minecraft.getInstance().options.keyJump.setDown(false);
            wait = 50;
        });
        STEPS.add(() -> logMove(what, from));
    }

    /** Waits up to {@code ticks} ticks for a natural gust, and logs how far it moved the mover. */
    private static void waitForGust(String what, int ticks)
    {
        double[] from = new double[4];
        int[] waited = {0};
        STEPS.add(() -> {
            Entity mover = mover();
            from[0] = mover.getX();
            from[1] = mover.getY();
            from[2] = mover.getZ();
            from[3] = WindClient.received;
            wait = 1;
        });
        STEPS.add(new Runnable()
        {
            @Override
            public void run()
            {
                Entity mover = mover();
                // Until a gust starts, the start point is taken again each tick. The measured move
                // therefore begins at the tick the gust is first seen.
                if (StormState.gust <= 0f && ++waited[0] < ticks)
                {
                    from[0] = mover.getX();
                    from[1] = mover.getY();
                    from[2] = mover.getZ();
                    from[3] = WindClient.received;
                    STEPS.addFirst(this);
                    wait = 1;
                    return;
                }
                // On timeout only a warning is logged, and no move is measured.
                if (waited[0] >= ticks) { LOGGER.warn("DEVSHOT no gust ({}) in {} ticks", what, ticks); return; }
                wait = 50;
                // Put at the front so the move is logged 50 ticks after the gust starts, before
                // any later step runs.
                STEPS.addFirst(() -> logMove(what + " after " + waited[0] + " ticks", from));
            }
        });
    }

    /** Counts the gusts that start over {@code ticks} ticks. */
    private static void countGusts(String where, int ticks)
    {
        int[] seen = {0, 0};                    // [fresh gusts, ticks seen]
        boolean[] was = {false};
        STEPS.add(new Runnable()
        {
            @Override
            public void run()
            {
                boolean now = StormState.gust > 0f;
                // Counts only the off-to-on changes, so a gust that lasts many ticks is counted
                // once.
                if (now && !was[0]) seen[0]++;
                was[0] = now;
                // wait = 1 makes the poll run every tick, so seen[1] counts ticks.
                if (++seen[1] < ticks)
                {
                    STEPS.addFirst(this);
                    wait = 1;
                    return;
                }
                LOGGER.info("DEVSHOT gusts {} over {} ticks: {}", where, ticks, seen[0]);
            }
        });
    }

    /** Logs how far the mover got, along the wind, and how many gusts came since. */
    private static void logMove(String what, double[] from)
    {
        Entity mover = mover();
        double dx = mover.getX() - from[0], dz = mover.getZ() - from[2];
        // Projects the horizontal move onto the unit vector (cos, sin) of the wind angle. Positive
        // means downwind; for a wind angle of 0, this is just dx.
        double off = dx * Math.cos(StormState.windAngle) + dz * Math.sin(StormState.windAngle); // along the wind
        LOGGER.info("DEVSHOT gust {}: moved {} blocks ({} along the wind, dy {}), {}, gusts {} (last {} blocks)",
                what, String.format(java.util.Locale.ROOT, "%.2f", Math.hypot(dx, dz)),
                String.format(java.util.Locale.ROOT, "%.2f", off),
                String.format(java.util.Locale.ROOT, "%.2f", mover.getY() - from[1]),
                mover.getType().toShortString(),
                WindClient.received - (int) from[3],
                String.format(java.util.Locale.ROOT, "%.2f", WindClient.lastBlocks));
    }

    /**
     * Flies the player {@code distance} blocks west of the tepui rock on the client's map, facing
     * east, and keeps them there {@code then} ticks.
     */
    private static void toTepui(double distance, int y, float pitch, int then)
    {
        ClientMap.Cache map = ClientMap.cache();
        if (map == null) return;
        double sumX = 0, sumZ = 0;
        int count = 0;
        for (int j = 0; j < map.cells(); j++)
            for (int i = 0; i < map.cells(); i++)
                if ((map.zones()[j * map.cells() + i] & MapGrid.TEPUI) != 0)
                {
                    sumX += map.minX() + (i + 0.5) * 16;
                    sumZ += map.minZ() + (j + 0.5) * 16;
                    count++;
                }
        if (count == 0)
        {
            LOGGER.warn("DEVSHOT no tepui on the map");
            return;
        }
        double cx = sumX / count, cz = sumZ / count;
        // The radius of a disc with the tepui's area, taking each cell as 16 by 16 blocks. With 50
        // cells, sqrt(50 / pi) * 16 is about 64 blocks.
        double r = Math.sqrt(count / Math.PI) * 16;
        // Starts distance blocks west of the rock's edge rather than its centre.
        double x = cx - r - distance;
        LOGGER.info("DEVSHOT tepui at {} {}, rock r ~{}", Math.round(cx), Math.round(cz), Math.round(r));
        Minecraft.getInstance().options.renderDistance().set(20);
        // A yaw of -90 faces +x, east, towards the rock. The held teleport below turns on flying
        // so the player stays at y.
        onServer(player -> player.teleportTo(player.serverLevel(), x, y, cz, -90, pitch), 5);
        STEPS.addFirst(() -> onServer(player -> {
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.teleportTo(player.serverLevel(), x, y, cz, -90, pitch);
        }, then));
    }

    private static void openAndShot(String name)
    {
        // Starts the map timing, and a fresh request, for this opening.
        requestedAt = System.nanoTime();
        shownLogged = false;
        ClientMap.request();
        pending(name, 30);
    }

    private static void pending(String name, int delay)
    {
        pendingShot = name;
        shotDelay = delay;
        // Marks the shot as one of the map, so tick holds it until a MapScreen is ready.
        shotOfMap = true;
    }

    private static void close()
    {
        Minecraft.getInstance().setScreen(null);
        // Leaves 20 ticks after closing before the next step.
        wait = 20;
    }

    private interface PlayerAction { void run(ServerPlayer player); }

    /** Runs a player action on the server thread, and waits {@code then} ticks before the next step. */
    private static void onServer(PlayerAction action, int then)
    {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        java.util.UUID uuid = mc.player.getUUID();
        // The action runs later on the server thread. wait is set at once, so the next step must
        // not read anything the action writes until those ticks have passed. The player is looked
        // up again by UUID there, and if they are gone the action is skipped without a log.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) action.run(player);
        });
        wait = then;
    }

    /**
     * Teleports to the nearest cell of a zone at least {@code minDistance} away, with the same zone
     * on every side: flying at {@code y}, or on the ground when {@code y} is negative.
     */
    private static void travelTo(ContinentGenerator.Zone zone, double minDistance, int y, int then)
    {
        ClientMap.Cache map = ClientMap.cache();
        Minecraft mc = Minecraft.getInstance();
        if (map == null)
        {
            LOGGER.warn("DEVSHOT no map data yet");
            return;
        }
        double px = mc.player.getX(), pz = mc.player.getZ();
        double bestX = px, bestZ = pz, best = Double.POSITIVE_INFINITY;
        // Every second cell on both axes is tested, which cuts the work to a quarter.
        for (int j = 0; j < map.cells(); j += 2)
            for (int i = 0; i < map.cells(); i += 2)
                if (ContinentGenerator.Zone.values()[map.zones()[j * map.cells() + i] & MapGrid.ZONE_MASK] == zone)
                {
                    double x = map.minX() + (i + 0.5) * 16, z = map.minZ() + (j + 0.5) * 16;
                    double d = Math.hypot(x - px, z - pz);
                    // Distance is measured from the player, not the origin. If no cell qualifies,
                    // the target stays the player's own position, and best stays infinite in the
                    // log.
                    if (d < minDistance || d >= best || !surrounded(map, i, j, zone)) continue;
                    best = d;
                    bestX = x;
                    bestZ = z;
                }
        double tx = bestX, tz = bestZ;
        // The yaw points along the move from the old position to the target, using atan2(-dx, dz)
        // so that 0 faces +z.
        float yaw = (float) Math.toDegrees(Math.atan2(-(tx - px), tz - pz));
        LOGGER.info("DEVSHOT travel to {} {} {} ({} blocks)",
            tx, y, tz, Math.round(best));
        onServer(player -> {
            ServerLevel level = player.serverLevel();
            level.getChunk(net.minecraft.util.Mth.floor(tx) >> 4, net.minecraft.util.Mth.floor(tz) >> 4);
            // A negative y means standing on the ground, at the heightmap top.
            double ty = y >= 0 ? y : level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.floor(tx), net.minecraft.util.Mth.floor(tz));
            player.getAbilities().flying = y >= 0;
            player.onUpdateAbilities();
            player.teleportTo(level, tx, ty, tz, yaw, 20);
        }, then);
    }

    /**
     * Whether the cell and eight samples around it, three cells out, are all of the given zone and
     * inside the map.
     */
    private static boolean surrounded(ClientMap.Cache map, int i, int j, ContinentGenerator.Zone zone)
    {
        // Checks a 3 by 3 pattern three cells (48 blocks) apart, including the cell itself. A
        // sample off the grid counts as not surrounded.
        for (int dj = -3; dj <= 3; dj += 3)
            for (int di = -3; di <= 3; di += 3)
            {
                int x = i + di, z = j + dj;
                if (x < 0 || z < 0 || x >= map.cells() || z >= map.cells()) return false;
                if (ContinentGenerator.Zone.values()[map.zones()[z * map.cells() + x] & MapGrid.ZONE_MASK] != zone) return false;
            }
        return true;
    }

    private static void shot(String name)
    {
        Minecraft mc = Minecraft.getInstance();
        com.mojang.blaze3d.platform.Window w = mc.getWindow();
        LOGGER.info("DEVSHOT shot {} ({}x{}, gui scale {})",
            name, w.getWidth(), w.getHeight(), w.getGuiScale());
        // Saved as the property value, an underscore, the shot name and .png.
        Screenshot.grab(mc.gameDirectory, NAME + "_" + name + ".png", mc.getMainRenderTarget(),
            msg -> LOGGER.info("DEVSHOT {}", msg.getString()));
    }
}
