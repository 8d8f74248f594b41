package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.Weather;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/**
 * Server-side weather state. Each value follows the configured rotation only while
 * nothing has been forced; once something forces it, the world holds exactly that until
 * it is told otherwise.
 */
final class WorldWeather {
    /**
     * 800 ticks, i.e. 40 seconds at 20 ticks per second.
     */
    private static final double WINTER_RAMP = 20.0 * 40;

    /** The sandstorm ramp width per endpoint; forced waves ramp over the same time. */
    private static final long SAND_RAMP = 20L * 40;

    /** How long a forced sandstorm lasts once it is fully on. */
    private static final long FORCED_SAND = 20L * 240;

    /**
     * -1 means not forced. Any value of 0 or more is returned directly as the blizzard level.
     * These fields are static, so one forced state covers every level in this process.
     */
    private static int forcedWinter = -1;

    private static boolean sandForced;

    @Nullable private static Weather.Sandstorm forcedSand;

    private WorldWeather() {}

    /** The wind's angle depends only on the world seed and the game time. */
    static double windAngle(ServerLevel level, fun.zalvelio.continents.core.ContinentGenerator gen) {
        return Weather.windAngle(gen.seed(), level.getGameTime());
    }

    static double winterBlizzard(ServerLevel level, fun.zalvelio.continents.core.ContinentGenerator gen) {
        if (forcedWinter >= 0) return forcedWinter;
        if (!Config.WINTER_WEATHER.get()) return 0.0;
        // Slot length in ticks is minutes × 1200, never below 20. For example, 5 minutes gives
        // 6000.
        long slot = Math.max(20, Math.round(Config.WINTER_WEATHER_MINUTES.get() * (60.0 * 20.0)));
        return Weather.cycle(gen.seed(), 356638L, level.getGameTime(), slot,
                Config.WINTER_STORM_SHARE.get(), WINTER_RAMP);
    }

    /** The sandstorm occupying this moment — random waves paced by the config, plus
     *  anything forced — or {@code null} in clear air. */
    @Nullable
    static Weather.Sandstorm sandstorm(ServerLevel level, fun.zalvelio.continents.core.ContinentGenerator gen) {
        // Checked before the forced state, so forcing has no effect while sandstorms are disabled
        // or there is no desert continent.
        if (!Config.SAND_ENABLED.get() || gen.desertContinent() < 0) return null;
        long time = level.getGameTime();

        // A forced episode holds the sky until its ramp-down ends, then clears itself and
        // hands control back to the random rotation.
        if (sandForced) {
            // After "clear", forcedSand is null, so clear air holds until something else is
            // forced.
            if (forcedSand == null || time < forcedSand.end()) return forcedSand;
            sandForced = false;
            forcedSand = null;
        }

        long min = Math.max(20, Math.round(Config.SAND_MIN_MINUTES.get() * (60.0 * 20.0)));
        // The maximum is never allowed below the minimum.
        long max = Math.max(min, Math.round(Config.SAND_MAX_MINUTES.get() * (60.0 * 20.0)));
        return Weather.sandstorm(gen.seed(), time,
                Math.round(Config.SAND_EVERY_MINUTES.get() * (60.0 * 20.0)),
                Math.round(Config.SAND_JITTER_MINUTES.get() * (60.0 * 20.0)),
                Config.SAND_CHANCE.get(), min, max,
                Math.round(Config.SAND_WARNING_SECONDS.get() * 20.0), SAND_RAMP);
    }

    static double sandIntensity(ServerLevel level, fun.zalvelio.continents.core.ContinentGenerator gen) {
        Weather.Sandstorm storm = sandstorm(level, gen);
        return storm == null ? 0.0 : storm.intensity(level.getGameTime());
    }

    static void forceWinter(int weather) {
        forcedWinter = weather;
    }

    static void forceSand(String mode, long now) {
        long warn = Math.round(Config.SAND_WARNING_SECONDS.get() * 20.0);
        switch (mode) {
            // Arrives already full.
            case "storm" -> {
                sandForced = true;
                // Warning and ramp-up are placed in the past so the ramp ends exactly now and the
                // storm starts at full strength.
                forcedSand = new Weather.Sandstorm(now - warn - SAND_RAMP, now - SAND_RAMP,
                        now + FORCED_SAND, SAND_RAMP, 1.0);
            }
            // Warns first, then builds.
            case "warn" -> {
                sandForced = true;
                forcedSand = new Weather.Sandstorm(now, now + warn, now + warn + FORCED_SAND,
                        SAND_RAMP, 1.0);
            }
            case "clear" -> {
                sandForced = true;
                forcedSand = null;
            }
            // Anything else: hand control back to the rotation.
            default -> {
                sandForced = false;
                forcedSand = null;
            }
        }
    }
}
