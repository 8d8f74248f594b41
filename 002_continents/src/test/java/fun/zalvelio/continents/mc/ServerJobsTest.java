/*
 * Drives the mod's server jobs on one Host with seed 5, using console verbs (join, tp, tick,
 * place, pearl, mark, map, cmd) and counting printed lines. It checks area titles, discovery
 * notices, the world map and marks, op-only teleport, pearl blocking, feature placement, oil and
 * persistence. The generator and names are read once from the overworld and reused by helpers that
 * pick continents, seas and island groups. Each test joins its own player. Under OrderAnnotation
 * the unannotated tests run first, and the two restarting tests run last; they replace the shared
 * host with one reopened on the same folder.
 */
package fun.zalvelio.continents.mc;

import static fun.zalvelio.continents.mc.HostLines.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.Tepui;
import fun.zalvelio.continents.core.names.WorldNames;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.host.Host;

/** The continents mod's server jobs on the stand-in host: titles, discovery, the world map, pearls, features, oil. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {
    /**
     * Prefix of a printed area-title payload line; counting lines that hold it shows how many
     * titles were sent.
     */
    private static final String TITLE = "payload: zalvelio_continents:area_title";
    private static final String FOUND = "Новое место на карте: ";
    /**
     * Captures the block count from the place verb's report: for ": placed, 120 blocks set", group
     * 2 is 120, and "not placed" reports also match.
     */
    private static final Pattern SET = Pattern.compile(": (placed|not placed), (\\d+) blocks set");

    private static Path game;
    private static Host host;
    private static ContinentGenerator gen;
    private static WorldNames names;

    @BeforeAll
    static void start() throws IOException {
        game = Files.createTempDirectory("continents-server-jobs");
        host = Host.start(game, "--dedicated", "--seed", "5");
        ContinentsAccess.Found found = ContinentsAccess.find(host.server().overworld());
        gen = found.generator();
        names = ContinentsAccess.names(found);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private static String run(String... lines) {
        return HostLines.run(host, lines);
    }

    /**
     * Console tp at height 64; doubles print with a fraction, so x 10 and z -5 give "tp <name>
     * 10.0 64 -5.0".
     */
    private static String tp(String name, double x, double z) {
        return "tp " + name + " " + x + " 64 " + z;
    }

    /** A continent's centre that lies well inside it (the desert one if it does). */
    private static ContinentGenerator.Continent inland(boolean winter) {
        for (ContinentGenerator.Continent c : gen.continents()) {
            ContinentGenerator.Sample s = gen.sample(c.x(), c.z());
            // A centre qualifies only if it has the wanted winter flag, the sample there maps back
            // to the same continent, and the distance is below -200 (inside, by the sign used
            // here). Scanning runs in generator order, so each call returns the same continent.
            if (c.winter() == winter && s.continentId() == c.id() && s.continentDistance() < -200) {
                return c;
            }
        }
        throw new AssertionError("no continent centre inland");
    }

    /** The group by its island nearest to nothing else: its first island's centre. */
    private static WorldNames.Group group(String name) {
        // The first group with exactly this name; orElseThrow fails the test if the seed has none.
        return names.groups().stream().filter(g -> g.name().equals(name)).findFirst().orElseThrow();
    }

    /** How many blocks the place verb set. */
    private static int placed(String feature, double x, double z) {
        Matcher m = SET.matcher(run("place " + feature + " " + x + " " + z));
        // find() must succeed before group(2) can be read; a missing report fails here.
        assertTrue(m.find());
        return Integer.parseInt(m.group(2));
    }

    @Test
    void m4AreaTitleOnEnteringAContinentASeaAndAnIslandGroupOnce() {
        // Ten ticks after joining let the spawn-area titles go out before anything is counted.
        run("join Tia", "tick 10");
        ContinentGenerator.Continent land = inland(false);
        String name = names.continent(land.id());
        String out = run(tp("Tia", land.x(), land.z()), "tick 10");
        // Exactly one title carries the continent's name and label after entering it.
        assertEquals(1, count(out, TITLE + " AreaTitlePayload[title=" + name + ", subtitle="
                + WorldNames.continentLabel(land) + "]"), out);
        out = run(tp("Tia", land.x() + 40, land.z() + 40), "tick 30");
        // Moving 40 blocks within the same continent sends no title, so titles fire only on a
        // change of area.
        assertEquals(0, count(out, TITLE), "still inside: " + out);

        // The sea is a non-ocean one whose centre is more than 400 blocks from land and over 300
        // blocks from every group's radius, so no continent or group title can compete there.
        WorldNames.Sea sea = names.seas().stream().filter(s -> !s.ocean() && gen.sample(s.x(), s.z()).continentDistance() > 400
                && names.groups().stream().noneMatch(g -> Math.hypot(g.x() - s.x(), g.z() - s.z()) < g.radius() + 300))
                .findFirst().orElseThrow();
        out = run(tp("Tia", sea.x(), sea.z()), "tick 10");
        assertEquals(1, count(out, TITLE + " AreaTitlePayload[title=" + sea.name() + ", subtitle=" + sea.label() + "]"), out);
        // Staying on in the sea for 30 more ticks sends no second title.
        assertEquals(0, count(run("tick 30"), TITLE));

        WorldNames.Group group = group("Гряда Подковы");
        ContinentGenerator.Island island = group.islands().getFirst();
        out = run(tp("Tia", island.x(), island.z()), "tick 10");
        assertEquals(1, count(out, TITLE + " AreaTitlePayload[title=Гряда Подковы, subtitle=" + group.label() + "]"), out);
        // A 5-block step within the group sends no title.
        out = run(tp("Tia", island.x() + 5, island.z() + 5), "tick 30");
        assertEquals(0, count(out, TITLE), out);
    }

    @Test
    void m5DiscoveryAnnouncesEachNewPlaceWithItsCounterOnce() {
        // Joining at spawn announces the spawn island and spawn sea, each with its counter at 1.
        String out = run("join Dan", "tick 20");
        assertEquals(1, count(out, FOUND + "§6Остров Первого Причала§7 (остров) · островов 1/"), out);
        assertEquals(1, count(out, FOUND + "§6Пучина Разбитых Кораблей§7 (море) · морей и океанов 1/"), out);
        ContinentGenerator.Island island = group("Маяк Канонира").islands().getFirst();
        out = run(tp("Dan", island.x(), island.z()), "tick 20");
        // A new group raises the island counter to 2.
        assertEquals(1, count(out, FOUND + "§6Маяк Канонира§7 (остров) · островов 2/"), out);
        // Going back to spawn and then to the same island again announces nothing, since both are
        // already recorded.
        out = run(tp("Dan", -143, -61), "tick 20", tp("Dan", island.x(), island.z()), "tick 20");
        assertEquals(0, count(out, FOUND), out);
    }

    @Test
    void m6MapRequestAnswersWithTheMapAndShowAddsOil() throws InterruptedException {
        run("join Mia");
        assertTrue(run("map Mia").contains("Mia asked for the world map"));
        // The map arrives a few ticks later, so the line is polled for.
        String map = untilPrinted("[Mia] payload: zalvelio_continents:world_map MapPayload[");
        // Default map: no oil, discovery shading on, at most 20 marks.
        assertTrue(map.contains("showOil=false") && map.contains("discovery=true") && map.contains("maxMarks=20"), map);
        run("cmd Mia continents show");
        map = untilPrinted("[Mia] payload: zalvelio_continents:world_map MapPayload[");
        // After "continents show" the next map shows oil and turns discovery off.
        assertTrue(map.contains("showOil=true") && map.contains("discovery=false"), map);
    }

    /** Ticks until a line starting so is printed (the map is built on a background thread); that line. */
    private static String untilPrinted(String start) throws InterruptedException {
        // At most 600 rounds of one tick plus a 50 ms sleep, about 30 seconds, before failing.
        for (int i = 0; i < 600; i++) {
            for (String line : host.run("tick")) {
                if (line.startsWith(start)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never printed: " + start);
    }

    @Test
    void m6MarksAddUpToTheLimitAndAreRefusedPastIt() {
        run("join Max");
        ServerPlayer max = host.player("Max");
        int limit = Config.MAP_MAX_MARKS.get();
        // Adds limit + 1 marks, 100 blocks apart along X from spawn, so the last one is past the
        // limit.
        for (int i = 0; i <= limit; i++) {
            run("mark Max add " + (-143 + 100 * i) + " -61");
        }
        String out = run("tick");
        // Every add gets a marks payload back, the refused one too, hence limit + 1 lines.
        assertEquals(limit + 1, count(out, "[Max] payload: zalvelio_continents:map_marks"), out);
        Discovery data = Discovery.get(host.server());
        assertEquals(limit, data.marks(max.getUUID()).length, "the one past the limit is refused");
        // The remove point is 3 and 1 blocks off the first mark, yet the count drops by one, so
        // removal matches a nearby mark.
        run("mark Max remove -140 -60", "tick");
        assertEquals(limit - 1, data.marks(max.getUUID()).length);
        // With one slot free, the position refused earlier is now accepted.
        run("mark Max add " + (-143 + 100 * limit) + " -61", "tick");
        assertEquals(limit, data.marks(max.getUUID()).length);
    }

    @Test
    void m6ContinentsTpMovesAnOpToTheSurfaceAndRefusesOthers() {
        run("join Nia", "join Ole", "op Ole");
        ContinentGenerator.Continent land = inland(false);
        int x = (int) land.x();
        int z = (int) land.z();
        String out = run("cmd Nia continents tp " + x + " " + z);
        assertTrue(out.contains("§c"), out);
        // The refused player stays at spawn X, -143.
        assertEquals(-143.0, host.player("Nia").getX());
        out = run("cmd Ole continents tp " + x + " " + z);
        // Expected Y is the MOTION_BLOCKING heightmap at the target column.
        int y = host.server().overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        assertTrue(out.contains("Телепорт на " + x + " " + y + " " + z), out);
        ServerPlayer ole = host.player("Ole");
        // The op lands on the block centre (x + 0.5, z + 0.5) at the heightmap Y.
        assertEquals(List.of(x + 0.5, (double) y, z + 0.5), List.of(ole.getX(), ole.getY(), ole.getZ()));
        assertTrue(y >= 64, "on land: " + y);
    }

    @Test
    void m12PearlsAreStoppedByTheStormWallAndBlizzardColdOnly() {
        run("join Pia");
        StormIsland storm = gen.storm();
        String out = run("pearl Pia " + storm.x() + " 64 " + storm.z());
        // A pearl aimed at the storm centre is refused with the configured storm message in the
        // action bar.
        assertTrue(out.contains("[Pia] action bar: §5" + Config.STORM_MSG_PEARL.get()), out);
        assertTrue(out.contains("Pia's pearl teleport was cancelled"), out);
        double ringX = storm.x();
        // Steps out from the centre in 10-block steps and stops at the first X whose point 40
        // blocks further out is no longer inside the ring; the throw there must still be
        // cancelled.
        while (gen.stormDistance(ringX + 40, storm.z()) < storm.ringOuter()) {
            ringX += 10;
        }
        assertTrue(run("pearl Pia " + ringX + " 64 " + storm.z()).contains("cancelled"), "just inside the wall");

        ContinentGenerator.Continent winter = inland(true);
        // The winter continent's centre must count as cold for the blizzard check to apply.
        assertTrue(Blizzard.cold(gen.winter(winter.x(), winter.z())));
        out = run("pearl Pia " + winter.x() + " 64 " + winter.z());
        assertTrue(out.contains("[Pia] action bar: §5" + Config.BLIZZARD_MSG_PEARL.get()), out);
        // Every throw so far was cancelled, so the player is still at spawn X.
        assertEquals(-143.0, host.player("Pia").getX());

        ContinentGenerator.Continent warm = inland(false);
        out = run("pearl Pia " + warm.x() + " 64 " + warm.z());
        assertFalse(out.contains("action bar"), out);
        // Over a warm continent nothing is said and the pearl lands at the target X.
        assertEquals(warm.x(), host.player("Pia").getX(), out);
    }

    @Test
    void pearlRuleRefusesAThrowStartingBehindTheWallOrInTheCold() {
        StormIsland storm = gen.storm();
        ContinentGenerator.Continent winter = inland(true);
        // With the start in the storm or the cold, blocked returns the matching message; between
        // two spawn-area points it returns null.
        assertEquals(Config.STORM_MSG_PEARL.get(), PearlGuard.blocked(gen, storm.x(), storm.z(), -143, -61));
        assertEquals(Config.BLIZZARD_MSG_PEARL.get(), PearlGuard.blocked(gen, winter.x(), winter.z(), -143, -61));
        assertNull(PearlGuard.blocked(gen, -143, -61, -100, -40));
    }

    @Test
    void m2FeaturesSetBlocksOnlyWhereTheGeneratorPutsThem() {
        // The default settings have no tepui (tepui = 0): the feature places nothing anywhere in this world.
        assertNull(gen.tepui());
        // The same seed with TEPUI set to 1 gives a tepui position, yet this world places nothing
        // there because its own settings have none.
        Tepui elsewhere = new ContinentGenerator(gen.seed(), gen.params().with(ContinentParams.P.TEPUI, 1)).tepui();
        assertNotNull(elsewhere);
        assertEquals(0, placed("zalvelio_continents:tepui", elsewhere.x(), elsewhere.z()));
        assertEquals(0, placed("zalvelio_continents:tepui", -143, -61));

        StormIsland storm = gen.storm();
        int reefs = 0;
        // Walks out along +X in 16-block steps through the reef band and stops at the first chunk
        // whose 16x16 box holds reef rocks; floor before >> 4 keeps negative coordinates in the
        // right chunk.
        for (double d = storm.landRadius(); d < storm.landRadius() + storm.reefOuter() && reefs == 0; d += 16) {
            ChunkPos chunk = new ChunkPos((int) Math.floor(storm.x() + d) >> 4, (int) Math.floor(storm.z()) >> 4);
            int x0 = chunk.getMinBlockX();
            int z0 = chunk.getMinBlockZ();
            if (!storm.rocks(x0, z0, x0 + 15, z0 + 15, gen::stormDistance).isEmpty()) {
                reefs = placed("zalvelio_continents:storm_reefs", x0, z0);
            }
        }
        assertTrue(reefs > 0, "reef rocks placed in the storm island's reef band");
        // Nothing is placed 200 blocks past the ring's outer edge or at the origin.
        assertEquals(0, placed("zalvelio_continents:storm_reefs", storm.x() + storm.landRadius() + storm.ringOuter() + 200, storm.z()));
        assertEquals(0, placed("zalvelio_continents:storm_reefs", 0, 0));
    }

    /** A world with a tepui (tepui = 1): its chunks get the plateau's rock, chunks past its reach none. */
    @Test
    void tepuiBuildsOnlyWithinItsReach() {
        ServerLevel level = host.server().overworld();
        Tepui tepui = new ContinentGenerator(gen.seed(), gen.params().with(ContinentParams.P.TEPUI, 1)).tepui();
        // Block counts before and after each build show how much rock it set.
        int before = level.blocks().size();
        ChunkPos centre = new ChunkPos((int) Math.floor(tepui.x()) >> 4, (int) Math.floor(tepui.z()) >> 4);
        assertTrue(TepuiFeature.build(level, tepui, centre, level.getSeaLevel()));
        // More than 256 new blocks means rock in every column of the centre chunk.
        assertTrue(level.blocks().size() - before > 16 * 16, "rock in every column of the centre chunk");
        int after = level.blocks().size();
        // Two chunks past the one holding x + reach, on the centre's chunk row: build returns
        // false and adds no blocks.
        ChunkPos far = new ChunkPos(((int) Math.floor(tepui.x() + tepui.reach()) >> 4) + 2, centre.z);
        assertFalse(TepuiFeature.build(level, tepui, far, level.getSeaLevel()));
        assertEquals(after, level.blocks().size());
    }

    @Test
    void m15OilAnswersForOverworldChunksNoneOnContinents() {
        ServerLevel overworld = host.server().overworld();
        ContinentGenerator.Continent land = inland(false);
        // A chunk at an inland continent centre has 0 oil.
        assertEquals(0, OilHook.amount(overworld, new ChunkPos((int) land.x() >> 4, (int) land.z() >> 4)));
        int oil = 0;
        // Scans the 81 by 81 chunks around the origin and stops at the first one with oil.
        for (int cx = -40; cx <= 40 && oil == 0; cx++) {
            for (int cz = -40; cz <= 40 && oil == 0; cz++) {
                oil = OilHook.amount(overworld, new ChunkPos(cx, cz));
            }
        }
        assertTrue(oil > 0, "some oil around the spawn sea and island");
        // The nether gets null rather than 0, so the hook answers only for the overworld.
        assertNull(OilHook.amount(host.level("the_nether"), new ChunkPos(0, 0)));
    }

    /**
     * Last but one, as it restarts the host: a player's cold (persistent data) and advancements outlast a relog, its
     * advancements a death (respawn at the world spawn), both a restart, and so does the game time.
     */
    @Test
    @Order(Integer.MAX_VALUE - 1)
    void playerDataOutlastsRelogDeathAndRestart() throws IOException {
        ContinentGenerator.Continent winter = inland(true);
        String at = winter.x() + " 64 " + winter.z();
        String shore = "[Ida] Ida has made the advancement [Зимний берег]";
        // The first visit to the winter continent gives the advancement once; the command sets the
        // player's cold to 300.
        String out = run("join Ida " + at, "op Ida", "tick 20", "cmd Ida continents cold Ida 300", "tick 20", "leave Ida");
        assertEquals(1, count(out, shore), out);
        out = run("join Ida " + at, "tick 20");
        // On relog the cold payload shows frost 0.62 again, and the advancement is not granted
        // twice.
        assertTrue(out.contains("ColdPayload[frost=0.62"), "the cold is back after the relog: " + out);
        assertEquals(0, count(out, shore), out);
        out = run("kill Ida", "tp Ida " + at, "tick 20", "cmd Ida continents cold Ida 300", "tick 20", "save");
        // After death the player respawns at world spawn, -143 64 -61, walks back and is set cold
        // again; save writes it out.
        assertTrue(out.contains("Ida died and respawned at -143 64 -61"), out);
        assertEquals(0, count(out, shore), out);
        // Game time is recorded before closing and must match after reopening the same folder
        // without a seed argument.
        long time = host.server().overworld().getGameTime();
        host.close();
        host = Host.start(game, "--dedicated");
        assertEquals(time, host.server().overworld().getGameTime());
        out = run("join Ida " + at, "tick 20");
        assertEquals(0, count(out, shore), out);
        // After the restart neither the advancement nor the lost cold comes back wrong.
        assertTrue(out.contains("ColdPayload[frost=0.62"), "the cold is back after the restart: " + out);
    }

    /** Last: the host is restarted in the same folder. */
    @Test
    @Order(Integer.MAX_VALUE)
    void m5DiscoveryRecordSurvivesSaveAndRestart() throws IOException {
        ContinentGenerator.Island island = group("Форт Флага").islands().getFirst();
        String out = run("join Rex", "tick 20", tp("Rex", island.x(), island.z()), "tick 20");
        // The group is announced once before the save and restart.
        assertEquals(1, count(out, FOUND + "§6Форт Флага§7"), out);
        run("save");
        host.close();
        host = Host.start(game, "--dedicated");
        out = run("join Rex", "tick 20", tp("Rex", island.x(), island.z()), "tick 20");
        // After reopening the folder, the same visit announces nothing new.
        assertEquals(0, count(out, FOUND), "nothing new after the restart: " + out);
        // The island's group key is what the stored discovery record holds.
        long key = WorldNames.groupKey(island);
        assertTrue(Discovery.get(host.server()).snapshot(Host.uuidOf("Rex")).found().contains(key));
        out = run("join Sue", "tick 20");
        // A new player still gets the spawn island announcement, so each player keeps a separate
        // record.
        assertEquals(1, count(out, FOUND + "§6Остров Первого Причала§7"), "another player's record is its own: " + out);
    }
}
