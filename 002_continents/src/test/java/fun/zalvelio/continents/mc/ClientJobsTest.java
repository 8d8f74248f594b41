package fun.zalvelio.continents.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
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
    private static final String MAP = "payload: zalvelio_continents:world_map";
    private static Path game;
    private static Host host;

    @BeforeAll
    static void start() throws IOException {
        game = Files.createTempDirectory("client-jobs");
        host = Host.start(game, "--client", "Alice", "--seed", "5");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /** Runs the lines; what was printed, one line each. */
    private static String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(host.run(line));
        }
        return String.join("\n", out);
    }

    /** Ticks (with a pause for the background drawing) until a line printed or the open screen shows {@code text}. */
    private static String until(String text) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            out.append(run("tick")).append('\n');
            String screen = run("screen");
            if (out.toString().contains(text) || screen.contains(text)) {
                return out + screen;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("never saw " + text + " in\n" + out);
    }

    @Test
    @Order(1)
    void cl1MapOnJ() throws Exception {
        String out = run("tick 30", "key J");
        out += until(MAP);
        assertTrue(out.contains("base=Base[minX=-16000"), out);
        out = until("blit zalvelio_continents:world_map/full");
        assertTrue(out.contains("screen MapScreen \"Карта мира\""), out);
        for (String button : List.of("InkButton \"Закрыть\"", "InkButton \"К себе\"", "InkButton \"Места\"")) {
            assertTrue(out.contains(button), out);
        }
        assertFalse(out.contains("world_map/mark_"), "no marks yet: " + out);
        out = run("textures " + game.resolve("tex"));
        assertTrue(out.contains("world_map/full.png 2000x2000") && out.contains("world_map/small.png 500x500"), out);
        // 16 blocks a pixel from -16000: the explored spawn (-143 -61) is drawn, the far corner is fog
        BufferedImage full = ImageIO.read(game.resolve("tex/zalvelio_continents/world_map/full.png").toFile());
        assertNotEquals(full.getRGB(991, 996), full.getRGB(20, 20), "explored at the spawn, fog at the edge");

        out = run("click Места", "screen");
        assertTrue(out.contains("drew \"Остров Первого Причала\"") && out.contains("drew \"Пучина Разбитых Корабле\""), out);
        out = run("mouse 30 50", "type ост", "screen");
        assertTrue(out.contains("EditBox \"Поиск\" value \"ост\""), out);
        assertTrue(out.contains("drew \"Остров Первого Причала\"") && !out.contains("drew \"Пучина"), out);

        out = run("mouse 200 120 1", "screen");
        assertTrue(out.contains("drew \"Поставить метку\""), out);
        out = run("click Поставить метку", "tick", "screen");
        assertTrue(out.contains("payload: zalvelio_continents:map_marks"), out);
        assertTrue(out.contains("blit zalvelio_continents:world_map/mark_"), out);

        out = run("key J", "tick", "screen");
        assertTrue(out.contains("no screen open"), out);
        out = run("key J") + until(MAP);
        assertTrue(out.contains("base=null"), "the cached map is reused: " + out);
        out = run("tick", "screen");
        assertTrue(out.contains("blit zalvelio_continents:world_map/full") && out.contains("blit zalvelio_continents:world_map/mark_"), out);
        out = run("mouse 200 120 1", "screen");
        assertTrue(out.contains("drew \"Убрать метку\""), "the mark is still there after reopening: " + out);
        out = run("click Убрать метку", "tick", "screen");
        assertTrue(out.contains("payload: zalvelio_continents:map_marks") && !out.contains("world_map/mark_"), out);
        run("key ESCAPE", "tick");
    }

    private static final Pattern FROST = Pattern.compile("ColdPayload\\[frost=([0-9.]+), stage=(\\d)]");
    private static final Pattern HEAT = Pattern.compile("HeatPayload\\[heat=([0-9.]+), stage=(\\d)]");
    private static final Pattern ALPHA = Pattern.compile("alpha ([0-9.]+)$");

    /** The last match's groups of the pattern in the lines containing {@code with}. */
    private static List<Double> last(String out, String with, Pattern pattern) {
        List<Double> found = null;
        for (String line : out.lines().filter(l -> l.contains(with)).toList()) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                found = new ArrayList<>();
                for (int i = 1; i <= m.groupCount(); i++) {
                    found.add(Double.parseDouble(m.group(i)));
                }
            }
        }
        assertNotNull(found, "no " + pattern + " in\n" + out);
        return found;
    }

    @Test
    @Order(2)
    void cl2FrostAndHeatLayersByStage() {
        run("op Alice");
        String out = run("cmd Alice continents cold @s 90", "tick 40");
        List<Double> light = last(out, "payload: zalvelio_continents:cold", FROST);
        double lightAlpha = last(out, "[hud] zalvelio_continents:frost: blit minecraft:textures/misc/powder_snow_outline.png", ALPHA).getFirst();
        assertEquals(Math.pow(light.get(0), 0.6), lightAlpha, 0.03, out);
        out = run("cmd Alice continents cold @s 400", "tick 60");
        List<Double> heavy = last(out, "payload: zalvelio_continents:cold", FROST);
        double heavyAlpha = last(out, "[hud] zalvelio_continents:frost:", ALPHA).getFirst();
        assertTrue(heavy.get(1) > light.get(1) && heavyAlpha > lightAlpha + 0.3, out);
        assertEquals(Math.pow(heavy.get(0), 0.6), heavyAlpha, 0.03, out);
        out = run("cmd Alice continents cold @s 0", "tick 60");
        assertTrue(out.endsWith("[hud] zalvelio_continents:frost: nothing") || out.contains("[hud] zalvelio_continents:frost: nothing"), out);

        out = run("cmd Alice continents heat @s 200", "tick 40");
        List<Double> heat = last(out, "payload: zalvelio_continents:heat", HEAT);
        double alpha = last(out, "[hud] zalvelio_continents:heat: blit zalvelio_continents:heat_edges", ALPHA).getFirst();
        assertEquals(1.0, heat.get(1));
        assertEquals(Math.min(1, 0.2 + 0.9 * Math.pow(heat.get(0), 0.8)), alpha, 0.03, out);
        assertTrue(run("textures " + game.resolve("tex")).contains("zalvelio_continents/heat_edges.png 512x512"));
        out = run("cmd Alice continents heat @s 0", "tick 60");
        assertTrue(out.contains("[hud] zalvelio_continents:heat: nothing"), out);
    }

    @Test
    @Order(3)
    void cl3CameraShiverAndHeatSwaySettle() {
        run("op Alice");
        String out = run("cmd Alice continents cold @s 400", "tick 40");
        assertTrue(out.contains("[camera] yaw"), "the cold shiver: " + out);
        out = run("cmd Alice continents cold @s 0", "tick 80");
        assertTrue(out.contains("[camera] settled"), out);
        assertFalse(run("tick 5").contains("[camera]"), "stays settled");

        out = run("cmd Alice continents heat @s 400", "tick 80");
        assertTrue(out.contains("[camera] yaw") && out.contains("[fov] "), "the heat sway and FOV: " + out);
        out = run("cmd Alice continents heat @s 0", "tick 150");
        assertTrue(out.contains("[camera] settled") && out.contains("[fov] 70.00"), out);
        assertFalse(run("tick 5").contains("[camera]"), "stays settled");
    }

    @Test
    @Order(4)
    void cl5WindGustCarriesThePlayerAndPlaysTheSound() {
        run("op Alice", "tick");
        Vec3 before = host.player("Alice").position();
        String out = run("cmd Alice continents wind @s 5", "tick 40");
        assertTrue(out.contains("payload: zalvelio_continents:gust"), out);
        assertTrue(out.contains("[Alice] moved by the client to"), out);
        assertTrue(out.contains("[sound] minecraft:item.elytra.flying"), out);
        double moved = Math.hypot(host.player("Alice").getX() - before.x, host.player("Alice").getZ() - before.z);
        assertEquals(5.0, moved, 1.0, out);
    }

    @Test
    @Order(5)
    void cl6AreaTitleShowsAsTheVanillaTitle() {
        ContinentsAccess.Found found = ContinentsAccess.find(host.server().overworld());
        WorldNames.Group group = ContinentsAccess.names(found).groups().stream()
                .filter(g -> g.name().equals("Гряда Подковы")).findFirst().orElseThrow();
        ContinentGenerator.Island island = group.islands().getFirst();
        String out = run("tp Alice " + island.x() + " 64 " + island.z(), "tick 30");
        assertTrue(out.contains("payload: zalvelio_continents:area_title AreaTitlePayload[title=Гряда Подковы"), out);
        assertTrue(out.contains("[Alice] title: Гряда Подковы"), out);
        assertTrue(out.contains("[Alice] subtitle: " + group.label()), out);
    }
}
