package fun.zalvelio.continents.mc;

/**
 * Client-side storm values shared between the weather, fog and rendering code.
 */
public final class StormState {
    /**
     * Volatile, so a value written on one thread is seen by readers on another.
     */
    public static volatile float clientRain;
    public static volatile float levelRain;
    public static volatile float levelThunder;
    public static volatile boolean particleRain;
    public static volatile int particleRainKind;
    /** Whether the storm island's own weather applies here. */
    public static volatile boolean ownWeather;
    /** Blizzard snow intensity. */
    public static volatile float clientSnow;
    /** Sandstorm intensity. */
    public static volatile float clientSand;
    /** Wind strength; {@link #windAngle} is its direction in radians. */
    public static volatile float clientWind;
    /** Wind gust strength. */
    public static volatile float gust;
    /** Shelter factor: 1 in the open. */
    public static volatile float exposure = 1f;
    /**
     * Radians, as carried by the payload.
     */
    public static volatile float windAngle;
    /** Whether storm fog is active. */
    public static volatile boolean fogActive;
    public static volatile float fogStart;
    public static volatile float fogEnd;
    public static volatile float fogColourShare;
    /** True while the client is drawing the level. */
    public static boolean drawingLevel;
    /** Whether vanilla drew its own weather this frame. */
    public static boolean vanillaWeatherDrawn;

    private StormState() {}
}
