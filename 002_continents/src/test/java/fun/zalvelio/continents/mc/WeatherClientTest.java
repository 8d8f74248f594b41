/*
 * Drives the continents mod's client weather on one host with an integrated client. It sends
 * console lines, then reads both the printed lines and the static fields of StormState and
 * ParticleRainCompat. Every test shares that host and the world it generated at start, so the
 * player's position, each forced weather mode and the client config carry over from test to test.
 * The order annotations fix the sequence. Each test either builds on the one before or sets a mode
 * back to auto, so running a test alone or in another order can change what it sees.
 */
package fun.zalvelio.continents.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.names.WorldNames;
import fun.zalvelio.continents.mc.client.ParticleRainCompat;

import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.host.Host;

/** The continents mod's weather, fog and quake on the host's integrated client (--client Alice), one shared host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WeatherClientTest {
    /**
     * Texture and layer ids searched for in the "[weather]" lines: the snow and rain ones are the
     * game's own, the sand and dust ones belong to the mod.
     */
    private static final String RAIN = "minecraft:textures/environment/rain.png";
    private static final String SNOW = "minecraft:textures/environment/snow.png";
    private static final String SAND = "zalvelio_continents:sand_streaks";
    private static final String DUST = "zalvelio_continents:dust_cloud";
    private static Host host;
    private static ContinentGenerator gen;

    @BeforeAll
    static void start() throws IOException {
        Path game = Files.createTempDirectory("weather-client");
        // our own weather layers: Particle Rain (its stand-in is loaded) is switched off in the client config
        Files.createDirectories(game.resolve("config"));
        // The file is written before the host starts, so the client reads particle rain as off
        // from the first tick and the first tests see the mod's own weather layers.
        Files.writeString(game.resolve("config/zalvelio_continents-client.toml"), "[particle_rain]\nenabled = false\n");
        host = Host.start(game, "--client", "Alice", "--seed", "5");
        // The generator comes from the running overworld, so continent, sea-storm and storm-island
        // positions match the world the client stands in.
        gen = ContinentsAccess.find(host.server().overworld()).generator();
        // Makes the client player an operator and runs one tick before any test sends commands as
        // that player.
        run("op Alice", "tick");
    }

    @AfterAll
    static void stop() {
        // The config value is static and outlives the host, so it is turned off again even if a
        // test left it on.
        ClientConfig.PARTICLE_RAIN.set(false);
        host.close();
    }

    private static String run(String... lines) {
        return HostLines.run(host, lines);
    }

    /** The centre of the continent that is winter (or desert), checked by the generator. */
    private static String centre(boolean winter) {
        // Takes the first continent with the wanted flag. Its centre is cast to int, which drops
        // any fraction, and is checked against the generator's own field at that block before it
        // is used as a teleport target.
        for (ContinentGenerator.Continent c : gen.continents()) {
            if (winter ? c.winter() : c.desert()) {
                int x = (int) c.x();
                int z = (int) c.z();
                assertTrue(winter ? gen.winter(x, z) > 0 : gen.desert(x, z) > 0, "inside the continent");
                return x + " " + z;
            }
        }
        throw new AssertionError("no such continent");
    }

    /** Weather lines of the output, the last one. */
    private static String lastWeather(String out) {
        // Keeps only the last matching line. With none it yields the empty string, so any contains
        // check on it fails.
        return out.lines().filter(l -> l.startsWith("[weather]")).reduce("", (a, b) -> b);
    }

    /** The last fog colour printed, as r g b. */
    private static float[] lastFog(String out) {
        // Unlike lastWeather, a missing fog line is an assertion failure here, not an empty
        // result.
        String line = out.lines().filter(l -> l.startsWith("[fog] colour ")).reduce(null, (a, b) -> b);
        assertTrue(line != null, "no fog colour in\n" + out);
        // For "[fog] colour 0.75 0.85 1.00" this gives the array {0.75, 0.85, 1.0}.
        String[] p = line.substring("[fog] colour ".length()).split(" ");
        return new float[] {Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2])};
    }

    @Test
    @Order(1)
    void cl4BlizzardSnowAndWhiteFog() {
        String out = run("cmd Alice continents tp " + centre(true), "cmd Alice continents weather winter storm", "tick 120");
        assertTrue(out.contains("payload: zalvelio_continents:storm"), out);
        String weather = lastWeather(out);
        assertTrue(weather.contains(SNOW), out);
        assertFalse(weather.contains(SAND), out);
        // 16 * 12 = 192 blocks, so the storm fog must end closer than that.
        assertTrue(StormState.fogActive && StormState.fogEnd < 16 * 12, "storm fog inside the view: " + StormState.fogEnd);
        // Fog start must be 5% of fog end: an end of 100 means a start of 5.
        assertEquals(StormState.fogEnd * 0.05f, StormState.fogStart, 1e-3);
        float[] fog = lastFog(out);
        assertTrue(fog[0] > 0.78f && fog[1] > 0.83f && fog[2] < 1f, "toward the blizzard white: " + out);
    }

    @Test
    @Order(2)
    void cl4SandstormStreaksDustAndBrownFog() {
        // The winter mode goes back to auto first, since the previous test left a winter storm
        // forced.
        String out = run("cmd Alice continents weather winter auto", "cmd Alice continents tp " + centre(false),
                "cmd Alice continents weather desert storm", "tick 150");
        assertTrue(out.contains("payload: zalvelio_continents:storm"), out);
        String weather = lastWeather(out);
        assertTrue(weather.contains(SAND) && weather.contains(DUST), out);
        assertTrue(StormState.fogActive, "sand fog");
        float[] fog = lastFog(out);
        // Red at least 0.1 above blue is taken as the brown of sand haze.
        assertTrue(fog[0] > fog[2] + 0.1f, "brown sand haze: " + out);
    }

    @Test
    @Order(3)
    void cl4ParticleRainDrawsTheSandstormWhenOn() {
        // This test stays in the desert storm left by the previous one and only switches the
        // config on.
        ClientConfig.PARTICLE_RAIN.set(true);
        // The finally block turns the config off even when an assertion fails, so the later tests
        // still get the mod's own layers.
        try {
            String out = run("tick 20");
            assertTrue(StormState.particleRain, "Particle Rain draws our storm");
            assertFalse(lastWeather(out).contains(SAND), "our streaks stop: " + out);
            assertTrue(ParticleRainCompat.sandstorm());
            // While the compat draws the sandstorm, rain passed in comes back as no precipitation.
            // Once it is off, the same call returns rain unchanged.
            assertEquals(Biome.Precipitation.NONE, ParticleRainCompat.precipitation(Biome.Precipitation.RAIN));
            assertEquals(4.0f, ParticleRainCompat.density(), 1e-6);
            assertTrue(ParticleRainCompat.spawnDistance(64) < 64, "spawns inside the fog");
            assertTrue(ParticleRainCompat.windScale() > 0);
        } finally {
            ClientConfig.PARTICLE_RAIN.set(false);
        }
        String out = run("tick 5");
        assertFalse(StormState.particleRain);
        assertEquals(Biome.Precipitation.RAIN, ParticleRainCompat.precipitation(Biome.Precipitation.RAIN));
        assertTrue(lastWeather(out).contains(SAND), "our layers again: " + out);
    }

    @Test
    @Order(4)
    void cl4SeaStormAndStormIslandWallRainAndGreyFog() {
        // Releases the forced desert storm, so only the sea storm and the storm island drive the
        // weather from here on.
        run("cmd Alice continents weather desert auto");
        SeaStorms.Storm sea = ContinentsAccess.seaStorms(gen).storms().getFirst();
        String out = run("cmd Alice continents tp " + (int) sea.x() + " " + (int) sea.z(), "tick 150");
        assertTrue(out.contains("StormPayload[rain=1.0"), out);
        assertTrue(lastWeather(out).contains(RAIN), out);
        float[] fog = lastFog(out);
        // Blue below 0.95 and at most 0.22 above red marks fog pulled away from the sky blue
        // toward grey.
        assertTrue(fog[2] < 0.95f && fog[2] - fog[0] < 0.22f, "pulled from the sky blue toward storm grey: " + out);
        float seaEnd = StormState.fogEnd;

        StormIsland storm = gen.storm();
        // Halfway between the reef's outer edge and the ring's outer edge: with 300 and 400 that
        // is 350.
        double ring = (storm.reefOuter() + storm.ringOuter()) / 2;
        int x = (int) storm.x();
        // Steps east from the island centre in 4-block moves until the generator's storm distance
        // reaches that midpoint, so the player lands in the ring's wall.
        while (gen.stormDistance(x, storm.z()) < ring) {
            x += 4;
        }
        out = run("cmd Alice continents tp " + x + " " + (int) storm.z(), "tick 150");
        assertTrue(out.contains("ownWeather=true"), out);
        assertTrue(out.contains("StormPayload[rain=1.0"), out);
        assertTrue(StormState.clientRain > 0.9f && StormState.fogActive, "the wall around the storm island: " + out);
        assertTrue(StormState.fogEnd != seaEnd, "its own fog distance");
    }

    @Test
    @Order(5)
    void cl3QuakeShakesTheCameraAndStaggersTheInput() {
        // Finds the island group by its exact name among the world's named groups, and fails if it
        // is absent.
        WorldNames.Group group = ContinentsAccess.names(ContinentsAccess.find(host.server().overworld())).groups().stream()
                .filter(g -> g.name().equals("Гряда Подковы")).findFirst().orElseThrow();
        ContinentGenerator.Island island = group.islands().getFirst();
        // Walking is turned on so the quake has movement input to stagger.
        String out = run("cmd Alice continents tp " + (int) island.x() + " " + (int) island.z(), "walk on",
                "cmd Alice continents quake start", "tick 60");
        assertTrue(out.contains("payload: zalvelio_continents:quake"), out);
        assertTrue(out.contains("[camera] yaw"), out);
        assertTrue(out.contains("[input] forward"), "the stagger: " + out);
        // Back to auto so the quake ends; 200 ticks give the camera time to print settled.
        out = run("cmd Alice continents quake auto", "tick 200");
        assertTrue(out.contains("[camera] settled"), out);
        assertFalse(run("tick 5").contains("[camera]"), "stays settled");
        // Walking is switched off so it does not carry into the later tests.
        run("walk off");
    }

    @Test
    @Order(6)
    void fogGetsDenserWithTheStorm() {
        run("cmd Alice continents tp " + centre(true), "cmd Alice continents weather winter clear", "tick 150");
        // If the clear sky has no storm fog, the baseline is the largest float, so any active
        // storm fog passes the halving check.
        float clear = StormState.fogActive ? StormState.fogEnd : Float.MAX_VALUE;
        run("cmd Alice continents weather winter storm", "tick 150");
        // With a clear fog end of 200, the storm's end must be below 100.
        assertTrue(StormState.fogActive && StormState.fogEnd < clear / 2, clear + " -> " + StormState.fogEnd);
    }

    @Test
    @Order(7)
    void weatherAndFogSettleWhenTheStormEnds() {
        run("cmd Alice continents weather winter storm", "cmd Alice continents tp " + centre(true), "tick 100");
        assertTrue(StormState.fogActive && StormState.clientSnow > 0.5f, "in the blizzard");
        String out;
        // Winter returns to auto and the player moves away; 250 ticks give weather and fog time to
        // fade out.
        out = run("cmd Alice continents weather winter auto", "cmd Alice continents tp -143 -61", "tick 250");
        assertTrue(out.contains("[weather] nothing"), out);
        assertTrue(out.contains("[fog] colour 0.75 0.85 1.00"), "back to the sky's fog: " + out);
        assertFalse(StormState.fogActive);
    }
}
