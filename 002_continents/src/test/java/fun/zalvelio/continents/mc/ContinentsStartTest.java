/*
 * Starts one Host in a temporary game folder that holds an older common config, then checks the
 * mod's start-up work. It checks the registered density function types and feature, the overworld
 * hooked with seven continents and spawn on an island, the settings codec's handling of unknown
 * keys, the config migration, and who may run the continents command. All tests share the static
 * folder and host, opened in @BeforeAll and closed in @AfterAll, so a test that joins a player or
 * forces weather leaves and resets at its end.
 */
package fun.zalvelio.continents.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import fun.zalvelio.continents.core.ContinentParams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** The continents mod loaded by the stand-in host (M1), its settings codec, config migration and command tree. */
class ContinentsStartTest {
    /**
     * The game folder; the config files are read back from here after start-up to see what the mod
     * wrote.
     */
    private static Path game;
    private static Host host;

    /** A common config left by an older version: old defaults, one value the owner changed. */
    @BeforeAll
    static void start() throws IOException {
        // The config is written before Host.start so the mod finds it on load: defaults_version 1
        // marks it old, and aimed_seconds 33.0 is the value that migration must keep.
        game = Files.createTempDirectory("continents-start");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/zalvelio_continents-common.toml"), """
                defaults_version = 1
                [storm]
                lightning_damage = 10.0
                aimed_seconds = 33.0
                [quakes]
                every_minutes = 50.0
                """);
        // A fixed seed gives the same continents on every run, which the continent count and spawn
        // checks rely on.
        host = Host.start(game, "--dedicated", "--seed", "5");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void m1StartRegistersTypesReadsThePackAndHooksTheOverworld() throws IOException {
        assertNotNull(BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(ModRegistries.id("continents")));
        assertNotNull(BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(ModRegistries.id("winter_vegetation")));
        assertNotNull(BuiltInRegistries.FEATURE.get(ModRegistries.id("storm_reefs")));
        ServerLevel overworld = host.server().overworld();
        ContinentsAccess.Found found = ContinentsAccess.find(overworld);
        assertNotNull(found, "raw_continents of the pack, seeded by the world");
        // Seven continents are what seed 5 yields with the pack's settings.
        assertEquals(7, found.generator().continents().size());
        assertNotNull(ContinentsAccess.template(overworld, ModRegistries.RAW_ISLANDS));
        // SpawnHandler on the new world: border of the world size, spawn on the spawn island
        assertEquals(30000.0, overworld.getWorldBorder().getMaxX() - overworld.getWorldBorder().getMinX(), 1e-6);
        var spawn = overworld.getSharedSpawnPos();
        // Sampling the generator at spawn's X and Z must name an island, so spawn sits on land.
        assertTrue(found.generator().sample(spawn.getX(), spawn.getZ()).island() != null, "spawn " + spawn);
        // Start-up also writes a client config with the density_multiplier key, and a common
        // config with a [sea_storms] section the old file lacked.
        assertTrue(Files.readString(game.resolve("config/zalvelio_continents-client.toml")).contains("density_multiplier"));
        assertTrue(Files.readString(game.resolve("config/zalvelio_continents-common.toml")).contains("[sea_storms]"));
    }

    @Test
    void settingsCodecRefusesUnknownKeys() {
        // A misspelled key must make parsing fail and be named in the error, rather than being
        // dropped silently.
        DataResult<ContinentParams> bad = ModRegistries.SETTINGS_CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"world_size\": 30000, \"continent_cuont_min\": 3}"));
        assertTrue(bad.isError());
        assertTrue(bad.error().orElseThrow().message().contains("continent_cuont_min"), bad.toString());
        DataResult<ContinentParams> good = ModRegistries.SETTINGS_CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"world_size\": 20000}"));
        // An object with only world_size still parses, and that value is read back as 20000.0.
        assertEquals(20000.0, good.getOrThrow().get(ContinentParams.P.WORLD_SIZE));
    }

    @Test
    void migrateReplacesOldDefaultsAndKeepsEditedValues() throws IOException {
        // Migration raised the stored version from 1 to 6.
        assertEquals(6, Config.DEFAULTS_VERSION.get());
        // The two untouched old values were replaced by the current defaults, while 33.0 survives
        // as an edited value.
        assertEquals(Config.STORM_LIGHTNING_DAMAGE.getDefault(), Config.STORM_LIGHTNING_DAMAGE.get());
        assertEquals(Config.QUAKE_EVERY_MINUTES.getDefault(), Config.QUAKE_EVERY_MINUTES.get());
        assertEquals(33.0, Config.STORM_AIMED_SECONDS.get());
        // The new version is also written back into the file, so the next start does not migrate
        // again.
        assertTrue(Files.readString(game.resolve("config/zalvelio_continents-common.toml")).contains("defaults_version = 6"));
    }

    @Test
    void commandNeedsPermissionAndWholeArguments() {
        host.run("join Bob");
        // A player without op gets a refusal line prefixed with §c.
        String refused = String.join("\n", host.run("cmd Bob continents weather storm"));
        assertTrue(refused.startsWith("[Bob] §c"), refused);
        double x = host.player("Bob").getX();
        host.run("cmd Bob continents tp 500 500");
        // The refused tp leaves the player's X unchanged.
        assertEquals(x, host.player("Bob").getX());
        // The console has the permission, but tp with one coordinate still fails, so both
        // arguments are required.
        assertTrue(String.join("\n", host.run("cmd console continents tp 10")).contains("§c"));
        assertEquals("[console] Погода зимнего материка: шторм",
                String.join("\n", host.run("cmd console continents weather winter storm")));
        // Forcing the winter storm makes winterBlizzard report full strength, 1.0; it is set back
        // to auto before the test ends.
        assertEquals(1.0, WorldWeather.winterBlizzard(host.server().overworld(), ContinentsAccess.overworld(host.server().overworld())));
        host.run("cmd console continents weather winter auto");
        host.run("op Bob");
        assertFalse(String.join("\n", host.run("cmd Bob continents tp 500 500")).contains("§c"));
        // Once opped, the same tp succeeds and lands on the block centre: 500 + 0.5.
        assertEquals(500.5, host.player("Bob").getX());
        host.run("leave Bob");
    }
}
