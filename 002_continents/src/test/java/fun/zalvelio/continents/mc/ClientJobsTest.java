/*
 * Drives the mod's client features through one host that runs an integrated client for Alice on
 * seed 5. It sends text commands through HostLines.run and asserts on the printed log and the open
 * screen's dump. The tests run in @Order sequence and share the host and its world. The map test
 * places a mark and removes it again, test 4 ops Alice and teleports her back to -143 64 -61, and
 * tests 10–12 set cold, heat and wind by command. Test 21 closes the host and starts one without
 * travelerstitles, so it must stay last. Dumped textures are read back with ImageIO to check
 * pixels.
 */
package fun.zalvelio.continents.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.names.WorldNames;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.host.Host;

/** The continents mod's client jobs on the host's integrated client (--client Alice), one shared host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    /**
     * The log line printed when the world map payload reaches the client; after J the tests wait
     * for it.
     */
    private static final String MAP = "payload: zalvelio_continents:world_map";
    /**
     * Temporary game directory, also the target of the "textures" dumps that the tests read back.
     */
    private static Path game;
    /**
     * Shared by all tests; test 21 replaces it, so stop() closes whichever host is current.
     */
    private static Host host;

    @BeforeAll
    static void start() throws IOException {
        // A fresh directory each run, so no saved world or marks carry over between runs.
        game = Files.createTempDirectory("client-jobs");
        // Seed 5 fixes the generated world, which the place names, the spawn at -143 -61 and the
        // group "Гряда Подковы" below all depend on.
        host = Host.start(game, "--client", "Alice", "--seed", "5");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private static String run(String... lines) {
        // Returns the host's output for the given command lines, which the assertions search as
        // plain text.
        return HostLines.run(host, lines);
    }

    /** Ticks (with a pause for the background drawing) until a line printed or the open screen shows {@code text}. */
    private static String until(String text) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // At most 150 rounds of one tick plus a 200 ms sleep, so about half a minute before giving
        // up.
        for (int i = 0; i < 150; i++) {
            // Output accumulates, so a line printed in an earlier round still counts as seen.
            out.append(run("tick")).append('\n');
            // The screen dump is taken every round because the text may appear only in what the
            // open screen drew.
            String screen = run("screen");
            if (out.toString().contains(text) || screen.contains(text)) {
                // The ticks so far plus the latest screen, so callers can assert on both the log
                // and the drawing.
                return out + screen;
            }
            // The sleep gives the background drawing time to finish; ticking alone would not wait
            // for it.
            Thread.sleep(200);
        }
        throw new AssertionError("never saw " + text + " in\n" + out);
    }

    @Test
    @Order(1)
    void cl1MapOnJ() throws Exception {
        // Thirty ticks let the client settle before J opens the map.
        String out = run("tick 30", "key J");
        out += until(MAP);
        // A first opening ships the full base. A minX of -16000 with 2000 px at 16 blocks a pixel
        // spans -16000 to 16000.
        assertTrue(out.contains("base=Base[minX=-16000"), out);
        out = until("blit zalvelio_continents:world_map/full");
        assertTrue(out.contains("screen MapScreen \"Карта мира\""), out);
        for (String button : List.of("InkButton \"Закрыть\"", "InkButton \"К себе\"", "InkButton \"Места\"")) {
            assertTrue(out.contains(button), out);
        }
        // Valid only because this is the first test and the world is new.
        assertFalse(out.contains("world_map/mark_"), "no marks yet: " + out);
        assertTrue(out.contains("blit zalvelio_continents:world_map/progress"), "the discovery panel: " + out);
        // Dumps the client's loaded textures as PNG files under tex, named with their sizes in the
        // output.
        out = run("textures " + game.resolve("tex"));
        assertTrue(out.contains("world_map/full.png 2000x2000") && out.contains("world_map/small.png 500x500"), out);
        // 16 blocks a pixel from -16000: the explored spawn (-143 -61) is drawn, the far corner is fog
        BufferedImage full = ImageIO.read(game.resolve("tex/zalvelio_continents/world_map/full.png").toFile());
        // At 16 blocks a pixel, (-143 + 16000) / 16 ≈ 991 and (-61 + 16000) / 16 ≈ 996 give the
        // spawn's pixel; (20, 20) lies far out in the fog.
        assertNotEquals(full.getRGB(991, 996), full.getRGB(20, 20), "explored at the spawn, fog at the edge");
        assertDiscoveryPanelShowsTheServersCounters();

        // The Places list near spawn holds at least the island and the sea named here.
        out = run("click Места", "screen");
        assertTrue(out.contains("drew \"Остров Первого Причала\"") && out.contains("drew \"Пучина Разбитых Корабле\""), out);
        // The typed text lands in the search box, as the next assertion checks; "ост" keeps the
        // island and drops the sea.
        out = run("mouse 30 50", "type ост", "screen");
        assertTrue(out.contains("EditBox \"Поиск\" value \"ост\""), out);
        assertTrue(out.contains("drew \"Остров Первого Причала\"") && !out.contains("drew \"Пучина"), out);

        // The extra 1 opens the context menu at 200 120, as the next assertion shows.
        out = run("mouse 200 120 1", "screen");
        assertTrue(out.contains("drew \"Поставить метку\""), out);
        // Alice is not op yet; she is opped first in test 4.
        assertFalse(out.contains("Телепортироваться"), "not an op: no teleport item: " + out);
        // The tick lets the marks payload go to the server and come back before the screen is
        // dumped.
        out = run("click Поставить метку", "tick", "screen");
        assertTrue(out.contains("payload: zalvelio_continents:map_marks"), out);
        assertTrue(out.contains("blit zalvelio_continents:world_map/mark_"), out);

        // J closes the map again, so no screen is open afterwards.
        out = run("key J", "tick", "screen");
        assertTrue(out.contains("no screen open"), out);
        out = run("key J") + until(MAP);
        // The second payload carries base=null because the client kept the map it drew before.
        assertTrue(out.contains("base=null"), "the cached map is reused: " + out);
        out = run("tick", "screen");
        assertTrue(out.contains("blit zalvelio_continents:world_map/full") && out.contains("blit zalvelio_continents:world_map/mark_"), out);
        out = run("mouse 200 120 1", "screen");
        // The same point as before now offers removal, so the mark survived the close and reopen.
        assertTrue(out.contains("drew \"Убрать метку\""), "the mark is still there after reopening: " + out);
        out = run("click Убрать метку", "tick", "screen");
        assertTrue(out.contains("payload: zalvelio_continents:map_marks") && !out.contains("world_map/mark_"), out);
        // Leaves no screen open for the next test.
        run("key ESCAPE", "tick");
    }

    /**
     * Match the toString of the cold and heat payloads as printed in the log.
     */
    private static final Pattern FROST = Pattern.compile("ColdPayload\\[frost=([0-9.]+), stage=(\\d)]");
    private static final Pattern HEAT = Pattern.compile("HeatPayload\\[heat=([0-9.]+), stage=(\\d)]");
    /**
     * The HUD line ends with the alpha it drew with.
     */
    private static final Pattern ALPHA = Pattern.compile("alpha ([0-9.]+)$");

    /** The last match's groups of the pattern in the lines containing {@code with}. */
    private static List<Double> last(String out, String with, Pattern pattern) {
        // Stays null when nothing matches, which fails the assertion below.
        List<Double> found = null;
        // Later lines overwrite earlier ones, so the result is the most recent state after the
        // ticks.
        for (String line : out.lines().filter(l -> l.contains(with)).toList()) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                found = new ArrayList<>();
                // Groups become doubles in order: for FROST and HEAT that is value then stage, for
                // ALPHA only the alpha.
                for (int i = 1; i <= m.groupCount(); i++) {
                    found.add(Double.parseDouble(m.group(i)));
                }
            }
        }
        assertNotNull(found, "no " + pattern + " in\n" + out);
        return found;
    }

    @Test
    @Order(10)
    void cl2FrostAndHeatLayersByStage() {
        // The continents commands below need op.
        run("op Alice");
        String out = run("cmd Alice continents cold @s 90", "tick 40");
        List<Double> light = last(out, "payload: zalvelio_continents:cold", FROST);
        double lightAlpha = last(out, "[hud] zalvelio_continents:frost: blit minecraft:textures/misc/powder_snow_outline.png", ALPHA).getFirst();
        // The frost overlay's alpha is frost^0.6; a frost of 0.25, for example, gives about 0.435.
        assertEquals(Math.pow(light.get(0), 0.6), lightAlpha, 0.03, out);
        out = run("cmd Alice continents cold @s 400", "tick 60");
        List<Double> heavy = last(out, "payload: zalvelio_continents:cold", FROST);
        double heavyAlpha = last(out, "[hud] zalvelio_continents:frost:", ALPHA).getFirst();
        // More cold means a higher stage and an overlay at least 0.3 more opaque.
        assertTrue(heavy.get(1) > light.get(1) && heavyAlpha > lightAlpha + 0.3, out);
        assertEquals(Math.pow(heavy.get(0), 0.6), heavyAlpha, 0.03, out);
        out = run("cmd Alice continents cold @s 0", "tick 60");
        // After cold 0 and 60 ticks the frost overlay is gone.
        assertTrue(out.endsWith("[hud] zalvelio_continents:frost: nothing") || out.contains("[hud] zalvelio_continents:frost: nothing"), out);

        out = run("cmd Alice continents heat @s 200", "tick 40");
        List<Double> heat = last(out, "payload: zalvelio_continents:heat", HEAT);
        double alpha = last(out, "[hud] zalvelio_continents:heat: blit zalvelio_continents:heat_edges", ALPHA).getFirst();
        // Heat 200 must land in stage 1.
        assertEquals(1.0, heat.get(1));
        // The edge alpha is 0.2 + 0.9·heat^0.8, capped at 1; heat 0.5 gives 0.2 + 0.9·0.574 ≈
        // 0.717.
        assertEquals(Math.min(1, 0.2 + 0.9 * Math.pow(heat.get(0), 0.8)), alpha, 0.03, out);
        assertTrue(run("textures " + game.resolve("tex")).contains("zalvelio_continents/heat_edges.png 512x512"));
        out = run("cmd Alice continents heat @s 0", "tick 60");
        assertTrue(out.contains("[hud] zalvelio_continents:heat: nothing"), out);
    }

    @Test
    @Order(11)
    void cl3CameraShiverAndHeatSwaySettle() {
        // Op again, so the commands work even if this test runs on its own.
        run("op Alice");
        String out = run("cmd Alice continents cold @s 400", "tick 40");
        assertTrue(out.contains("[camera] yaw"), "the cold shiver: " + out);
        out = run("cmd Alice continents cold @s 0", "tick 80");
        assertTrue(out.contains("[camera] settled"), out);
        // Once settled, no further camera lines are printed.
        assertFalse(run("tick 5").contains("[camera]"), "stays settled");

        out = run("cmd Alice continents heat @s 400", "tick 80");
        assertTrue(out.contains("[camera] yaw") && out.contains("[fov] "), "the heat sway and FOV: " + out);
        out = run("cmd Alice continents heat @s 0", "tick 150");
        // The FOV returns to 70.00 once the heat is gone.
        assertTrue(out.contains("[camera] settled") && out.contains("[fov] 70.00"), out);
        assertFalse(run("tick 5").contains("[camera]"), "stays settled");
    }

    @Test
    @Order(12)
    void cl5WindGustCarriesThePlayerAndPlaysTheSound() {
        run("op Alice", "tick");
        // Position before the gust; only x and z are compared afterwards.
        Vec3 before = host.player("Alice").position();
        String out = run("cmd Alice continents wind @s 5", "tick 40");
        assertTrue(out.contains("payload: zalvelio_continents:gust"), out);
        assertTrue(out.contains("[Alice] moved by the client to"), out);
        assertTrue(out.contains("[sound] minecraft:item.elytra.flying"), out);
        // Horizontal distance only; a wind of 5 must carry her about 5 blocks, within 1.
        double moved = Math.hypot(host.player("Alice").getX() - before.x, host.player("Alice").getZ() - before.z);
        assertEquals(5.0, moved, 1.0, out);
    }

    /**
     * The discovery panel's texture is the mod's text picture of the counters the server has for Alice (found/total,
     * "??" while a layer is not complete), at the GUI scale 2 (9 px text).
     */
    private static void assertDiscoveryPanelShowsTheServersCounters() throws Exception {
        // Builds the same Base and Discovery snapshot the server uses, so the expected counters
        // come from server state.
        MapService.Base base = MapService.base(host.server().overworld(), ContinentsAccess.find(host.server().overworld()));
        Discovery.Snapshot snap = Discovery.get(host.server()).snapshot(host.player("Alice").getUUID());
        // Pairs of found and total per layer; a negative total means the layer is not complete, so
        // {1, -1, …} becomes "островов 1/??".
        int[] p = Discovery.progress(base.generator(), base.names(), snap.found()).toArray();
        List<String> lines = new ArrayList<>(List.of("Найдено:"));
        String[] layers = {"островов ", "материков ", "морей и океанов "};
        for (int i = 0; i < 3; i++) {
            lines.add(layers[i] + p[2 * i] + "/" + (p[2 * i + 1] < 0 ? "??" : Integer.toString(p[2 * i + 1])));
        }
        // The spawn island counts as found, yet the island layer is not complete.
        assertTrue(p[0] >= 1 && p[1] < 0, "the spawn island found, the islands not complete: " + lines);
        // MapArt and its text method and INK field are reached by reflection because they are not
        // accessible from here.
        Class<?> art = Class.forName("fun.zalvelio.continents.mc.client.MapArt");
        Method text = art.getDeclaredMethod("text", List.class, List.class, float.class, Color.class, float.class);
        Field ink = art.getDeclaredField("INK");
        text.setAccessible(true);
        ink.setAccessible(true);
        // 18f is the 9 px text at GUI scale 2; the result is the picture the panel should show.
        BufferedImage want = (BufferedImage) text.invoke(null, lines, List.of(1, 0, 0, 0), 18f, ink.get(null), 0f);
        BufferedImage shown = ImageIO.read(game.resolve("tex/zalvelio_continents/world_map/progress.png").toFile());
        // Sizes are compared as one string, so a mismatch prints both.
        assertEquals(want.getWidth() + "x" + want.getHeight(), shown.getWidth() + "x" + shown.getHeight(), lines.toString());
        for (int y = 0; y < want.getHeight(); y++) {
            for (int x = 0; x < want.getWidth(); x++) {
                int a = want.getRGB(x, y);
                int b = shown.getRGB(x, y);
                // Pixels must match, unless both are fully transparent, where the colour bits do
                // not show.
                assertTrue(a == b || (a >>> 24) == 0 && (b >>> 24) == 0, "pixel " + x + " " + y + " of " + lines);
            }
        }
    }

    /** Opens the map (J) and waits until the composed sheet is drawn. */
    private static String openMap() throws InterruptedException {
        // Closes any open screen first, so J opens the map rather than closing it.
        if (!run("screen").contains("no screen open")) {
            run("key ESCAPE", "tick");
        }
        String out = run("key J");
        // Waits for the composed sheet, since the map is drawn in the background.
        return out + until("blit zalvelio_continents:world_map/full");
    }

    /**
     * The info panel prints the block as "X n  Z n", with two spaces between.
     */
    private static final Pattern AT = Pattern.compile("drew \"X (-?\\d+)  Z (-?\\d+)\"");

    /** The world block under the mouse at x y, as the map's info panel draws it (a left click there moves nothing). */
    private static int[] blockAt(int x, int y) {
        // Hovering only; the panel updates without a click.
        String out = run("mouse " + x + " " + y, "screen");
        Matcher m = AT.matcher(out);
        assertTrue(m.find(), out);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    @Test
    @Order(2)
    void mapListFiltersByPartOfANameAndFocusesTheClickedPlace() throws Exception {
        openMap();
        int[] before = blockAt(213, 120); // the middle of the 427x240 screen: the view centre
        Vec3 alice = host.player("Alice").position();
        // A 40-block tolerance, since one screen pixel of the map covers many blocks.
        assertEquals(alice.x, before[0], 40);
        assertEquals(alice.z, before[1], 40);
        MapService.Base base = MapService.base(host.server().overworld(), ContinentsAccess.find(host.server().overworld()));
        // The sea's label is taken from the server-side base to learn its true coordinates.
        var sea = base.labels().stream().filter(l -> l.name().startsWith("Пучина Разбитых")).findFirst().orElseThrow();

        // The upper-case "РАЗБИТ" checks that the filter matches part of a name in any case.
        String out = run("click Места", "click Поиск", "type РАЗБИТ", "screen");
        assertTrue(out.contains("drew \"Пучина Разбитых Корабле\"") && !out.contains("drew \"Остров Первого Причала\""),
                "part of the name, any case: " + out);
        out = run("click Пучина Разбитых Корабле", "screen");
        assertTrue(out.contains("click left"), out);
        int[] centre = blockAt(213, 120);
        // The view centre must land within 8 blocks of the label.
        assertEquals(sea.x(), centre[0], 8, "the view moved to the place: " + out);
        assertEquals(sea.z(), centre[1], 8, out);
        run("key ESCAPE", "tick");
    }

    @Test
    @Order(3)
    void marksAreAddedAndRemovedUpToTheLimit() throws Exception {
        // Saves the limit and sets it to 1; finally restores it, so the shared host keeps the
        // normal limit.
        int limit = Config.MAP_MAX_MARKS.get();
        Config.MAP_MAX_MARKS.set(1);
        try {
            openMap();
            String out = run("mouse 200 120 1", "click Поставить метку", "tick", "screen");
            assertTrue(out.contains("MapMarksPayload") || out.contains("payload: zalvelio_continents:map_marks"), out);
            // Exactly one mark is drawn.
            assertEquals(1, out.lines().filter(l -> l.contains("blit zalvelio_continents:world_map/mark_")).count(), out);
            out = run("mouse 300 160 1", "click Поставить метку", "tick", "screen");
            // A second mark over the limit only shows a message, and nothing is sent.
            assertTrue(out.contains("drew \"Больше 1 меток не поставить\""), out);
            assertFalse(out.contains("payload: zalvelio_continents:map_marks"), "nothing sent over the limit: " + out);
            assertEquals(1, out.lines().filter(l -> l.contains("blit zalvelio_continents:world_map/mark_")).count(), out);
            // Removes the mark at 200 120, so later tests start with none.
            out = run("mouse 200 120 1", "click Убрать метку", "tick", "screen");
            assertTrue(out.contains("payload: zalvelio_continents:map_marks") && !out.contains("world_map/mark_"), out);
            run("key ESCAPE", "tick");
        } finally {
            Config.MAP_MAX_MARKS.set(limit);
        }
    }

    @Test
    @Order(4)
    void onlyOpsTeleportFromTheMap() throws Exception {
        run("op Alice");
        openMap();
        // Reads the block under 300 160 before opening the menu there.
        int[] target = blockAt(300, 160);
        String out = run("mouse 300 160 1", "screen");
        assertTrue(out.contains("drew \"Телепортироваться\""), "an op: " + out);
        out = run("click Телепортироваться", "tick 2");
        assertTrue(run("screen").contains("no screen open"), "the map closes");
        Vec3 at = host.player("Alice").position();
        // The teleport lands on the block's centre, hence +0.5.
        assertEquals(target[0] + 0.5, at.x, 1.0, out);
        assertEquals(target[1] + 0.5, at.z, 1.0, out);
        // Back to the spawn for the tests that follow.
        run("tp Alice -143 64 -61", "tick");
    }

    @Test
    @Order(20)
    void cl6AreaTitleShowsThroughTravelersTitles() {
        // The group is looked up by name through the server's world names.
        ContinentsAccess.Found found = ContinentsAccess.find(host.server().overworld());
        WorldNames.Group group = ContinentsAccess.names(found).groups().stream()
                .filter(g -> g.name().equals("Гряда Подковы")).findFirst().orElseThrow();
        ContinentGenerator.Island island = group.islands().getFirst();
        // After moving onto the group's first island, 30 ticks give the area title time to arrive.
        String out = run("tp Alice " + island.x() + " 64 " + island.z(), "tick 30");
        assertTrue(out.contains("payload: zalvelio_continents:area_title AreaTitlePayload[title=Гряда Подковы"), out);
        // The title runs 10+50+20 = 80 ticks, so the 80 ticks below, after the 30 above, outlast
        // it.
        assertTrue(out.contains("[Alice] travelers titles: Гряда Подковы / " + group.label() + " (colour ffffff, 10+50+20 ticks)"), out);
        assertTrue(out.contains("[hud] travelerstitles:titles: \"Гряда Подковы\""), out);
        // With travelerstitles present, the vanilla title is not sent.
        assertFalse(out.contains("[Alice] title:"), "not the vanilla title: " + out);
        out = run("tick 80");
        assertTrue(out.contains("[hud] travelerstitles:titles: nothing"), "the title runs out: " + out);
    }

    /** Last: the shared host closes, and one without Traveler's Titles starts. */
    @Test
    @Order(21)
    void cl6AreaTitleShowsAsTheVanillaTitleWithoutTravelersTitles() throws IOException {
        // Reassigns the static field, so stop() closes the new host.
        host.close();
        // The same seed yields the same group in a fresh directory.
        host = Host.start(Files.createTempDirectory("client-jobs-no-tt"), "--client", "Alice", "--seed", "5", "--without", "travelerstitles");
        ContinentsAccess.Found found = ContinentsAccess.find(host.server().overworld());
        WorldNames.Group group = ContinentsAccess.names(found).groups().stream()
                .filter(g -> g.name().equals("Гряда Подковы")).findFirst().orElseThrow();
        ContinentGenerator.Island island = group.islands().getFirst();
        // Five ticks let the new client join before the teleport.
        String out = run("tick 5", "tp Alice " + island.x() + " 64 " + island.z(), "tick 30");
        assertTrue(out.contains("[Alice] title: Гряда Подковы"), out);
        assertTrue(out.contains("[Alice] subtitle: " + group.label()), out);
        assertFalse(out.contains("travelers titles"), out);
    }
}
