/*
 * Runs once against a started server and either writes a terrain dump or runs a chain of world
 * checks, then halts the server in both cases. The checks build a seed-42 RandomState from the
 * overworld noise settings and a reference ContinentGenerator from the seed found in that router.
 * The reference, the router and the live level then go to the per-area checks in a fixed order.
 * Helper turns each failed condition into an AssertionError, so the first failure ends the chain
 * and run logs SELFTEST FAIL. Many checks build throwaway players that borrow the level's fake
 * player connection, place blocks high above spawn, and reset cold and heat afterwards. Pictures
 * and a binary base dump are written under the server directory.
 */
package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.OilFields;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.Tepui;
import fun.zalvelio.continents.core.Weather;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.map.Mountains;
import fun.zalvelio.continents.core.map.ParchmentMap;
import fun.zalvelio.continents.core.names.WorldNames;
import fun.zalvelio.continents.core.preview.BaseDump;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * World checks that run on a server start against the real generator and the seeded levelgen
 * wiring. Report lines use SELFTEST plus PASS/FAIL.
 */
final class SelfTest {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only static members are used, so no instance is ever made.
     */
    private SelfTest() {}

    /** A no-op game test for the mod's namespace. */
    @GameTestHolder("zalvelio_continents")
    @PrefixGameTestTemplate(false)
    public static final class Placeholder {
        private Placeholder() {}

        /**
         * The game-test framework runs this with the structure template named "empty", used as
         * given because prefixing is turned off; the test passes at once and checks nothing
         * itself.
         */
        @GameTest(template = "empty")
        public static void placeholder(GameTestHelper helper) {
            helper.succeed();
        }
    }

    /**
     * Catches Throwable rather than Exception so that AssertionError from Helper and any other
     * Error are logged as SELFTEST FAIL instead of escaping. The dump branch halts inside the try
     * and returns; the check branch halts after the catch, so both paths stop the server.
     */
    static void run(MinecraftServer server) {
        try {
            // A system property turns the start into a terrain dump instead of the checks
            String dump = System.getProperty("zalvelio_continents.terrain");
            // A set but blank property counts as unset and leads to the normal checks. The dump
            // seed defaults to 0 and the tag to "dump" when their properties are absent.
            if (dump != null && !dump.isBlank()) {
                TerrainDump.run(server, dump, Long.getLong("zalvelio_continents.terrain_seed", 0L),
                        System.getProperty("zalvelio_continents.terrain_tag", "dump"));
                LOGGER.info("TERRAIN DONE");
                // The return after halting skips the second halt at the end of the method.
                server.halt(false);
                return;
            }
            // Only the overworld is checked; the other dimensions are never looked at here.
            check(server.overworld());
            LOGGER.info("SELFTEST PASS");
        } catch (Throwable t) {
            // The throwable is logged with its stack trace and not rethrown, so control falls
            // through to the halt below.
            LOGGER.error("SELFTEST FAIL: {}", t.toString(), t);
        }
        // Stop the server once done.
        server.halt(false);
    }

    /** Small assertion bundle for checks inside the static harness. */
    private static final class Helper {
        /**
         * Throws explicitly, so the check fires whether or not the JVM runs with assertions
         * enabled, unlike a Java assert statement.
         */
        void assertTrue(boolean condition, String message) {
            if (!condition) throw new AssertionError(message);
        }
    }

    /**
     * Order matters: the wiring checks come first because the reference generator built from the
     * seeded router's seed feeds all the later area checks.
     */
    private static void check(ServerLevel level) {
        Helper helper = new Helper();
        RegistryAccess ra = level.registryAccess();

        // The datapack's raw continent and island functions must be ours.
        ContinentDensity continents = ContinentsAccess.template(level, ModRegistries.RAW_CONTINENTS);
        ContinentDensity islands = ContinentsAccess.template(level, ModRegistries.RAW_ISLANDS);
        // Both templates must be non-null; the continent template's settings are read below to
        // build the reference generator, so a null there would otherwise surface later as a
        // NullPointerException.
        helper.assertTrue(continents != null, "tectonic:noise/raw_continents is not ours");
        helper.assertTrue(islands != null, "tectonic:noise/raw_islands is not ours");

        // The overworld noise settings are taken from the server's registry, so datapack changes
        // to them are what gets wired and checked.
        NoiseGeneratorSettings overworld = ra.registryOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(NoiseGeneratorSettings.OVERWORLD);
        long t0 = System.nanoTime();
        // A fixed level seed of 42 makes every run sample the same layout no matter which world is
        // loaded; only this RandomState creation is timed, and the result is logged as the wiring
        // time.
        RandomState rs = RandomState.create(overworld, ra.lookupOrThrow(Registries.NOISE), 42L);
        long wireMs = (System.nanoTime() - t0) / 1_000_000L;

        // The datapack refs have been replaced by live ContinentDensity instances that carry a
        // generator bound to the correct output and level seed.
        List<ContinentDensity> found = new ArrayList<>();
        // mapAll walks every function of the router; the lambda returns each function unchanged,
        // so the pass only collects ContinentDensity instances, and one instance referenced in
        // several places is added once per reference.
        rs.router().mapAll(f -> {
            if (f instanceof ContinentDensity cd) found.add(cd);
            return f;
        });
        // An empty list means the datapack references were never replaced by seeded instances.
        helper.assertTrue(!found.isEmpty(), "no ContinentDensity in the seeded overworld router");
        // Each output must have its own generator.
        Map<ContinentGenerator, Boolean> generators = new IdentityHashMap<>();
        ContinentDensity seededContinents = null;
        ContinentDensity seededIslands = null;
        // Every collected instance must carry a generator; one without a generator in a seeded
        // router means seeding skipped it.
        for (ContinentDensity cd : found) {
            helper.assertTrue(cd.generator() != null, "unseeded ContinentDensity inside the seeded router");
            generators.put(cd.generator(), true);
            // Any output other than CONTINENTS is taken as the islands output, and when an output
            // appears more than once the last one found is kept.
            if (cd.output() == ContinentDensity.Output.CONTINENTS) seededContinents = cd;
            else seededIslands = cd;
        }
        helper.assertTrue(seededContinents != null && seededIslands != null, "router lacks one of the two outputs");
        // Exactly two distinct generators must exist; one shared generator or a third stray one
        // both fail here.
        helper.assertTrue(generators.size() == 2, "expected one generator per output, got " + generators.size());

        // seedOf derives the continent seed from the seeded SEED_NOISE; only the continents
        // generator is compared with it, and the islands generator is covered by the value check
        // below.
        long seed = ContinentDensity.seedOf(rs.getOrCreateNoise(ModRegistries.SEED_NOISE));
        helper.assertTrue(seededContinents.generator().seed() == seed, "seed differs from the level noise");

        // The router's values must be exactly the core generator's rawContinents/rawIslands at the
        // same point.
        ContinentGenerator reference = new ContinentGenerator(seed,
                continents.settings().value());
        // Counts grid points where either raw output differs from the reference.
        int mismatches = 0;
        // 25 by 25 points, 625 in all, 1000 blocks apart: x runs from -11963 to 12037 and z from
        // -12011 to 11989, the odd offsets keeping samples off round coordinates.
        for (int i = -12; i <= 12; i++) for (int j = -12; j <= 12; j++) {
            int x = i * 1000 + 37, z = j * 1000 - 11;
            DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(x, 64, z);
            // Exact double comparison: the router must return the very value of rawContinents or
            // rawIslands, so any rescaling or rounding in the wrapper counts as a mismatch.
            if (seededContinents.compute(ctx) != reference.rawContinents(x, z)
                    || seededIslands.compute(ctx) != reference.rawIslands(x, z)) mismatches++;
        }
        helper.assertTrue(mismatches == 0, mismatches + " points differ from the core generator");

        // The router's continentalness must agree with the generator's continent land.
        DensityFunction routerContinents = rs.router().continents();
        // Same 625-point grid as above, now comparing the router's final continentalness with the
        // generator's zone classification.
        int land = 0, agree = 0;
        for (int i = -12; i <= 12; i++) for (int j = -12; j <= 12; j++) {
            int x = i * 1000 + 37, z = j * 1000 - 11;
            boolean ours = reference.sample(x, z).zone().isContinentLand();
            // The router counts a point as land when its continentalness is above -0.11; the
            // generator counts it as land by its sampled zone.
            boolean theirs = routerContinents.compute(new DensityFunction.SinglePointContext(x, 64, z)) > -0.11;
            land += ours ? 1 : 0;
            agree += ours == theirs ? 1 : 0;
        }
        LOGGER.info("GAMETEST zalvelio_continents: seed {} -> continents seed {}, {} ContinentDensity refs, wiring {} ms, land points {}/625, router agrees on {}/625",
                42L, seed, found.size(), wireMs, land, agree);
        // Up to 25 of the 625 points, 4 %, may disagree, allowing for points near coasts where the
        // two sides draw the line differently.
        helper.assertTrue(agree >= 600, "router continentalness disagrees with our layout at " + (625 - agree) + " points");

        // Each area check throws on its first failed condition, so a failure here skips every
        // later check; only the winter check also receives the seeded router's own generator.
        checkWinter(helper, level, rs, reference, seededContinents.generator());
        checkDesert(helper, level, rs, reference);
        reportDepths(rs, reference);
        checkOil(helper, level, reference);
        checkTepui(helper, level, rs, reference);
        checkStorm(helper, level, rs, reference);
        checkBlizzard(helper, reference);
        checkWeather(helper, level, reference);
        checkPearls(helper, level);
        // Advancements through the real handlers.
        checkAchievements(helper, level);
        // Sea storms and island quakes of the level's own generator.
        checkSeaStormsAndQuakes(helper, level);
        // Drink lists must name registered items.
        checkDrinkLists(helper, level);
        // Icy water in full leather.
        checkIcyWater(helper, level);
        // Tick cost of our per-player handlers.
        measureLoad(helper, level, reference);
        // Map payloads and pictures.
        checkMaps(helper, level);
        // Map marks.
        checkMarks(helper, level);
    }

    /**
     * Checks the mark operations directly: adding, rejecting a duplicate, the per-player limit,
     * removal by a nearby click, resets that preserve marks, and persistence.
     */
    private static void checkMarks(Helper helper, ServerLevel level) {
        // Discovery holds per-player data for the whole server; a null here ends the check before
        // any mark is touched.
        Discovery d = Discovery.get(level.getServer());
        helper.assertTrue(d != null, "no discovery data");
        // A fresh random id keeps these test marks apart from any real player's data; the finally
        // block removes it again.
        java.util.UUID id = java.util.UUID.randomUUID();
        try {
            // With the last argument 3, the first put succeeds and repeating the same point is
            // refused.
            helper.assertTrue(d.mark(id, true, 100, 200, 3), "mark not put");
            helper.assertTrue(!d.mark(id, true, 100, 200, 3), "the same mark put twice");
            // Two more points make three marks; the fourth attempt at (9, 9) with the same
            // argument is refused.
            helper.assertTrue(d.mark(id, true, -500, 40, 3) && d.mark(id, true, 7, 7, 3), "marks not put");
            helper.assertTrue(!d.mark(id, true, 9, 9, 3), "more marks than the limit");
            // A point ten blocks west of the grid's minimum x is refused even with the larger last
            // argument of 10.
            helper.assertTrue(!d.mark(id, true, d.grid().minX() - 10, 0, 10), "a mark off the map");
            // A click a few blocks from a mark takes it away.
            helper.assertTrue(d.mark(id, false, 102, 198, 3), "a mark 3 blocks off the click not taken away");
            // A removal click at (1000, 1000) finds no mark nearby and reports false.
            helper.assertTrue(!d.mark(id, false, 1000, 1000, 3), "a mark taken away where there is none");
            // After removing (100, 200) the two remaining marks come back in the order they were
            // put: (-500, 40) then (7, 7).
            long[] m = d.marks(id);
            helper.assertTrue(m.length == 2 && MapMarksPayload.x(m[0]) == -500 && MapMarksPayload.z(m[0]) == 40
                    && MapMarksPayload.x(m[1]) == 7, "marks " + java.util.Arrays.toString(m));
            // A progress reset keeps the marks.
            d.reset(id);
            helper.assertTrue(d.marks(id).length == 2, "a progress reset took the marks");
            // Marks must survive the save/load data path.
            CompoundTag tag = d.save(new CompoundTag(), level.registryAccess());
            helper.assertTrue(java.util.Arrays.equals(Discovery.load(tag, level.registryAccess()).marks(id),
                    d.marks(id)), "marks not saved");
            // Both coordinates negative checks that packing into one long keeps the signs apart.
            long p = MapMarksPayload.pack(-12345, -678);
            helper.assertTrue(MapMarksPayload.x(p) == -12345 && MapMarksPayload.z(p) == -678, "mark packing");
        } finally {
            // Runs even after a failed condition, so the random test id never stays behind in the
            // saved data.
            d.forget(id);
        }
        LOGGER.info("SELFTEST marks: put/limit/remove/reset/save ok");
    }

    /**
     * The default warming and cooling drink lists must name vanilla or Kaleidoscope items that
     * exist; with Kaleidoscope loaded, one drink of each list is also drunk for real.
     */
    private static void checkDrinkLists(Helper helper, ServerLevel level) {
        // Reads the built-in defaults, not the configured values, so edits in the user's config do
        // not affect this check.
        List<String> entries = new ArrayList<>();
        entries.addAll(Config.COLD_DRINKS.getDefault());
        entries.addAll(Config.HEAT_DRINKS.getDefault());
        // Only vanilla and Kaleidoscope items may be listed.
        java.util.Set<String> spaces = java.util.Set.of("minecraft", "kaleidoscope_world_liquor",
                "kaleidoscope_tavern", "kaleidoscope_cookery");
        int foreign = 0;
        int missing = 0;
        // All three optional drink mods must be present before their items are expected to exist.
        boolean kaleidoscope = ModList.get().isLoaded("kaleidoscope_tavern")
                && ModList.get().isLoaded("kaleidoscope_cookery") && ModList.get().isLoaded("kaleidoscope_world_liquor");
        for (String entry : entries) {
            // Each entry is "id=..." text and the id is everything before the first '='; an entry
            // without '=' gives indexOf -1 and substring throws, which fails the run.
            String id = entry.substring(0, entry.indexOf('='));
            // ResourceLocation.parse treats an id without a namespace as a minecraft id.
            ResourceLocation rl = ResourceLocation.parse(id);
            if (!spaces.contains(rl.getNamespace())) {
                foreign++;
                LOGGER.error("GAMETEST zalvelio_continents: a drink of another mod: {}", entry);
            }
            // Without Kaleidoscope its items are expectedly missing, so only vanilla ones are checked.
            if ((kaleidoscope || rl.getNamespace().equals("minecraft")) && !BuiltInRegistries.ITEM.containsKey(rl)) {
                missing++;
                LOGGER.error("GAMETEST zalvelio_continents: no such item: {}", entry);
            }
        }
        LOGGER.info("GAMETEST zalvelio_continents: drinks: {} warming, {} cooling, other mods {}, missing items {} (Kaleidoscope loaded: {})",
                Config.COLD_DRINKS.getDefault().size(), Config.HEAT_DRINKS.getDefault().size(),
                foreign, missing, kaleidoscope);
        // Reports both counts together so that all bad entries are logged above before the single
        // failure.
        helper.assertTrue(foreign == 0 && missing == 0, "drink lists: " + foreign + " of other mods, " + missing + " missing");
        // With the optional mods loaded, one item from each list is drunk for real by a throwaway
        // player.
        if (kaleidoscope) {
            double[] cold = drinkFor(level, "kaleidoscope_tavern:whiskey", true);
            double[] heat = drinkFor(level, "kaleidoscope_world_liquor:cool_tea", false);
            LOGGER.info("GAMETEST zalvelio_continents: drunk: tavern whiskey cold {} -> {} (5 s later), world liquor cool tea heat {} -> {}",
                    cold[0], cold[1], heat[0], heat[1]);
            // Strictly lower after than before for both, so a drink that leaves the level
            // unchanged fails.
            helper.assertTrue(cold[1] < cold[0] && heat[1] < heat[0],
                    "the Kaleidoscope drinks did nothing: whiskey " + Arrays.toString(cold)
                    + ", cool tea " + Arrays.toString(heat));
        }
    }

    /** Sets a fresh player's cold or heat to 100 and drinks one drink; returns the level before and after. */
    private static double[] drinkFor(ServerLevel level, String id, boolean cold) {
        // Only the fake player's connection is borrowed; a real ServerPlayer is built so the drink
        // runs through the normal player code.
        net.neoforged.neoforge.common.util.FakePlayer fake = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        // nameUUIDFromBytes hashes the text, so each drink id gives the same player id on every
        // run and different drinks give different ids.
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
                level.getServer(), level, new com.mojang.authlib.GameProfile(
                        java.util.UUID.nameUUIDFromBytes(("zalvelio_continents drink " + id).getBytes(
                                java.nio.charset.StandardCharsets.UTF_8)),
                        "tr_drink"), net.minecraft.server.level.ClientInformation.createDefault());
        // A new ServerPlayer has no connection until one is set; sharing the fake player's lets
        // code that sends packets to the player run.
        player.connection = fake.connection;
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(3, 250, 3);
        // Loads the chunk at (3, 250, 3) so the player stands in a loaded chunk high in the air.
        level.getChunkAt(at);
        player.moveTo(3.5, 250.0, 3.5, 0.0F, 0.0F);
        // Starting at 100 leaves room for the drink to lower the level.
        if (cold) ColdService.set(player, 100.0); else HeatService.set(player, 100.0);
        double before = cold ? ColdService.cold(player) : HeatService.heat(player);

        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
        // Using the stack starts the item's use; drinking then completes over the following ticks.
        stack.use(level, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        boolean using = player.isUsingItem();
        // Ticks at least 100 times, 5 seconds at 20 ticks a second, and keeps going up to 200
        // ticks while the item is still being used; a drink finished by tick 32 still gets the
        // full 100 ticks.
        for (int i = 0; i < 200 && (player.isUsingItem() || i < 100); i++) player.doTick();
        double after = cold ? ColdService.cold(player) : HeatService.heat(player);
        LOGGER.info("GAMETEST zalvelio_continents: {} used {}, now in hand {}", id, using, player.getMainHandItem());
        // Both values go back to zero before the player is dropped.
        ColdService.set(player, 0.0);
        HeatService.set(player, 0.0);
        return new double[]{before, after};
    }

    /**
     * A player in full leather standing in icy water must reach frostbite and the deadly stage at
     * the configured times and take damage.
     */
    private static void checkIcyWater(Helper helper, ServerLevel level) {
        MinecraftServer server = level.getServer();
        // The level's own generator is used here, not the reference, so the point matches the
        // blocks in this world.
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        ContinentGenerator.Continent winter = null;
        // Keeps the last continent flagged winter; with none, winter stays null.
        for (ContinentGenerator.Continent c : gen.continents()) winter = c.winter() ? c : winter;
        // A point more than 50 blocks inside the winter continent's coast, found by inland's ring
        // search.
        double[] land = inland(winter, gen::winterCoastDistance);
        net.neoforged.neoforge.common.util.FakePlayer fake = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
                server, level, new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(
                        "zalvelio_continents icy water".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                        "tr_icy"), net.minecraft.server.level.ClientInformation.createDefault());
        player.connection = fake.connection;
        // Full leather.
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LEATHER_HELMET));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LEATHER_CHESTPLATE));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LEATHER_LEGGINGS));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LEATHER_BOOTS));

        // Y 250 keeps the pool above the terrain at that column.
        net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(land[0], 250.0, land[1]);
        level.getChunkAt(at);
        // Builds a 3 by 3 column around the player: stone at dy -1 and water at dy 0 to 2, 36
        // blocks in all.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = -1; dy <= 2; dy++)
            level.setBlockAndUpdate(at.offset(dx, dy, dz), dy < 0
                    ? net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()
                    : net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        // Let the player settle in the water before the measurement.
        for (int i = 0; i < 61; i++) player.tick();
        // The settling ticks can move the player, so he is put back at the pool centre before
        // measuring.
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        // One base tick refreshes the water state so that isInWater reflects the pool at this
        // position.
        player.baseTick();
        boolean wet = player.isInWater();

        // stages are the cold thresholds; index 1 is the light stage, index 2 frostbite and index
        // 4 the deadly stage, as the log and assertion below read them.
        double[] stages = ColdService.stages();
        // Cold starts from zero and health is read after settling, so only damage from the cold
        // counts.
        ColdService.set(player, 0.0);
        float health = player.getHealth();
        double frostbiteAt = -1.0, deadlyAt = -1.0, afterFour = -1.0;
        // 1200 ticks make 60 seconds; tickCount is advanced by hand because only the cold handler
        // runs here, not the player's own tick.
        for (int tick = 1; tick <= 20 * 60; tick++) {
            player.tickCount++;
            ColdService.onPlayerTick(new PlayerTickEvent.Post(player));
            double c = ColdService.cold(player);
            if (tick == 80) afterFour = c;
            // The first tick at or over a stage is turned into seconds; reaching frostbite at tick
            // 300 gives 15.0 s.
            if (frostbiteAt < 0 && c >= stages[2]) frostbiteAt = tick / 20.0;
            if (deadlyAt < 0 && c >= stages[4]) deadlyAt = tick / 20.0;
        }
        // Any health loss over the minute counts as hurt.
        boolean hurt = player.getHealth() < health;
        // Turns all 36 blocks of the pool, the stone floor included, back into air.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = -1; dy <= 2; dy++)
            level.setBlockAndUpdate(at.offset(dx, dy, dz), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        ColdService.set(player, 0.0);

        double shock = Config.COLD_WATER_SHOCK.get();
        double deadly = Config.COLD_WATER_DEADLY.get();
        LOGGER.info("GAMETEST zalvelio_continents: icy water in full leather: in water {}, cold after 4 s {}, frostbite at {} s, deadly at {} s, hurt {} ({} -> {})",
                wet, afterFour, frostbiteAt, deadlyAt, hurt, health, player.getHealth());
        // Frostbite must come within 0.6 s of the shock setting and the deadly stage within 1.1 s
        // of shock plus deadly; after 4 s the cold must still be below the light stage.
        helper.assertTrue(wet && afterFour < stages[1]
                && Math.abs(frostbiteAt - shock) < 0.6 && Math.abs(deadlyAt - (shock + deadly)) < 1.1 && hurt,
                "icy water: in water " + wet + ", after 4 s " + afterFour
                        + ", frostbite " + frostbiteAt + ", deadly " + deadlyAt + ", hurt " + hurt);
    }

    /**
     * Sea storms must exist on the level's generator and be stormy in their middle, sea bolts must
     * spare boats while ring bolts hit them, and an island quake must be felt on its island's land
     * but not out at sea.
     */
    private static void checkSeaStormsAndQuakes(Helper helper, ServerLevel level) {
        MinecraftServer server = level.getServer();
        ContinentGenerator gen = ContinentsAccess.overworld(level);

        // The storms come from the level's generator; a null means sea storms are off, and the
        // message then says "off".
        SeaStorms seas = ContinentsAccess.seaStorms(gen);
        // At least six storms must exist.
        helper.assertTrue(seas != null && seas.storms().size() >= 6, "sea storms: "
                + (seas == null ? "off" : seas.storms().size()));

        // The middle of the first sea storm.
        net.neoforged.neoforge.common.util.FakePlayer fake = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
                server, level, new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(
                        "zalvelio_continents quakes".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                        "tr_quakes"), net.minecraft.server.level.ClientInformation.createDefault());
        player.connection = fake.connection;
        // Only the first storm is probed, at its centre.
        SeaStorms.Storm sea = seas.storms().get(0);
        net.minecraft.core.BlockPos seaAt = net.minecraft.core.BlockPos.containing(sea.x(), 64.0, sea.z());
        // Loads the chunk at the storm centre before the player is placed there.
        level.getChunk(seaAt);
        player.moveTo(sea.x(), 64.0, sea.z(), 0.0F, 0.0F);
        // tickCount is set to a fixed value before the single handler call, so the result does not
        // depend on the player's age.
        player.tickCount = 3;
        StormService.onPlayerTick(new PlayerTickEvent.Post(player));
        double stormy = StormService.sea(player);

        // A sea bolt must leave a boat whole.
        net.minecraft.world.entity.vehicle.Boat boat = new net.minecraft.world.entity.vehicle.Boat(level,
                sea.x(), 64.0, sea.z());
        // The boat is added to the level so that removal and damage from the handler show up on
        // it.
        level.addFreshEntity(boat);
        net.minecraft.world.entity.LightningBolt seaBolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT
                .create(level);
        // The ring bolt below differs from this one by lacking the sea tag and taking its damage
        // from the storm setting instead of the sea setting.
        seaBolt.addTag(StormService.BOLT_TAG);
        seaBolt.addTag(StormService.SEA_TAG);
        seaBolt.setDamage(Config.SEA_LIGHTNING_DAMAGE.get().floatValue());
        StormService.onStruck(new EntityStruckByLightningEvent(boat, seaBolt));
        // Whole means still in the level with zero damage.
        boolean boatAfterSea = !boat.isRemoved() && boat.getDamage() == 0.0F;
        // A ring bolt must hit the same boat.
        net.minecraft.world.entity.LightningBolt ringBolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT
                .create(level);
        ringBolt.addTag(StormService.BOLT_TAG);
        ringBolt.setDamage(Config.STORM_LIGHTNING_DAMAGE.get().floatValue());
        StormService.onStruck(new EntityStruckByLightningEvent(boat, ringBolt));
        // Hit means either removed or damaged; the same boat is reused, so this must change after
        // the sea bolt left it whole.
        boolean boatAfterRing = boat.isRemoved() || boat.getDamage() > 0.0F;
        boat.discard();

        // An island group whose first island has land in its middle.
        WorldNames names = ContinentsAccess.names(ContinentsAccess.find(level));
        WorldNames.Group group = null;
        double[] land = null;
        // Takes the first group whose first island's centre samples as island land belonging to
        // that same group, so the player will stand on that group's land.
        for (WorldNames.Group g : names.groups()) {
            ContinentGenerator.Island is = g.islands().get(0);
            ContinentGenerator.Sample s = gen.sample(is.x(), is.z());
            // Checking that the sampled island maps back to the group rules out a centre that lies
            // on a neighbouring group's island.
            if (s.zone().isIslandLand() && s.island() != null && names.group(s.island()) == g) {
                group = g;
                land = new double[]{is.x(), is.z()};
                break;
            }
        }
        // Every later quake step uses this group, so it must exist.
        helper.assertTrue(group != null, "no island group with land in its middle");

        // A warning on land, shaking on land, shaking out at sea.
        long now = level.getGameTime();
        double[] felt = new double[3];
        String[] modes = {"warn", "start", "start"};
        long[] since = {40L, 20L, 20L};
        // The first two probes are on the group's land, the third at the first sea storm's centre
        // out at sea.
        double[][] where = {land, land, {sea.x(), sea.z()}};
        for (int i = 0; i < 3; i++) {
            // Each probe forces the group's quake state before the player is moved and the handler
            // runs.
            QuakeService.force(group.key(), modes[i], now - since[i]);
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(where[i][0], 64.0, where[i][1]);
            level.getChunk(at);
            // The player stands on the MOTION_BLOCKING surface of the column, so on land he stands
            // on the ground.
            player.moveTo(where[i][0],
                    level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                            at.getX(), at.getZ()), where[i][1], 0.0F, 0.0F);
            player.tickCount = 6;
            QuakeService.onPlayerTick(new PlayerTickEvent.Post(player));
            felt[i] = QuakeService.intensity(player);
        }
        // Hands the group back to mode "auto" at the current time, then asks for the group's quake
        // window of this period, which is only logged.
        QuakeService.force(group.key(), "auto", now);
        Weather.Sandstorm next = QuakeService.quake(level, gen, group.key());

        // Window times are logged in seconds from now, ticks divided by 20, or "-" when there is
        // no quake this period.
        LOGGER.info("GAMETEST zalvelio_continents: {} sea storms, the first at {} {} r {}: stormy {} there; a boat after a sea bolt"
                        + " whole {}, after a ring bolt hit {}; quake on «{}»: rumble {}, shaking {}, out at sea"
                        + " {}; its own quake of this period {}..{} s",
                seas.storms().size(),
                Math.round(sea.x()), Math.round(sea.z()), Math.round(sea.radius()), stormy, boatAfterSea, boatAfterRing,
                group.name(), felt[0], felt[1], felt[2],
                next == null ? "-" : (next.start() - now) / 20L,
                next == null ? "-" : (next.end() - now) / 20L);

        // The storm centre must be at full strength after one handler call.
        helper.assertTrue(stormy > 0.99, "the middle of a sea storm is not stormy: " + stormy);
        helper.assertTrue(boatAfterSea && boatAfterRing,
                "boats: after a sea bolt whole " + boatAfterSea + ", after a ring bolt hit " + boatAfterRing);
        // The warning rumbles weakly, the shaking is at least as strong, and nothing is felt at sea.
        helper.assertTrue(felt[0] > 0.0 && felt[0] < 0.3 && felt[1] >= felt[0] && felt[2] == 0.0,
                "quake felt: rumble " + felt[0] + ", shaking " + felt[1] + ", at sea " + felt[2]);
    }

    /**
     * Runs our per-player tick handlers for one player at several kinds of places and logs their
     * average and worst costs, plus the cost of sampling the fields and of the storm ring geometry.
     */
    private static void measureLoad(Helper helper, ServerLevel level, ContinentGenerator reference) {
        MinecraftServer server = level.getServer();
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        // The storm island is used here without a null check; earlier checks have already required
        // one.
        StormIsland storm = gen.storm();

        net.neoforged.neoforge.common.util.FakePlayer fake = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
                server, level, new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(
                        "zalvelio_continents load".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                        "tr_load"), net.minecraft.server.level.ClientInformation.createDefault());
        player.connection = fake.connection;

        // Points along handler branches: plain open sea, storm ring, reefs, desert, icy sea and winter land.
        ContinentGenerator.Continent winter = null, desert = null;
        // The last continent flagged winter and the last flagged desert are kept.
        for (ContinentGenerator.Continent c : gen.continents()) {
            if (c.winter()) winter = c;
            if (c.desert()) desert = c;
        }
        double[] winterLand = inland(winter, gen::winterCoastDistance);
        double[] desertLand = inland(desert, gen::desertCoastDistance);
        // Steps east 20 blocks at a time from the winter land until at least 60 blocks past the
        // coast, into the icy sea.
        double icyX = winterLand[0];
        while (gen.winterCoastDistance(icyX, winterLand[1]) < 60.0) icyX += 20.0;
        // Steps east 10 blocks at a time until the storm distance reaches the midpoint of
        // reefOuter and ringOuter; with 300 and 500 that is 400.
        double ringX = storm.x();
        while (gen.stormDistance(ringX, storm.z()) < (storm.reefOuter() + storm.ringOuter()) / 2.0) ringX += 10.0;
        // The reef point stops at half of reefOuter instead.
        double reefX = storm.x();
        while (gen.stormDistance(reefX, storm.z()) < storm.reefOuter() / 2.0) reefX += 10.0;
        double[] sea = null;
        // Scans a 20 by 20 grid of 1000-block points, from (-9963, -10011) to (9037, 8989), for
        // the first sea point with no winter, no desert and more than 300 blocks past the storm's
        // reach.
        for (int i = 0; i < 400 && sea == null; i++) {
            double x = (i % 20 - 10) * 1000 + 37, z = (i / 20 - 10) * 1000 - 11;
            if (!gen.sample(x, z).zone().isContinentLand() && gen.winter(x, z) == 0.0
                    && gen.desert(x, z) == 0.0 && gen.stormDistance(x, z) > storm.reach() + 300.0) sea = new double[]{x, z};
        }
        // Names line up with the rows of at, and both with the places listed in the comment above.
        String[] names = {"open sea", "storm ring", "reefs", "desert", "icy sea", "winter land"};
        double[][] at = {sea, {ringX, storm.z()}, {reefX, storm.z()}, desertLand,
                {icyX, winterLand[1]}, winterLand};

        String[] handlers = {"storm", "cold", "heat", "wind", "titles", "discovery", "achievements", "quakes"};
        // Handler order matches the handlers names, so spent[i] is labelled with handlers[i].
        List<java.util.function.Consumer<PlayerTickEvent.Post>> calls = List.of(
                StormService::onPlayerTick, ColdService::onPlayerTick, HeatService::onPlayerTick,
                WindService::onPlayerTick, AreaTitles::onPlayerTick, Discovery::onPlayerTick,
                Achievements::onPlayerTick, QuakeService::onPlayerTick);
        StringBuilder report = new StringBuilder();
        double worst = 0.0;
        // Each place is measured on its own, and only the worst per-tick average across places is
        // asserted.
        for (int p = 0; p < at.length; p++) {
            // Y 0 only serves to get the block column; the real height is read from the heightmap
            // below.
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(at[p][0], 0.0, at[p][1]);
            // Loads 5 by 5 chunks, 80 by 80 blocks, around the point so that generation is not
            // counted inside the timed calls.
            for (int cx = -2; cx <= 2; cx++) for (int cz = -2; cz <= 2; cz++)
                level.getChunk((pos.getX() >> 4) + cx, (pos.getZ() >> 4) + cz);
            // Places the player on the MOTION_BLOCKING surface of the column.
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    pos.getX(), pos.getZ());
            player.moveTo(at[p][0], y, at[p][1], 0.0F, 0.0F);

            // 2000 timed ticks per place after 200 warm-up ticks.
            final int ticks = 2000;
            long[] spent = new long[calls.size()];
            long maxTick = 0;
            // Runs 2200 ticks per place; tickCount advances each time so the handlers see time
            // passing.
            for (int t = -200; t < ticks; t++) {
                player.tickCount++;
                // One event per tick, built outside the timed calls.
                PlayerTickEvent.Post event = new PlayerTickEvent.Post(player);
                long tick = 0;
                // Each handler is timed on its own with nanoTime and the times are summed into the
                // whole tick.
                for (int i = 0; i < calls.size(); i++) {
                    long t0 = System.nanoTime();
                    calls.get(i).accept(event);
                    long dt = System.nanoTime() - t0;
                    tick += dt;
                    if (t >= 0) spent[i] += dt;      // the first 200 ticks only warm up
                }
                // The worst whole tick is kept only from the timed ticks, like the per-handler
                // sums.
                if (t >= 0) maxTick = Math.max(maxTick, tick);
            }
            // Resets both values so the next place starts from zero cold and heat.
            ColdService.set(player, 0.0);
            HeatService.set(player, 0.0);

            long total = 0;
            StringBuilder parts = new StringBuilder();
            // Per-handler microseconds per tick: nanoseconds divided by 1000 and by the 2000
            // ticks.
            for (int i = 0; i < spent.length; i++) {
                total += spent[i];
                parts.append(i == 0 ? "" : " ").append(handlers[i]).append(' ')
                        .append(String.format(Locale.ROOT, "%.1f", spent[i] / 1000.0 / ticks));
            }
            // 3,000,000 ns over 2000 ticks gives 1.5 µs a tick.
            double perTick = total / 1000.0 / ticks;
            worst = Math.max(worst, perTick);
            // %n adds the platform line separator, so each place gets its own line in the log.
            report.append(String.format(Locale.ROOT, "%n  %-12s %6.1f us/tick (max %5.0f us): %s",
                    names[p], perTick, maxTick / 1000.0, parts));
        }

        // Direct cost of sampling both fields at random points of the world.
        java.util.Random random = new java.util.Random(7);
        // Points fall uniformly within half the world size on each side of the origin.
        double half = reference.params().get(ContinentParams.P.WORLD_SIZE) / 2.0;
        long t0 = System.nanoTime();
        double sink = 0.0;
        // 200,000 pairs of raw samples with a fixed random seed of 7, so every run probes the same
        // points.
        final int samples = 200000;
        for (int i = 0; i < samples; i++) {
            double x = (random.nextDouble() * 2.0 - 1.0) * half;
            double z = (random.nextDouble() * 2.0 - 1.0) * half;
            // The sum is printed as "ok" or "?", so the sample results are used and the loop's
            // work has an observable result.
            sink += reference.rawContinents(x, z) + reference.rawIslands(x, z);
        }
        // Nanoseconds per pair of samples; the log shows it in microseconds.
        double perSample = (System.nanoTime() - t0) / (double) samples;

        // Cost of the storm ring geometry for one chunk, averaged over chunks all round the ring.
        t0 = System.nanoTime();
        // 40 chunks spread evenly around the ring; columns counts those with a rock top.
        int chunks = 40, columns = 0;
        for (int c = 0; c < chunks; c++) {
            double a = 2 * Math.PI * c / chunks;
            // Radius is landRadius plus the reef and ring midpoint, measured from the storm
            // centre.
            double r = storm.landRadius() + (storm.reefOuter() + storm.ringOuter()) / 2;
            // Floors to the chunk's minimum block; x = -37.2 gives floor(-2.325) = -3, then -48.
            int x0 = (int) Math.floor((storm.x() + r * Math.cos(a)) / 16) * 16;
            int z0 = (int) Math.floor((storm.z() + r * Math.sin(a)) / 16) * 16;
            // Giants are looked up once per chunk for the chunk's 16 by 16 bounds.
            List<StormIsland.Rock> rocks = storm.giants(x0, z0, x0 + 15, z0 + 15, gen::stormDistance);
            // Walks all 256 columns: i & 15 is the x offset and i >> 4 the z offset; a top other
            // than Integer.MIN_VALUE marks a rock column.
            for (int i = 0; i < 256; i++)
                columns += storm.columnTop(rocks, x0 + (i & 15), z0 + (i >> 4), 20, 62, null)
                        != Integer.MIN_VALUE ? 1 : 0;
        }
        // Milliseconds per chunk, averaged over the 40 chunks.
        double perRingChunk = (System.nanoTime() - t0) / 1.0e6 / chunks;

        LOGGER.info("GAMETEST zalvelio_continents: load of one player, our tick handlers:{}"
                        + "\n  generation: continents + islands sample {} us ({}), ring chunk storm geometry {} ms ({} rock columns in {} chunks)",
                report, String.format(Locale.ROOT, "%.2f", perSample / 1000.0),
                sink != 0 ? "ok" : "?", String.format(Locale.ROOT, "%.2f", perRingChunk), columns, chunks);
        // The worst place must stay under 2000 µs of handler time per player tick.
        helper.assertTrue(worst < 2000.0, "our tick handlers take " + worst + " us per player tick");
    }

    /**
     * Calls the real handlers for a fresh player and records after each step whether the
     * advancement is done: places, the storm, the sandstorm, cooling, heat death and the last campfire.
     */
    private static void checkAchievements(Helper helper, ServerLevel level) {
        // Uses the level's fake player only for its connection; the checks run on a real
        // ServerPlayer with a fixed name-derived id.
        MinecraftServer server = level.getServer();
        net.neoforged.neoforge.common.util.FakePlayer fake = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        // The profile id is hashed from fixed text, so every run uses the same id.
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
                server, level, new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(
                        "zalvelio_continents selftest".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                        "tr_selftest"), net.minecraft.server.level.ClientInformation.createDefault());
        player.connection = fake.connection;

        // Every advancement exists, has a coloured title, and starts with all criteria revoked.
        for (ResourceLocation id : Achievements.ALL) {
            // Every id listed in Achievements.ALL must resolve to a loaded advancement.
            AdvancementHolder holder = server.getAdvancements().get(id);
            helper.assertTrue(holder != null, "no advancement " + id);
            // An advancement without display data counts as having no colour, as does a title
            // whose style has no colour.
            helper.assertTrue(holder.value().display().map(d -> d.getTitle().getStyle().getColor() != null).orElse(false),
                    "advancement " + id + " has no colour");
            // Revokes each criterion so that every advancement starts not done for this player.
            for (String criterion : holder.value().criteria().keySet())
                player.getAdvancements().revoke(holder, criterion);
        }
        StringBuilder got = new StringBuilder();
        // Appends x when the advancement is done at that moment and a dot when not; the string is
        // compared with want at the end.
        java.util.function.Consumer<ResourceLocation> mark = id -> got.append(
                Achievements.done(player, id) ? 'x' : '.');

        ContinentGenerator gen = ContinentsAccess.overworld(level);
        ContinentGenerator.Continent winter = null, desert = null;
        for (ContinentGenerator.Continent c : gen.continents()) {
            if (c.winter()) winter = c;
            if (c.desert()) desert = c;
        }
        // Both special continents must exist for the shore steps.
        helper.assertTrue(winter != null && desert != null, "no winter or desert continent");
        // The shore points lie more than 50 blocks inland on each continent.
        double[] winterLand = inland(winter, gen::winterCoastDistance);
        double[] desertLand = inland(desert, gen::desertCoastDistance);
        helper.assertTrue(winterLand != null && desertLand != null, "no land on the winter or the desert continent");
        // Out from the winter land into the icy sea.
        double icyX = winterLand[0];
        while (gen.winterCoastDistance(icyX, winterLand[1]) < 20.0) icyX += 20.0;
        // The point 20 or more blocks past the winter coast must count as cold, or the icy-waters
        // step would test nothing.
        helper.assertTrue(Blizzard.cold(gen.winter(icyX, winterLand[1])), "no icy sea off the winter continent");

        // Icy waters: not at the spawn, yes over the icy sea.
        Achievements.places(player, gen, 3.0, 3.0);
        // Near spawn at (3, 3) icy waters must still be open, giving a dot; over the icy sea it
        // must be done, giving an x.
        mark.accept(Achievements.ICY_WATERS);
        // The winter shore is checked right after, before the player reaches the winter land, so
        // it adds a dot.
        Achievements.places(player, gen, icyX, winterLand[1]);
        mark.accept(Achievements.ICY_WATERS);
        mark.accept(Achievements.WINTER_SHORE);

        // The winter shore, then the desert shore.
        Achievements.places(player, gen, winterLand[0], winterLand[1]);
        mark.accept(Achievements.WINTER_SHORE);
        mark.accept(Achievements.DESERT_SHORE);
        // With winter shore done, the desert shore gives a dot before the desert land and an x
        // after, completing ".x.x.x".
        Achievements.places(player, gen, desertLand[0], desertLand[1]);
        mark.accept(Achievements.DESERT_SHORE);
        got.append(' ');

        // Storm: into the ring by teleport does not count, walking through it does.
        StormService.crossing(player, StormIsland.Band.OUTSIDE, false);
        // The teleport case passes true only for entering the ring, and it must give a dot.
        StormService.crossing(player, StormIsland.Band.RING, true);
        StormService.crossing(player, StormIsland.Band.REEF, false);
        // A dot is expected here because this path entered the ring with the true flag.
        mark.accept(Achievements.STORM);
        StormService.crossing(player, StormIsland.Band.OUTSIDE, false);
        // The walking path goes outside, approach, ring twice and reef with false each time, and
        // must give an x.
        StormService.crossing(player, StormIsland.Band.APPROACH, false);
        StormService.crossing(player, StormIsland.Band.RING, false);
        StormService.crossing(player, StormIsland.Band.RING, false);
        StormService.crossing(player, StormIsland.Band.REEF, false);
        // Completes the storm group ".x".
        mark.accept(Achievements.STORM);
        got.append(' ');

        // Sandstorm: 59 s out in it is not enough; 60 s counts once the storm is over.
        Weather.Sandstorm first = new Weather.Sandstorm(0, 1000, 5000, 800, 1.0);
        // The second storm is fully separate from the first, so its time does not add to the first
        // one's.
        Weather.Sandstorm second = new Weather.Sandstorm(9000, 10000, 14000, 800, 1.0);
        // 59 samples 20 ticks apart, one per second from 1000 to 2160, then one call at 5000 with
        // the storm over; 59 seconds must not count.
        for (int s = 0; s < 59; s++) Achievements.sandstorm(player, first, 1000 + s * 20L, true);
        // The closing call passes false, marking the player as not out in it, at the storm's end
        // time.
        Achievements.sandstorm(player, first, 5000, false);
        mark.accept(Achievements.SANDSTORM);
        // 60 one-second samples; while the storm goes on the mark is still a dot.
        for (int s = 0; s < 60; s++) Achievements.sandstorm(player, second, 10000 + s * 20L, true);
        mark.accept(Achievements.SANDSTORM);
        // Only the call at the end time 14000 completes it, giving "..x".
        Achievements.sandstorm(player, second, 14000, false);
        mark.accept(Achievements.SANDSTORM);
        got.append(' ');

        // Cooling: four ways of cooling down are not enough, the fifth completes it.
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(3, 250, 3);
        // The cooling steps run high in the air at (3, 250, 3).
        level.getChunkAt(at);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        // Heat 50 gives the water bottle something to cool.
        HeatService.set(player, 50.0);
        // A plain water bottle drunk through the finish-use event, followed by one heat tick with
        // a fixed tickCount.
        net.minecraft.world.item.ItemStack water = net.minecraft.world.item.alchemy.PotionContents
                .createItemStack(net.minecraft.world.item.Items.POTION, net.minecraft.world.item.alchemy.Potions.WATER);
        HeatService.onDrink(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent
                .Finish(player, water, 0, net.minecraft.world.item.ItemStack.EMPTY));
        player.tickCount = 7;
        HeatService.onPlayerTick(new PlayerTickEvent.Post(player));
        // Adds two more ways; after these the mark must be a dot, then the drink way below
        // completes it, giving ".x".
        Achievements.cooled(player, "shade");
        Achievements.cooled(player, "night");
        mark.accept(Achievements.COOLING);
        Achievements.cooled(player, "drink");
        mark.accept(Achievements.COOLING);
        HeatService.set(player, 0.0);
        got.append(' ');

        // Heat death: lava does not count, drying out does.
        net.minecraft.world.damagesource.DamageSource fire = player.damageSources().lava();
        // Death by lava gives a dot; dying from the vanilla dry-out source gives an x.
        Achievements.onDeath(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(player, fire));
        mark.accept(Achievements.HEAT_DEATH);
        Achievements.onDeath(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(player,
                player.damageSources().dryOut()));
        mark.accept(Achievements.HEAT_DEATH);
        got.append(' ');

        // Last campfire: the deadly cold stage without a campfire nearby does not count, with one it does.
        ColdService.set(player, ColdService.stages()[4]);
        // At the deadly stage with no campfire nearby the tick must leave the advancement open.
        player.tickCount = 5;
        ColdService.onPlayerTick(new PlayerTickEvent.Post(player));
        mark.accept(Achievements.LAST_CAMPFIRE);
        // A campfire two blocks east, then a second tick with a different tickCount, must complete
        // it; the block is set back to air afterwards.
        level.setBlockAndUpdate(at.offset(2, 0, 0), net.minecraft.world.level.block.Blocks.CAMPFIRE
                .defaultBlockState());
        player.tickCount = 15;
        ColdService.onPlayerTick(new PlayerTickEvent.Post(player));
        mark.accept(Achievements.LAST_CAMPFIRE);
        level.setBlockAndUpdate(at.offset(2, 0, 0), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        ColdService.set(player, 0.0);

        // Six groups separated by the spaces appended above: places, storm, sandstorm, cooling,
        // heat death, last campfire.
        String want = ".x.x.x .x ..x .x .x .x";
        LOGGER.info("GAMETEST zalvelio_continents: advancements {} (want {}): icy sea, winter shore,"
                        + " desert shore | storm by teleport, walking |"
                        + " sandstorm 59 s, 60 s going on, over | cooling 4/5, 5/5 | lava, heat |"
                        + " frostbite without, with a campfire",
                got, want);
        helper.assertTrue(got.toString().equals(want), "advancements " + got + " instead of " + want);
    }

    /**
     * The first point, on rings around the continent's centre, more than 50 blocks inland by the
     * given coast distance, or null if there is none.
     */
    @Nullable
    private static double[] inland(ContinentGenerator.Continent c, java.util.function.DoubleBinaryOperator coast) {
        // Rings from radius 0 to 4000 in steps of 100, 41 rings of 16 directions each; at radius 0
        // all 16 probes hit the centre.
        for (int r = 0; r <= 4000; r += 100)
            for (int a = 0; a < 16; a++) {
                // Directions are multiples of π/8, 22.5 degrees; radius 100 in direction 4 is
                // straight along +z.
                double x = c.x() + r * Math.cos(a * Math.PI / 8);
                double z = c.z() + r * Math.sin(a * Math.PI / 8);
                // A coast distance below -50 means more than 50 blocks inside the coast, as the
                // callers pass coast functions where negative is inland.
                if (coast.applyAsDouble(x, z) < -50.0) return new double[]{x, z};
            }
        // Callers either check for null or assume land was found.
        return null;
    }

    /** Which ender pearl throws the guard stops: around the storm island and its ring, the winter continent and the icy sea. */
    private static void checkPearls(Helper helper, ServerLevel level) {
        // The level's own generator, since the guard works on this level.
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        helper.assertTrue(gen != null, "no generator for the game test level");
        // The storm island and a winter continent must both exist; the last winter continent is
        // kept.
        StormIsland storm = gen.storm();
        helper.assertTrue(storm != null, "no storm island in the game test level");
        ContinentGenerator.Continent winter = null;
        for (ContinentGenerator.Continent c : gen.continents()) if (c.winter()) winter = c;
        helper.assertTrue(winter != null, "no winter continent in the game test level");
        // An icy sea point, an ordinary point and a point in the storm ring.
        double[] icy = null, ordinary = null;
        // Steps east 50 blocks at a time from the winter centre, at most 399 steps or 19950
        // blocks, for the first sea point that counts as cold.
        for (int step = 1; step < 400 && icy == null; step++) {
            double x = winter.x() + step * 50, z = winter.z();
            if (!gen.sample(x, z).zone().isContinentLand() && Blizzard.cold(gen.winter(x, z))) icy = new double[]{x, z};
        }
        // The first grid point with no winter and more than 200 blocks past the ring's outer edge.
        for (int i = 0; i < 400 && ordinary == null; i++) {
            double x = (i % 20 - 10) * 1000 + 37, z = (i / 20 - 10) * 1000 - 11;
            if (gen.winter(x, z) == 0.0 && gen.stormDistance(x, z) > storm.ringOuter() + 200) ordinary = new double[]{x, z};
        }
        helper.assertTrue(icy != null && ordinary != null, "no icy sea " + java.util.Arrays.toString(icy)
                + " or ordinary point");
        // Starts at the storm centre and moves east along its row.
        double ringX = storm.x(), ringZ = storm.z();
        // Walks east 10 blocks at a time until the storm distance reaches ringOuter minus 20; with
        // ringOuter 600 it stops at the first point at or past 580.
        for (int step = 0; gen.stormDistance(ringX, ringZ) < storm.ringOuter() - 20; step++) ringX = storm.x() + step * 10;
        // Stepping back 20 aims inside the ring; ring below confirms the point lies between
        // reefOuter and ringOuter.
        ringX -= 20;
        boolean ring = gen.stormDistance(ringX, ringZ) > storm.reefOuter()
                && gen.stormDistance(ringX, ringZ) < storm.ringOuter();
        // FakePlayerFactory returns the same fake player for a level, so it is moved back near
        // spawn after the loop.
        net.neoforged.neoforge.common.util.FakePlayer player = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        net.minecraft.world.entity.projectile.ThrownEnderpearl pearl = new net.minecraft.world.entity.projectile
                .ThrownEnderpearl(net.minecraft.world.entity.EntityType.ENDER_PEARL, level);
        // Eight throws pairing from[i] with to[i]; the log lists them in this order.
        double[][] from = {ordinary, ordinary, ordinary, {ringX, ringZ}, ordinary, ordinary, {winter.x(), winter.z()}, icy};
        double[][] to = {{ordinary[0] + 30, ordinary[1]}, {storm.x(), storm.z()}, {ringX, ringZ}, ordinary,
                {winter.x(), winter.z()}, icy, {winter.x() + 30, winter.z()}, {icy[0] - 60, icy[1]}};
        // Only the first throw, 30 blocks along open sea, must pass; every other throw touches the
        // storm, the winter continent or the icy sea and must be stopped.
        boolean[] want = {false, true, true, true, true, true, true, true};
        StringBuilder got = new StringBuilder();
        boolean right = true;
        for (int i = 0; i < from.length; i++) {
            // Each throw starts at y 250 above the from point, and the target is also at y 250.
            player.moveTo(from[i][0], 250.0, from[i][1], 0.0F, 0.0F);
            // The event carries the pearl, attack damage 5 and no hit result; the guard marks it
            // cancelled to stop the throw.
            net.neoforged.neoforge.event.entity.EntityTeleportEvent.EnderPearl e =
                    new net.neoforged.neoforge.event.entity.EntityTeleportEvent.EnderPearl(
                            player, to[i][0], 250.0, to[i][1], pearl, 5.0F, null);
            PearlGuard.onPearl(e);
            got.append(e.isCanceled() ? 'x' : '.');
            right &= e.isCanceled() == want[i];
        }
        // Puts the shared fake player back near spawn for later checks.
        player.moveTo(3.5, 250.0, 3.5, 0.0F, 0.0F);
        LOGGER.info("GAMETEST zalvelio_continents: pearls (x = stopped) {}: along, onto the storm island, into the ring"
                        + " (in the ring {}), out of it, onto the winter continent, onto the icy sea {},"
                        + " on the winter continent, over the icy sea",
                got, ring, java.util.Arrays.toString(icy));
        // Fails if the ring point search missed the ring, which would make the third and fourth
        // throws meaningless.
        helper.assertTrue(ring, "the ring point is not in the ring");
        helper.assertTrue(right, "pearls " + got + " instead of .xxxxxxx");
    }

    /**
     * The blizzard share and the sandstorm schedule, drink parsing and pacing, wind shelter,
     * warming by a stew, heat falling off away from the desert and the clothing slow-down.
     */
    private static void checkWeather(Helper helper, ServerLevel level, ContinentGenerator reference) {
        // The share of blizzard time over 200 slots, probed every 200 ticks.
        long slot = Math.round(Config.WINTER_WEATHER_MINUTES.get() * 1200.0);
        // slot is in ticks, minutes times 1200; probing every 200 ticks over 200 slots makes slot
        // probes in all, 6000 for a 5-minute slot.
        int stormy = 0, n = 0;
        // A cycle value above 0.5 counts as blizzard; the other constants go to Weather.cycle as
        // they stand.
        for (long t = 0; t < 200 * slot; t += 200, n++)
            stormy += Weather.cycle(reference.seed(), 356638L, t, slot,
                    Config.WINTER_STORM_SHARE.get(), 800.0) > 0.5 ? 1 : 0;
        // The share must be within 0.12 of the configured share, asserted below.
        double share = (double) stormy / n;
        // Every sandstorm period has one storm of allowed length after its warning.
        long period = Math.round(Config.SAND_EVERY_MINUTES.get() * 1200.0);
        // Minutes become ticks by 1200 and seconds by 20.
        long min = Math.round(Config.SAND_MIN_MINUTES.get() * 1200.0);
        long max = Math.round(Config.SAND_MAX_MINUTES.get() * 1200.0);
        long warn = Math.round(Config.SAND_WARNING_SECONDS.get() * 20.0);
        long prev = Long.MIN_VALUE;
        double minGap = Double.MAX_VALUE, maxGap = 0.0;
        // 100 consecutive periods, each starting at p times period; every one must yield a storm.
        for (long p = 0; p < 100; p++) {
            Weather.Sandstorm s = Weather.sandstorm(reference.seed(), p * period, period,
                    Math.round(Config.SAND_JITTER_MINUTES.get() * 1200.0),
                    Config.SAND_CHANCE.get(), min, max, warn, 800);
            // The warning lies exactly warn ticks before the start, and the length lies within the
            // configured minimum and maximum.
            helper.assertTrue(s != null && s.start() - s.warn() == warn
                    && s.end() - s.start() >= min && s.end() - s.start() <= max, "sandstorm " + s);
            // Gaps between consecutive starts in minutes; the first period has no predecessor and
            // is skipped.
            if (prev != Long.MIN_VALUE) {
                minGap = Math.min(minGap, (s.start() - prev) / 1200.0);
                maxGap = Math.max(maxGap, (s.start() - prev) / 1200.0);
            }
            prev = s.start();
        }

        // Drink entries parse as id=warmth:seconds; the whiskey's warmth is used up evenly over its time.
        double[] whiskey = ColdService.parseDrink("kaleidoscope_tavern:whiskey=110:80", "kaleidoscope_tavern:whiskey");
        // The stew's warmth comes from the item itself, as a pair of amount and seconds.
        double[] stew = ColdService.warmth(new ItemStack(Items.MUSHROOM_STEW));
        helper.assertTrue(whiskey != null && whiskey[0] == 110 && whiskey[1] == 80, "whiskey "
                + java.util.Arrays.toString(whiskey));
        // An entry matches only its own item, not one whose id is a prefix of it.
        helper.assertTrue(ColdService.parseDrink("kaleidoscope_world_liquor:jack_daniel=110:80",
                "kaleidoscope_world_liquor:jack") == null, "a prefix is another item");
        // The stew must warm and bread must not.
        helper.assertTrue(stew != null && stew[0] > 0, "the mushroom stew does not warm");
        helper.assertTrue(ColdService.warmth(new ItemStack(Items.BREAD)) == null, "bread warms");
        // Steps the whiskey's warmth down in 0.05 s steps, one tick each, summing what is taken
        // and what falls in the first 800 ticks, the first 40 of its 80 seconds.
        double warmth = whiskey[0], time = whiskey[1], taken = 0, firstHalf = 0;
        // Runs while time is above zero; 80 / 0.05 gives about 1600 steps, floating subtraction
        // deciding one more or less.
        for (int tick = 0; time > 0; tick++) {
            // drinkStep gets the warmth left, the time left and the step length; the total must
            // come to 110 and the first half to about 55.
            double step = ColdService.drinkStep(warmth, time, 0.05);
            warmth -= step;
            time -= 0.05;
            taken += step;
            if (tick < 800) firstHalf += step;
        }
        int unknown = 0;
        // The configured list, not the defaults: every entry must parse and every vanilla id must
        // exist.
        for (String entry : Config.COLD_DRINKS.get()) {
            // Same id rule as the default-list check: the text before the first '='.
            String id = entry.substring(0, entry.indexOf('='));
            if (id.startsWith("minecraft:") && !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id))) unknown++;
            // Every configured entry must parse.
            helper.assertTrue(ColdService.parseDrink(entry, id) != null, "a drink of the config does not parse: " + entry);
        }

        // Shelter: only a two-block wall upwind and within reach shelters.
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(3, 250, 3);
        // The shared fake player stands at (3.5, 250, 3.5) in open air for the shelter probes.
        net.neoforged.neoforge.common.util.FakePlayer player = net.neoforged.neoforge.common.util.FakePlayerFactory
                .getMinecraft(level);
        level.getChunkAt(at);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        // With nothing built, shelter must be false.
        boolean open = WindService.sheltered(player, 1, 0, 6);
        // One stone three blocks west at the player's height is too low to shelter.
        level.setBlockAndUpdate(at.offset(-3, 0, 0), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        boolean low = WindService.sheltered(player, 1, 0, 6);
        level.setBlockAndUpdate(at.offset(-3, 1, 0), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        // A second stone above makes a two-block wall and must shelter with the same arguments.
        boolean wall = WindService.sheltered(player, 1, 0, 6);
        // The same wall with the first argument -1 is downwind and must not shelter.
        boolean downwind = WindService.sheltered(player, -1, 0, 6);
        // A last argument of 2 falls short of the wall three blocks away and must not shelter.
        boolean far = WindService.sheltered(player, 1, 0, 2);
        // Both stones go back to air before the stew test.
        level.setBlockAndUpdate(at.offset(-3, 0, 0), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(at.offset(-3, 1, 0), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());

        // Cold 100, then the stew is applied through the finish-use event as if just eaten.
        ColdService.set(player, 100.0);
        net.minecraft.world.item.ItemStack bowl = new net.minecraft.world.item.ItemStack(Items.MUSHROOM_STEW);
        // The fake player's ticks are not run; only the cold handler, 1000 times, which is 50
        // seconds.
        ColdService.onDrink(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent
                .Finish(player, bowl, 0, net.minecraft.world.item.ItemStack.EMPTY));
        // The stew warms evenly over its time and then stops.
        double[] coldAt = new double[3];
        // Cold is sampled at 20 s and 40 s, and the last value after the loop is the 50 s value.
        for (int tick = 1; tick <= 1000; tick++) {
            ColdService.onPlayerTick(new PlayerTickEvent.Post(player));
            if (tick == 400) coldAt[0] = ColdService.cold(player);
            else if (tick == 800) coldAt[1] = ColdService.cold(player);
        }
        coldAt[2] = ColdService.cold(player);
        ColdService.set(player, 0.0);

        // Away from the desert heat falls from 100 to 0 within 30 s.
        HeatService.set(player, 100.0);
        double heatStart = HeatService.heat(player);
        // 600 handler calls, 30 seconds, away from the desert must bring heat from 100 to exactly
        // 0.
        for (int tick = 0; tick < 600; tick++) HeatService.onPlayerTick(new PlayerTickEvent.Post(player));
        double heatLeft = HeatService.heat(player);
        LOGGER.info("GAMETEST zalvelio_continents: heat off the desert {} -> {} in 30 s",
                heatStart, heatLeft);
        // Exact equality: heat must be clamped at zero, not just close to it.
        helper.assertTrue(heatStart == 100.0 && heatLeft == 0.0,
                "heat off the desert stays: " + heatLeft);

        LOGGER.info("GAMETEST zalvelio_continents: weather: continent blizzard {} of the time (share {}), sandstorms every {}..{} min,"
                        + " whiskey takes {} s of cold over {} s ({} in the first half), shelter"
                        + " open {} low wall {} wall {} downwind {} too far {}",
                String.format(Locale.ROOT, "%.2f", share), Config.WINTER_STORM_SHARE.get(),
                minGap, maxGap, String.format(Locale.ROOT, "%.2f", taken), whiskey[1],
                String.format(Locale.ROOT, "%.1f", firstHalf), open, low, wall, downwind, far);
        LOGGER.info("GAMETEST zalvelio_continents: a stew {}: cold 100 -> {} (20 s) -> {} (40 s) -> {} (50 s)",
                java.util.Arrays.toString(stew), coldAt[0], coldAt[1], coldAt[2]);
        // Linear warming: with a stew of 30 over 30 s, cold is 80 at 20 s and 70 at 40 s, and then
        // must not change from 40 s to 50 s.
        helper.assertTrue(Math.abs(coldAt[0] - (100.0 - stew[0] * 20.0 / stew[1])) < 0.5
                        && Math.abs(coldAt[1] - (100.0 - stew[0])) < 0.2
                        && Math.abs(coldAt[2] - coldAt[1]) < 1.0e-9,
                "the stew warms wrongly: " + java.util.Arrays.toString(coldAt));
        // Blizzard share within 0.12 of the configured share.
        helper.assertTrue(Math.abs(share - Config.WINTER_STORM_SHARE.get()) < 0.12,
                "continent blizzard share " + share);
        // Sandstorm starts must be 30 to 40 minutes apart, with a tiny tolerance for the division.
        helper.assertTrue(minGap >= 30 - 1.0e-9 && maxGap <= 40 + 1.0e-9,
                "sandstorm gaps " + minGap + ".." + maxGap);
        // The whole warmth must be used up and half of it in the first half of the time.
        helper.assertTrue(Math.abs(taken - whiskey[0]) < 1.0e-6
                        && Math.abs(firstHalf - whiskey[0] / 2) < 1.0,
                "the whiskey warms unevenly: " + taken + " " + firstHalf);
        helper.assertTrue(unknown == 0, unknown + " vanilla warming items do not exist");
        // A full set of four leather pieces slows cold by the configured factor, so the rate is
        // its inverse.
        double full = 1.0 / Config.COLD_LEATHER_SLOWDOWN.get();
        // Rates must be 1 with no pieces, full with four and halfway between with two; at 7.5 that
        // is 0.1333 and 0.5667.
        helper.assertTrue(ColdService.clothesRate(0) == 1.0
                        && Math.abs(ColdService.clothesRate(4) - full) < 1.0e-12
                        && Math.abs(ColdService.clothesRate(2) - (1 + full) / 2) < 1.0e-12,
                "leather rates " + ColdService.clothesRate(0) + " " + ColdService.clothesRate(2)
                        + " " + ColdService.clothesRate(4));
        // The configured values must equal 7.5, so a user changing either slowdown fails this
        // check.
        helper.assertTrue(Config.COLD_LEATHER_SLOWDOWN.get() == 7.5
                        && Config.HEAT_HAT_SLOWDOWN.get() == 7.5,
                "by default leather and hats slow 7.5 times: "
                        + Config.COLD_LEATHER_SLOWDOWN.get() + " " + Config.HEAT_HAT_SLOWDOWN.get());
        // Only the two-block upwind wall within reach shelters.
        helper.assertTrue(!open && !low && wall && !downwind && !far, "shelter: open " + open
                + ", low " + low + ", wall " + wall + ", downwind " + downwind + ", far " + far);
    }

    /**
     * The tepui must be a named island, mostly jungle, listed among the jungle's features, and its
     * feature must build a mesa with a sheer wall in the level.
     */
    private static void checkTepui(Helper helper, ServerLevel level, RandomState rs, ContinentGenerator reference) {
        // The reference generator's tepui; the level's own tepui is fetched separately for
        // building.
        Tepui t = reference.tepui();
        // With the tepui off there is neither a tepui nor its name.
        if (reference.params().getInt(ContinentParams.P.TEPUI) == 0) {
            // With the tepui off, no group may have a tepui as its first island nor carry the
            // tepui label.
            boolean named = new fun.zalvelio.continents.core.names.WorldNames(reference,
                            Config.SPAWN_ISLAND_NAME.get()).groups().stream()
                    .anyMatch(g -> g.islands().get(0).type() == ContinentGenerator.IslandType.TEPUI
                            || g.label().equals("тепуи"));
            LOGGER.info("GAMETEST zalvelio_continents: tepui off: generator {}, named {}",
                    t, named);
            // Returns early, so the biome, feature and building checks are skipped when the tepui
            // is off.
            helper.assertTrue(t == null && !named, "the tepui is off but still there: " + t + ", named " + named);
            return;
        }
        // Everything below needs the tepui, so a missing one fails here.
        helper.assertTrue(t != null, "no tepui in the world");

        // Names are built from the reference generator and the configured spawn island name.
        WorldNames names = new WorldNames(reference, Config.SPAWN_ISLAND_NAME.get());
        // The first group whose first island is a tepui; its label must equal the expected tepui
        // label.
        WorldNames.Group group = names.groups().stream()
                .filter(g -> g.islands().get(0).type() == ContinentGenerator.IslandType.TEPUI)
                .findFirst().orElse(null);
        helper.assertTrue(group != null && group.label().equals("тепуи"), "the tepui island has no tepui name");

        // The biomes over the tepui island's land.
        BiomeSource biomes = MultiNoiseBiomeSource.createFromPreset(
                level.registryAccess().lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                        .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
        // A sorted map of biome path to count, logged to show what covers the island.
        Map<String, Integer> seen = new TreeMap<>();
        int points = 0, jungle = 0, other = 0;
        // A grid of 24-block steps over the square of side twice the island radius around the
        // tepui.
        for (double dx = -t.islandRadius(); dx <= t.islandRadius(); dx += 24)
            for (double dz = -t.islandRadius(); dz <= t.islandRadius(); dz += 24) {
                // Casting truncates toward zero, so negative coordinates round up by less than a
                // block.
                int x = (int) (t.x() + dx), z = (int) (t.z() + dz);
                // Sea, coast and other non-island-land points are skipped and do not count.
                if (!reference.sample(x, z).zone().isIslandLand()) continue;
                points++;
                // getNoiseBiome takes quart coordinates: block x and z shifted right by 2, and
                // quart y 50 is block y 200.
                Holder<Biome> biome = biomes.getNoiseBiome(x >> 2, 50, z >> 2, rs.sampler());
                // A biome without a registry key is counted as "?".
                seen.merge(biome.unwrapKey().map(k -> k.location().getPath()).orElse("?"), 1, Integer::sum);
                // Jungle-tagged biomes count as jungle; river, stony shore and beach are neutral;
                // anything else counts as other.
                if (biome.is(BiomeTags.IS_JUNGLE)) jungle++;
                else if (!biome.is(Biomes.RIVER) && !biome.is(Biomes.STONY_SHORE) && !biome.is(Biomes.BEACH))
                    other++;
            }
        LOGGER.info("GAMETEST zalvelio_continents: tepui «{}» at {} {}, island r {}, rock r {}, top +{}; {} island points, jungle {}: {}",
                group.name(), (int) t.x(), (int) t.z(),
                (int) t.islandRadius(), (int) t.mesaRadius(), (int) t.height(), points, jungle, seen);
        helper.assertTrue(points > 20, "too few tepui island points: " + points);
        // At least 45 % jungle and at most 5 % other among the island points.
        helper.assertTrue(jungle >= 0.45 * points && other <= 0.05 * points,
                "only " + jungle + "/" + points + " tepui island points are jungle: " + seen);

        // The jungle biome's feature list must contain the tepui placed feature, in any generation
        // step.
        Holder<Biome> jungleBiome = level.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(Biomes.JUNGLE);
        boolean listed = jungleBiome.value().getGenerationSettings().features().stream()
                .anyMatch(set -> set.stream().anyMatch(f -> f.is(ModRegistries.TEPUI_PLACED)));
        helper.assertTrue(listed, "the tepui feature is not in the jungle's features (biome modifier not applied)");

        // Build the feature in the level's own chunks around the tepui's east wall.
        Tepui own = ContinentsAccess.find(level).generator().tepui();
        helper.assertTrue(own != null, "the game test level's generator has no tepui");
        // Sea level 63 is both passed to the feature and used as the base height for the mesa top.
        int sea = 63;
        // The chunk with the east cliff wall in the middle.
        int wallX = (int) Math.floor(own.x() + own.wallRadius(own.x() + own.mesaRadius(), own.z()));
        // The row through the tepui's centre, floored to a block.
        int rowZ = (int) Math.floor(own.z());
        // Shifting right by 4 gives chunk coordinates, flooring negatives the right way.
        ChunkPos centre = new ChunkPos(wallX >> 4, rowZ >> 4);
        // Times the building of the 3 by 3 chunks for the log.
        long t0 = System.nanoTime();
        int built = 0;
        // The nine chunks around the wall chunk, from one chunk west and north to one chunk east
        // and south.
        for (int cx = centre.x - 1; cx <= centre.x + 1; cx++)
            for (int cz = centre.z - 1; cz <= centre.z + 1; cz++) {
                level.getChunk(cx, cz);              // the feature decorates existing chunks
                // Counts chunks where build reports true; at least 3 of the 9 must build.
                built += TepuiFeature.build(level, own, new ChunkPos(cx, cz), sea) ? 1 : 0;
            }
        long ms = (System.nanoTime() - t0) / 1_000_000L;

        // 12 blocks inside the wall: the top with solid rock under it. 5 blocks outside: mostly open air.
        int inX = wallX - 12, topY = sea + (int) Math.floor(own.top(inX + 0.5, rowZ + 0.5));
        // The block at the computed top height 12 blocks inside the wall must be grass, moss or
        // water.
        BlockState top = level.getBlockState(new net.minecraft.core.BlockPos(inX, topY, rowZ));
        // 30 blocks below the top must be solid, so the rock is not hollow.
        BlockState inside = level.getBlockState(new net.minecraft.core.BlockPos(inX, topY - 30, rowZ));
        BlockState above = level.getBlockState(new net.minecraft.core.BlockPos(inX, topY + 1, rowZ));
        // Five blocks outside the wall, the range from sea+20 up to three blocks under the top
        // must be at least 90 % air.
        int outX = wallX + 5, open = 0;
        // The loop stops below topY - 2, so it covers topY - 2 - sea - 20 blocks, the count logged
        // and asserted.
        for (int y = sea + 20; y < topY - 2; y++)
            if (level.getBlockState(new net.minecraft.core.BlockPos(outX, y, rowZ)).isAir()) open++;

        // What the feature left behind, in block counts.
        Map<String, Integer> blocks = new TreeMap<>();
        // A 48 by 48 area, the centre chunk plus 16 blocks on each side, from y -64 to just above
        // the top; the counts are only logged.
        for (int x = centre.getMinBlockX() - 16; x < centre.getMinBlockX() + 32; x++)
            for (int z = centre.getMinBlockZ() - 16; z < centre.getMinBlockZ() + 32; z++)
                for (int y = -64; y < topY + 2; y++) {
                    BlockState s = level.getBlockState(new net.minecraft.core.BlockPos(x, y, z));
                    if (s.is(Blocks.VINE) || s.is(Blocks.WATER) || s.is(Blocks.GRAVEL)
                            || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.MOSSY_COBBLESTONE))
                        blocks.merge(BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath(), 1, Integer::sum);
                }
        LOGGER.info("GAMETEST zalvelio_continents: tepui feature built {} of 9 chunks in {} ms;"
                        + " wall at x={}, top y={} is {}, 30 below is {}, above is {};"
                        + " outside the wall {} of {} blocks open; {}",
                built, ms, wallX, topY, top.getBlock(), inside.getBlock(), above.getBlock(),
                open, topY - 2 - sea - 20, blocks);
        // A picture of the vertical section through the wall.
        writeSection(level, own, wallX, rowZ, sea);
        // At least 3 of the 9 chunks must build.
        helper.assertTrue(built >= 3, "the tepui feature built only " + built + " chunks");
        // Top block must be grass, moss or water.
        helper.assertTrue(top.is(Blocks.GRASS_BLOCK) || top.is(Blocks.MOSS_BLOCK) || top.is(Blocks.WATER),
                "the tepui top is " + top);
        helper.assertTrue(!inside.isAir(), "the tepui rock is hollow");
        // Open must be at least 90 % of the blocks counted outside the wall.
        helper.assertTrue(open >= (topY - 2 - sea - 20) * 0.9, "the tepui wall is not sheer: " + open);
    }

    /**
     * The storm island must be named, far from the spawn and clear of other islands; its zones must
     * be in order, its reefs and giants must build in the level, its feature must be listed in the
     * warm ocean, and the network payloads must survive encoding.
     */
    private static void checkStorm(Helper helper, ServerLevel level, RandomState rs, ContinentGenerator reference) {
        // The reference storm island; the level's own is fetched further down for building.
        StormIsland s = reference.storm();
        helper.assertTrue(s != null, "no storm island in the world");

        // Its group must carry the storm name.
        WorldNames names = new WorldNames(reference, Config.SPAWN_ISLAND_NAME.get());
        // The first group whose first island is the storm island; its label must equal the
        // expected storm label.
        WorldNames.Group group = names.groups().stream()
                .filter(g -> g.islands().get(0).type() == ContinentGenerator.IslandType.STORM)
                .findFirst().orElse(null);
        // The label is compared exactly, so any change to the naming text fails here.
        helper.assertTrue(group != null && group.label().equals("остров за штормовым пределом"),
                "the storm island has no storm name");

        // Distance from the spawn, and the clearance to the nearest other island beyond both outlines.
        double spawn = reference.spawnIsland() == null ? 1e9
                : Math.hypot(s.x() - reference.spawnIsland().x(), s.z() - reference.spawnIsland().z());
        // Starts at infinity, so with no other island nearby the clearance check passes.
        double clear = Double.POSITIVE_INFINITY;
        // Islands in a 7000-block square around the storm; clearance is centre distance minus both
        // radii.
        for (ContinentGenerator.Island is : reference.islandsInArea(s.x() - 3500, s.z() - 3500, s.x() + 3500, s.z() + 3500))
            if (is.type() != ContinentGenerator.IslandType.STORM)
                clear = Math.min(clear, Math.hypot(is.x() - s.x(), is.z() - s.z()) - is.radius() - s.island().radius());

        // Eastwards the zones run land, reef, ring, outside.
        StringBuilder ray = new StringBuilder();
        // Records the band whenever it changes along the ray.
        StormIsland.Band last = null;
        // Walks east from the centre in 5-block steps to the island radius plus the reach plus
        // 200; the result reads like "LAND@0 REEF@180 RING@410 OUTSIDE@900".
        for (int dx = 0; dx < s.island().radius() + s.reach() + 200; dx += 5) {
            double d = reference.stormDistance(s.x() + dx, s.z());
            StormIsland.Band band = s.band(d);
            // Only band changes are appended, with the offset in blocks.
            if (band != last) { ray.append(band).append('@').append(dx).append(' '); last = band; }
        }
        LOGGER.info("GAMETEST zalvelio_continents: storm island «{}» at {} {}, r {}, {} from spawn, nearest other island {}"
                        + " beyond its outline (ring ends at {}); east: {}",
                group.name(), (int) s.x(), (int) s.z(), (int) s.island().radius(),
                (int) spawn, (int) clear, (int) s.ringOuter(), ray);
        // With no spawn island, spawn is 1e9 and this passes.
        helper.assertTrue(spawn >= reference.params().get(ContinentParams.P.STORM_SPAWN_DISTANCE),
                "the storm island is too close to the spawn: " + spawn);
        // No other island's outline may come within the ring's outer radius.
        helper.assertTrue(clear > s.ringOuter(), "an island stands in the storm: " + clear);
        // The ray must start on land at 0 and go into reef, then reach a ring and an outside band.
        helper.assertTrue(ray.toString().startsWith("LAND@0 REEF@") && ray.indexOf("RING@") > 0 && ray.indexOf("OUTSIDE@") > 0,
                "storm zones out of order: " + ray);

        // A patch of reef columns over the real sea floor, drawn to a picture.
        int px = (int) s.x();
        while (reference.stormDistance(px, s.z()) < s.reefOuter() * 0.5) px += 4;     // halfway through the reef
        // A 128 by 128 patch centred east-west on the reef point and north-south on the storm's
        // row.
        int n = 128, x0 = px - n / 2, z0 = (int) s.z() - n / 2;
        // The floor from the router's final density on a 4-block grid, interpolated in between.
        int g = n / 4 + 1;
        // 33 grid nodes per side, so the patch splits into 4-block cells; 1089 floor probes
        // instead of 16384.
        int[] floors = new int[g * g];
        // Each node's floor comes from the router's final density, down from y 62.
        for (int j = 0; j < g; j++) for (int i = 0; i < g; i++)
            floors[j * g + i] = floor(rs, x0 + 4 * i, z0 + 4 * j);
        // Rocks overlapping the patch are found once and reused for every column.
        List<StormIsland.Rock> rocks = s.rocks(x0, z0, x0 + n - 1, z0 + n - 1, reference::stormDistance);
        // Surface 62 is the top water block used for comparing rock heights.
        int surface = 62;
        int rockColumns = 0, above = 0, flush = 0, tips = 0, maxTop = Integer.MIN_VALUE;
        // A one-element array lets columnTop report whether the column is a rock's apex; it is
        // reset before each column.
        boolean[] apex = new boolean[1];
        // Each block becomes 3 by 3 pixels, making a 384 by 384 picture.
        BufferedImage img = new BufferedImage(n * 3, n * 3, BufferedImage.TYPE_INT_RGB);
        // j runs along z and i along x, so the picture's rows run north to south.
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            // The cell index is capped at g - 2 so that the +1 neighbour stays inside the node
            // grid.
            int fi = Math.min(g - 2, i / 4), fj = Math.min(g - 2, j / 4);
            // Fraction within the cell; column 6 lies in cell 1 at tx 0.5.
            double tx = (i - 4 * fi) / 4.0, tz = (j - 4 * fj) / 4.0;
            double fa = floors[fj * g + fi] + (floors[fj * g + fi + 1] - floors[fj * g + fi]) * tx;
            double fb = floors[(fj + 1) * g + fi] + (floors[(fj + 1) * g + fi + 1] - floors[(fj + 1) * g + fi]) * tx;
            // Bilinear interpolation: along x on both cell edges, then along z between them.
            int floorY = (int) Math.floor(fa + (fb - fa) * tz);
            apex[0] = false;
            // A floor at or above the surface is dry land with no rock top.
            int top = floorY >= surface ? Integer.MIN_VALUE
                    : s.columnTop(rocks, x0 + i, z0 + j, floorY, surface, apex);
            int c;
            // Dry land is sand-coloured; open water is blue, shaded darker as it deepens.
            if (floorY >= surface) c = 0xE8D8A8;
            else if (top == Integer.MIN_VALUE) {
                // Depth is capped at 40; at depth 10 the green is 100 and the blue 170.
                int depth = Math.min(40, surface - floorY);
                // The colour packs a fixed red with green and blue in the middle and low bytes.
                c = 0x1E0000 | (110 - depth) << 8 | (190 - depth * 2);
            } else {
                rockColumns++;
                maxTop = Math.max(maxTop, top);
                // Rocks above water are grey, 150 plus 6 per block above, capped at 255; five
                // blocks above gives 180.
                if (top > surface) {
                    above++;
                    // The same value in all three channels makes the grey.
                    int v = Math.min(255, 150 + (top - surface) * 6);
                    c = v << 16 | v << 8 | v;
                } else if (top == surface) { flush++; c = 0x8C7A5A; }
                else c = 0x3C4650;
                // An apex overrides the column's colour and is counted as a needle tip.
                if (apex[0]) { tips++; c = 0xD04020; }
            }
            // Fills the 3 by 3 pixel block for this column.
            for (int a = 0; a < 3; a++) for (int b = 0; b < 3; b++) img.setRGB(i * 3 + a, j * 3 + b, c);
        }
        // The picture goes to continents_maps/selftest_reefs.png; an IOException becomes
        // unchecked, so run logs it as SELFTEST FAIL.
        try {
            java.nio.file.Path dir = level.getServer().getServerDirectory().resolve("continents_maps");
            java.nio.file.Files.createDirectories(dir);
            ImageIO.write(img, "png", dir.resolve("selftest_reefs.png").toFile());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        LOGGER.info("GAMETEST zalvelio_continents: reefs patch {}x{} at {} {} (floor {}..{}): {} rocks, {} rock columns"
                        + " ({} %), {} above water, {} flush with the surface, {} needle tips, highest y {}",
                n, n, x0, z0, java.util.Arrays.stream(floors).min().getAsInt(),
                java.util.Arrays.stream(floors).max().getAsInt(), rocks.size(),
                rockColumns, rockColumns * 100 / (n * n), above, flush, tips, maxTop);
        // More than n*n/25, 655 of the 16384 columns, about 4 %, must hold a rock.
        helper.assertTrue(rockColumns > n * n / 25, "too few reef rocks: " + rockColumns);
        // Some rocks must break the surface and some must lie flush with it.
        helper.assertTrue(above > 0 && flush > 0, "reefs neither break the surface nor lie flush with it");

        // The reef feature in the level's own chunks: rock blocks must appear.
        ContinentGenerator own = ContinentsAccess.find(level).generator();
        StormIsland os = own.storm();
        helper.assertTrue(os != null, "the game test level's generator has no storm island");
        // Halfway through the reef.
        int ox = (int) os.x();
        while (own.stormDistance(ox, os.z()) < os.reefOuter() * 0.5) ox += 4;
        // The level's storm row is floored before shifting to a chunk coordinate.
        ChunkPos centre = new ChunkPos(ox >> 4, (int) Math.floor(os.z()) >> 4);
        // Counts built chunks in the 3 by 3 around the reef point.
        int built = 0;
        for (int cx = centre.x - 1; cx <= centre.x + 1; cx++)
            for (int cz = centre.z - 1; cz <= centre.z + 1; cz++) {
                level.getChunk(cx, cz);
                // Sea level 63 is passed to the feature as for the tepui.
                built += StormFeature.build(level, own, new ChunkPos(cx, cz), 63) ? 1 : 0;
            }
        // Counts rock blocks from y 40 to 89 in a 48 by 48 area.
        Map<String, Integer> blocks = new TreeMap<>();
        for (int x = centre.getMinBlockX() - 16; x < centre.getMinBlockX() + 32; x++)
            for (int z = centre.getMinBlockZ() - 16; z < centre.getMinBlockZ() + 32; z++)
                for (int y = 40; y < 90; y++) {
                    BlockState b = level.getBlockState(new net.minecraft.core.BlockPos(x, y, z));
                    if (b.is(Blocks.STONE) || b.is(Blocks.ANDESITE) || b.is(Blocks.TUFF)
                            || b.is(Blocks.MOSSY_COBBLESTONE) || b.is(Blocks.COBBLESTONE) || b.is(Blocks.POINTED_DRIPSTONE))
                        blocks.merge(BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath(), 1, Integer::sum);
                }
        LOGGER.info("GAMETEST zalvelio_continents: reef feature built {} of 9 chunks: {}", built, blocks);
        // The sum of all counted rock blocks.
        int rockBlocks = blocks.values().stream().mapToInt(Integer::intValue).sum();
        // Passes if at least 3 chunks built or, failing that, more than 5000 rock blocks stand
        // there.
        helper.assertTrue(built >= 3 || rockBlocks > 5000, "the reef feature built only " + built + " chunks,"
                + " " + rockBlocks + " rock blocks there");

        // The tallest giant of the ring must stand up to its peak; if its chunk is already kept,
        // the feature is built there by hand.
        double reach = os.landRadius() + os.ringOuter() + 100;
        // The tallest giant by peak; on a tie the first one found is kept.
        StormIsland.Rock giant = null;
        int giants = 0;
        // Searches a square of landRadius plus ringOuter plus 100 on each side of the storm
        // centre.
        for (StormIsland.Rock r : os.giants(os.x() - reach, os.z() - reach, os.x() + reach, os.z() + reach, own::stormDistance))
        { giants++; giant = giant == null || r.peak() > giant.peak() ? r : giant; }
        helper.assertTrue(giant != null, "no giants in the ring");
        net.minecraft.core.BlockPos giantAt = net.minecraft.core.BlockPos.containing(giant.x(), 0, giant.z());
        level.getChunk(giantAt);
        // WORLD_SURFACE returns the y above the highest block, so minus 1 is the top block.
        int giantTop = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                giantAt.getX(), giantAt.getZ()) - 1;
        // The giant must reach 62 plus its peak, within 3 blocks; otherwise its chunk was already
        // kept and the feature is built there once by hand.
        boolean byHand = giantTop < 62 + giant.peak() - 3;
        // After building, the height is read again and checked below with the same bound.
        if (byHand) {
            // The same sea level 63 is passed as in the reef build above.
            StormFeature.build(level, own, new ChunkPos(giantAt), 63);
            giantTop = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                    giantAt.getX(), giantAt.getZ()) - 1;
        }
        LOGGER.info("GAMETEST zalvelio_continents: {} ring giants (with satellites), the tallest (peak {}, radius {}) at {} {} stands"
                        + " to y {}{}", giants, giant.peak(), Math.round(giant.radius()),
                giantAt.getX(), giantAt.getZ(), giantTop, byHand ? " (built by hand: a kept chunk)" : "");
        helper.assertTrue(giantTop >= 62 + giant.peak() - 3, "the tallest giant stands only to y " + giantTop);

        // The reef feature must be listed among the warm ocean's features.
        Holder<Biome> ocean = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.WARM_OCEAN);
        // The warm ocean's feature list must contain the reef placed feature in any generation
        // step.
        helper.assertTrue(ocean.value().getGenerationSettings().features().stream()
                .anyMatch(set -> set.stream().anyMatch(f -> f.is(ModRegistries.STORM_REEFS_PLACED))),
                "the reef feature is not in the ocean's features (biome modifier not applied)");
        // The advancement is present and loadable.
        helper.assertTrue(level.getServer().getAdvancements().get(StormService.ADVANCEMENT) != null,
                "no storm advancement");

        // Network payloads must survive encoding.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // One buffer is reused: each decode reads exactly what the encode before it wrote, so the
        // next payload starts where the previous one ended.
        StormPayload storm = new StormPayload(0.75f, 0.05f, 0.5f, true, 0.3f, 0.02f, 0.8f, -2.5f);
        // A decoded payload must equal the original by equals.
        StormPayload.STREAM_CODEC.encode(buf, storm);
        // The storm payload holds seven floats and one boolean, all of which must round-trip.
        helper.assertTrue(StormPayload.STREAM_CODEC.decode(buf).equals(storm), "storm payload");
        WindGustPayload gust = new WindGustPayload(0.6f, -0.8f, 2.5f);
        // The gust payload must round-trip its three floats.
        WindGustPayload.STREAM_CODEC.encode(buf, gust);
        helper.assertTrue(WindGustPayload.STREAM_CODEC.decode(buf).equals(gust), "gust payload");
        // Cold and heat payloads each carry a float and an int.
        ColdPayload.STREAM_CODEC.encode(buf, new ColdPayload(0.4f, 3));
        helper.assertTrue(ColdPayload.STREAM_CODEC.decode(buf).equals(new ColdPayload(0.4f, 3)), "cold payload");
        HeatPayload.STREAM_CODEC.encode(buf, new HeatPayload(0.6f, 4));
        helper.assertTrue(HeatPayload.STREAM_CODEC.decode(buf).equals(new HeatPayload(0.6f, 4)), "heat payload");
    }

    /**
     * Northwards from the winter continent: the blizzard is heavier over the icy sea than over the
     * land and ends out at sea; the cold warm-up times match the config.
     */
    private static void checkBlizzard(Helper helper, ContinentGenerator reference) {
        // A negative id means the generator has no winter continent.
        int id = reference.winterContinent();
        helper.assertTrue(id >= 0, "no winter continent");
        ContinentGenerator.Continent c = reference.continents().get(id);
        // ray collects every zone change, logged once at the end.
        StringBuilder ray = new StringBuilder();
        String last = "";
        // -1 marks not yet found, since snow is never negative here.
        double landSnow = -1, seaSnow = -1;
        // Walks north, z decreasing, from the winter centre in 25-block steps to the continent's
        // extent plus 4000.
        for (double r = 0; r < c.extent() + 4000; r += 25) {
            double x = c.x(), z = c.z() - r;
            double d = reference.winterCoastDistance(x, z);
            // The coast distance is computed once and passed in to save a second lookup.
            double w = reference.winter(x, z, d);
            // Snow and fog both depend on the coast distance and the winter value.
            double snow = Blizzard.snow(d, w);
            // Fog takes its sea, coast and land settings from the config.
            double fog = Blizzard.fogDensity(d, w, Config.BLIZZARD_SEA_FOG.get(),
                    Config.BLIZZARD_COAST_FOG.get(), Config.BLIZZARD_LAND_FOG.get());
            // Cold decides the "+cold" part of the zone label.
            boolean cold = Blizzard.cold(w);
            // The label is land or sea, plus "+cold" when cold, plus "-calm" when there is no
            // snow; "sea-calm" marks where the blizzard ends.
            String zone = (d < 0 ? "land" : "sea") + (cold ? "+cold" : "") + (snow > 0 ? "" : "-calm");
            if (!zone.equals(last)) {
                // Fog is logged as 1 / fog rounded, so a fog of 0.02 prints 50; no fog prints 0.
                ray.append(String.format(Locale.ROOT, "%s@%d(d %d, snow %.2f, fog %d) ",
                        zone, (int) r, (int) d, snow, fog > 0 ? (int) Math.round(1 / fog) : 0));
                last = zone;
            }
            // The first snow more than 200 blocks inland is the land value.
            if (d < -200 && landSnow < 0) landSnow = snow;
            // The first snow more than 450 blocks out to sea that is still cold is the sea value.
            if (d > 450 && cold && seaSnow < 0) seaSnow = snow;
        }
        // Warming from the deadly stage one second at a time.
        double[] stages = ColdService.stages();
        double[] warm = ColdService.warmTimes();
        // time returns the warm-up seconds for a given cold level: light at the light stage,
        // deadly at the deadly stage.
        double light = ColdService.time(stages[1], stages, warm);
        double deadly = ColdService.time(stages[4], stages, warm);
        // Starting at the deadly stage, warm steps one second at a time until zero, capped at 1000
        // steps.
        double cold = stages[4];
        int seconds = 0;
        // The step count must match the deadly warm-up time within one second.
        for (; cold > 0 && seconds < 1000; seconds++) cold = ColdService.warm(cold, stages, warm, 1);
        LOGGER.info("GAMETEST zalvelio_continents: blizzard north of the winter continent: {}; cold stages {} s,"
                        + " warm-up {} s (light) .. {} s (deadly), stepped {} s",
                ray.toString().trim(), java.util.Arrays.toString(stages),
                light, deadly, seconds);
        // Both values must have been found and the sea snow must be heavier than the land snow.
        helper.assertTrue(landSnow > 0 && seaSnow > landSnow,
                "the blizzard is not heavier over the icy sea: land " + landSnow + ", sea " + seaSnow);
        // The zone "sea-calm" must appear somewhere after the first label.
        helper.assertTrue(ray.indexOf("sea-calm") > 0,
                "the blizzard never ends: " + ray);
        // The warm-up times must match the config.
        helper.assertTrue(Math.abs(light - Config.COLD_WARM_LIGHT.get()) < 1.0e-9
                        && Math.abs(deadly - Config.COLD_WARM_DEADLY.get()) < 1.0e-9
                        && Math.abs(seconds - deadly) <= 1,
                "warm-up times: " + light + " " + deadly + " " + seconds);
    }

    /** Writes a picture of the vertical section along the row z through the tepui wall. */
    private static void writeSection(ServerLevel level, Tepui t, int wallX, int z, int sea) {
        // 64 columns from 40 blocks inside the wall to 24 outside, and from 12 below sea level to
        // 12 above the tepui's height.
        int x0 = wallX - 40, w = 64, y0 = sea - 12, h = (int) t.height() + 24;
        // 4 pixels per block.
        BufferedImage img = new BufferedImage(w * 4, h * 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) {
            BlockState s = level.getBlockState(new net.minecraft.core.BlockPos(x0 + i, y0 + j, z));
            // Air is painted light blue; other blocks use their map colour.
            int c = s.isAir() ? 0xBFD8F0 : s.getMapColor(level, net.minecraft.core.BlockPos.ZERO).col;
            // The row is flipped so that higher y appears higher in the picture.
            for (int a = 0; a < 4; a++) for (int b = 0; b < 4; b++)
                img.setRGB(i * 4 + a, (h - 1 - j) * 4 + b, c);
        }
        // Written to continents_maps/selftest_tepui_section.png; an IOException becomes unchecked
        // and fails the run.
        try {
            java.nio.file.Path dir = level.getServer().getServerDirectory().resolve("continents_maps");
            java.nio.file.Files.createDirectories(dir);
            ImageIO.write(img, "png", dir.resolve("selftest_tepui_section.png").toFile());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The world map: payloads survive encoding and stay small, the coast and relief layers agree
     * with the zones, the glyph textures load and the parchment draws; pictures and a base dump go
     * to the server directory.
     */
    private static void checkMaps(Helper helper, ServerLevel level) {
        // The map needs the level's generator; a null fails before any work.
        ContinentsAccess.Found found = ContinentsAccess.find(level);
        helper.assertTrue(found != null, "no generator for the level");
        // Building the map base is timed for the log.
        long t0 = System.nanoTime();
        MapService.Base base = MapService.base(level, found);
        long ms = (System.nanoTime() - t0) / 1_000_000L;

        // The oil picture is built from the same base and sent in the first payload.
        byte[] oil = MapService.oilPng(found, base);

        // The packet, with and without discovery, must stay under 1 MB and survive encoding.
        int cells = base.geometry().cells();
        // An empty explored bitset: (cells² + 63) / 64 longs, so 1000 cells give 1,000,000 bits in
        // 15,625 longs; no places are known.
        Discovery.Snapshot nothing = new Discovery.Snapshot(
                new long[(cells * cells + 63) / 64], java.util.Set.of());
        int bytes = 0;
        // A square world border of ±15000 blocks.
        double[] border = {-15000, -15000, 15000, 15000};
        // Two packed marks, encoded and decoded with the payload.
        long[] someMarks = {MapMarksPayload.pack(120, -340), MapMarksPayload.pack(-9000, 7000)};
        // The first payload carries the oil picture and marks with no discovery snapshot; the
        // second carries empty oil and no marks with the empty snapshot.
        for (MapPayload payload : java.util.List.of(
                MapService.payload(base, true, oil, null, true, true,
                        border, someMarks, 100),
                MapService.payload(base, true, new byte[0], nothing, true, false,
                        border, new long[0], 100))) {
            // Each payload gets a fresh buffer so that readableBytes measures only that payload.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            MapPayload.STREAM_CODEC.encode(buf, payload);
            // The largest encoded size is kept for the log; each one must stay under 1,000,000
            // bytes.
            bytes = Math.max(bytes, buf.readableBytes());
            helper.assertTrue(buf.readableBytes() < 1_000_000, "map payload too big: " + buf.readableBytes());
            // Decoding must give back every array and field equal to what was encoded.
            MapPayload back = MapPayload.STREAM_CODEC.decode(buf);
            helper.assertTrue(java.util.Arrays.equals(back.base().zones(), payload.base().zones())
                            && java.util.Arrays.equals(back.base().coast(), payload.base().coast())
                            && java.util.Arrays.equals(back.base().glyphs(), payload.base().glyphs())
                            && java.util.Arrays.equals(back.oil(), payload.oil())
                            && back.places().equals(payload.places())
                            && java.util.Arrays.equals(back.progress(), payload.progress())
                            && java.util.Arrays.equals(back.explored(), payload.explored())
                            && java.util.Arrays.equals(back.bounds(), payload.bounds())
                            && java.util.Arrays.equals(back.marks(), payload.marks())
                            && back.maxMarks() == payload.maxMarks(),
                    "map payload does not survive encoding");
            // The world border becomes block bounds that cover it and stay within the map grid.
            int[] bd = payload.bounds();
            // Four bounds: the minimum must be at or past the grid's minX and at or below -15000,
            // and the maximum at or above 15000 and within minX plus cells times 16.
            helper.assertTrue(bd.length == 4 && bd[0] >= base.geometry().minX()
                            && bd[0] <= -15000 && bd[2] >= 15000
                            && bd[2] <= base.geometry().minX() + base.geometry().cells() * 16, "map bounds "
                            + java.util.Arrays.toString(bd));
            // Only the payload built with discovery data goes through the nothing-explored checks.
            if (payload.discovery()) {
                // Nothing explored: no places are sent.
                helper.assertTrue(payload.places().isEmpty(), "a player with nothing explored sees places");
                // Nothing explored: progress counts nothing found.
                helper.assertTrue(payload.progress().length == 6 && payload.progress()[0] == 0
                                && payload.progress()[1] == -1, "progress of nothing found: "
                        + java.util.Arrays.toString(payload.progress()));
            }
        }

        // The base payload holds the compressed layers checked below.
        MapPayload.Base b = base.payload();
        // Zones inflate to one byte per cell, cells² in all.
        byte[] zones = MapGrid.inflate(b.zones(), b.cells() * b.cells());
        // Coast inflates to cells² bytes and is then run through rowSum along each row of width
        // cells.
        byte[] coast = MapGrid.rowSum(
                MapGrid.inflate(b.coast(), b.cells() * b.cells()), b.cells());
        // The coast field is positive exactly on land.
        int wrong = 0;
        // One pass compares every cell's coast value with its zone.
        for (int i = 0; i < zones.length; i++) {
            // The zone ordinal lives in the low 4 bits of each byte.
            boolean land = ContinentGenerator.Zone.values()[zones[i] & 0xF].isLand();
            // A cell is wrong when a positive coast value and land status disagree.
            wrong += coast[i] > 0 != land ? 1 : 0;
        }
        helper.assertTrue(wrong == 0, "coast field disagrees with the zones in " + wrong + " cells");
        // Glyphs use their own grid of glyphCells per side.
        byte[] glyphs = MapGrid.inflate(b.glyphs(),
                b.glyphCells() * b.glyphCells());
        // Relief is decoded the same way as coast.
        byte[] relief = MapGrid.rowSum(
                MapGrid.inflate(b.relief(), b.cells() * b.cells()), b.cells());
        // Relief exists exactly on land; some land lies below the sea level (rivers, lakes), but not much.
        int landCells = 0, missing = 0, wet = 0, high = 0, mountainGlyphs = 0;
        for (int i = 0; i < zones.length; i++) {
            boolean land = ContinentGenerator.Zone.values()[zones[i] & 0xF].isLand();
            // reliefHeight gives NaN where there is no relief.
            float hgt = MapGrid.reliefHeight(relief[i]);
            landCells += land ? 1 : 0;
            // Counts cells where land coincides with NaN: land without relief, or sea with relief.
            missing += land == Float.isNaN(hgt) ? 1 : 0;
            // Land below sea level counts as wet, like rivers and lakes.
            wet += land && hgt < MapGrid.SEA_LEVEL ? 1 : 0;
            // Land at 140 or higher is only logged.
            high += land && hgt >= 140 ? 1 : 0;
        }
        // Counts glyph cells showing a mountain, for the log.
        for (byte g : glyphs) mountainGlyphs += g == MapGrid.Glyph.MOUNTAIN.ordinal() ? 1 : 0;
        helper.assertTrue(missing == 0, "relief missing on land or present at sea in " + missing + " cells");
        // Wet land must be more than 1/400 and less than 1/5 of all land, by integer division.
        helper.assertTrue(wet > landCells / 400 && wet < landCells / 5,
                "land under the sea level: " + wet + " of " + landCells);
        // The big mountains placed from the relief and the glyphs.
        var peaks = Mountains.place(b.minX(), b.minZ(), b.cells(),
                zones, relief, glyphs, base.id());
        LOGGER.info("GAMETEST zalvelio_continents: relief of {} land cells: {} under the sea level (rivers, lakes),"
                        + " {} at 140+; {} mountain glyph cells, {} big mountains",
                landCells, wet, high, mountainGlyphs, peaks.size());
        // A dump of the map base.
        try {
            // Writes the base layers to selftest_base.bin in the server directory; an IOException
            // fails the run.
            new BaseDump(base.id(),
                    b.minX(), b.minZ(), b.cells(), zones, coast, relief, b.glyphCells(), glyphs)
                    .write(level.getServer().getServerDirectory().resolve("selftest_base.bin"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }

        // The glyph textures from the mod's own resources.
        Map<String, BufferedImage> glyphImages = new HashMap<>();
        // Nine glyph pictures read from the mod's own resources by name.
        for (String name : new String[]{"pine", "oak", "palm", "cactus", "grass", "reed",
                "mushroom", "hills", "lightning"}) {
            // The stream is closed by try-with-resources; a missing resource gives null and fails
            // the assertion below.
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/zalvelio_continents/textures/map/glyph/" + name + ".png")) {
                // The AssertionError is not an IOException, so it passes through the catch below
                // and fails the run.
                helper.assertTrue(in != null, "no map glyph " + name);
                glyphImages.put(name, javax.imageio.ImageIO.read(in));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        // Times the parchment drawing together with the tile check.
        long t1 = System.nanoTime();
        // Draws from the decoded layers and the glyph pictures.
        var drawn = ParchmentMap.draw(zones, coast,
                relief, b.cells(), glyphs, glyphImages, base.id());
        // A detail tile near the world centre must not be blank.
        int[] tile = drawn.paper().tile(-base.geometry().minX() - 256, -base.geometry().minZ() - 256,
                2.0, 256, 256, null);
        // The 256 by 256 tile near the world's zero point, at scale 2.0, must show more than 50
        // distinct colours.
        helper.assertTrue(java.util.Arrays.stream(tile).distinct().count() > 50,
                "detail tile is blank");
        // The time covers both the drawing and the tile.
        long drawMs = (System.nanoTime() - t1) / 1_000_000L;
        try {
            // Pictures of the rendered world map, with names and with oil, and of the parchment.
            java.nio.file.Path dir = level.getServer().getServerDirectory().resolve("continents_maps");
            java.nio.file.Files.createDirectories(dir);
            // The world map is rendered once and composed twice, once with names and once with
            // oil.
            MapService.Rendered r = MapService.world(found);
            ImageIO.write(MapService.composed(r, true, false), "png",
                    dir.resolve("selftest_names.png").toFile());
            ImageIO.write(MapService.composed(r, true, true), "png",
                    dir.resolve("selftest_oil.png").toFile());
            // The parchment is square, width by width pixels.
            BufferedImage img = new BufferedImage(drawn.width(), drawn.width(),
                    BufferedImage.TYPE_INT_RGB);
            // Copies the pixel array row by row with the width as stride.
            img.setRGB(0, 0, drawn.width(), drawn.width(), drawn.pixels(), 0, drawn.width());
            ImageIO.write(img, "png", dir.resolve("selftest_parchment.png").toFile());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        LOGGER.info("GAMETEST zalvelio_continents: map data {} cells in {} ms, payload {} KB, {} places,"
                        + " parchment {} px in {} ms",
                cells, ms, bytes / 1024, base.labels().size(), drawn.width(), drawMs);
    }

    /** The highest y at or below 62 where the final density is solid, or -64. */
    private static int floor(RandomState rs, int x, int z) {
        // The router's final density: a positive value means solid.
        DensityFunction f = rs.router().finalDensity();
        // Scans down from y 62 to -63, up to 126 evaluations per column.
        for (int y = 62; y > -64; y--)
            if (f.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0) return y;
        // -64 means no solid block was found above that.
        return -64;
    }

    /** Logs the water depth by distance to the continent coast, and near islands far from continents. */
    private static void reportDepths(RandomState rs, ContinentGenerator gen) {
        // Bands by distance to the continent coast; the last one is open-ended and printed with
        // 99999 as its upper end.
        double[][] bands = {{0, 150}, {150, 400}, {400, 700}, {700, 1100}, {1100, 2000}, {2000, 1e9}};
        // One list of water depths per band.
        List<List<Integer>> samples = new ArrayList<>();
        for (int b = 0; b < bands.length; b++) samples.add(new ArrayList<>());
        List<Integer> islandShore = new ArrayList<>();
        // Seed 7 makes the same 4000 points on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 4000; i++) {
            // Points fall in [-12000, 12000) on both axes.
            int x = random.nextInt(24000) - 12000, z = random.nextInt(24000) - 12000;
            ContinentGenerator.Sample s = gen.sample(x, z);
            // Land points have no water depth and are skipped.
            if (s.zone().isLand()) continue;
            // Water depth is 63 minus the floor; a floor at 40 gives 23 blocks of water.
            int water = 63 - floor(rs, x, z);
            // Points within 300 of an island never go into the coast bands.
            if (s.island() != null && s.islandDistance() < 300) {
                // Only offshore points more than 1500 blocks from a continent are kept for the
                // island statistics; the rest near islands are dropped.
                if (s.islandDistance() > 0 && s.continentDistance() > 1500) islandShore.add(water);
                continue;
            }
            // Each point goes into the band its continent distance falls in.
            for (int b = 0; b < bands.length; b++)
                if (s.continentDistance() >= bands[b][0] && s.continentDistance() < bands[b][1])
                    samples.get(b).add(water);
        }
        StringBuilder sb = new StringBuilder();
        for (int b = 0; b < bands.length; b++) {
            List<Integer> l = samples.get(b);
            // Sorted so that the first, middle and last elements give min, median and max; the
            // median is the upper one for even sizes.
            l.sort(null);
            // Empty bands are left out of the log.
            if (l.isEmpty()) continue;
            // Only logged; depths are never asserted.
            sb.append(String.format(Locale.ROOT, " [%.0f-%.0f): n=%d min %d med %d max %d;",
                    bands[b][0], Math.min(bands[b][1], 99999.0), l.size(),
                    l.get(0), l.get(l.size() / 2), l.get(l.size() - 1)));
        }
        islandShore.sort(null);
        // The island statistics follow the bands on the same log line.
        if (!islandShore.isEmpty())
            sb.append(String.format(Locale.ROOT, " islands <300: n=%d min %d med %d max %d",
                    islandShore.size(), islandShore.get(0), islandShore.get(islandShore.size() / 2),
                    islandShore.get(islandShore.size() - 1)));
        LOGGER.info("GAMETEST zalvelio_continents: water depth by distance to the continent coast:{}", sb);
    }

    /** Biomes that count as snowy. */
    private static final java.util.Set<String> SNOWY = java.util.Set.of("snowy_plains", "snowy_taiga",
            "ice_spikes", "snowy_slopes", "frozen_peaks", "jagged_peaks", "grove",
            "snowy_beach", "frozen_river", "frozen_ocean", "deep_frozen_ocean");

    /**
     * The winter continent in the seeded router: our winter climate is wired in, the full-winter
     * core has a frozen climate and snowy biomes, and winter does not reach the spawn island.
     */
    private static void checkWinter(Helper helper, ServerLevel level, RandomState rs, ContinentGenerator reference,
                                    ContinentGenerator terrain) {
        // Collects every WinterClimate in the router, once per reference.
        List<WinterClimate> climate = new ArrayList<>();
        rs.router().mapAll(f -> {
            if (f instanceof WinterClimate w) climate.add(w);
            return f;
        });
        // Temperature and vegetation both carry our winter climate.
        helper.assertTrue(climate.size() >= 2, "expected winter temperature and vegetation in the router, got "
                + climate.size());
        // A negative id means no winter continent.
        int winterId = reference.winterContinent();
        helper.assertTrue(winterId >= 0, "no winter continent");
        ContinentGenerator.Continent c = reference.continents().get(winterId);
        // The router's temperature and vegetation are sampled directly at each core point.
        DensityFunction temperature = rs.router().temperature();
        DensityFunction vegetation = rs.router().vegetation();
        // Biomes are chosen by the vanilla overworld preset from the seeded router's climate.
        BiomeSource biomes = MultiNoiseBiomeSource.createFromPreset(level.registryAccess()
                .lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
        Map<String, Integer> seen = new TreeMap<>();
        int points = 0, snowy = 0, frozen = 0;
        // Samples a square of the continent's extent on each side in 150-block steps.
        double r = c.extent();
        // Each axis covers -extent to extent inclusive.
        for (double dx = -r; dx <= r; dx += 150) for (double dz = -r; dz <= r; dz += 150) {
            int x = (int) (c.x() + dx), z = (int) (c.z() + dz);
            if (reference.winter(x, z) < 0.999) continue;   // only the full-winter core
            points++;
            DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(x, 64, z);
            // Frozen means temperature at most -0.5 and vegetation at most 0.3; every core point
            // must be frozen.
            if (temperature.compute(ctx) <= -0.5 && vegetation.compute(ctx) <= 0.3) frozen++;
            // The biome the overworld preset picks here.
            Holder<Biome> biome = biomes.getNoiseBiome(x >> 2, 50, z >> 2, rs.sampler());
            // A biome without a key is counted as "?".
            String key = biome.unwrapKey().map(k -> k.location().getPath()).orElse("?");
            seen.merge(key, 1, Integer::sum);
            // Only names in the SNOWY set count as snowy.
            if (SNOWY.contains(key)) snowy++;
        }
        LOGGER.info("GAMETEST zalvelio_continents: winter continent #{} {} points, frozen climate {}, snowy biomes {}: {}",
                winterId, points, frozen, snowy, seen);
        // More than 50 core points keep the percentages below meaningful.
        helper.assertTrue(points > 50, "too few winter points: " + points);
        // Every core point must have a frozen climate.
        helper.assertTrue(frozen == points, (points - frozen) + " winter points have a non-frozen climate");
        // At least 90 % of core points must have a snowy biome.
        helper.assertTrue(snowy >= 0.9 * points, "only " + snowy + "/" + points
                + " winter points are snowy: " + seen);
        // Winter must be exactly zero at the origin.
        helper.assertTrue(reference.winter(0.0, 0.0) == 0.0,
                "winter reaches the spawn island");
    }

    /** Biomes that count as arid. */
    private static final java.util.Set<String> ARID = java.util.Set.of("desert", "badlands", "eroded_badlands",
            "wooded_badlands", "savanna", "savanna_plateau", "windswept_savanna", "stony_peaks", "beach", "stony_shore",
            "river", "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean");

    /**
     * The desert continent: a hot, dry climate and arid biomes inland, no desert at the spawn,
     * and the heat cooling times and water bottle coolness from the config.
     */
    private static void checkDesert(Helper helper, ServerLevel level, RandomState rs, ContinentGenerator reference) {
        // A negative id means no desert continent.
        int id = reference.desertContinent();
        helper.assertTrue(id >= 0, "no desert continent");
        ContinentGenerator.Continent c = reference.continents().get(id);
        // The desert continent must not also be the winter continent.
        helper.assertTrue(c.desert() && !c.winter() && id != reference.winterContinent(),
                "desert continent flags");
        DensityFunction temperature = rs.router().temperature();
        DensityFunction vegetation = rs.router().vegetation();
        BiomeSource biomes = MultiNoiseBiomeSource.createFromPreset(level.registryAccess()
                .lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
        Map<String, Integer> seen = new TreeMap<>();
        int points = 0, arid = 0, hot = 0;
        double r = c.extent();
        // Samples the continent's extent square in 120-block steps.
        for (double dx = -r; dx <= r; dx += 120) for (double dz = -r; dz <= r; dz += 120) {
            int x = (int) (c.x() + dx), z = (int) (c.z() + dz);
            if (reference.desertCoastDistance(x, z) > -30) continue;       // skip the coastal fringe and the sea
            points++;
            DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(x, 64, z);
            double t = temperature.compute(ctx);
            // Hot and dry means temperature at least 0.34 and either at least 0.55 or vegetation
            // at most -0.15; 0.4 with -0.2 counts, 0.4 with 0 does not.
            if (t >= 0.34 && (t >= 0.55 || vegetation.compute(ctx) <= -0.15)) hot++;
            // Biomes come from the vanilla overworld preset, as in the winter check.
            Holder<Biome> biome = biomes.getNoiseBiome(x >> 2, 50, z >> 2, rs.sampler());
            String key = biome.unwrapKey().map(k -> k.location().getPath()).orElse("?");
            seen.merge(key, 1, Integer::sum);
            if (ARID.contains(key)) arid++;
        }
        LOGGER.info("GAMETEST zalvelio_continents: desert continent #{} at {} {}, {} land points, hot and dry climate {},"
                        + " arid biomes {}: {}",
                id, Math.round(c.x()), Math.round(c.z()), points, hot, arid, seen);
        helper.assertTrue(points > 50, "too few desert points: " + points);
        // Every inland point must be hot and dry.
        helper.assertTrue(hot == points, (points - hot) + " desert points are not hot and dry");
        // At least 95 % of inland points must be arid.
        helper.assertTrue(arid >= 0.95 * points, "only " + arid + "/" + points
                + " desert points are arid: " + seen);
        // The desert value must be zero at the origin.
        helper.assertTrue(reference.desert(0, 0) == 0,
                "the desert reaches the spawn island");
        // Cooling times by the same clock as the cold, and how much a water bottle cools.
        double[] stages = HeatService.stages();
        double[] cool = HeatService.coolTimes();
        // The same time function as the cold uses, fed with the heat stages and cooling times.
        double light = ColdService.time(stages[1], stages, cool);
        double deadly = ColdService.time(stages[4], stages, cool);
        // A plain water bottle must cool by exactly the configured amount.
        double water = HeatService.coolness(net.minecraft.world.item.alchemy.PotionContents
                .createItemStack(net.minecraft.world.item.Items.POTION,
                        net.minecraft.world.item.alchemy.Potions.WATER));
        // An awkward potion must not cool at all.
        double awkward = HeatService.coolness(net.minecraft.world.item.alchemy.PotionContents
                .createItemStack(net.minecraft.world.item.Items.POTION,
                        net.minecraft.world.item.alchemy.Potions.AWKWARD));
        LOGGER.info("GAMETEST zalvelio_continents: heat stages {} s, cooling {} s (light) .. {} s (deadly), water bottle"
                        + " {} s, awkward potion {} s, drinks {}",
                java.util.Arrays.toString(stages), light, deadly, water, awkward,
                Config.HEAT_DRINKS.get());
        helper.assertTrue(Math.abs(light - Config.HEAT_COOL_LIGHT.get()) < 1e-9
                && Math.abs(deadly - Config.HEAT_COOL_DEADLY.get()) < 1e-9,
                "cooling times " + light + " " + deadly);
        // Exact equality with the config and zero for the awkward potion.
        helper.assertTrue(water == Config.HEAT_WATER_BOTTLE.get() && awkward == 0,
                "water bottle " + water + ", potion " + awkward);
    }

    /**
     * Oil fields: never on a continent, some at sea; with Create: Diesel Generators loaded, its
     * base oil amount must equal ours at every checked chunk.
     */
    private static void checkOil(Helper helper, ServerLevel level, ContinentGenerator reference) {
        // Names and oil fields are built from the reference generator with the default settings,
        // not the level's.
        WorldNames names = new WorldNames(reference, Config.SPAWN_ISLAND_NAME.get());
        OilFields oil = new OilFields(reference, names);
        // Defaults keep this part independent of the user's config.
        OilFields.Settings settings = OilFields.Settings.DEFAULTS;
        // A TreeMap orders the places by enum order in the log.
        Map<OilFields.Place, int[]> stats = new TreeMap<>();
        // Chunks from -780 to 777 in steps of 3: 520 values per axis, 270,400 chunks.
        for (int cx = -780; cx < 780; cx += 3) for (int cz = -780; cz < 780; cz += 3) {
            OilFields.Place place = oil.place(cx, cz);
            int amount = oil.amount(cx, cz, settings);
            // Two counters per place: chunks seen and chunks with oil.
            int[] st = stats.computeIfAbsent(place, p -> new int[2]);
            st[0]++;
            if (amount > 0) st[1]++;
            // Any oil on a continent chunk fails at once, naming the chunk.
            helper.assertTrue(amount == 0 || place != OilFields.Place.CONTINENT,
                    "oil on a continent at chunk " + cx + "," + cz);
        }
        StringBuilder sb = new StringBuilder();
        stats.forEach((p, st) -> sb.append(String.format(Locale.ROOT, " %s %d/%d (%.1f %%)",
                p, st[1], st[0], 100.0 * st[1] / st[0])));
        LOGGER.info("GAMETEST zalvelio_continents: oil chunks by place:{}", sb);
        // Both the ocean and the sea places must hold some oil.
        helper.assertTrue(stats.get(OilFields.Place.OCEAN)[1] > 0 && stats.get(OilFields.Place.SEA)[1] > 0,
                "no oil at sea");

        // With CDG installed, its base oil amounts must be ours.
        if (!ModList.get().isLoaded("createdieselgenerators")) {
            // Without the optional oil mod the reflective comparison is skipped and the check
            // passes.
            LOGGER.info("GAMETEST zalvelio_continents: Create: Diesel Generators not installed, mixin not checked");
            return;
        }
        // The comparison uses the level's own generator and oil settings.
        ContinentsAccess.Found found = ContinentsAccess.find(level);
        helper.assertTrue(found != null, "no generator for the level");
        OilFields levelOil = ContinentsAccess.oil(found);
        // The level's settings are read from OilHook, unlike the defaults used above.
        OilFields.Settings levelSettings = OilHook.settings();
        try {
            // The mod's class is looked up by name, so this code compiles and loads without the
            // mod present.
            Class<?> data = Class.forName("com.jesz.createdieselgenerators.world.OilChunksSavedData");
            java.lang.reflect.Method base = data.getMethod("getBaseOilAmount",
                    ServerLevel.class, ChunkPos.class);
            int checked = 0, withOil = 0;
            // Steps of 7 give 200 values per axis, and the cap of 4000 stops after the first 20 x
            // columns, up to cx -567.
            for (int cx = -700; cx < 700 && checked < 4000; cx += 7)
                for (int cz = -700; cz < 700 && checked < 4000; cz += 7) {
                    int expected = levelOil.amount(cx, cz, levelSettings);
                    // A static method, so the receiver is null; the boxed result is cast to int.
                    int actual = (int) base.invoke(null, level, new ChunkPos(cx, cz));
                    // Every checked chunk must match; the first mismatch fails and names the
                    // chunk.
                    helper.assertTrue(actual == expected,
                            "CDG oil at chunk " + cx + "," + cz + " is " + actual
                                    + ", expected " + expected + " (mixin not applied?)");
                    checked++;
                    withOil += expected > 0 ? 1 : 0;
                }
            LOGGER.info("GAMETEST zalvelio_continents: CDG getBaseOilAmount matches ours at {} chunks ({} with oil)",
                    checked, withOil);
        } catch (ReflectiveOperationException e) {
            // A missing class or method becomes an AssertionError, so run reports SELFTEST FAIL.
            throw new AssertionError("cannot call CDG: " + e, e);
        }
    }
}
