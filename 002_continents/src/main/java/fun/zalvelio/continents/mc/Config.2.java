package fun.zalvelio.continents.mc;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue STORM_LIGHTNING_DAMAGE;
    public static final ModConfigSpec.DoubleValue STORM_AIMED_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_NEAR_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_FAR_SECONDS;
    public static final ModConfigSpec.DoubleValue STORM_REEF_FOG;
    public static final ModConfigSpec.DoubleValue STORM_RING_FOG;

    public static final ModConfigSpec.IntValue DEFAULTS_VERSION;

    public static final ModConfigSpec.ConfigValue<String> COLD_MSG_ENTER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HEAT_DRINKS;
    public static final ModConfigSpec.ConfigValue<String> HEAT_MSG_ENTER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COLD_DRINKS;

    public static final ModConfigSpec.DoubleValue QUAKE_EVERY_MINUTES;
    public static final ModConfigSpec.DoubleValue QUAKE_JITTER_MINUTES;

    public enum SpawnMode {
        ISLAND,
        CONTINENT,
        VANILLA
    }

    public enum TitleFallback {
        TITLE,
        ACTIONBAR,
        NONE
    }

    public enum MessageMode {
        ACTIONBAR,
        CHAT,
        NONE
    }

    private static List<String> coldDrinks() {
        List<String> l = new ArrayList<>();
        // крепкие напитки
        l.add("kaleidoscope_world_liquor:spiryt_vodka=130:90");
        for (String k : new String[]{
                "kaleidoscope_world_liquor:jack_daniel", "kaleidoscope_world_liquor:johnnie_walker",
                "kaleidoscope_world_liquor:absolut_vodka", "kaleidoscope_world_liquor:smirnoff_red_vodka",
                "kaleidoscope_world_liquor:skyy_vodka", "kaleidoscope_world_liquor:bombay_sapphire_gin",
                "kaleidoscope_world_liquor:bacardi_carta_blanca", "kaleidoscope_world_liquor:maotai",
                "kaleidoscope_world_liquor:bamboo_leaf_green_liquor",
                "kaleidoscope_tavern:whiskey", "kaleidoscope_tavern:vodka",
                "kaleidoscope_tavern:brandy", "kaleidoscope_tavern:rum"})
            l.add(k + "=110:80");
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
        l.add("kaleidoscope_world_liquor:dassai=55:60");
        l.add("kaleidoscope_tavern:honey_wine=45:50");
        // чай
        l.add("kaleidoscope_cookery:butter_tea=25:40");
        l.add("kaleidoscope_cookery:clay_pot_milk_tea=15:30");
        for (String k : new String[]{"tieguanyin", "biluochun", "oolong",
                "sakura_fubuki", "barley_tea", "flower_tea", "mystery_tea"})
            l.add("kaleidoscope_cookery:" + k + "=12:30");
        // горячие супы и рагу
        for (String k : new String[]{"pork_bone_soup", "lamb_and_radish_soup",
                "beef_meatball_soup", "chicken_and_mushroom_stew", "braised_beef_with_potatoes",
                "borscht", "spicy_blood_stew", "four_joy_meatball_soup", "fearsome_thick_soup"})
            l.add("kaleidoscope_cookery:" + k + "=25:40");
        for (String k : new String[]{"seafood_miso_soup", "wild_mushroom_rabbit_soup", "pufferfish_soup",
                "dough_drop_soup", "brown_mushroom_pot_soup", "red_mushroom_pot_soup",
                "crimson_fungus_pot_soup", "warped_fungus_pot_soup", "laba_congee",
                "beef_noodle", "hui_noodle", "udon_noodle"})
            l.add("kaleidoscope_cookery:" + k + "=20:40");
        l.add("minecraft:rabbit_stew=20:40");
        for (String k : new String[]{"minecraft:mushroom_stew",
                "minecraft:beetroot_soup", "minecraft:suspicious_stew"})
            l.add(k + "=15:40");
        return l;
    }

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

    static void migrate() {
        int v = DEFAULTS_VERSION.get();
        if (v >= 6) return;

        // старые дефолты баланса (v1) -> текущие; явно настроенное не трогаем
        if (v < 2) {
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
        replace(COLD_MSG_ENTER,
                "Лютый холод! Без полного комплекта кожаной брони замёрзнешь. Согреет костёр, понемногу - крепкие напитки и горячая еда.");
        replace(HEAT_MSG_ENTER,
                "Палящее солнце! Без головного убора перегреешься. Спасают тень и прохладные напитки.");

        // до v5: списки напитков перезаписываются текущими дефолтами
        if (v < 5) {
            COLD_DRINKS.set(coldDrinks());
            HEAT_DRINKS.set(heatDrinks());
        }

        // старые дефолты частоты землетрясений -> текущие
        if (v < 6) {
            replace(QUAKE_EVERY_MINUTES, 50.0);
            replace(QUAKE_JITTER_MINUTES, 10.0);
        }

        DEFAULTS_VERSION.set(6);
        SPEC.save();
    }

    private static void replace(ModConfigSpec.DoubleValue v, double old) {
        if (v.get().doubleValue() == old) v.set(v.getDefault().doubleValue());
    }

    private static void replace(ModConfigSpec.ConfigValue<String> v, String old) {
        if (v.get().equals(old)) v.set(v.getDefault());
    }

    private Config() {}
}
