package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.StormIsland;
import fun.zalvelio.continents.core.Weather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Server-side storm handling: per-player weather sync, lightning around the
 * storm island and in sea storms, and the storm crossing advancement.
 */
final class StormService {
    /** Tag on every bolt this service spawns; {@link #onStruck} handles their hits. */
    static final String BOLT_TAG = "zalvelio_continents_storm";
    /** Island bolts: they never set players on fire. */
    static final String CALM_TAG = "zalvelio_continents_calm";
    /** Sea storm bolts: they only hit living entities. */
    static final String SEA_TAG = "zalvelio_continents_sea";
    /** Granted for reaching the reef after crossing the storm ring. */
    static final ResourceLocation ADVANCEMENT = Achievements.STORM;

    /** Criterion awarded on {@link #ADVANCEMENT}. */
    private static final String CRITERION = "passed";

    /** Persistent-data key holding the player's crossing stage. */
    private static final String KEY_STAGE = "zalvelio_continents_storm_stage";

    /** Ticks between weather checks. */
    private static final int CHECK_INTERVAL = 10;
    /** A horizontal move between checks beyond this counts as a jump. */
    private static final double TELEPORT = 120.0;

    /**
     * A full turn in radians, used for random strike directions.
     */
    private static final double TAU = Math.PI * 2.0;

    /** Fake bolt ids are negative so they don't collide with world entities. */
    private static final AtomicInteger FAKE_IDS = new AtomicInteger(-2_000_000);
    /** Ticks a fake flash stays before it is removed again. */
    private static final int FLASH_TICKS = 40;

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final class PlayerState {
        /** Last synced values, for change detection. */
        float rain;
        float fog;
        /** Blizzard snowfall, synced like the rest. */
        float snow;
        /** Sandstorm intensity and its fog. */
        float sand;
        float sandFog;
        /** Wind strength. */
        float wind;
        /** Wind direction in degrees. */
        float angle;
        /** Whether the storm island's own weather applies. */
        boolean own;
        /** Island weather intensity; scales the island lightning. */
        double island;
        /** Sea storm intensity here; scales the sea lightning. */
        double sea;
        /** Whether the sea storm warning has been shown. */
        boolean seaWarned;
        /** Distance to the storm island at the last check. */
        double d = Double.POSITIVE_INFINITY;
        /** Crossing band at the last check. */
        StormIsland.Band band = StormIsland.Band.OUTSIDE;
        /** Position at the last check, for jump detection. */
        double x;
        double z;
        /** Whether {@link #x}/{@link #z} hold a real position yet. */
        boolean placed;
        boolean sent;
        /**
         * Each entry is {fake entity id, game time to remove it}. Every flash gets the same
         * FLASH_TICKS delay, so entries are added in expiry order, and clearFlashes can stop at
         * the first one not yet due.
         */
        final ArrayDeque<long[]> flashes = new ArrayDeque<>();
    }

    private static final Map<UUID, PlayerState> STATES = new HashMap<>();

    /** Island weather override; -1 when not forced. */
    private static int forcedIslandWeather = -1;

    private StormService() {}

    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // State is created on a player's first tick and dropped on logout, so a relogged player
        // starts fresh.
        PlayerState st = STATES.computeIfAbsent(player.getUUID(), k -> new PlayerState());
        var gen = ContinentsAccess.overworld(level);
        StormIsland storm =
                gen != null && Config.STORM_ENABLED.get() ? gen.storm() : null;

        if (!st.flashes.isEmpty()) {
            clearFlashes(player, st);
        }
        // Checks run once every 10 ticks, on ticks 3, 13, 23 and so on.
        if (player.tickCount % CHECK_INTERVAL == 3) {
            check(player, gen, storm, st);
        }
        // st.d comes from the last check and is infinite until one has run near a storm, so no
        // strikes happen before the first check.
        if (storm != null && st.d < storm.reach() + 250 && !player.isSpectator()) {
            strikes(player, level, gen, storm, st);
            // Island lightning near the reef while the island weather is stormy.
            if (st.d < storm.reefOuter() && st.island > 0.5) {
                islandStrikes(player, level, gen, storm, st);
            }
        }
        // Sea storms strike wherever they reach, with or without the storm island.
        if (st.sea > 0.02 && gen != null && !player.isSpectator()) {
            seaStrikes(player, level, gen, st);
        }
    }

    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    /** This player's sea storm intensity as of the last check. */
    static double sea(ServerPlayer player) {
        PlayerState st = STATES.get(player.getUUID());
        // Players with no state yet read as 0.
        return st == null ? 0 : st.sea;
    }

    /**
     * Advances the crossing stage for the band the player is in: outside or
     * approaching sets stage 1, the ring moves stage 1 on to 2, and the reef or
     * land clears it. Reaching the reef or land at stage 2 grants the
     * advancement. A jump resets the stage first.
     */
    static void crossing(ServerPlayer player, StormIsland.Band band, boolean jumped) {
        int stage = jumped ? 0 : player.getPersistentData().getInt(KEY_STAGE);
        int next = switch (band) {
            case OUTSIDE, APPROACH -> 1;
            // The ring only advances a player who was seen outside or approaching. Arriving in the
            // ring by a jump, or with no stored stage, leaves the stage at 0.
            case RING -> stage >= 1 ? 2 : 0;
            case REEF, LAND -> 0;
        };
        // This uses the stage from before this check, so the award is decided before the reef or
        // land clears it.
        if (stage == 2 && (band == StormIsland.Band.REEF || band == StormIsland.Band.LAND)) {
            Achievements.award(player, ADVANCEMENT, CRITERION);
        }
        // Stage 0 is stored as an absent key; getInt reads a missing key as 0.
        if (next != 0) {
            player.getPersistentData().putInt(KEY_STAGE, next);
        } else {
            player.getPersistentData().remove(KEY_STAGE);
        }
    }

    private static void check(ServerPlayer player, ContinentGenerator gen,
            StormIsland storm, PlayerState st) {
        // With no storm, the distance is infinite and the band is OUTSIDE, which keeps the stage
        // at 1.
        double d = storm == null
                ? Double.POSITIVE_INFINITY : gen.stormDistance(player.getX(), player.getZ());
        StormIsland.Band band = storm == null ? StormIsland.Band.OUTSIDE : storm.band(d);

        // Moving too far since the last check counts as a jump.
        boolean jumped = st.placed && Math.hypot(player.getX() - st.x, player.getZ() - st.z) > TELEPORT;
        st.x = player.getX();
        st.z = player.getZ();
        st.placed = true;

        crossing(player, band, jumped);
        st.d = d;
        st.band = band;

        float rain = storm == null ? 0 : (float) storm.rain(d);
        boolean own = false;
        // This is reset on every check, so island lightning stops at the next check once the
        // island's own weather no longer applies.
        st.island = 0;
        if (storm != null && storm.ownWeather(d)) {
            if (Config.ISLAND_WEATHER.get()) {
                own = true;
                st.island = islandWeather(player.serverLevel(), storm);
                rain = Math.max(rain, (float) st.island);
            } else {
                // Without island weather only the area outside the reef has its own sky.
                own = d >= storm.reefOuter();
            }
        }
        float fog = storm == null ? 0
                : (float) storm.fogDensity(d,
                        Config.STORM_REEF_FOG.get(), Config.STORM_RING_FOG.get());

        // Blizzard snow, fog and wind in winter regions.
        float snow = 0;
        float wind = 0;
        if (gen != null && Config.BLIZZARD_ENABLED.get()) {
            double wd = gen.winterCoastDistance(player.getX(), player.getZ());
            double w = gen.winter(player.getX(), player.getZ(), wd);
            if (w > 0) {
                double b = WorldWeather.winterBlizzard(player.serverLevel(), gen);
                snow = (float) Blizzard.snow(wd, w, b);
                fog = Math.max(fog, (float) Blizzard.fogDensity(wd, w, b,
                        Config.BLIZZARD_SEA_FOG.get(), Config.BLIZZARD_COAST_FOG.get(),
                        Config.BLIZZARD_LAND_FOG.get(), Config.BLIZZARD_LAND_STORM_FOG.get()));
                wind = (float) Blizzard.wind(wd, w, b);
            }
        }
        // Sandstorms in deserts.
        float sand = 0;
        float sandFog = 0;
        if (gen != null) {
            double dw = gen.desert(player.getX(), player.getZ());
            if (dw > 0) {
                double i = dw * WorldWeather.sandIntensity(player.serverLevel(), gen);
                sand = (float) i;
                sandFog = (float) Weather.sandFogDensity(i, Config.SAND_FOG.get());
                // Wind is the strongest of blizzard, sandstorm and sea wind. The effects never add
                // up.
                wind = Math.max(wind, (float) i); // a sandstorm is a wind
            }
        }
        // Sea storms add rain, fog and wind.
        SeaStorms seas = gen == null ? null : ContinentsAccess.seaStorms(gen);
        st.sea = seas == null ? 0 : seas.intensity(player.getX(), player.getZ());
        if (st.sea > 0) {
            rain = Math.max(rain, (float) st.sea);
            // Fog grows as sea^1.5. For example, sea 0.64 gives 0.64 * 0.8 = 0.512, and with
            // SEA_FOG at 2 the fog is 0.256.
            fog = Math.max(fog, (float) (st.sea * Math.sqrt(st.sea) / Config.SEA_FOG.get()));
            wind = Math.max(wind, (float) (0.8 * st.sea));
        }
        // Warn once per storm; re-arm once the sea has calmed down.
        if (st.sea >= 0.35 && !st.seaWarned) {
            st.seaWarned = true;
            String msg = Config.SEA_MESSAGE.get();
            if (!msg.isBlank()) {
                player.displayClientMessage(
                        Component.literal(msg)
                                .withStyle(ChatFormatting.RED), true);
            }
        } else if (st.sea <= 0.05) {
            st.seaWarned = false;
        }
        // Wind direction in degrees.
        float angle = gen == null ? 0 : (float) Mth.wrapDegrees(
                Math.toDegrees(WorldWeather.windAngle(player.serverLevel(), gen)));
        // Rain, snow, sand and wind use absolute thresholds, while fog uses 3% of the larger
        // value, so thin fog still updates in fine steps. Any change to or from exactly zero is
        // always sent, so an effect switches fully off. The angle difference is wrapped, so 359
        // against 1 degree counts as 2.
        boolean changed =
                Math.abs(rain - st.rain) > 0.02
                || Math.abs(fog - st.fog) > 0.03 * Math.max(fog, st.fog)
                || Math.abs(snow - st.snow) > 0.02
                || (rain == 0) != (st.rain == 0)
                || (fog == 0) != (st.fog == 0)
                || (snow == 0) != (st.snow == 0)
                || own != st.own
                || !st.sent
                || Math.abs(sand - st.sand) > 0.02
                || Math.abs(sandFog - st.sandFog) > 0.03 * Math.max(sandFog, st.sandFog)
                || (sand == 0) != (st.sand == 0)
                || Math.abs(wind - st.wind) > 0.03
                || (wind == 0) != (st.wind == 0)
                || Math.abs(Mth.wrapDegrees(angle - st.angle)) > 3f;
        // The stored values only move when a payload goes out, so slow drift builds up against the
        // last sent values until it passes a threshold, rather than being lost in small steps.
        if (!changed) {
            return;
        }
        st.rain = rain;
        st.fog = fog;
        st.snow = snow;
        st.own = own;
        st.sand = sand;
        st.sandFog = sandFog;
        st.wind = wind;
        st.angle = angle;
        st.sent = true;
        // The payload carries the wind angle in radians.
        if (Payloads.canSend(player, StormPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player,
                    new StormPayload(rain, fog, snow, own, sand, sandFog, wind,
                            (float) Math.toRadians(angle)));
        }
    }

    private static void strikes(ServerPlayer player, ServerLevel level,
            ContinentGenerator gen, StormIsland storm, PlayerState st) {
        RandomSource r = player.getRandom();
        // Near and aimed bolts need the player inside the lightning zone. Far flashes only need a
        // target point inside it.
        if (storm.lightning(st.d)) {
            // Near: a real bolt 10-64 blocks away, inside the lightning zone.
            if (r.nextDouble() < 1.0 / (20.0 * Config.STORM_NEAR_SECONDS.get())) {
                double a = TAU * r.nextDouble();
                double range = 10 + 54 * r.nextDouble();
                double qx = player.getX() + range * Math.cos(a);
                double qz = player.getZ() + range * Math.sin(a);
                // The target point must also lie in the lightning zone, so bolts don't land
                // outside the storm.
                if (storm.lightning(gen.stormDistance(qx, qz))) {
                    BlockPos top = level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(qx, 0, qz));
                    // Bolts are only spawned where the chunk ticks entities.
                    if (level.isPositionEntityTicking(top)) {
                        bolt(level, new Vec3(qx, top.getY(), qz));
                    }
                }
            }
            // Very close: aimed at the player.
            if (!player.isCreative()
                    && r.nextDouble() < 1.0 / (20.0 * Config.STORM_AIMED_SECONDS.get())) {
                double a = TAU * r.nextDouble();
                double range = 4.5 * r.nextDouble();
                double qx = player.getX() + range * Math.cos(a);
                double qz = player.getZ() + range * Math.sin(a);
                int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                        (int) Math.floor(qx), (int) Math.floor(qz));
                // Taking the higher of the player's height and the surface means a player under
                // cover or underground is struck from the surface down, not at their own depth.
                bolt(level, new Vec3(qx, Math.max(player.getY(), surface), qz));
            }
        }
        // Far: a visual flash only, 70-350 blocks away.
        if (r.nextDouble() < 1.0 / (20.0 * Config.STORM_FAR_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 70 + 280 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            if (storm.lightning(gen.stormDistance(qx, qz))) {
                // Flashes are placed at sea level height.
                flash(player, st, qx, level.getSeaLevel(), qz);
            }
        }
    }

    /**
     * The island weather intensity right now, rolled per time slot of
     * {@link Config#ISLAND_WEATHER_MINUTES}, unless it has been forced.
     */
    static double islandWeather(ServerLevel level, StormIsland storm) {
        // A forced value is returned directly as the intensity.
        if (forcedIslandWeather >= 0) {
            return forcedIslandWeather;
        }
        // One minute is 1200 ticks. For example, 2.5 minutes gives a 3000-tick slot. The slot is
        // never shorter than 20 ticks, even when the setting is 0.
        long slot = Math.max(20L,
                Math.round(Config.ISLAND_WEATHER_MINUTES.get() * 1200.0));
        return storm.islandWeather(level.getGameTime(), slot, Config.ISLAND_STORM_SHARE.get());
    }

    /** Pins the island weather; a negative value releases it to the slot roll. */
    static void forceIslandWeather(int weather) {
        forcedIslandWeather = weather;
    }

    /**
     * Lightning on the island inside the reef, scaled by the island weather:
     * near bolts, aimed bolts and far flashes. Bolts carry {@link #CALM_TAG}.
     */
    private static void islandStrikes(ServerPlayer player, ServerLevel level,
            ContinentGenerator gen, StormIsland storm, PlayerState st) {
        RandomSource r = player.getRandom();
        double w = st.island;
        // Rates scale with the island intensity, so at 0.75 every strike happens three quarters as
        // often as the configured seconds say.
        if (r.nextDouble() < w / (20.0 * Config.ISLAND_NEAR_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 16 + 80 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            // Near island bolts only land inside the outer reef edge.
            if (gen.stormDistance(qx, qz) < storm.reefOuter()) {
                BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(qx, 0, qz));
                if (level.isPositionEntityTicking(top)) {
                    bolt(level, new Vec3(qx, top.getY(), qz), true);
                }
            }
        }
        if (!player.isCreative()
                && r.nextDouble() < w / (20.0 * Config.ISLAND_AIMED_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 4.5 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(qx), (int) Math.floor(qz));
            bolt(level, new Vec3(qx, Math.max(player.getY(), surface), qz), true);
        }
        if (r.nextDouble() < w / (20.0 * Config.ISLAND_FAR_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 100 + 250 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            flash(player, st, qx, level.getSeaLevel(), qz);
        }
    }

    /**
     * A sky flash with no server entity behind it: a lightning bolt spawn
     * packet sent to this player only, if they track the chunk. It is removed
     * again by packet after {@link #FLASH_TICKS} ticks.
     */
    private static void flash(ServerPlayer player, PlayerState st,
            double x, double y, double z) {
        // The client can't show an entity in a chunk it doesn't track, so no packet or removal
        // entry is made.
        if (!player.getChunkTrackingView().contains(new ChunkPos(BlockPos.containing(x, y, z)))) {
            return;
        }
        // Ids count down from -2,000,000 and are shared by all players, so no two live flashes
        // share an id.
        int id = FAKE_IDS.getAndDecrement();
        player.connection.send(new ClientboundAddEntityPacket(id, UUID.randomUUID(),
                x, y, z, 0, 0, EntityType.LIGHTNING_BOLT, 0, Vec3.ZERO, 0));
        st.flashes.add(new long[] {id, player.serverLevel().getGameTime() + FLASH_TICKS});
    }

    private static void clearFlashes(ServerPlayer player, PlayerState st) {
        long now = player.serverLevel().getGameTime();
        IntArrayList gone = null;
        while (!st.flashes.isEmpty() && st.flashes.peekFirst()[1] <= now) {
            if (gone == null) {
                gone = new IntArrayList();
            }
            // The cast back to int is lossless, because the id was stored from an int.
            gone.add((int) st.flashes.pollFirst()[0]);
        }
        if (gone != null) {
            // All expired flashes go in one remove packet.
            player.connection.send(new ClientboundRemoveEntitiesPacket(gone));
        }
    }

    /**
     * Sea storm lightning, scaled by the local sea intensity: near bolts,
     * aimed bolts and far flashes. Bolts carry {@link #SEA_TAG} and use
     * {@link Config#SEA_LIGHTNING_DAMAGE}.
     */
    private static void seaStrikes(ServerPlayer player, ServerLevel level,
            ContinentGenerator gen, PlayerState st) {
        SeaStorms seas = ContinentsAccess.seaStorms(gen);
        if (seas == null) {
            return;
        }
        RandomSource r = player.getRandom();
        double dmg = Config.SEA_LIGHTNING_DAMAGE.get();
        if (r.nextDouble() < st.sea / (20.0 * Config.SEA_NEAR_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 10 + 54 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            // Near sea bolts need intensity above 0.3 at the target, and far flashes need above
            // 0.2.
            if (seas.intensity(qx, qz) > 0.3) {
                BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(qx, 0, qz));
                if (level.isPositionEntityTicking(top)) {
                    bolt(level, new Vec3(qx, top.getY(), qz), dmg, SEA_TAG);
                }
            }
        }
        if (!player.isCreative()
                && r.nextDouble() < st.sea / (20.0 * Config.SEA_AIMED_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 4.5 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(qx), (int) Math.floor(qz));
            bolt(level, new Vec3(qx, Math.max(player.getY(), surface), qz), dmg, SEA_TAG);
        }
        if (r.nextDouble() < st.sea / (20.0 * Config.SEA_FAR_SECONDS.get())) {
            double a = TAU * r.nextDouble();
            double range = 70 + 200 * r.nextDouble();
            double qx = player.getX() + range * Math.cos(a);
            double qz = player.getZ() + range * Math.sin(a);
            if (seas.intensity(qx, qz) > 0.2) {
                flash(player, st, qx, level.getSeaLevel(), qz);
            }
        }
    }

    /** Spawns a storm bolt with the storm's lightning damage. */
    private static void bolt(ServerLevel level, Vec3 at) {
        bolt(level, at, false);
    }

    private static void bolt(ServerLevel level, Vec3 at, boolean calm) {
        bolt(level, at,
                (calm ? Config.ISLAND_LIGHTNING_DAMAGE : Config.STORM_LIGHTNING_DAMAGE).get(),
                calm ? CALM_TAG : null);
    }

    /**
     * Spawns a bolt with the given damage, tagged {@link #BOLT_TAG} plus an
     * optional extra tag.
     */
    private static void bolt(ServerLevel level, Vec3 at, double damage, @Nullable String tag) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // create can return null, and then no bolt is spawned.
        if (bolt == null) {
            return;
        }
        bolt.moveTo(at);
        bolt.setDamage((float) damage);
        // onStruck only takes over hits from bolts carrying this tag.
        bolt.addTag(BOLT_TAG);
        if (tag != null) {
            bolt.addTag(tag);
        }
        level.addFreshEntity(bolt);
    }

    /**
     * Replaces the vanilla lightning hit for this service's bolts: the entity
     * takes the bolt's damage, and a hurt player is set on fire unless the
     * bolt carries {@link #CALM_TAG}.
     */
    static void onStruck(EntityStruckByLightningEvent event) {
        LightningBolt bolt = event.getLightning();
        if (!bolt.getTags().contains(BOLT_TAG)) {
            return;
        }
        // Vanilla's hit is cancelled for every tagged bolt. Non-living entities are still hurt
        // unless the bolt is a sea bolt.
        event.setCanceled(true);
        Entity entity = event.getEntity();
        if (bolt.getTags().contains(SEA_TAG) && !(entity instanceof LivingEntity)) {
            return; // sea bolts only hit living entities
        }
        boolean hurt = entity.hurt(
                entity.damageSources().lightningBolt(), bolt.getDamage());
        // Fire only follows a hit that actually hurt the player.
        if (hurt && entity instanceof ServerPlayer && !bolt.getTags().contains(CALM_TAG)) {
            entity.igniteForSeconds(3f);
        }
    }
}
