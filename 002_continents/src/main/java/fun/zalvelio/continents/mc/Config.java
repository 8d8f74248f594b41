/*
 * Declares the mod's server settings as one NeoForged ModConfigSpec and upgrades older config
 * files to the current defaults. The static initializer creates every public handle through a
 * single builder and groups the handles into file sections with push and pop. It builds SPEC only
 * after the last section is closed. migrate compares the stored defaults_version with the version
 * held in the class, swaps values that still equal a former default for the current default, and
 * rewrites both drink lists for old files. It then stores the new version and saves. coldDrinks
 * and heatDrinks supply the list defaults for both the spec and migrate.
 */
package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentsInfo;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {

    /**
     * Assigned only at the end of the static block, after every define call, so it covers every
     * handle declared here; migrate calls save on it to write the changed values back to the file.
     */
    public static final ModConfigSpec SPEC;

    // Спавн
    public static final ModConfigSpec.EnumValue<SpawnMode> SPAWN_MODE;
    /**
     * The declarations below are grouped loosely by comment. The section and key a value has in
     * the file come only from where the static block defines it, as several later handles show.
     */
    public static final ModConfigSpec.IntValue SPAWN_RADIUS;
    public static final ModConfigSpec.BooleanValue WORLD_BORDER;
    public static final ModConfigSpec.IntValue MAP_MAX_MARKS;
    /**
     * A plain string setting with no check beyond its type; its default is a constant from the
     * core package rather than one from this class.
     */
    public static final ModConfigSpec.ConfigValue<String> SPAWN_ISLAND_NAME;

    // Титры
    public static final ModConfigSpec.BooleanValue TITLES_ENABLED;
    public static final ModConfigSpec.BooleanValue TITLES_CONTINENTS;
    /**
     * Enum handle whose accepted values are the three TitleFallback constants; the default set in
     * the static block is TITLE.
     */
    public static final ModConfigSpec.EnumValue<TitleFallback> TITLES_FALLBACK;
    public static final ModConfigSpec.BooleanValue TITLES_SEAS;
    public static final ModConfigSpec.BooleanValue TITLES_HIDE_BIOMES;

    // Нефть
    public static final ModConfigSpec.BooleanValue OIL_ENABLED;
    /**
     * Each chance is bounded to 0.0 through 1.0 on its own; the three are independent and need not
     * add up to anything.
     */
    public static final ModConfigSpec.DoubleValue OIL_OCEAN_CHANCE;
    public static final ModConfigSpec.DoubleValue OIL_SEA_CHANCE;
    public static final ModConfigSpec.DoubleValue OIL_ISLAND_CHANCE;
    /**
     * Integer millibucket amounts allowed up to Integer.MAX_VALUE. The defaults are 9,000,000 for
     * ocean, 6,000,000 for sea and 4,000,000 for island, so they fall in size from open water to
     * coast.
     */
    public static final ModConfigSpec.IntValue OIL_OCEAN_AMOUNT;
    public static final ModConfigSpec.IntValue OIL_SEA_AMOUNT;
    public static final ModConfigSpec.IntValue OIL_ISLAND_AMOUNT;

    // Шторма
    public static final ModConfigSpec.BooleanValue STORM_ENABLED;
    /**
     * The current default is 6.0; migrate maps the version-1 default of 10.0 to it, as it does for
     * the other five storm values below.
     */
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
    /**
     * The length of one weather segment in minutes, from 0.5 to 1440; a full day of 1440 minutes
     * is the upper bound.
     */
    public static final ModConfigSpec.DoubleValue ISLAND_WEATHER_MINUTES;
    public static final ModConfigSpec.DoubleValue ISLAND_STORM_SHARE;
    public static final ModConfigSpec.DoubleValue ISLAND_LIGHTNING_DAMAGE;
    public static final ModConfigSpec.DoubleValue ISLAND_NEAR_SECONDS;
    public static final ModConfigSpec.DoubleValue ISLAND_AIMED_SECONDS;
    public static final ModConfigSpec.DoubleValue ISLAND_FAR_SECONDS;

    /**
     * Stored in the file by constant name through defineEnum, so renaming a constant makes values
     * already in existing files stop matching it.
     */
    public enum SpawnMode { ISLAND, CONTINENT, VANILLA }

    // Куда выводить название зоны
    public enum TitleFallback { TITLE, ACTIONBAR, NONE }

    // Куда писать сообщения о погоде
    public enum MessageMode { ACTIONBAR, CHAT, NONE }

    // Холод
    public static final ModConfigSpec.BooleanValue COLD_ENABLED;
    /**
     * The four stage thresholds are separate ranges of 1 to 36000 seconds each. The defaults of
     * 120, 240, 360 and 480 rise in 120-second steps, but the spec checks each value on its own
     * and not their order.
     */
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
    /**
     * A list of strings in the form item=warmth:seconds. The spec only checks that each element is
     * a String, so a malformed entry still loads.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COLD_DRINKS;
    /**
     * Defined in the cold_messages section under the key drink, next to the stage messages, even
     * though it is declared here beside the list of drinks.
     */
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_DRINK;

    // Кожаная броня на холоде
    public static final ModConfigSpec.DoubleValue COLD_LEATHER_SLOWDOWN;

    // Холодная вода
    public static final ModConfigSpec.DoubleValue COLD_WATER_SHOCK;
    public static final ModConfigSpec.DoubleValue COLD_WATER_DEADLY;
    /**
     * Defined in the cold_messages section under the key water.
     */
    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_WATER;
    /**
     * Declared among the cold-water handles but defined inside the heat section under the key
     * hat_slowdown.
     */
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
    /**
     * A list of strings in the form item=seconds, with one number instead of the two used by the
     * cold list; as with COLD_DRINKS, only the element type is checked.
     */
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
    /**
     * Every fog distance in this class uses the same range of 1 to 1024 blocks.
     */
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

    /**
     * A whole number of blocks from 0 to 32, defined in the wind section.
     */
    public static final ModConfigSpec.IntValue WIND_SHELTER;

    /**
     * Defined in the storm section as pearls, with the default false.
     */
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
    /**
     * Defined in the storm section as pearl_message, and BLIZZARD_PEARLS and BLIZZARD_MSG_PEARL
     * are defined in the blizzard section, not in the quake block they are declared beside.
     */
    public static final ModConfigSpec.ConfigValue<String> STORM_MSG_PEARL;
    public static final ModConfigSpec.BooleanValue BLIZZARD_PEARLS;
    public static final ModConfigSpec.ConfigValue<String> BLIZZARD_MSG_PEARL;

    // Текущая версия заводских настроек
    private static final int CURRENT_DEFAULTS = 6;

    /**
     * A constant because it is both the default for cold_messages.enter and, through getDefault,
     * the text migrate writes over the two retired wordings of that message.
     */
    private static final String COLD_ENTER = "Лютый холод! Кожаная броня замедлит замерзание. Согреет костёр, понемногу - крепкие напитки и горячая еда.";

    /**
     * The default for heat_messages.enter and the text migrate puts in place of the one retired
     * heat wording.
     */
    private static final String HEAT_ENTER = "Палящее солнце! Головной убор замедлит перегрев. Спасают тень и прохладные напитки.";

    /**
     * These namespace prefixes only build the example text in the drink comments. The default
     * lists spell out their namespaces literally, so editing these constants does not change any
     * list entry.
     */
    private static final String LIQUOR = "kaleidoscope_world_liquor:";
    private static final String COOKERY = "kaleidoscope_cookery:";
    private static final String TAVERN = "kaleidoscope_tavern:";

    static {
        // Every define call between a push and its matching pop lands in that section. This is why
        // keys such as enabled, mode and fog can repeat safely across sections. A push without its
        // pop would move all later keys into a nested section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Defined before the first push, so it sits at the top level of the file. A newly written
        // file gets CURRENT_DEFAULTS as its value, which makes migrate return at once; an older
        // file keeps the number it was saved with.
        DEFAULTS_VERSION = b.comment(
                "Версия заводских настроек этого файла. Не трогай: по ней мод заменяет старые заводские значения",
                "новыми, а изменённые тобой оставляет как есть.")
                .defineInRange("defaults_version", CURRENT_DEFAULTS, 0, Integer.MAX_VALUE);

        b.comment("Спавн и граница мира.")
                .push("spawn");
        SPAWN_MODE = b.comment(
                "Где появляются игроки: island - на острове спавна, continent - на ближайшем к центру мира материке,",
                "vanilla - где решит игра.")
                .defineEnum("mode", SpawnMode.ISLAND);
        // The range is 0 to 128 blocks, with a default of 10; 0 is inside the range.
        SPAWN_RADIUS = b.comment("Правило spawnRadius: на сколько блоков от точки спавна разбрасывает игроков.")
                .defineInRange("radius", 10, 0, 128);
        WORLD_BORDER = b.comment("Ставить границу мира по размеру материков при создании мира.")
                .define("world_border", true);
        SPAWN_ISLAND_NAME = b.comment("Название острова спавна (на карте и в титрах).")
                .define("island_name", ContinentsInfo.DEFAULT_SPAWN_ISLAND_NAME);
        b.pop();

        b.comment("Карта мира.")
                .push("map");
        // A whole number from 0 to 256, with a default of 20.
        MAP_MAX_MARKS = b.comment("Сколько меток игрок может поставить на карте. 0 - без меток.")
                .defineInRange("max_marks", 20, 0, 256);
        b.pop();

        b.comment("Титры при входе на остров, материк или в море.")
                .push("titles");
        TITLES_ENABLED = b.comment("Показывать название места, куда пришёл игрок.")
                .define("enabled", true);
        TITLES_CONTINENTS = b.comment("Титры материков.")
                .define("continents", true);
        TITLES_FALLBACK = b.comment(
                "Куда выводить название игроку без мода на клиенте: title - титром по центру экрана,",
                "actionbar - строкой над хотбаром, none - никуда.")
                .defineEnum("fallback", TitleFallback.TITLE);
        TITLES_SEAS = b.comment("Титры морей и океана.")
                .define("seas", true);
        TITLES_HIDE_BIOMES = b.comment(
                "С Traveler's Titles: прятать его титры биомов, пока наш сервер показывает свои.")
                .define("hide_biomes", true);
        b.pop();

        b.comment("Нефть Create: Diesel Generators: только на островах и в морях, на материках её нет.")
                .push("oil");
        OIL_ENABLED = b
                .comment("Раскладывать нефть по островам и морям (без Create: Diesel Generators ни на что не влияет).")
                .define("enabled", true);
        OIL_OCEAN_CHANCE = b.comment("Вероятность нефтяного поля в клетке океана.")
                .defineInRange("ocean_chance", 0.50, 0.0, 1.0);
        OIL_SEA_CHANCE = b.comment("Вероятность нефтяного поля в клетке моря.")
                .defineInRange("sea_chance", 0.30, 0.0, 1.0);
        OIL_ISLAND_CHANCE = b.comment("Вероятность нефтяного поля в клетке у острова.")
                .defineInRange("island_chance", 0.15, 0.0, 1.0);
        OIL_OCEAN_AMOUNT = b.comment("Запас нефти в центре поля в океане, mB.")
                .defineInRange("ocean_amount", 9_000_000, 0, Integer.MAX_VALUE);
        OIL_SEA_AMOUNT = b.comment("Запас нефти в центре поля в море, mB.")
                .defineInRange("sea_amount", 6_000_000, 0, Integer.MAX_VALUE);
        OIL_ISLAND_AMOUNT = b.comment("Запас нефти в центре поля у острова, mB.")
                .defineInRange("island_amount", 4_000_000, 0, Integer.MAX_VALUE);
        b.pop();

        b.comment("Штормовой предел вокруг острова бурь: молнии, туман и запрет жемчуга Края.")
                .push("storm");
        STORM_ENABLED = b.comment("Шторм вокруг острова бурь.")
                .define("enabled", true);
        STORM_LIGHTNING_DAMAGE = b.comment("Урон молнии шторма (и поджигает игрока).")
                .defineInRange("lightning_damage", 6.0, 0.0, 100.0);
        // The near and far intervals have a floor of 0.1 seconds, while aimed strikes have a floor
        // of 0.5. All three are capped at 3600 seconds, so each mean interval stays above zero.
        STORM_AIMED_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт прямо в игрока в штормовом кольце.")
                .defineInRange("aimed_seconds", 40.0, 0.5, 3600.0);
        STORM_NEAR_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт рядом, в 10-64 блоках.")
                .defineInRange("near_seconds", 4.0, 0.1, 3600.0);
        STORM_FAR_SECONDS = b.comment("Раз в сколько секунд в среднем сверкает далёкая вспышка, в 70-350 блоках.")
                .defineInRange("far_seconds", 2.0, 0.1, 3600.0);
        STORM_REEF_FOG = b.comment("Дальность видимости в тумане над рифами, блоков.")
                .defineInRange("reef_fog", 48.0, 1.0, 1024.0);
        STORM_RING_FOG = b.comment("Дальность видимости в тумане штормового кольца, блоков.")
                .defineInRange("ring_fog", 72.0, 1.0, 1024.0);
        // The default false, together with the pearl_message below, sets the default behaviour:
        // pearls are refused and the message is shown.
        STORM_PEARLS = b.comment("Пускать жемчуг Края за штормовой предел и из-за него.")
                .define("pearls", false);
        STORM_MSG_PEARL = b.comment("Сообщение, когда шторм не пропустил жемчуг. Пусто - молча.")
                .define("pearl_message", "Шторм сбивает жемчуг Края - предел придётся пересечь по морю.");
        b.pop();

        b.comment("Своя погода острова бурь внутри рифов: то ясно, то гроза.")
                .push("island_weather");
        ISLAND_WEATHER = b.comment("Своя погода острова. false - внутри рифов всегда ясно.")
                .define("enabled", true);
        ISLAND_WEATHER_MINUTES = b
                .comment("Длина отрезка погоды острова, минут: на каждый отрезок выпадает ясно или гроза.")
                .defineInRange("minutes", 10.0, 0.5, 1440.0);
        // A share from 0.0 to 1.0: at 0.0 no segment is stormy, and at 1.0 every segment is
        // stormy, according to the text of the setting.
        ISLAND_STORM_SHARE = b.comment("Доля грозовых отрезков.")
                .defineInRange("storm_share", 0.3, 0.0, 1.0);
        ISLAND_LIGHTNING_DAMAGE = b.comment("Урон молнии грозы на острове (не поджигает).")
                .defineInRange("lightning_damage", 4.0, 0.0, 100.0);
        ISLAND_NEAR_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт рядом, в 16-96 блоках.")
                .defineInRange("near_seconds", 6.0, 0.1, 3600.0);
        ISLAND_AIMED_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт прямо в игрока.")
                .defineInRange("aimed_seconds", 90.0, 0.5, 3600.0);
        ISLAND_FAR_SECONDS = b.comment("Раз в сколько секунд в среднем сверкает далёкая вспышка.")
                .defineInRange("far_seconds", 3.0, 0.1, 3600.0);
        b.pop();

        b.comment(
                "Холод зимнего материка и ледяного моря. Холод копится в секундах; кожаная броня его замедляет,",
                "костёр, крепкие напитки и горячая еда снимают.")
                .push("cold");
        COLD_ENABLED = b.comment("Холод.")
                .define("enabled", true);
        COLD_STAGE_LIGHT = b.comment("Секунд холода до лёгкой стадии (озноб).")
                .defineInRange("stage_light", 120.0, 1.0, 36000.0);
        COLD_STAGE_FROSTBITE = b.comment("Секунд холода до обморожения (замедление).")
                .defineInRange("stage_frostbite", 240.0, 1.0, 36000.0);
        COLD_STAGE_HEAVY = b.comment("Секунд холода до тяжёлого обморожения (урон раз в 4 секунды).")
                .defineInRange("stage_heavy", 360.0, 1.0, 36000.0);
        COLD_STAGE_DEADLY = b.comment("Секунд холода до смертельной стадии (урон раз в 2 секунды).")
                .defineInRange("stage_deadly", 480.0, 1.0, 36000.0);
        COLD_WARM_LIGHT = b.comment("Секунд у костра, чтобы согреться с лёгкой стадии.")
                .defineInRange("warm_light", 10.0, 1.0, 3600.0);
        // The range here is fixed at 1 to 3600 and does not look at warm_light, so the note about
        // warm_light plus 3 in the text is the only place that relation is stated.
        COLD_WARM_DEADLY = b
                .comment("Секунд у костра, чтобы согреться со смертельной стадии (не меньше warm_light + 3).")
                .defineInRange("warm_deadly", 60.0, 1.0, 3600.0);
        COLD_WATER = b.comment("Во сколько раз быстрее мёрзнешь в воде, пока не настиг ледяной шок.")
                .defineInRange("water_multiplier", 3.0, 1.0, 100.0);
        // An integer radius from 1 to 16 blocks; 0 is not allowed, so a lit campfire always covers
        // at least one block.
        COLD_CAMPFIRE_RADIUS = b.comment("В скольких блоках от горящего костра греешься.")
                .defineInRange("campfire_radius", 4, 1, 16);
        COLD_HEAVY_DAMAGE = b.comment("Урон холода на тяжёлой стадии, раз в 4 секунды. 0 - без урона.")
                .defineInRange("heavy_damage", 1.0, 0.0, 100.0);
        COLD_DEADLY_DAMAGE = b.comment("Урон холода на смертельной стадии, раз в 2 секунды. 0 - без урона.")
                .defineInRange("deadly_damage", 2.0, 0.0, 100.0);
        // defineList takes a fresh list from coldDrinks as its default and a validator that
        // accepts any String element. For example, an entry ending in =110:80 removes 110 seconds
        // of cold over 80 seconds, according to the text.
        COLD_DRINKS = b.comment(
                "Что согревает: \"предмет=тепло:секунды\". Тепло - сколько секунд холода снимается, ровно за эти",
                "секунды (без них - за 30); пока оно действует, холод не растёт.",
                "Например: " + TAVERN + "whiskey=110:80, " + LIQUOR + "maotai=110:80, " + COOKERY + "butter_tea=25:40.")
                .defineList("drinks", coldDrinks(), o -> o instanceof String);
        COLD_LEATHER_SLOWDOWN = b.comment(
                "Во сколько раз медленнее мёрзнешь в полном комплекте кожаной брони (каждая часть - четверть).")
                .defineInRange("leather_slowdown", 7.5, 1.0, 100.0);
        COLD_WATER_SHOCK = b.comment(
                "Через сколько секунд в ледяной воде настигает шок: холод сразу доходит до обморожения.")
                .defineInRange("water_shock_seconds", 8.0, 0.5, 600.0);
        COLD_WATER_DEADLY = b.comment("За сколько секунд в ледяной воде обморожение доходит до смертельной стадии.")
                .defineInRange("water_deadly_seconds", 20.0, 1.0, 600.0);
        b.pop();

        b.comment("Жара пустынного материка: копится на солнце, головной убор её замедляет, тень и напитки снимают.")
                .push("heat");
        HEAT_ENABLED = b.comment("Жара.")
                .define("enabled", true);
        HEAT_STAGE_LIGHT = b.comment("Секунд жары до лёгкой стадии.")
                .defineInRange("stage_light", 120.0, 1.0, 36000.0);
        HEAT_STAGE_DIZZY = b.comment("Секунд жары до головокружения (замедление).")
                .defineInRange("stage_dizzy", 240.0, 1.0, 36000.0);
        HEAT_STAGE_BLACKOUT = b.comment("Секунд жары до потемнения в глазах.")
                .defineInRange("stage_blackout", 360.0, 1.0, 36000.0);
        HEAT_STAGE_DEADLY = b.comment("Секунд жары до теплового удара (урон раз в 2 секунды).")
                .defineInRange("stage_deadly", 480.0, 1.0, 36000.0);
        HEAT_COOL_LIGHT = b.comment("Секунд в тени, чтобы остыть с лёгкой стадии.")
                .defineInRange("cool_light", 15.0, 1.0, 3600.0);
        HEAT_COOL_DEADLY = b.comment("Секунд в тени, чтобы остыть с теплового удара (не меньше cool_light + 3).")
                .defineInRange("cool_deadly", 60.0, 1.0, 3600.0);
        HEAT_DEADLY_DAMAGE = b.comment("Урон теплового удара, раз в 2 секунды. 0 - без урона.")
                .defineInRange("deadly_damage", 2.0, 0.0, 100.0);
        // Built the same way as the cold list but from heatDrinks. An entry ending in =60 removes
        // 60 seconds of heat per drink.
        HEAT_DRINKS = b.comment(
                "Что охлаждает: \"предмет=секунды\" - сколько секунд жары снимает глоток.",
                "Например: " + LIQUOR + "cool_tea=60, " + TAVERN + "mojito=50.")
                .defineList("drinks", heatDrinks(), o -> o instanceof String);
        // The floor is 0.0 here, unlike most duration settings, so a water bottle can be set to
        // remove no heat at all.
        HEAT_WATER_BOTTLE = b.comment("Сколько секунд жары снимает бутылочка воды.")
                .defineInRange("water_bottle", 20.0, 0.0, 3600.0);
        HEAT_HAT_SLOWDOWN = b.comment("Во сколько раз медленнее перегреваешься в головном уборе (любом).")
                .defineInRange("hat_slowdown", 7.5, 1.0, 100.0);
        b.pop();

        b.comment("Сообщения о холоде. Пустая строка - без сообщения.")
                .push("cold_messages");
        COLD_MESSAGES = b.comment("Куда писать: actionbar - над хотбаром, chat - в чат, none - никуда.")
                .defineEnum("mode", MessageMode.ACTIONBAR);
        COLD_MSG_ENTER = b.comment("При входе в холод.")
                .define("enter", COLD_ENTER);
        COLD_MSG_LIGHT = b.comment("Лёгкая стадия.")
                .define("light", "Холод пробирает до костей. Пора к костру.");
        COLD_MSG_FROSTBITE = b.comment("Обморожение.")
                .define("frostbite", "Обморожение! Руки и ноги немеют.");
        COLD_MSG_HEAVY = b.comment("Тяжёлое обморожение.")
                .define("heavy", "Тяжёлое обморожение! Холод уже ранит.");
        COLD_MSG_DEADLY = b.comment("Смертельная стадия.")
                .define("deadly", "Смертельный холод! Без костра не выжить.");
        // The default text has one %s placeholder, which the setting text describes as the seconds
        // left. The spec does not check whether a custom message keeps that placeholder.
        COLD_MSG_WARMING = b.comment("Пока греешься у костра, раз в секунду; %s - сколько секунд осталось.")
                .define("warming", "Греешься у костра... ещё %s с.");
        COLD_MSG_WARM = b.comment("Когда холод совсем прошёл.")
                .define("warm", "Ты согрелся.");
        COLD_MSG_DRINK = b.comment("После согревающего напитка или горячей еды.")
                .define("drink", "Тепло разливается по телу.");
        COLD_MSG_WATER = b.comment("Ледяной шок в воде.")
                .define("water", "Ледяная вода! Скорее на берег, пока не свело.");
        b.pop();

        b.comment("Сообщения о жаре. Пустая строка - без сообщения.")
                .push("heat_messages");
        HEAT_MESSAGES = b.comment("Куда писать: actionbar - над хотбаром, chat - в чат, none - никуда.")
                .defineEnum("mode", MessageMode.ACTIONBAR);
        HEAT_MSG_ENTER = b.comment("При выходе под палящее солнце.")
                .define("enter", HEAT_ENTER);
        HEAT_MSG_LIGHT = b.comment("Лёгкая стадия.")
                .define("light", "Солнце печёт. Поищи тень.");
        HEAT_MSG_DIZZY = b.comment("Головокружение.")
                .define("dizzy", "Кружится голова от жары!");
        HEAT_MSG_BLACKOUT = b.comment("Потемнение в глазах.")
                .define("blackout", "Темнеет в глазах! Скорее в тень.");
        HEAT_MSG_DEADLY = b.comment("Тепловой удар.")
                .define("deadly", "Тепловой удар! Без тени и воды не выжить.");
        HEAT_MSG_COOLING = b.comment("Пока остываешь в тени, раз в секунду; %s - сколько секунд осталось.")
                .define("cooling", "Остываешь в тени... ещё %s с.");
        HEAT_MSG_COOL = b.comment("Когда жара совсем прошла.")
                .define("cool", "Жар отступил.");
        HEAT_MSG_DRINK = b.comment("После прохладного напитка или воды.")
                .define("drink", "Прохладный глоток сбил жар.");
        b.pop();

        b.comment("Метель у зимнего материка и над ледяным морем.")
                .push("blizzard");
        BLIZZARD_ENABLED = b.comment("Метель: снег, туман и ветер.")
                .define("enabled", true);
        BLIZZARD_SEA_FOG = b.comment("Дальность видимости над открытым ледяным морем, блоков.")
                .defineInRange("sea_fog", 24.0, 1.0, 1024.0);
        BLIZZARD_COAST_FOG = b.comment("Дальность видимости у берега, блоков.")
                .defineInRange("coast_fog", 40.0, 1.0, 1024.0);
        BLIZZARD_LAND_FOG = b.comment("Дальность видимости на суше в тихую погоду, блоков.")
                .defineInRange("land_fog", 96.0, 1.0, 1024.0);
        BLIZZARD_LAND_STORM_FOG = b.comment("Дальность видимости на суше в разгар метели, блоков.")
                .defineInRange("land_storm_fog", 32.0, 1.0, 1024.0);
        BLIZZARD_PEARLS = b.comment("Пускать жемчуг Края в холоде (на зимнем материке и над ледяным морем).")
                .define("pearls", false);
        BLIZZARD_MSG_PEARL = b.comment("Сообщение, когда метель не пропустила жемчуг. Пусто - молча.")
                .define("pearl_message", "Метель сбивает жемчуг Края - здесь он не долетит.");
        // The cold_messages and heat_messages sections use the key mode for this setting, while
        // the blizzard, sandstorm and quake sections use messages.
        BLIZZARD_MESSAGES = b.comment("Куда писать о метели: actionbar, chat или none.")
                .defineEnum("messages", MessageMode.ACTIONBAR);
        BLIZZARD_MSG_START = b.comment("Метель на суше началась.")
                .define("start_message", "Поднимается метель! Держись ближе к огню.");
        BLIZZARD_MSG_END = b.comment("Метель на суше кончилась.")
                .define("end_message", "Метель стихла.");
        b.pop();

        b.comment("Погода зимнего материка: тихо или метель на суше.")
                .push("winter_weather");
        WINTER_WEATHER = b.comment("Своя погода зимнего материка. false - на суше всегда тихо.")
                .define("enabled", true);
        WINTER_WEATHER_MINUTES = b.comment("Длина отрезка погоды, минут: на каждый отрезок выпадает тихо или метель.")
                .defineInRange("minutes", 10.0, 0.5, 1440.0);
        WINTER_STORM_SHARE = b.comment("Доля отрезков с метелью.")
                .defineInRange("storm_share", 0.4, 0.0, 1.0);
        b.pop();

        b.comment("Пыльные бури пустынного материка.")
                .push("sandstorm");
        SAND_ENABLED = b.comment("Пыльные бури.")
                .define("enabled", true);
        SAND_EVERY_MINUTES = b.comment("Раз в сколько минут приходит буря.")
                .defineInRange("every_minutes", 35.0, 1.0, 1440.0);
        // A jitter of 0 is allowed, which by the text means the storm keeps exactly to its
        // schedule.
        SAND_JITTER_MINUTES = b.comment("На сколько минут буря может сдвинуться от расписания.")
                .defineInRange("jitter_minutes", 5.0, 0.0, 1440.0);
        // The default of 1.0 means every scheduled storm comes; quakes default to 0.8.
        SAND_CHANCE = b.comment("Вероятность, что буря в свой срок вообще придёт.")
                .defineInRange("chance", 1.0, 0.0, 1.0);
        // min_minutes and max_minutes are checked separately between 0.1 and 1440. The spec does
        // not require min to stay below max; the defaults of 3 and 6 do.
        SAND_MIN_MINUTES = b.comment("Самая короткая буря, минут.")
                .defineInRange("min_minutes", 3.0, 0.1, 1440.0);
        SAND_MAX_MINUTES = b.comment("Самая длинная буря, минут.")
                .defineInRange("max_minutes", 6.0, 0.1, 1440.0);
        SAND_WARNING_SECONDS = b.comment("За сколько секунд до бури приходит предупреждение.")
                .defineInRange("warning_seconds", 30.0, 0.0, 3600.0);
        SAND_FOG = b.comment("Дальность видимости в разгар бури, блоков.")
                .defineInRange("fog", 20.0, 1.0, 1024.0);
        SAND_MESSAGES = b.comment("Куда писать о буре: actionbar, chat или none.")
                .defineEnum("messages", MessageMode.ACTIONBAR);
        SAND_MSG_WARNING = b.comment("Предупреждение.")
                .define("warning_message", "На горизонте пыльная буря! Ищи укрытие.");
        SAND_MSG_START = b.comment("Буря началась.")
                .define("start_message", "Пыльная буря! Ветер сбивает с ног.");
        SAND_MSG_END = b.comment("Буря кончилась.")
                .define("end_message", "Пыльная буря улеглась.");
        b.pop();

        b.comment("Порывы ветра в метель и в пыльную бурю. Стена с наветренной стороны укрывает.")
                .push("wind");
        WIND_ENABLED = b.comment("Порывы ветра толкают игроков.")
                .define("enabled", true);
        WIND_WINTER_SECONDS = b.comment("Раз в сколько секунд в среднем дует порыв в полную метель.")
                .defineInRange("winter_seconds", 6.0, 0.5, 3600.0);
        // The same holds for each min and max pair of gusts below: each bound is 0 to 32 blocks on
        // its own.
        WIND_WINTER_MIN = b.comment("Самый слабый порыв метели, блоков.")
                .defineInRange("winter_min", 1.5, 0.0, 32.0);
        WIND_WINTER_MAX = b.comment("Самый сильный порыв метели, блоков.")
                .defineInRange("winter_max", 3.0, 0.0, 32.0);
        WIND_SAND_SECONDS = b.comment("Раз в сколько секунд в среднем дует порыв в полную пыльную бурю.")
                .defineInRange("sand_seconds", 4.0, 0.5, 3600.0);
        WIND_SAND_MIN = b.comment("Самый слабый порыв пыльной бури, блоков.")
                .defineInRange("sand_min", 1.0, 0.0, 32.0);
        WIND_SAND_MAX = b.comment("Самый сильный обычный порыв пыльной бури, блоков.")
                .defineInRange("sand_max", 2.5, 0.0, 32.0);
        WIND_SAND_STRONG_CHANCE = b.comment("Доля сильных порывов в полную пыльную бурю.")
                .defineInRange("sand_strong_chance", 0.25, 0.0, 1.0);
        WIND_SAND_STRONG_MIN = b.comment("Самый слабый сильный порыв, блоков.")
                .defineInRange("sand_strong_min", 3.0, 0.0, 32.0);
        WIND_SAND_STRONG_MAX = b.comment("Самый сильный порыв, блоков.")
                .defineInRange("sand_strong_max", 6.0, 0.0, 32.0);
        WIND_SHELTER = b.comment("В скольких блоках с наветренной стороны стена ещё укрывает от порыва.")
                .defineInRange("shelter", 6, 0, 32);
        b.pop();

        b.comment("Морские шторма: круги бурного моря вдали от суши, с дождём, туманом и молниями.")
                .push("sea_storms");
        SEA_ENABLED = b.comment("Морские шторма.")
                .define("enabled", true);
        // Integer from 0 to 64; the text notes that only as many storms as fit are placed.
        SEA_COUNT = b.comment("Сколько штормов в мире (сколько поместится).")
                .defineInRange("count", 8, 0, 64);
        // Both radii share the range of 100 to 3000 blocks, and the defaults are 300 and 600.
        SEA_RADIUS_MIN = b.comment("Самый малый радиус шторма, блоков.")
                .defineInRange("radius_min", 300.0, 100.0, 3000.0);
        SEA_RADIUS_MAX = b.comment("Самый большой радиус шторма, блоков.")
                .defineInRange("radius_max", 600.0, 100.0, 3000.0);
        SEA_FOG = b.comment("Дальность видимости в сердце шторма, блоков.")
                .defineInRange("fog", 48.0, 1.0, 1024.0);
        SEA_LIGHTNING_DAMAGE = b.comment("Урон молнии морского шторма (бьёт только живых, лодки не трогает).")
                .defineInRange("lightning_damage", 5.0, 0.0, 100.0);
        SEA_AIMED_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт прямо в игрока в сердце шторма.")
                .defineInRange("aimed_seconds", 60.0, 0.5, 3600.0);
        SEA_NEAR_SECONDS = b.comment("Раз в сколько секунд в среднем молния бьёт рядом, в 10-64 блоках.")
                .defineInRange("near_seconds", 4.0, 0.1, 3600.0);
        SEA_FAR_SECONDS = b.comment("Раз в сколько секунд в среднем сверкает далёкая вспышка, в 70-270 блоках.")
                .defineInRange("far_seconds", 2.0, 0.1, 3600.0);
        SEA_MESSAGE = b.comment("Предупреждение при входе в шторм. Пусто - без него.")
                .define("message", "Морской шторм! Молнии бьют по живому - уходи с открытой воды.");
        b.pop();

        b.comment("Землетрясения на группах островов, у каждой своё расписание.")
                .push("quakes");
        QUAKE_ENABLED = b.comment("Землетрясения.")
                .define("enabled", true);
        // The current default is 30 minutes. For files below version 6, migrate turns a value
        // still at 50.0 into 30.0 and a jitter still at 10.0 into 15.0.
        QUAKE_EVERY_MINUTES = b.comment("Раз в сколько минут трясёт группу островов.")
                .defineInRange("every_minutes", 30.0, 1.0, 1440.0);
        QUAKE_JITTER_MINUTES = b.comment("На сколько минут землетрясение может сдвинуться от расписания.")
                .defineInRange("jitter_minutes", 15.0, 0.0, 1440.0);
        QUAKE_CHANCE = b.comment("Вероятность, что землетрясение в свой срок вообще случится.")
                .defineInRange("chance", 0.8, 0.0, 1.0);
        // The floor is 2 seconds for both the minimum and maximum durations, and the defaults are
        // 15 and 40.
        QUAKE_MIN_SECONDS = b.comment("Самое короткое землетрясение, секунд.")
                .defineInRange("min_seconds", 15.0, 2.0, 3600.0);
        QUAKE_MAX_SECONDS = b.comment("Самое долгое землетрясение, секунд.")
                .defineInRange("max_seconds", 40.0, 2.0, 3600.0);
        QUAKE_WARNING_SECONDS = b.comment("Сколько секунд земля гудит перед толчками.")
                .defineInRange("warning_seconds", 20.0, 0.0, 3600.0);
        // Camera shake can go up to 5 times normal, but stagger only up to 2 times normal.
        QUAKE_SHAKE = b.comment("Сила тряски камеры, 1 - обычная, 0 - без тряски.")
                .defineInRange("shake", 1.0, 0.0, 5.0);
        QUAKE_STAGGER = b.comment("Сила толчков, сбивающих с шага, 1 - обычная, 0 - без них.")
                .defineInRange("stagger", 1.0, 0.0, 2.0);
        QUAKE_MESSAGES = b.comment("Куда писать о землетрясении: actionbar, chat или none.")
                .defineEnum("messages", MessageMode.ACTIONBAR);
        QUAKE_MSG_WARNING = b.comment("Земля загудела.")
                .define("warning_message", "Земля гудит под ногами... Скоро тряхнёт!");
        QUAKE_MSG_START = b.comment("Толчки начались.")
                .define("start_message", "Землетрясение! Держись на ногах.");
        QUAKE_MSG_END = b.comment("Толчки кончились.")
                .define("end_message", "Толчки стихли.");
        b.pop();

        // Built after every define and pop, so new settings belong above this line to be part of
        // SPEC.
        SPEC = b.build();
    }

    /**
     * Returns a new mutable ArrayList on each call, so the spec default and the list migrate sets
     * are separate objects. Entries are added tier by tier from most to least warmth: spirits at
     * 130:90 and 110:80, mixed drinks at 120:80 down to 80:70, wines at 60:60 down to 45:50, teas
     * at 25:40 down to 12:30, and soups at 25:40 down to 15:40. That is 71 entries, written to the
     * file in this order.
     */
    private static List<String> coldDrinks() {
        List<String> l = new ArrayList<>();
        // крепкие напитки
        l.add("kaleidoscope_world_liquor:spiryt_vodka=130:90");
        // Each of these 13 full ids gets the same suffix, so an id x is stored as x=110:80.
        for (String k : new String[]{
                "kaleidoscope_world_liquor:jack_daniel", "kaleidoscope_world_liquor:johnnie_walker",
                "kaleidoscope_world_liquor:absolut_vodka", "kaleidoscope_world_liquor:smirnoff_red_vodka",
                "kaleidoscope_world_liquor:skyy_vodka", "kaleidoscope_world_liquor:bombay_sapphire_gin",
                "kaleidoscope_world_liquor:bacardi_carta_blanca", "kaleidoscope_world_liquor:maotai",
                "kaleidoscope_world_liquor:bamboo_leaf_green_liquor",
                "kaleidoscope_tavern:whiskey", "kaleidoscope_tavern:vodka",
                "kaleidoscope_tavern:brandy", "kaleidoscope_tavern:rum"})
            l.add(k + "=110:80");
        // Six single entries between the spirits and the wines, each with its own warmth and
        // duration.
        l.add("kaleidoscope_tavern:brass_heart=120:80");
        l.add("kaleidoscope_tavern:depth_charge=120:80");
        l.add("kaleidoscope_tavern:godfather=100:75");
        l.add("kaleidoscope_tavern:nether_special=100:75");
        l.add("kaleidoscope_tavern:bloody_mary=90:75");
        l.add("kaleidoscope_world_liquor:pina_colada=80:70");
        // вино и сакэ
        for (String k : new String[]{
                "kaleidoscope_world_liquor:lafite_1982", "kaleidoscope_tavern:wine",
                "kaleidoscope_tavern:carignan", "kaleidoscope_tavern:champagne",
                "kaleidoscope_tavern:sakura_wine", "kaleidoscope_tavern:plum_wine",
                "kaleidoscope_tavern:riesling_dry_white", "kaleidoscope_tavern:sauvignon_blanc_dry_white",
                "kaleidoscope_tavern:sweet_berry_wine", "kaleidoscope_tavern:red_queen",
                "kaleidoscope_tavern:miners_star", "kaleidoscope_tavern:sunset_glow",
                "kaleidoscope_tavern:madame_shexiang", "kaleidoscope_tavern:luminous_bride",
                "kaleidoscope_tavern:glowflower_brew"})
            l.add(k + "=60:60");
        // The 15 ids in the loop above share 60:60; this entry and the next get their own, lower
        // values.
        l.add("kaleidoscope_world_liquor:dassai=55:60");
        l.add("kaleidoscope_tavern:honey_wine=45:50");
        // чай
        l.add("kaleidoscope_cookery:butter_tea=25:40");
        // The two milk-based teas are given in full; the seven bare tea names after them get their
        // namespace from the string literal in the loop.
        l.add("kaleidoscope_cookery:clay_pot_milk_tea=15:30");
        for (String k : new String[]{"tieguanyin", "biluochun", "oolong",
                "sakura_fubuki", "barley_tea", "flower_tea", "mystery_tea"})
            l.add("kaleidoscope_cookery:" + k + "=12:30");
        // горячие супы и рагу
        for (String k : new String[]{"pork_bone_soup", "lamb_and_radish_soup",
                "beef_meatball_soup", "chicken_and_mushroom_stew", "braised_beef_with_potatoes",
                "borscht", "spicy_blood_stew", "four_joy_meatball_soup", "fearsome_thick_soup"})
            l.add("kaleidoscope_cookery:" + k + "=25:40");
        // The nine soups before this loop get 25:40 and these twelve get 20:40, with the namespace
        // added the same way.
        for (String k : new String[]{"seafood_miso_soup", "wild_mushroom_rabbit_soup", "pufferfish_soup",
                "dough_drop_soup", "brown_mushroom_pot_soup", "red_mushroom_pot_soup",
                "crimson_fungus_pot_soup", "warped_fungus_pot_soup", "laba_congee",
                "beef_noodle", "hui_noodle", "udon_noodle"})
            l.add("kaleidoscope_cookery:" + k + "=20:40");
        // Ids in the vanilla namespace: rabbit stew at 20:40, and the three soups below at 15:40.
        l.add("minecraft:rabbit_stew=20:40");
        for (String k : new String[]{"minecraft:mushroom_stew",
                "minecraft:beetroot_soup", "minecraft:suspicious_stew"})
            l.add(k + "=15:40");
        return l;
    }

    /**
     * Builds a new list of 23 single-number entries in tiers of 60, 50, 45, 40 and 35 seconds (3,
     * 1, 7, 7 and 5 ids). It is used both as the spec default and by migrate for old files.
     */
    private static List<String> heatDrinks() {
        List<String> l = new ArrayList<>();
        // холодные чаи и соки
        for (String k : new String[]{"kaleidoscope_world_liquor:cool_tea",
                "kaleidoscope_world_liquor:sour_plum", "kaleidoscope_tavern:watermelon_juice"})
            l.add(k + "=60");
        l.add("kaleidoscope_tavern:mojito=50");
        for (String k : new String[]{"kaleidoscope_world_liquor:kwas_chlebowy",
                "kaleidoscope_world_liquor:gin_tonic", "kaleidoscope_world_liquor:highball",
                "kaleidoscope_world_liquor:long_island_iced_tea",
                "kaleidoscope_world_liquor:pine_colada",
                "kaleidoscope_tavern:ice_wine", "kaleidoscope_tavern:mother_snow"})
            l.add(k + "=45");
        for (String k : new String[]{"kaleidoscope_world_liquor:cola",
                "kaleidoscope_world_liquor:strongbow", "kaleidoscope_world_liquor:around_the_world",
                "kaleidoscope_tavern:screwdriver", "kaleidoscope_tavern:grasshopper",
                "kaleidoscope_tavern:sculk_special", "kaleidoscope_tavern:polaris_sweet_white"})
            l.add(k + "=40");
        for (String k : new String[]{"kaleidoscope_world_liquor:tonic_water",
                "kaleidoscope_tavern:white_lady", "kaleidoscope_tavern:emerald",
                "kaleidoscope_tavern:allium_garden", "kaleidoscope_tavern:sherry"})
            l.add(k + "=35");
        return l;
    }

    /**
     * Reads and writes through the handles with get and set, so the file must already be loaded
     * into SPEC when this runs.
     */
    static void migrate() {
        // Read once; every version guard below compares against this starting value, not against
        // the value set at the end.
        int v = DEFAULTS_VERSION.get();
        // Files at or above the current version return here without any rewrite or save. A new
        // step only reaches existing files if CURRENT_DEFAULTS is raised and the step is guarded
        // by that new number.
        if (v >= CURRENT_DEFAULTS) return;

        // старые дефолты баланса (v1) -> текущие; явно настроенное не трогаем
        if (v < 2) {
            // For a version-1 file, a lightning_damage still at 10.0 becomes the current 6.0,
            // while one set to 8.0 is left as it is; the other five storm values follow the same
            // rule.
            replace(STORM_LIGHTNING_DAMAGE, 10.0);
            replace(STORM_AIMED_SECONDS, 25.0);
            replace(STORM_NEAR_SECONDS, 2.5);
            replace(STORM_FAR_SECONDS, 1.5);
            replace(STORM_REEF_FOG, 20.0);
            replace(STORM_RING_FOG, 110.0);
        }

        // старые формулировки сообщений -> текущие
        replace(COLD_MSG_ENTER,
                "Лютый холод! Без полного комплекта кожаной брони замёрзнешь. Согреться можно только у костра.");
        // There are two separate calls for the two retired texts: a file holding either one ends
        // up with COLD_ENTER, and a file holding its own text matches neither and keeps it. These
        // message checks have no version guard, so they run for every file below the current
        // version.
        replace(COLD_MSG_ENTER,
                "Лютый холод! Без полного комплекта кожаной брони замёрзнешь. Согреет костёр, понемногу - крепкие напитки и горячая еда.");
        // Only one retired heat wording is checked; any other text stays.
        replace(HEAT_MSG_ENTER,
                "Палящее солнце! Без головного убора перегреешься. Спасают тень и прохладные напитки.");

        // до v5: списки напитков перезаписываются текущими дефолтами
        if (v < 5) {
            // Unlike replace, this sets both lists outright for files below version 5, so entries
            // a player added or changed there are lost.
            COLD_DRINKS.set(coldDrinks());
            HEAT_DRINKS.set(heatDrinks());
        }

        // старые дефолты частоты землетрясений -> текущие
        if (v < 6) {
            // For a file at version 5, every_minutes still at 50.0 becomes 30.0 and jitter_minutes
            // still at 10.0 becomes 15.0; values set to anything else stay.
            replace(QUAKE_EVERY_MINUTES, 50.0);
            replace(QUAKE_JITTER_MINUTES, 10.0);
        }

        // Set only after every step, so if a step throws, the stored version stays old and the
        // next call runs all the steps again.
        DEFAULTS_VERSION.set(CURRENT_DEFAULTS);
        // Writes the replaced values and the new version to the file; without it, this method
        // would change them only in memory.
        SPEC.save();
    }

    /**
     * Uses an exact == comparison on doubles. A stored 10.0 matches the literal 10.0, while
     * 10.000001 counts as set by the player and is kept.
     */
    private static void replace(ModConfigSpec.DoubleValue v, double old) {
        if (v.get().doubleValue() == old) v.set(v.getDefault().doubleValue());
    }

    /**
     * Uses an exact equals, with case and spacing included, so a retired text with even one letter
     * changed counts as the player's own and is kept.
     */
    private static void replace(ModConfigSpec.ConfigValue<String> v, String old) {
        if (v.get().equals(old)) v.set(v.getDefault());
    }

    /**
     * Everything in the class is static, so the private constructor stops any instance from being
     * made.
     */
    private Config() {}
}
