package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.Weather;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives wind gusts and the blizzard and sandstorm messages off each player.
 *
 * <p>State is held per player, including which sandstorm a player has already been told about.
 */
final class WindService {

    private WindService() {}

    /** How often the world is sampled for a player, in ticks. */
    private static final int CHECK_INTERVAL = 10;

    /** How far off the current the gust is aimed, at most, in radians. */
    private static final double JITTER = 0.30;

    /** Sandstorm strength below which no sand gusts blow. */
    private static final double SAND_GUSTS_FROM = 0.25;

    private static final class State {
        /** Last computed winter wind strength. */
        double winterWind;
        /** Last computed sandstorm strength. */
        double sand;
        /** Whether we currently believe we are in a blizzard, for noticing the edges. */
        Boolean blizzard;
        /** The sandstorm this player has already heard warned / started / ended, by its start tick. */
        long warned = Long.MIN_VALUE;
        /**
         * Long.MIN_VALUE means no storm has been recorded yet.
         */
        long started = Long.MIN_VALUE;
        long ended = Long.MIN_VALUE;
    }

    /**
     * One entry per player, created on the first tick and dropped on logout.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        if (gen == null) return;

        State state = STATES.computeIfAbsent(player.getUUID(), id -> new State());
        // The world is sampled on ticks 4, 14, 24 and so on, and the gust rolls below reuse the
        // last strengths in between. The check runs even with wind off, so messages still arrive.
        if (player.tickCount % CHECK_INTERVAL == 4) check(player, level, gen, state);
        if (!Config.WIND_ENABLED.get() || !canBePushed(player)) return;

        // Roll for a gust every tick, using the strengths sampled by the last check.
        RandomSource random = player.getRandom();
        double blocks = 0;
        if (state.winterWind > 0.05
                && random.nextDouble() < state.winterWind / (20.0 * Config.WIND_WINTER_SECONDS.get())) {
            blocks = range(random, Config.WIND_WINTER_MIN.get(), Config.WIND_WINTER_MAX.get());
        } else if (state.sand > SAND_GUSTS_FROM
                && random.nextDouble() < state.sand / (20.0 * Config.WIND_SAND_SECONDS.get())) {
            // Reached only when no winter gust was rolled, so there is at most one gust per tick.
            // Strong gusts grow likelier with storm strength: sand 0.8 and a chance setting of 0.5
            // give 0.4.
            boolean strong = random.nextDouble() < state.sand * Config.WIND_SAND_STRONG_CHANCE.get();
            blocks = strong
                    ? range(random, Config.WIND_SAND_STRONG_MIN.get(), Config.WIND_SAND_STRONG_MAX.get())
                    : range(random, Config.WIND_SAND_MIN.get(), Config.WIND_SAND_MAX.get());
        }
        if (blocks > 0) gust(player, blocks, true);
    }

    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    /**
     * Pushes {@code player} by {@code blocks}, along the weather's wind angle with some jitter. If
     * {@code shelter} is set and the player is sheltered upwind, or the client cannot receive the
     * gust, nothing is sent and {@code false} is returned.
     */
    static boolean gust(ServerPlayer player, double blocks, boolean shelter) {
        ServerLevel level = player.serverLevel();
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        double angle = gen == null ? 0.0 : WorldWeather.windAngle(level, gen);
        // Uniform within ±0.30 radians of the wind angle.
        angle += JITTER * (2.0 * player.getRandom().nextDouble() - 1.0);
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        if (shelter && sheltered(player, dx, dz, Config.WIND_SHELTER.get())) return false;
        // The client must accept the gust payload.
        if (!Payloads.canSend(player, WindGustPayload.TYPE)) return false;
        PacketDistributor.sendToPlayer(
                player, new WindGustPayload((float) dx, (float) dz, (float) blocks));
        return true;
    }

    private static boolean canBePushed(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator() || !player.isAlive() || player.isSleeping()) {
            return false;
        }
        if (player.isUnderWater()) return false;
        Entity vehicle = player.getVehicle();
        // Passengers are pushed only when they steer the vehicle.
        return vehicle == null || vehicle.getControllingPassenger() == player;
    }

    /**
     * Whether a block lies upwind within {@code distance}: at eye height, or both just above the
     * feet and one block higher.
     */
    static boolean sheltered(ServerPlayer player, double dx, double dz, int distance) {
        Level level = player.level();
        // Measured from the vehicle when riding. The 0.2 lift keeps the ray off the floor surface.
        double feet = (player.getVehicle() != null ? player.getVehicle().getY() : player.getY()) + 0.2;
        double eyes = player.getEyeY();
        // A block at eye height shelters on its own. Lower down both rays must hit, so a wall one
        // block high does not shelter.
        if (blocked(level, player, eyes, dx, dz, distance)) return true;
        return blocked(level, player, feet, dx, dz, distance)
                && blocked(level, player, feet + 1.0, dx, dz, distance);
    }

    private static boolean blocked(Level level, ServerPlayer player, double y, double dx, double dz, int distance) {
        Vec3 from = new Vec3(player.getX(), y, player.getZ());
        // Casts from the player toward where the wind comes from, which is the reverse of the push
        // direction.
        Vec3 to = new Vec3(player.getX() - dx * distance, y, player.getZ() - dz * distance);
        return level.clip(new ClipContext(
                        from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .getType()
                == HitResult.Type.BLOCK;
    }

    private static void check(ServerPlayer player, ServerLevel level, ContinentGenerator gen, State state) {
        double x = player.getX();
        double z = player.getZ();

        // --- Blizzard.
        state.winterWind = 0.0;
        // null means outside the cold coastal zone. A message needs a known previous value that
        // differs, so entering or leaving the zone stays silent.
        Boolean was = state.blizzard;
        state.blizzard = null;
        if (Config.BLIZZARD_ENABLED.get()) {
            double winterCoast = gen.winterCoastDistance(x, z);
            double winter = gen.winter(x, z, winterCoast);
            if (winter > 0.0) {
                double blizzardLevel = WorldWeather.winterBlizzard(level, gen);
                state.winterWind = Blizzard.wind(winterCoast, winter, blizzardLevel);
                if (winterCoast < 0.0 && Blizzard.cold(winter)) {
                    boolean on = blizzardLevel > 0.5;
                    state.blizzard = on;
                    if (was != null && was != on) {
                        message(
                                player,
                                Config.BLIZZARD_MESSAGES.get(),
                                on ? Config.BLIZZARD_MSG_START.get() : Config.BLIZZARD_MSG_END.get(),
                                on ? ChatFormatting.AQUA : ChatFormatting.WHITE);
                    }
                }
            }
        }

        // --- Sandstorm.
        state.sand = 0.0;
        double desert = gen.desert(x, z);
        Weather.Sandstorm storm = desert > 0.0 ? WorldWeather.sandstorm(level, gen) : null;
        if (storm == null) return;

        long time = level.getGameTime();
        state.sand = desert * storm.intensity(time);
        // Gusts blow at any desert strength, but messages are sent only from 0.5 up.
        if (desert < 0.5) return;

        sandMessages(player, state, storm, time);
    }

    private static void sandMessages(ServerPlayer player, State state, Weather.Sandstorm storm, long time) {
        Config.MessageMode mode = Config.SAND_MESSAGES.get();
        // Each stage is recorded by the storm's start tick, so every message goes at most once per
        // storm and player, in the priority warning, start, end.
        if (storm.warning(time) && state.warned != storm.start()) {
            state.warned = storm.start();
            message(player, mode, Config.SAND_MSG_WARNING.get(), ChatFormatting.GOLD);
        } else if (storm.active(time) && state.started != storm.start()) {
            // A player who walks in while one is already raging still hears it once, without the
            // warning first.
            state.warned = storm.start();
            state.started = storm.start();
            message(player, mode, Config.SAND_MSG_START.get(), ChatFormatting.RED);
        } else if (time >= storm.end()
                && state.started == storm.start()
                && state.ended != storm.start()) {
            // Reached only for a player who heard this storm start, so an end is never announced
            // on its own.
            state.ended = storm.start();
            message(player, mode, Config.SAND_MSG_END.get(), ChatFormatting.YELLOW);
        }
    }

    static void message(ServerPlayer player, Config.MessageMode mode, String text, ChatFormatting colour) {
        if (mode == Config.MessageMode.NONE || text == null || text.isBlank()) return;
        player.displayClientMessage(Component.literal(text).withStyle(colour), mode == Config.MessageMode.ACTIONBAR);
    }

    private static double range(RandomSource random, double min, double max) {
        // An inverted or equal range yields min.
        return max <= min ? min : min + (max - min) * random.nextDouble();
    }
}
