package fun.zalvelio.continents.mc;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {

    public static final ModConfigSpec SPEC;

    // Спавн
    public static final ModConfigSpec.EnumValue<SpawnMode> SPAWN_MODE;
    public static final ModConfigSpec.IntValue SPAWN_RADIUS;
    public static final ModConfigSpec.BooleanValue WORLD_BORDER;
    public static final ModConfigSpec.IntValue MAP_MAX_MARKS;
    public static final ModConfigSpec.ConfigValue<String> SPAWN_ISLAND_NAME;

    // Титры
    public static final ModConfigSpec.BooleanValue TITLES_ENABLED;
    public static final ModConfigSpec.BooleanValue TITLES_CONTINENTS;
    public static final ModConfigSpec.EnumValue<TitleFallback> TITLES_FALLBACK;
    public static final ModConfigSpec.BooleanValue TITLES_SEAS;
    public static final ModConfigSpec.BooleanValue TITLES_HIDE_BIOMES;

    // Нефть
    public static final ModConfigSpec.BooleanValue OIL_ENABLED;
    public static final ModConfigSpec.DoubleValue OIL_OCEAN_CHANCE;
    public static final ModConfigSpec.DoubleValue OIL_SEA_CHANCE;
    public static final ModConfigSpec.DoubleValue OIL_ISLAND_CHANCE;
    public static final ModConfigSpec.IntValue OIL_OCEAN_AMOUNT;
    public static final ModConfigSpec.IntValue OIL_SEA_AMOUNT;
    public static final ModConfigSpec.IntValue OIL_ISLAND_AMOUNT;

    // Шторма
    public static final ModConfigSpec.BooleanValue STORM_ENABLED;
    public static final ModConfigSpec.DoubleValue STORM_LIGHTNING_DAMAGE;
    public static final ModConfigSpec.DoubleValue STORM_AIMED_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_NEAR_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_FAR_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_REEF_FOG;
    public static final ModConfigSpec.DoubleValue STORM_RING_FOG;

    /** Версия заводских настроек, которой принадлежит файл. */
    public static final ModConfigSpec.IntValue DEFAULTS_VERSION;

    // Погода островов
    public static final ModConfigSpec.BooleanValue ISLAND_WEATHER;
    public static final ModConfigSpec.DoubleValue ISLAND_WEATHER_MINUTES;
    public static final ModConfigSpec.DoubleValue ISLAND_STORM_SHARE;
    public static final ModConfigSpec.DoubleValue ISLAND_LIGHTNING_DAMAGE;
    public static final ModConfigSpec.DoubleValue ISLAND_NEAR_SECONDS;
    public static final ModConfigSpec.DoubleValue ISLAND_AIMED_SECONDS;
    public static final ModConfigSpec.DoubleValue ISLAND_FAR_SECONDS;

    public enum SpawnMode { ISLAND, CONTINENT, VANILLA }

    // Куда выводить название зоны
    public enum TitleFallback { TITLE, ACTIONBAR, NONE }

    // Куда писать сообщения о погоде
    public enum MessageMode { ACTIONBAR, CHAT, NONE }

    // Холод
    public static final ModConfigSpec.BooleanValue COLD_ENABLED;
    public static final ModConfigSpec.DoubleValue COLD_STAGE_LIGHT;
    public static final ModConfigSpec.DoubleValue COLD_STAGE_FROSTBITE;
    public static final ModConfigSpec.DoubleValue COLD_STAGE_HEAVY;
    public static final ModConfigSpec.DoubleValue COLD_STAGE_DEADLY;
    public static final ModConfigSpec.DoubleValue COLD_WARM_LIGHT;
    public static final ModConfigSpec.DoubleValue COLD_WARM_DEADLY;
    public static final ModConfigSpec.DoubleValue COLD_WATER;
    public static final ModConfigSpec.IntValue COLD_CAMPFIRE_RADIUS;
    public static final ModConfigSpec.DoubleValue COLD_HEAVY_DAMAGE;
    public static final ModConfigSpec.DoubleValue COLD_DEADLY_DAMAGE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COLD_DRINKS;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_DRINK;

    // Кожаная броня на холоде
    public static final ModConfigSpec.DoubleValue COLD_LEATHER_SLOWDOWN;

    // Холодная вода
    public static final ModConfigSpec.DoubleValue COLD_WATER_SHOCK;
    public static final ModConfigSpec.DoubleValue COLD_WATER_DEADLY;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_WATER;
    public static final ModConfigSpec.DoubleValue HEAT_HAT_SLOWDOWN;

    // Жара
    public static final ModConfigSpec.BooleanValue HEAT_ENABLED;
    public static final ModConfigSpec.DoubleValue HEAT_STAGE_LIGHT;
    public static final ModConfigSpec.DoubleValue HEAT_STAGE_DIZZY;
    public static final ModConfigSpec.DoubleValue HEAT_STAGE_BLACKOUT;
    public static final ModConfigSpec.DoubleValue HEAT_STAGE_DEADLY;
    public static final ModConfigSpec.DoubleValue HEAT_COOL_LIGHT;
    public static final ModConfigSpec.DoubleValue HEAT_COOL_DEADLY;
    public static final ModConfigSpec.DoubleValue HEAT_DEADLY_DAMAGE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HEAT_DRINKS;
    public static final ModConfigSpec.DoubleValue HEAT_WATER_BOTTLE;

    // Сообщения о холоде и жаре
    public static final ModConfigSpec.EnumValue<MessageMode> COLD_MESSAGES;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_ENTER;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_LIGHT;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_FROSTBITE;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_HEAVY;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_DEADLY;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_WARMING;
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_WARM;
    public static final ModConfigSpec.EnumValue<MessageMode> HEAT_MESSAGES;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_ENTER;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_LIGHT;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_DIZZY;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_BLACKOUT;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_DEADLY;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_COOLING;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_COOL;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_DRINK;

    // Метель
    public static final ModConfigSpec.BooleanValue BLIZZARD_ENABLED;
    public static final ModConfigSpec.DoubleValue BLIZZARD_SEA_FOG;
    public static final ModConfigSpec.DoubleValue BLIZZARD_COAST_FOG;

    // Зимняя погода
    public static final ModConfigSpec.BooleanValue WINTER_WEATHER;
    public static final ModConfigSpec.DoubleValue WINTER_WEATHER_MINUTES;
    public static final ModConfigSpec.DoubleValue WINTER_STORM_SHARE;
    public static final ModConfigSpec.DoubleValue BLIZZARD_LAND_FOG;
    public static final ModConfigSpec.DoubleValue BLIZZARD_LAND_STORM_FOG;
    public static final ModConfigSpec.EnumValue<MessageMode> BLIZZARD_MESSAGES;
    public static final ModConfigSpec.ConfigValue<String> BLIZZARD_MSG_START;
    public static final ModConfigSpec.ConfigValue<String> BLIZZARD_MSG_END;

    // Пыльные бури
    public static final ModConfigSpec.BooleanValue SAND_ENABLED;
    public static final ModConfigSpec.DoubleValue SAND_EVERY_MINUTES;
    public static final ModConfigSpec.DoubleValue SAND_JITTER_MINUTES;
    public static final ModConfigSpec.DoubleValue SAND_CHANCE;
    public static final ModConfigSpec.DoubleValue SAND_MIN_MINUTES;
    public static final ModConfigSpec.DoubleValue SAND_MAX_MINUTES;
    public static final ModConfigSpec.DoubleValue SAND_WARNING_SECONDS;
    public static final ModConfigSpec.DoubleValue SAND_FOG;
    public static final ModConfigSpec.EnumValue<MessageMode> SAND_MESSAGES;
    public static final ModConfigSpec.ConfigValue<String> SAND_MSG_WARNING;
    public static final ModConfigSpec.ConfigValue<String> SAND_MSG_START;
    public static final ModConfigSpec.ConfigValue<String> SAND_MSG_END;

    // Ветер
    public static final ModConfigSpec.BooleanValue WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue WIND_WINTER_SECONDS;
    public static final ModConfigSpec.DoubleValue WIND_WINTER_MIN;
    public static final ModConfigSpec.DoubleValue WIND_WINTER_MAX;
    public static final ModConfigSpec.DoubleValue WIND_SAND_SECONDS;
    public static final ModConfigSpec.DoubleValue WIND_SAND_MIN;
    public static final ModConfigSpec.DoubleValue WIND_SAND_MAX;
    public static final ModConfigSpec.DoubleValue WIND_SAND_STRONG_CHANCE;
    public static final ModConfigSpec.DoubleValue WIND_SAND_STRONG_MIN;
    public static final ModConfigSpec.DoubleValue WIND_SAND_STRONG_MAX;

    public static final ModConfigSpec.IntValue WIND_SHELTER;

    public static final ModConfigSpec.BooleanValue STORM_PEARLS;

    // Морские зоны
    public static final ModConfigSpec.BooleanValue SEA_ENABLED;
    public static final ModConfigSpec.IntValue SEA_COUNT;
    public static final ModConfigSpec.DoubleValue SEA_RADIUS_MIN;
    public static final ModConfigSpec.DoubleValue SEA_RADIUS_MAX;
    public static final ModConfigSpec.DoubleValue SEA_FOG;
    public static final ModConfigSpec.DoubleValue SEA_LIGHTNING_DAMAGE;
    public static final ModConfigSpec.DoubleValue SEA_AIMED_SECONDS;
    public static final ModConfigSpec.DoubleValue SEA_NEAR_SECONDS;

    public static final ModConfigSpec.DoubleValue SEA_FAR_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> SEA_MESSAGE;

    // Землетрясения
    public static final ModConfigSpec.BooleanValue QUAKE_ENABLED;
    public static final ModConfigSpec.DoubleValue QUAKE_EVERY_MINUTES;
    public static final ModConfigSpec.DoubleValue QUAKE_JITTER_MINUTES;
    public static final ModConfigSpec.DoubleValue QUAKE_CHANCE;
    public static final ModConfigSpec.DoubleValue QUAKE_MIN_SECONDS;
    public static final ModConfigSpec.DoubleValue QUAKE_MAX_SECONDS;
    public static final ModConfigSpec.DoubleValue QUAKE_WARNING_SECONDS;
    public static final ModConfigSpec.DoubleValue QUAKE_SHAKE;
    public static final ModConfigSpec.DoubleValue QUAKE_STAGGER;
    public static final ModConfigSpec.EnumValue<MessageMode> QUAKE_MESSAGES;
    public static final ModConfigSpec.ConfigValue<String> QUAKE_MSG_WARNING;
    public static final ModConfigSpec.ConfigValue<String> QUAKE_MSG_START;
    public static final ModConfigSpec.ConfigValue<String> QUAKE_MSG_END;
    public static final ModConfigSpec.ConfigValue<String> STORM_MSG_PEARL;
    public static final ModConfigSpec.BooleanValue BLIZZARD_PEARLS;
    public static final ModConfigSpec.ConfigValue<String> BLIZZARD_MSG_PEARL;

    // Текущая версия заводских настроек
    private static final int CURRENT_DEFAULTS = 6;

    private static final String COLD_ENTER = "Лютый холод! Кожаная броня замедлит замерзание. Согреет костёр, понемногу - крепкие напитки и горячая еда.";

    private static final String HEAT_ENTER = "Палящее солнце! Головной убор замедлит перегрев. Спасают тень и прохладные напитки.";

    private static final String LIQUOR = "kaleidoscope_world_liquor:";
    private static final String COOKERY = "kaleidoscope_cookery:";
    private static final String TAVERN = "kaleidoscope_tavern:";
}
