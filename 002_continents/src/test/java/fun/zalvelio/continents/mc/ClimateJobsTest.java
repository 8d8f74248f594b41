/*
 * Runs the mod's server-side climate jobs on a dedicated host with seed 5 and a config written
 * before start. Each test joins its own opped player at a place the generator finds: the winter or
 * desert interior, a sea storm, the storm island or a named island group. Results come from the
 * log and from service getters such as ColdService.cold and HeatService.heat. The last tests check
 * the pure rules: stage thresholds, warming times, item values and clothing rates. All tests share
 * one host, level and generator, so day time, blocks and forced weather that a test changes are
 * reset by that test.
 */
package fun.zalvelio.continents.mc;

import static fun.zalvelio.continents.mc.HostLines.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.names.WorldNames;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * Sea storms, cold, heat, wind, quakes and the weather advancements of the continents mod (M7-M11, M13) on the
 * stand-in host, each player in a place of its own found through the mod's generator; then the rules they rest on.
 */
class ClimateJobsTest {
    /**
     * Shared by all tests and set up once in start().
     */
    private static Host host;
    private static ServerLevel level;
    /**
     * The overworld's generator, used to find every test place.
     */
    private static ContinentGenerator gen;

    /** Aimed bolts every half second on average, so a short stay sees one; bread cools for the drink rule. */
    @BeforeAll
    static void start() throws IOException {
        Path game = Files.createTempDirectory("continents-climate");
        // The config folder has to exist before the file is written into it.
        Files.createDirectories(game.resolve("config"));
        // The file is written before the host starts, so these values apply from the first tick;
        // bread worth 30 is what the heat tests subtract.
        Files.writeString(game.resolve("config/zalvelio_continents-common.toml"), """
                defaults_version = 6
                [storm]
                aimed_seconds = 0.5
                [sea_storms]
                aimed_seconds = 0.5
                [heat]
                drinks = ["minecraft:bread=30"]
                """);
        // A dedicated host with no client; only server-side lines appear.
        host = Host.start(game, "--dedicated", "--seed", "5");
        level = host.server().overworld();
        gen = ContinentsAccess.overworld(level);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private static String run(String... lines) {
        return HostLines.run(host, lines);
    }

    /** A new opped player standing at x y z. */
    private static ServerPlayer player(String name, double[] at, double y) {
        // at holds x and z; y is passed on its own.
        run("join " + name, "op " + name, "tp " + name + " " + at[0] + " " + y + " " + at[1]);
        return host.player(name);
    }

    /** Ticks 20 at a time, healing the player between, until a line holds {@code text} (or a minute is gone). */
    private static String tickUntil(ServerPlayer p, String text) {
        StringBuilder out = new StringBuilder();
        // At most 60 rounds of 20 ticks, i.e. 1200 ticks; it stops as soon as the text is seen.
        for (int i = 0; i < 60 && !out.toString().contains(text); i++) {
            // Healing each round keeps damage from killing the player before the awaited line
            // appears.
            p.setHealth(p.getMaxHealth());
            out.append(run("tick 20")).append('\n');
        }
        return out.toString();
    }

    /** The first point on rings around cx cz (64 blocks apart) where {@code ok} holds. */
    private static double[] find(double cx, double cz, double radius, BiPredicate<Double, Double> ok) {
        // Rings at radius 0, 64, 128…; each has r/32 points, so r = 64 gives 2, r = 128 gives 4,
        // and r = 0 only the centre.
        for (double r = 0; r <= radius; r += 64) {
            int n = Math.max(1, (int) (r / 32));
            for (int a = 0; a < n; a++) {
                // floor + 0.5 puts the point on a block's centre.
                double x = Math.floor(cx + r * Math.cos(2 * Math.PI * a / n)) + 0.5;
                double z = Math.floor(cz + r * Math.sin(2 * Math.PI * a / n)) + 0.5;
                if (ok.test(x, z)) {
                    return new double[] {x, z};
                }
            }
        }
        // Fails the test when no ring point within the radius qualifies.
        throw new AssertionError("no such place within " + radius + " of " + cx + " " + cz);
    }

    private static ContinentGenerator.Continent continent(int id) {
        return gen.continents().stream().filter(c -> c.id() == id).findFirst().orElseThrow();
    }

    /** Deep on the winter continent, in the cold zone. */
    private static double[] winterLand() {
        ContinentGenerator.Continent c = continent(gen.winterContinent());
        // Points more than 80 blocks to the negative side of the winter coast that the blizzard
        // rule counts as cold; the sea search below takes the positive side.
        return find(c.x(), c.z(), c.extent(), (x, z) -> gen.winterCoastDistance(x, z) < -80 && Blizzard.cold(gen.winter(x, z)));
    }

    private static double[] desertLand() {
        ContinentGenerator.Continent c = continent(gen.desertContinent());
        return find(c.x(), c.z(), c.extent(), (x, z) -> gen.desertCoastDistance(x, z) < -80 && gen.desert(x, z) > 0.9);
    }

    /** A point at this distance from the storm island's shore, due east of it. */
    private static double[] stormAt(double distance) {
        StormIsland storm = gen.storm();
        // Walks east from the island's centre in 4-block steps until the storm distance is
        // reached.
        for (double x = storm.x(); ; x += 4) {
            if (gen.stormDistance(x, storm.z()) >= distance) {
                return new double[] {x, storm.z()};
            }
        }
    }

    @Test
    void m7SeaStormSendsWeatherWarnsAndItsBoltsHurt() {
        // The first sea storm; the player stands at its centre.
        SeaStorms.Storm storm = ContinentsAccess.seaStorms(gen).storms().get(0);
        ServerPlayer p = player("Sailor", new double[] {storm.x(), storm.z()}, 63);
        List<Boolean> handled = new ArrayList<>();
        // Lowest priority with receiveCanceled true, so the listener sees each strike's final
        // cancel state.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, EntityStruckByLightningEvent.class, e -> {
            if (e.getEntity() == p) {
                handled.add(e.isCanceled());
            }
        });
        String out = tickUntil(p, "Sailor hurt by");
        assertTrue(out.contains("[Sailor] payload: zalvelio_continents:storm StormPayload[rain=1.0"), out);
        assertEquals(1, count(out, "[Sailor] action bar: §cМорской шторм! Молнии бьют по живому"), out);
        // sea_storms.lightning_damage, dealt by StormService.onStruck in place of the vanilla hit
        assertTrue(out.contains("Sailor hurt by minecraft:lightning_bolt: 5.0"), out);
        // Every strike on Sailor arrived cancelled, and at least one came.
        assertTrue(!handled.isEmpty() && !handled.contains(false), handled.toString());
    }

    @Test
    void m7StormWallStrikesAndTheCrossingIsAnnouncedOnce() {
        StormIsland storm = gen.storm();
        // Halfway between the reef's outer edge and the ring's outer edge.
        double ring = (storm.reefOuter() + storm.ringOuter()) / 2;
        // Starts 60 blocks outside the ring.
        ServerPlayer p = player("Crosser", stormAt(storm.ringOuter() + 60), 63);
        StringBuilder walk = new StringBuilder(run("tick 20"));
        // into the wall in steps a boat makes between two checks (a longer jump starts the crossing over)
        for (double d = storm.ringOuter(); d > ring; d -= 60) {
            double[] at = stormAt(d);
            walk.append(run("tp Crosser " + at[0] + " 63 " + at[1], "tick 10"));
            p.setHealth(p.getMaxHealth());
        }
        String out = walk + tickUntil(p, "Crosser hurt by");
        assertTrue(out.contains("[Crosser] payload: zalvelio_continents:storm StormPayload[rain=1.0"), out);
        assertTrue(out.contains("ownWeather=true"), out);
        assertTrue(out.contains("Crosser hurt by minecraft:lightning_bolt: 6.0"), out);
        // on to the reef in steps a boat makes between two checks
        StringBuilder all = new StringBuilder();
        // On to 100 blocks inside the reef's outer edge, crossing the rest of the wall.
        for (double d = ring; d > storm.reefOuter() - 100; d -= 60) {
            double[] at = stormAt(d);
            all.append(run("tp Crosser " + at[0] + " 63 " + at[1], "tick 10"));
            p.setHealth(p.getMaxHealth());
        }
        all.append(run("tick 40"));
        // The challenge is announced exactly once for the whole crossing.
        assertEquals(1, count(all.toString(), "[Crosser] Crosser has completed the challenge [Сквозь бурю]"), all.toString());
        assertTrue(Achievements.done(p, Achievements.STORM));
    }

    @Test
    void m8ColdGrowsByStageHurtsAndTheLastCampfireWarms() {
        double[] at = winterLand();
        ServerPlayer p = player("Frost", at, 65);
        String out = run("tick 20");
        assertTrue(out.contains("[Frost] action bar: §bЛютый холод!"), out);
        assertEquals(1, count(out, "[Frost] Frost has made the advancement [Зимний берег]"), out);
        // 119 is just under the 120 threshold, and 40 ticks of growth push it past; 120 / 480 =
        // 0.25 is the frost sent.
        out = run("cmd Frost continents cold Frost 119", "tick 40");
        assertTrue(out.contains("ColdPayload[frost=0.25"), out);
        assertTrue(out.contains("stage=1]"), out);
        // 479 grows past 480 into the last stage, where freeze damage starts.
        out = run("cmd Frost continents cold Frost 479", "tick 100");
        assertTrue(out.contains("stage=4]"), out);
        assertTrue(out.contains("Frost hurt by minecraft:freeze: 2.0"), out);
        // A campfire 2 blocks east at the player's level.
        out = run("setblock " + (at[0] + 2) + " 65 " + at[1] + " minecraft:campfire", "tick 40");
        assertEquals(1, count(out, "[Frost] Frost has completed the challenge [Последний костёр]"), out);
        assertTrue(ColdService.cold(p) < 479, "warming");
        // 1300 ticks are 65 s, more than the 60 s a campfire needs to undo the deadly stage.
        out = run("tick 1300");
        assertEquals(0.0, ColdService.cold(p));
        assertEquals(0, count(out, "Последний костёр"), "announced once");
        // Removes the campfire; winterLand returns the same point to every test, so it would warm
        // the others.
        run("setblock " + (at[0] + 2) + " 65 " + at[1] + " minecraft:air");
    }

    @Test
    void m8LeatherSlowsTheColdAndAWarmDrinkTakesSecondsOff() {
        double[] at = winterLand();
        ServerPlayer bare = player("Bare", at, 65);
        // 40 blocks east, still in the same cold zone.
        ServerPlayer dressed = player("Dressed", new double[] {at[0] + 40, at[1]}, 65);
        run("wear Dressed head minecraft:leather_helmet", "wear Dressed chest minecraft:leather_chestplate",
                "wear Dressed legs minecraft:leather_leggings", "wear Dressed feet minecraft:leather_boots", "tick 200");
        // Full leather divides the cold gained by 7.5, matching clothesRate(4) = 1/7.5.
        assertEquals(ColdService.cold(bare) / 7.5, ColdService.cold(dressed), 0.2);
        run("cmd Bare continents cold Bare 100");
        String out = run("drink Bare minecraft:mushroom_stew");
        assertTrue(out.contains("[Bare] action bar:"), out);
        // 800 ticks are 40 s, the stew's whole duration.
        run("tick 800");
        // mushroom stew: 15 s of cold off over 40 s, no cold growing meanwhile
        assertEquals(85.0, ColdService.cold(bare), 0.5);
    }

    @Test
    void m8IcyWaterChillsFasterThenShocks() {
        ContinentGenerator.Continent c = continent(gen.winterContinent());
        // Looks for sea more than 40 blocks past the winter coast, out to 2000 blocks beyond the
        // continent, still cold and with water at y 62.
        double[] sea = find(c.x(), c.z(), c.extent() + 2000, (x, z) -> {
            double d = gen.winterCoastDistance(x, z);
            return d > 40 && Blizzard.cold(gen.winter(x, z, d))
                    && level.getBlockState(BlockPos.containing(x, 62, z)).is(Blocks.WATER);
        });
        ServerPlayer p = player("Swimmer", sea, 62);
        String out = run("tick 100");
        assertEquals(1, count(out, "[Swimmer] Swimmer has made the advancement [Ледяные воды]"), out);
        // 100 ticks are 5 s; at 3 a second that makes 15, within 1.
        assertEquals(ColdService.cold(p), 5 * 3.0, 1.0);
        out = run("tick 100");
        assertTrue(out.contains("[Swimmer] action bar: §3"), out);
        // the shock after 8 s: straight to frostbite, then on towards deadly
        assertTrue(ColdService.cold(p) >= ColdService.stages()[2] && ColdService.cold(p) < ColdService.stages()[3], "" + ColdService.cold(p));
    }

    @Test
    void m9HeatGrowsHatAndShadeSlowItDrinksCoolAndItKills() {
        // Day time 1000 puts the sun up for the heat to grow.
        level.setDayTime(1000);
        double[] at = desertLand();
        ServerPlayer p = player("Nomad", at, 65);
        String out = run("tick 200");
        assertTrue(out.contains("[Nomad] action bar: §6Палящее солнце!"), out);
        assertEquals(1, count(out, "[Nomad] Nomad has made the advancement [Пустынный берег]"), out);
        // 200 ticks are 10 s at 1 a second, so heat 10.
        assertEquals(10.0, HeatService.heat(p), 0.6);
        run("wear Nomad head minecraft:leather_helmet", "tick 200");
        // Another 10 s with a helmet add only 10 / 7.5 ≈ 1.33.
        assertEquals(10.0 + 10.0 / 7.5, HeatService.heat(p), 0.6);
        run("wear Nomad head minecraft:air", "cmd Nomad continents heat Nomad 119");
        out = run("tick 40");
        // As with cold, 119 crosses 120 within 40 ticks; 120 / 480 = 0.25.
        assertTrue(out.contains("HeatPayload[heat=0.25") && out.contains("stage=1]"), out);
        // shade: a block overhead
        BlockPos roof = BlockPos.containing(at[0], 68, at[1]);
        // A stone block at y 68, above the player standing at 65, gives shade.
        run("setblock " + roof.getX() + " 68 " + roof.getZ() + " minecraft:stone");
        out = run("tick 40");
        assertTrue(HeatService.heat(p) < 119, "cooling in the shade");
        run("setblock " + roof.getX() + " 68 " + roof.getZ() + " minecraft:air");
        double before = HeatService.heat(p);
        run("drink Nomad minecraft:bread");
        // The configured bread drink takes exactly 30 off.
        assertEquals(before - 30, HeatService.heat(p), 0.01);
        var cooling = host.server().getAdvancements().get(Achievements.COOLING);
        var progress = p.getAdvancements().getOrStartProgress(cooling);
        assertTrue(progress.getCriterion("shade").isDone() && progress.getCriterion("drink").isDone());
        // Shade and drink alone do not complete the cooling advancement.
        assertFalse(progress.isDone());
        // dry-out at the last stage, to death
        run("cmd Nomad continents heat Nomad 480");
        out = run("tick 500");
        assertTrue(out.contains("Nomad hurt by minecraft:dry_out: 2.0"), out);
        assertTrue(out.contains("Nomad died (minecraft:dry_out)"), out);
        assertEquals(1, count(out, "[Nomad] Nomad has made the advancement [Иссушённый]"), out);
    }

    @Test
    void m9SandstormWarnsBlowsAndIsCreditedOnceItIsOver() {
        level.setDayTime(1000);
        double[] at = desertLand();
        ServerPlayer p = player("Dune", new double[] {at[0] + 60, at[1]}, 65);
        run("tick 20");
        // Forced desert weather: the warning first, then the storm.
        String out = run("cmd Dune continents weather desert warn", "tick 20");
        assertTrue(out.contains("[Dune] action bar: §6На горизонте пыльная буря! Ищи укрытие."), out);
        out = run("cmd Dune continents weather desert storm", "tick 20");
        assertTrue(out.contains("[Dune] action bar: §cПыльная буря! Ветер сбивает с ног."), out);
        assertTrue(out.contains("sand=1.0"), out);
        // Waits until a gust reaches Dune.
        assertTrue(tickUntil(p, "[Dune] payload: zalvelio_continents:gust").contains("[Dune] payload: zalvelio_continents:gust"));
        // 1250 ticks in the storm, then auto releases it; the goal is credited once the storm is
        // over.
        run("tick 1250", "cmd Dune continents weather desert auto");
        out = run("tick 40");
        // The goal is announced exactly once.
        assertEquals(1, count(out, "[Dune] Dune has reached the goal [Песчаная буря]"), out);
    }

    @Test
    void m13CoolingEveryWayReachesTheGoalOnce() {
        level.setDayTime(1000);
        double[] at = desertLand();
        ServerPlayer p = player("Cool", new double[] {at[0], at[1] + 60}, 65);
        BlockPos roof = BlockPos.containing(at[0], 68, at[1] + 60);
        // Shade, the bread drink and a water bottle, each one way of cooling.
        run("cmd Cool continents heat Cool 100", "setblock " + roof.getX() + " 68 " + roof.getZ() + " minecraft:stone", "tick 20",
                "setblock " + roof.getX() + " 68 " + roof.getZ() + " minecraft:air", "drink Cool minecraft:bread",
                "drink Cool minecraft:potion water");
        // Night time adds another way; day time is restored to 1000 right after.
        level.setDayTime(18000);
        String out = run("cmd Cool continents heat Cool 100", "tick 20");
        level.setDayTime(1000);
        assertEquals(0, count(out, "Прохлада"), "four ways of five");
        // Any point more than 100 blocks out from the desert coast.
        double[] away = find(at[0], at[1], 20000, (x, z) -> gen.desertCoastDistance(x, z) > 100);
        out = run("cmd Cool continents heat Cool 100", "tp Cool " + away[0] + " 65 " + away[1], "tick 40");
        assertEquals(1, count(out, "[Cool] Cool has reached the goal [Прохлада]"), out);
    }

    @Test
    void m10GustsInABlizzardAndByCommand() {
        double[] at = winterLand();
        // Forces the blizzard before the player joins.
        run("cmd console continents weather winter storm");
        ServerPlayer p = player("Gusty", new double[] {at[0] - 40, at[1]}, 65);
        String out = tickUntil(p, "[Gusty] payload: zalvelio_continents:gust");
        // Releases the weather again so other tests see the automatic state.
        run("cmd console continents weather winter auto");
        assertTrue(out.contains("[Gusty] payload: zalvelio_continents:gust WindGustPayload["), out);
        out = run("cmd Gusty continents wind Gusty 7");
        // The command's gust carries the requested 7 blocks in its payload.
        assertTrue(out.contains("[Gusty] payload: zalvelio_continents:gust WindGustPayload[") && out.contains("blocks=7.0]"), out);
    }

    @Test
    void m11QuakeNearAnIslandGroupRisesWithItsMessages() {
        ContinentGenerator.Island spawn = gen.spawnIsland();
        WorldNames names = ContinentsAccess.names(ContinentsAccess.find(level));
        // An island within 3000 blocks of spawn, not the spawn island, in a named group, whose own
        // centre samples as that island.
        ContinentGenerator.Island island = gen.islandsInArea(spawn.x() - 3000, spawn.z() - 3000, spawn.x() + 3000, spawn.z() + 3000)
                .stream().filter(i -> i != spawn && names.group(i) != null
                        && gen.sample(i.x(), i.z()).island() == i).findFirst().orElseThrow();
        ServerPlayer p = player("Shaken", new double[] {island.x(), island.z()}, 65);
        // A forced quake at full intensity, kept for 100 ticks.
        String out = run("cmd Shaken continents quake start", "tick 100");
        assertTrue(out.contains("Землетрясение: " + names.group(island).name()), out);
        assertTrue(out.contains("[Shaken] payload: zalvelio_continents:quake QuakePayload[intensity=1.0"), out);
        assertTrue(out.contains("[Shaken] action bar: §c"), out);
        // Intensity stays exactly 1 while forced.
        assertEquals(1.0, QuakeService.intensity(p), 1e-6);
        out = run("cmd Shaken continents quake auto", "tick 20");
        // After auto it starts falling below 1.
        assertTrue(QuakeService.intensity(p) < 1.0, out);
    }

    // ---- the rules the jobs rest on ----

    @Test
    void coldAndHeatStagesFollowTheConfiguredThresholds() {
        double[] cold = ColdService.stages();
        // Thresholds 120 apart, from 0 to 480.
        assertEquals(List.of(0.0, 120.0, 240.0, 360.0, 480.0), List.of(cold[0], cold[1], cold[2], cold[3], cold[4]));
        assertEquals(0, ColdService.stageOf(119.9, cold));
        assertEquals(1, ColdService.stageOf(120, cold));
        assertEquals(4, ColdService.stageOf(480, cold));
        double[] heat = HeatService.stages();
        // stageOf takes any table; on the heat table 360 falls in stage 3.
        assertEquals(3, ColdService.stageOf(360, heat));
        // a campfire undoes the deadly stage in warm_deadly seconds, the light one in warm_light
        double[] warm = ColdService.warmTimes();
        // The deadly stage takes 60 s to warm off and the first stage 10 s.
        assertEquals(60.0, ColdService.time(480, cold, warm), 1e-9);
        assertEquals(10.0, ColdService.time(120, cold, warm), 1e-9);
        // Warming for 60 − 10 = 50 s from 480 ends at 120, the value that is 10 s away from zero.
        assertEquals(120.0, ColdService.warm(480, cold, warm, 60 - 10), 1e-6);
    }

    @Test
    void warmingAndCoolingItems() {
        // Mushroom stew gives 15 s of cold off, spread over 40 s.
        assertEquals(List.of(15.0, 40.0), toList(ColdService.warmth(new ItemStack(Items.MUSHROOM_STEW))));
        // Plain bread warms nothing here, while the heat config counts it as a drink.
        assertEquals(null, ColdService.warmth(new ItemStack(Items.BREAD)));
        // A negative amount is rejected, giving null.
        assertEquals(null, ColdService.parseDrink("minecraft:bread=-3", "minecraft:bread"));
        // "bread=5" parses to 5, with 30 as the second value.
        assertEquals(List.of(5.0, 30.0), toList(ColdService.parseDrink("minecraft:bread=5", "minecraft:bread")));
        // A water bottle cools by 20, a potion without water by 0, and the configured bread by 30.
        assertEquals(20.0, HeatService.coolness(PotionContents.createItemStack(Items.POTION, Potions.WATER)));
        assertEquals(0.0, HeatService.coolness(new ItemStack(Items.POTION)), "a bottle without water");
        assertEquals(30.0, HeatService.coolness(new ItemStack(Items.BREAD)));
        assertEquals(1 / 7.5, ColdService.clothesRate(4), 1e-9);
        // Each piece takes a quarter of the reduction: one piece gives 1 − 0.25 × 0.867 ≈ 0.783.
        assertEquals(1 - 0.25 * (1 - 1 / 7.5), ColdService.clothesRate(1), 1e-9);
    }

    @Test
    void aWaterBottleCoolsWithItsOwnWayOfCooling() {
        ServerPlayer p = player("Thirsty", desertLand(), 65);
        run("cmd Thirsty continents heat Thirsty 100");
        run("drink Thirsty minecraft:potion water");
        // 100 − 20 = 80.
        assertEquals(80.0, HeatService.heat(p), 1e-6);
        var progress = p.getAdvancements().getOrStartProgress(host.server().getAdvancements().get(Achievements.COOLING));
        // The water bottle counts as its own criterion of the cooling advancement.
        assertTrue(progress.getCriterion("water_bottle").isDone());
    }

    @Test
    void campfireWarmsWithinItsRadiusOnly() {
        double[] at = winterLand();
        // 60 blocks off the winterLand point, clear of the other tests' campfire.
        ServerPlayer p = player("Camper", new double[] {at[0], at[1] + 60}, 65);
        int x = (int) Math.floor(at[0]);
        int z = (int) Math.floor(at[1] + 60);
        run("setblock " + (x + 5) + " 65 " + z + " minecraft:campfire", "cmd Camper continents cold Camper 100", "tick 40");
        // A campfire 5 blocks away leaves the cold rising above 100, so its reach ends before 5.
        assertTrue(ColdService.cold(p) > 100, "5 blocks off is out of reach");
        run("setblock " + (x + 5) + " 65 " + z + " minecraft:air", "setblock " + (x + 4) + " 65 " + z + " minecraft:campfire", "tick 40");
        assertTrue(ColdService.cold(p) < 100, "4 blocks off warms");
        // Removes the campfire for the other winter tests.
        run("setblock " + (x + 4) + " 65 " + z + " minecraft:air");
    }

    @Test
    void forcedWeatherIsReleasedByAuto() {
        StormIsland storm = gen.storm();
        // Records the automatic values first, so they can be compared after the release.
        double island = StormService.islandWeather(level, storm);
        double winter = WorldWeather.winterBlizzard(level, gen);
        double sand = WorldWeather.sandIntensity(level, gen);
        run("cmd console continents weather storm", "cmd console continents weather winter storm",
                "cmd console continents weather desert storm");
        assertEquals(1.0, StormService.islandWeather(level, storm));
        assertEquals(1.0, WorldWeather.winterBlizzard(level, gen));
        assertEquals(1.0, WorldWeather.sandIntensity(level, gen));
        // "weather clear" without an area acts on the storm island, as its console message shows.
        String out = run("cmd console continents weather clear", "cmd console continents weather winter clear");
        assertTrue(out.contains("[console] Погода острова бурь"), out);
        assertEquals(0.0, StormService.islandWeather(level, storm));
        assertEquals(0.0, WorldWeather.winterBlizzard(level, gen));
        run("cmd console continents weather auto", "cmd console continents weather winter auto",
                "cmd console continents weather desert auto");
        // After auto, the values equal those recorded before forcing.
        assertEquals(island, StormService.islandWeather(level, storm));
        assertEquals(winter, WorldWeather.winterBlizzard(level, gen));
        assertEquals(sand, WorldWeather.sandIntensity(level, gen));
    }

    private static List<Double> toList(double[] values) {
        // A null array fails here rather than in the loop.
        assertNotNull(values);
        List<Double> list = new ArrayList<>();
        for (double v : values) {
            list.add(v);
        }
        return list;
    }
}
