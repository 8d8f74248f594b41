package fun.zalvelio.continents.mc;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Клиентские настройки.
 */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;

    /** Рисовать ли морские чудища и парусники со старинных карт. */
    public static final ModConfigSpec.BooleanValue MAP_SEA_ART;

    /** Рисовать ли названия материков и океана в старинных рамках-картушах. */
    public static final ModConfigSpec.BooleanValue MAP_CARTOUCHES;

    /**
     * Печатная рамка внутри рваного края карты. NONE - без рамки.
     */
    public static final ModConfigSpec.EnumValue<Border> MAP_BORDER;

    /**
     * Рисовать ли нашу погоду частицами Particle Rain, если он установлен.
     * false - всегда наши слои.
     */
    public static final ModConfigSpec.BooleanValue PARTICLE_RAIN;

    /**
     * Во сколько раз гуще частицы Particle Rain в нашей погоде (и во сколько
     * раз больше их предел).
     */
    public static final ModConfigSpec.DoubleValue PARTICLE_RAIN_DENSITY;

    /**
     * Во сколько раз крупнее его снежинки в нашей метели.
     */
    public static final ModConfigSpec.DoubleValue PARTICLE_RAIN_SNOW_SIZE;

    /**
     * Стиль печатной рамки карты.
     */
    public enum Border {
        /**
         * The border key accepts and stores these constant names, so renaming one changes the
         * valid config values.
         */
        NONE, DOUBLE, BLOCKS
    }

    /**
     * Во сколько раз ветер Particle Rain в нашей погоде сильнее его собственного.
     */
    public static final ModConfigSpec.DoubleValue PARTICLE_RAIN_WIND;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Keys up to the matching pop belong to the particle_rain section, for example
        // particle_rain.density_multiplier.
        b.comment(
                "Particle Rain (если установлен). Наша погода - метель у зимнего материка, песчаные бури пустынного материка,",
                "дождь штормового предела - тогда рисуется его частицами (снег, пыль и песок, дождь) той же силы, что и наша,",
                "с его звуками снега и песчаной бури; наш туман и порывы ветра остаются. Без Particle Rain - наши слои.")
          .push("particle_rain");
        PARTICLE_RAIN = b
                .comment("Рисовать нашу погоду частицами Particle Rain, если он установлен. false - всегда наши слои.")
                .define("enabled", true);
        // Default 4 with limits 0.1 to 10, so density can also be cut to a tenth.
        PARTICLE_RAIN_DENSITY = b.comment(
                "Во сколько раз гуще частицы Particle Rain в нашей погоде (и во сколько раз больше их предел).")
          .defineInRange("density_multiplier", 4.0, 0.1, 10.0);
        PARTICLE_RAIN_SNOW_SIZE = b
                .comment("Во сколько раз крупнее его снежинки в нашей метели (свои у него - мелкие искорки).")
                .defineInRange("snow_size_multiplier", 2.5, 0.1, 10.0);
        // Range 0 to 5, and 0 is allowed; the default of 1 keeps Particle Rain's own wind
        // strength.
        PARTICLE_RAIN_WIND = b.comment(
                "Ветер Particle Rain в нашей погоде: во сколько раз сильнее его собственного (дует туда же,",
                "куда наши порывы). Много больше 2 не стоит: частицы улетают раньше, чем их успеваешь увидеть.")
          .defineInRange("wind_multiplier", 1.0, 0.0, 5.0);
        // Closes particle_rain; without it the map keys below would nest inside it.
        b.pop();

        b.comment("Карта мира (клавиша J).")
          .push("map");
        MAP_SEA_ART = b.comment("Морские чудища и парусники со старинных карт в открытом море.")
                .define("sea_art", true);
        MAP_CARTOUCHES =
                b.comment("Названия материков и океана в старинных рамках-картушах (вместо значка).")
                        .define("cartouches", false);
        // The default NONE draws no printed frame inside the torn edge.
        MAP_BORDER = b.comment(
                "Печатная рамка внутри рваного края: none - нет, double - двойная линия с узорными углами,",
                "blocks - двойная линия с квадратными углами.")
          .defineEnum("border", Border.NONE);
        // Closes the map section, matching the push above.
        b.pop();

        // Built last, because values defined after this call would not belong to SPEC. Every final
        // field above must be assigned before this point.
        SPEC = b.build();
    }

    /**
     * Holds only static values and is never instantiated.
     */
    private ClientConfig() {}
}
