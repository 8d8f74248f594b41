package fun.zalvelio.continents.mc.client;

import fun.zalvelio.continents.mc.ClientConfig;
import fun.zalvelio.continents.mc.StormState;

import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.ModList;

/**
 * Связка с модом Particle Rain: когда он рисует осадки наших штормов,
 * здесь задаются плотность, снос ветром, дистанция появления и вид осадков.
 */
public final class ParticleRainCompat {
    /**
     * This is checked once, when the class loads.
     */
    private static final boolean LOADED = ModList.get().isLoaded("particlerain");

    /** вид осадков шторма */
    public static final int NONE = 0;
    public static final int SNOW = 1;
    public static final int SAND = 2;

    // нижняя граница дистанции появления частиц в тумане
    private static final int MIN_DISTANCE = 6;

    private ParticleRainCompat() {}

    static boolean enabled() {
        // Config values are read only after the client config has loaded.
        return LOADED && ClientConfig.SPEC.isLoaded() && ClientConfig.PARTICLE_RAIN.get();
    }

    /** рисует ли Particle Rain наши осадки сейчас */
    public static boolean drawsOurs() {
        return StormState.particleRain;
    }

    /** множитель плотности частиц */
    public static float density() {
        return StormState.particleRain ? ClientConfig.PARTICLE_RAIN_DENSITY.get().floatValue() : 1f;
    }

    /** Сила сноса частиц ветром. 0 - когда наш шторм не рисуется. */
    public static float windScale() {
        if (!StormState.particleRain) {
            return 0f;
        }
        // With wind 0 and no gust, the drift is half the configured strength; wind 1 with gust 1
        // gives 1.6 times it.
        return ClientConfig.PARTICLE_RAIN_WIND.get().floatValue()
                * (0.5f + 0.5f * StormState.clientWind)
                * (1f + 0.6f * StormState.gust);
    }

    /** В тумане частицы появляются не дальше полуторной дистанции тумана */
    public static int spawnDistance(int own) {
        if (!StormState.particleRain || !StormState.fogActive) {
            return own;
        }
        // This only ever lowers the distance: fog end 20 gives 30, and fog end 3 gives 4.5,
        // rounded to 5 and raised to the floor of 6.
        return Math.min(own, Math.max(MIN_DISTANCE, Math.round(StormState.fogEnd * 1.5f)));
    }

    /** Подменяет тип осадков биома под вид шторма */
    public static Biome.Precipitation precipitation(Biome.Precipitation own) {
        if (!StormState.particleRain) {
            return own;
        }
        // NONE and any unknown kind keep the biome's own precipitation.
        return switch (StormState.particleRainKind) {
            // дождь становится снегом
            case SNOW -> own == Biome.Precipitation.RAIN ? Biome.Precipitation.SNOW : own;
            // песчаная буря идёт без осадков
            case SAND -> Biome.Precipitation.NONE;
            default -> own;
        };
    }

    /** размер снежинок из настроек во время снежного шторма */
    public static float snowSize() {
        // A value of 1 leaves the flake size unchanged.
        return StormState.particleRain && StormState.particleRainKind == SNOW
                ? ClientConfig.PARTICLE_RAIN_SNOW_SIZE.get().floatValue() : 1f;
    }

    /** идёт ли песчаная буря */
    public static boolean sandstorm() {
        return StormState.particleRain && StormState.particleRainKind == SAND;
    }

}
