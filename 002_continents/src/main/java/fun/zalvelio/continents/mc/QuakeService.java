package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.Weather;
import fun.zalvelio.continents.core.names.WorldNames;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ground quake simulation: ticks on each player near an island group and streams the 0..1
 * intensity plus warning-rumble state to the player's client.
 */
final class QuakeService {
    /** Island-proximity band over which the quake intensity fades out. */
    static final double SHORE = 40.0;
    /**
     * Player ticks between quake checks; forced quakes are also kept this many ticks past their
     * end.
     */
    private static final int CHECK_INTERVAL = 10;
    /**
     * Ramp length in ticks; it is also the floor for the shortest scheduled quake.
     */
    private static final long RAMP = 40L;
    /** A forced quake runs this long once started. */
    private static final long FORCED = 500L;

    /** Per-player quake state. */
    private static final class State {
        /**
         * Starts at -1 so the first check always sends: |0 - (-1)| = 1 is above the 0.02
         * threshold.
         */
        float sent = -1.0F;
        boolean sentRumble;
        /**
         * Long.MIN_VALUE matches no quake start, so the first quake's messages always go out.
         */
        long warned = Long.MIN_VALUE;
        long started = Long.MIN_VALUE;
        long ended = Long.MIN_VALUE;
        double intensity;
    }

    /**
     * Keyed by player UUID and dropped on logout.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /** Forced quakes per island group, overriding the schedule: a quake, or null for a forced-calm. */
    private static final Map<Long, Weather.Sandstorm> FORCED_QUAKES = new HashMap<>();

    private QuakeService() {
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every 10th tick only, at offset 6 of the player's own tick count.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % CHECK_INTERVAL != 6) {
            return;
        }
        State st = STATES.computeIfAbsent(player.getUUID(), k -> new State());
        ServerLevel level = player.serverLevel();
        // A null generator (quakes disabled, or spectator) still runs through to the send below,
        // so the client receives a 0 and stops shaking.
        ContinentGenerator gen = Config.QUAKE_ENABLED.get() && !player.isSpectator()
                ? ContinentsAccess.overworld(level) : null;

        double intensity = 0;
        boolean rumble = false;
        if (gen != null) {
            ContinentGenerator.Sample sample = gen.sample(player.getX(), player.getZ());
            // 1 on the island, fading to 0 at SHORE; distance 20 gives 0.5. A NaN distance counts
            // as not near.
            double near = sample.island() != null && !Double.isNaN(sample.islandDistance())
                    ? 1 - smoothstep(0, SHORE, sample.islandDistance()) : 0;
            WorldNames.Group group = near > 0
                    ? ContinentsAccess.names(ContinentsAccess.find(level)).group(sample.island()) : null;
            if (group != null) {
                long time = level.getGameTime();
                Weather.Sandstorm quake = quake(level, gen, group.key());
                if (quake != null) {
                    intensity = near * quake.intensity(time);
                    rumble = quake.warning(time);
                    // Chat messages only in the inner half of the band, within about 20 blocks.
                    if (near >= 0.5) {
                        messages(player, st, quake, time);
                    }
                }
            }
        }

        // Stored on every check, even unsent ones, so intensity() returns the latest value.
        st.intensity = intensity;
        float value = (float) intensity;
        // Sends on a change above 0.02, on any move to or from exactly 0, or on a rumble flip, so
        // a lingering 0.01 is never left showing.
        if (Math.abs(value - st.sent) > 0.02 || (value == 0) != (st.sent == 0) || rumble != st.sentRumble) {
            st.sent = value;
            st.sentRumble = rumble;
            if (Payloads.canSend(player, QuakePayload.TYPE)) {
                PacketDistributor.sendToPlayer(player, new QuakePayload(value, rumble,
                        Config.QUAKE_SHAKE.get().floatValue(),
                        Config.QUAKE_STAGGER.get().floatValue()));
            }
        }
    }

    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    /** Last computed quake intensity for this player, 0 if none. */
    static double intensity(ServerPlayer player) {
        State st = STATES.get(player.getUUID());
        return st == null ? 0 : st.intensity;
    }

    /** The quake for the given island group: a forced one if set, otherwise the configured schedule. */
    @Nullable
    static Weather.Sandstorm quake(ServerLevel level, ContinentGenerator gen, long key) {
        long time = level.getGameTime();
        // containsKey is needed here: a null value is a forced calm, not an absent entry.
        if (FORCED_QUAKES.containsKey(key)) {
            Weather.Sandstorm forced = FORCED_QUAKES.get(key);
            // Kept one check past its end, so that the end-of-quake message goes out.
            if (forced == null || time < forced.end() + CHECK_INTERVAL) {
                return forced;
            }
            // Expired forced quake: dropped, and the schedule takes over again.
            FORCED_QUAKES.remove(key);
        }
        // Seconds times 20 and minutes times 1200 give ticks. min is at least RAMP and max at
        // least min; 5 s gives 100 ticks.
        long min = Math.max(RAMP, Math.round(Config.QUAKE_MIN_SECONDS.get() * 20));
        long max = Math.max(min, Math.round(Config.QUAKE_MAX_SECONDS.get() * 20));
        return Weather.quake(gen.seed(), key, time,
                Math.round(Config.QUAKE_EVERY_MINUTES.get() * 1200),
                Math.round(Config.QUAKE_JITTER_MINUTES.get() * 1200),
                Config.QUAKE_CHANCE.get(), min, max,
                Math.round(Config.QUAKE_WARNING_SECONDS.get() * 20), RAMP);
    }

    /** Forces a quake state on an island group: warn, start, stop (forced calm), or anything else to clear. */
    static void force(long key, String mode, long now) {
        long warn = Math.round(Config.QUAKE_WARNING_SECONDS.get() * 20);
        switch (mode) {
            // "warn" puts the quake start warn ticks ahead; "start" begins it now, with its
            // warning already past.
            case "warn" -> FORCED_QUAKES.put(key, new Weather.Sandstorm(now, now + warn, now + warn + FORCED, RAMP, 1));
            case "start" -> FORCED_QUAKES.put(key, new Weather.Sandstorm(now - warn, now, now + FORCED, RAMP, 1));
            // A null value forces calm until the key is cleared.
            case "stop" -> FORCED_QUAKES.put(key, null);
            default -> FORCED_QUAKES.remove(key);
        }
    }

    /** Drops every forced quake: they belong to the world they were forced in. */
    static void releaseForced() {
        FORCED_QUAKES.clear();
    }

    /** Warning-before-quake-before-ending chat, each sent once per quake. */
    private static void messages(ServerPlayer player, State st, Weather.Sandstorm quake, long time) {
        Config.MessageMode mode = Config.QUAKE_MESSAGES.get();
        // Each message is keyed by quake.start(), so it fires once per quake however often this
        // runs.
        if (quake.warning(time) && st.warned != quake.start()) {
            st.warned = quake.start();
            WindService.message(player, mode, Config.QUAKE_MSG_WARNING.get(), ChatFormatting.GOLD);
        } else if (quake.active(time) && st.started != quake.start()) {
            // Also marks the warning as done, so a player who arrives mid-quake gets only the
            // start message.
            st.warned = quake.start();
            st.started = quake.start();
            WindService.message(player, mode, Config.QUAKE_MSG_START.get(), ChatFormatting.RED);
        } else if (time >= quake.end() && st.started == quake.start() && st.ended != quake.start()) {
            st.ended = quake.start();
            WindService.message(player, mode, Config.QUAKE_MSG_END.get(), ChatFormatting.YELLOW);
        }
    }

    /**
     * Clamped Hermite curve: 0 at or below edge0, 1 at or above edge1. x=10 over 0..40 gives
     * t=0.25 and 0.15625.
     */
    private static double smoothstep(double edge0, double edge1, double x) {
        double t = (x - edge0) / (edge1 - edge0);
        t = t < 0.0 ? 0.0 : t > 1.0 ? 1.0 : t;
        return t * t * (3.0 - 2.0 * t);
    }
}
