package fun.zalvelio.continents.mc.client;

import fun.zalvelio.continents.mc.StormPayload;
import fun.zalvelio.continents.mc.StormState;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side storm weather: eases the server's rain, snow, sand, wind and fog targets, publishes
 * the eased state to {@link StormState}, and tints the fog colour while storm fog is active.
 */
public final class StormClient {

    /**
     * A density at or below this would put the fog end at 2048 blocks or more, so it counts as no
     * fog.
     */
    private static final float FOG_NONE = 1f / 2048f;
    // Where the fog begins, as a share of its end distance.
    private static final float FOG_START_SHARE = 0.05f;
    // Storm horizon grey (rain dominant) and the blizzard's whiteout (snow dominant).
    private static final float[] STORM_GREY = {0.60f, 0.64f, 0.68f};
    private static final float[] BLIZZARD_WHITE = {0.84f, 0.87f, 0.91f};
    // Sand-storm brown; sand-dominant fog leans this way.
    private static final float[] SAND = {0.80f, 0.62f, 0.38f};

    private static float targetRain;
    private static float targetFog;
    private static float targetSnow;
    private static float targetSand;
    private static float targetSandFog;
    private static float targetWind;
    private static float targetAngle;
    private static float rain;
    private static float fog;
    private static float snow;
    private static float sand;
    private static float sandFog;
    private static float wind;
    private static float angle;
    private static boolean angleSet;
    /** Eased 0..1 sky exposure: 0 underground, 1 under open sky. */
    private static float exposure = 1f;
    /** Eased 0 (no snow) .. 1 (snow) — blends the fog colour toward blizzard white. */
    private static float white;
    /** Share of the fog that is sand, used for the fog colour. */
    private static float sandShare;

    private StormClient() {
    }

    /** Debug switch: when set, the storm fog stays off. */
    static boolean devClearFog;

    public static void init() {
        NeoForge.EVENT_BUS.addListener(StormClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(StormClient::onFogColor);
        // Weather particles are drawn from the level render stage event.
        NeoForge.EVENT_BUS.addListener(WeatherRenderer::onRenderStage);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
    }

    public static void handle(StormPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            targetRain = Mth.clamp(payload.rain(), 0f, 1f);
            // Fog density has no upper clamp. The fog end is 1 / density blocks.
            targetFog = Math.max(0f, payload.fogDensity());
            targetSnow = Mth.clamp(payload.snow(), 0f, 1f);
            targetSand = Mth.clamp(payload.sand(), 0f, 1f);
            targetSandFog = Math.max(0f, payload.sandFog());
            targetWind = Mth.clamp(payload.wind(), 0f, 1f);
            targetAngle = payload.windAngle();
            // Only reset clears angleSet, so later payloads ease toward the new bearing instead of
            // snapping.
            if (!angleSet) { // snap to the first reported bearing — no wraparound spin on storm entry
                angle = targetAngle;
                angleSet = true;
            }
            StormState.ownWeather = payload.ownWeather();
        });
    }

    private static void reset() {
        targetRain = 0f;
        targetFog = 0f;
        targetSnow = 0f;
        targetSand = 0f;
        targetSandFog = 0f;
        targetWind = 0f;
        rain = 0f;
        fog = 0f;
        snow = 0f;
        sand = 0f;
        sandFog = 0f;
        wind = 0f;
        white = 0f;
        angleSet = false;
        exposure = 1f;
        StormState.clientRain = 0f;
        StormState.levelRain = 0f;
        StormState.levelThunder = 0f;
        StormState.particleRain = false;
        StormState.clientSnow = 0f;
        StormState.clientSand = 0f;
        StormState.clientWind = 0f;
        StormState.exposure = 1f;
        StormState.ownWeather = false;
        StormState.fogActive = false;
        WeatherRenderer.clear();
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Reset runs once after leaving the level. Checking only these values means wind or
            // white alone won't trigger it.
            if (rain != 0f || fog != 0f || snow != 0f || sand != 0f || sandFog != 0f) {
                reset();
            }
            return;
        }
        // A step of 0.012 per tick takes about 84 ticks to go from 0 to 1. Wind, at 0.010, takes
        // 100 ticks.
        rain = ease(rain, targetRain, 0.012f);
        snow = ease(snow, targetSnow, 0.012f);
        sand = ease(sand, targetSand, 0.012f);
        wind = ease(wind, targetWind, 0.010f);
        // Shortest-arc wind swing, slow enough to read as a shift rather than a spin.
        angle += Mth.wrapDegrees((targetAngle - angle) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * 0.05f;
        // White follows whether any snow is targeted, not how much.
        white = ease(white, targetSnow > 0f ? 1f : 0f, 0.020f);
        // Fog eases proportionally toward its target.
        fog = easeFog(fog, targetFog);
        sandFog = easeFog(sandFog, targetSandFog);
        // Sky exposure eases toward how open the camera is to the sky.
        exposure = ease(exposure, openSky(mc), 0.05f);

        // Publish the eased state for the rest of the weather code.
        StormState.clientRain = rain;
        // With particle rain installed, snow and sand count as level rain too.
        boolean particleRain = ParticleRainCompat.enabled();
        // Without particle rain, ours is 0, so levelRain is just rain and levelThunder is just
        // rain.
        float ours = particleRain ? Math.max(snow, sand) : 0f;
        StormState.levelRain = Math.max(rain, ours);
        // Thunder darkness follows the rain, or wind-driven snow and sand.
        StormState.levelThunder = Math.max(rain, wind * ours);
        StormState.particleRain = particleRain && (ours > 0.01f || rain > 0.01f);
        // Snow wins a tie with sand.
        StormState.particleRainKind = ours <= 0.01f ? ParticleRainCompat.NONE : (snow >= sand ? ParticleRainCompat.SNOW : ParticleRainCompat.SAND);
        StormState.clientSnow = snow;
        // Dust is open-sky weather: a sheltered player gets clear, dry air.
        StormState.clientSand = sand * exposure;
        StormState.clientWind = wind;
        StormState.windAngle = angle;
        StormState.exposure = exposure;
        WeatherRenderer.tick(mc);

        // One fog for rain mist and sand; it is only active when it ends inside the render distance.
        float sandEffective = sandFog * exposure;
        float total = Math.max(fog, sandEffective);
        float view = mc.options.getEffectiveRenderDistance() * 16;
        // Fog that ends beyond the render distance would be invisible. At 12 chunks (192 blocks)
        // the density must exceed about 0.0052.
        if (total <= FOG_NONE || devClearFog || 1f / total >= view) {
            StormState.fogActive = false;
            return;
        }
        // A density of 0.02 gives an end at 50 blocks and a start at 2.5.
        float visibility = 1f / total; // fog end distance, blocks
        StormState.fogEnd = visibility;
        StormState.fogStart = visibility * FOG_START_SHARE;
        // Colour strength saturates at a rain-fog density of 0.05 or a sand density of about
        // 0.0143.
        StormState.fogColourShare = Math.min(1f, Math.max(fog * 20f, sandEffective * 70f));
        // How much of the fog is sand, for the fog colour.
        sandShare = sandEffective / (sandEffective + fog + 1e-6f);
        StormState.fogActive = true;
    }

    /** Proportional easing that snaps to the target once close enough, so it never creeps forever. */
    private static float easeFog(float value, float target) {
        // Closes 7% of the remaining gap per tick.
        value += (target - value) * 0.07f;
        return Math.abs(target - value) < 1e-5f ? target : value;
    }

    /** Smoothstepped sky light at the camera: near 0 underground, 1 under open sky (1 before the camera exists). */
    private static float openSky(Minecraft mc) {
        Camera camera = mc.gameRenderer.getMainCamera();
        if (!camera.isInitialized() || mc.level == null) return 1f;
        // Smoothstepped openness: the eyes open sharply once exposed.
        int light = mc.level.getBrightness(LightLayer.SKY, BlockPos.containing(camera.getPosition()));
        // Sky light 10 or below maps to 0 and 15 to 1. Light 12 gives t = 0.4, which smoothsteps
        // to 0.352.
        float t = Mth.clamp((light - 10) / 5f, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static float ease(float value, float target, float step) {
        // Steps by a fixed amount and never overshoots the target.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    private static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!StormState.fogActive) return; // untouched until there is fog colour to set
        Minecraft mc = Minecraft.getInstance();
        // Follow the day/night cycle so the fog colour never brightens the sky at night.
        float day = mc.level == null
                ? 1f
                : Mth.clamp(Mth.cos(mc.level.getTimeOfDay((float) event.getPartialTick()) * Mth.TWO_PI) * 2f + 0.5f, 0f, 1f);
        float light = 0.1f + 0.9f * day;
        // Airborne dust darkens the haze.
        light *= 1f - 0.30f * sandShare * StormState.clientSand;

        float r = colour(0) * light;
        float g = colour(1) * light;
        float b = colour(2) * light;
        // Blend toward the storm colour by fogColourShare.
        float pull = StormState.fogColourShare;
        // Linear blend: a pull of 1 replaces the computed fog colour entirely, and 0 leaves it as
        // is.
        event.setRed(event.getRed() + (r - event.getRed()) * pull);
        event.setGreen(event.getGreen() + (g - event.getGreen()) * pull);
        event.setBlue(event.getBlue() + (b - event.getBlue()) * pull);
    }

    /** One horizon channel of the storm colour: rain grey whited by snow, then pulled to sand. */
    private static float colour(int i) {
        float other = STORM_GREY[i] + (BLIZZARD_WHITE[i] - STORM_GREY[i]) * white;
        return other + (SAND[i] - other) * sandShare;
    }
}
