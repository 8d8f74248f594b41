/*
 * Chooses an icon identifier for a world-map label from its kind, subtitle and the Russian word
 * stems in its name. A static insertion-ordered table maps stems to icons, and the lookup walks it
 * in that order, so earlier entries take precedence. The method of first applies fixed shortcuts
 * by kind and subtitle, then whole multi-word keys, then a prefix match on each word with nouns
 * ahead of adjectives. If none of these match, it falls back to an icon chosen by kind alone.
 */
package fun.zalvelio.continents.core.names;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Подбор пиксельной иконки для надписи на карте мира по основам русских слов
 * в названии и по виду места.
 */
public final class MapIcons {

    /**
     * Основа слова → иконка. Первым побеждает более ранний ключ (порядок важен),
     * многословные ключи — только целиком (см. {@link #of}).
     */
    private static final Map<String, String> STEMS = new LinkedHashMap<>();

    static {
        put("ship-wheel", "штурвал");
        // The stem "причала" is registered before "причал" (pier, below), so the word "причала"
        // gets anchor, while a bare "причал" fails that prefix and reaches pier.
        put("anchor", "якор", "гавань", "причала");
        put("trident", "трезуб", "вилы");
        put("skull", "череп", "голова", "роджер", "мертвец", "висельн");
        put("heart", "сердц", "сердец");
        put("key", "ключ");
        put("eye", "око", "глаз");
        put("wine-bottle", "бутылк");
        put("crown", "корон", "венец", "держав", "королев", "корол", "царя");
        put("ring", "кольц", "атолл", "ожерель", "бусы", "хоровод");
        put("moon", "серп", "полумесяц", "месяц", "лун");
        put("sea-serpent", "змей", "змий", "угор", "змеин", "левиафан");
        put("whale-tail", "хвост");
        put("pirate-hook", "крюк", "багор");
        put("claw", "когт", "лап", "длан");
        put("vortex", "водоворот", "воронк");
        put("nautilus", "раковин", "ракуш");
        put("barrel", "бочон", "бочк", "бочек", "бочек");
        put("jug", "кувшин");
        put("club", "дубин", "палиц");
        put("pipe", "трубк");
        put("sabres", "клинок", "сабл", "тесак", "кортик");
        put("dagger", "кинжал");
        put("drop", "капл", "слез");
        put("snail", "улитк");
        put("clover", "трилистник");
        put("cloud", "облак");
        put("flower", "цвет");
        // фауна и чудища
        put("octopus", "кракен", "спрут", "осьминог", "щупальц");
        put("turtle", "черепах", "панцир");
        put("whale", "кит", "кашалот");
        put("star", "звезд", "звёзд");
        put("bones", "кост", "хребет", "рёбр", "скелет");
        put("footprint", "след", "отпечат", "нога", "пята");
        put("fangs", "клык", "зуб", "пасть");
        put("sail", "парус", "мачт");
        put("shield", "щит");
        put("throne", "престол", "трон");
        put("horseshoe", "подков");
        put("chalice", "чаш");
        put("nest", "гнезд");
        put("roots", "корн");
        put("horns", "рог");
        // суша и побережье
        put("mountains", "клин", "земл", "берег", "край", "твердь", "колыбел", "дуга", "объят");
        put("tepui", "стол", "твердын", "затерянный мир");
        put("sea-cliff", "скал", "утёс", "утес");
        put("coral", "риф");
        put("stone-pile", "камен", "камн", "отмел");
        put("lighthouse", "мыс", "маяк");
        put("cabin", "приют", "убежищ", "хижин");
        put("chest", "тайник", "сокровищ", "клад", "дублон", "добыч", "золот", "серебр");
        put("cave", "логов");
        put("pier", "причал");
        put("sailboat", "бухт", "залив", "заводь", "лагун", "шлюп");
        put("valley", "долин");
        put("fort", "форт", "крепост");
        put("stone-path", "гряд", "вереница");
        put("chains", "цеп");
        put("mushrooms", "гриб", "мухомор", "поган", "спор", "плесен", "трюфел");
        put("palm", "пальм");
        put("mermaid", "русал", "сирен");
        put("shark", "акул", "мегалодон");
        put("seagull", "чаек", "чайк", "чаяч", "альбатрос", "баклан", "пеликан");
        put("crab", "краб");
        put("eel", "мурен");
        put("parrot", "попуга");
        put("jellyfish", "медуз");
        put("dragon", "дракон");
        put("griffin", "грифон");
        put("giant", "великан", "титан", "исполин", "циклоп");
        put("captain", "капитан", "боцман", "квартирмейстер", "штурман", "корсар", "пират", "флибуст", "буканьер");
        put("cannon", "пушк", "пушеч", "канонир", "порох");
        put("wreck", "кораблекруш", "разбитых кораблей", "затонувш");
        put("bell", "колокол");
        put("map", "карт");
        put("fog", "туман", "мгл");
        put("storm", "бур", "шторм", "гром", "молни");
        put("whirlwind", "ветр", "вьюг");
        put("sunrise", "рассвет", "закат", "солнц");
        put("crystal-ball", "пророч", "звездочёт");
        put("cornucopia", "изоби");
        put("pearl", "жемчуг", "жемчуж");
        // холод и лёд
        put("snowflake", "зим", "льд", "лёд", "ледян", "стуж", "метел", "мороз", "иней", "инеист", "снеж", "полярн", "студён", "безмолви", "пустош", "северн");
        put("iceberg", "айсберг", "плавучих льдов");
        put("polar-bear", "медвед");
        put("bottle", "ром");
        put("coins", "монет");
        put("pirate-flag", "флаг");
        put("hills", "холм");
        put("storm", "штормов");
    }

    /**
     * putIfAbsent keeps the first icon given for a stem, so a repeated stem never replaces an
     * earlier mapping.
     */
    private static void put(String icon, String... stems) {
        for (String s : stems) STEMS.putIfAbsent(s, icon);
    }

    /**
     * Only static members; not instantiable.
     */
    private MapIcons() {}

    /**
     * name must be non-null unless an earlier shortcut returns; a spawn island is always "anchor"
     * and a desert continent always "desert", whatever their names.
     */
    public static String of(MapLabels.Kind kind, String name, String subtitle) {
        if (kind == MapLabels.Kind.SPAWN_ISLAND) return "anchor";
        if ("тепуи".equals(subtitle)) return "tepui";
        if (WorldNames.STORM_LABEL.equals(subtitle)) return "storm";
        if ("грибной остров".equals(subtitle)) return "mushrooms";
        if (kind == MapLabels.Kind.DESERT_CONTINENT) return "desert";
        // Locale.ROOT keeps lower-casing independent of the platform locale; Cyrillic letters
        // lower-case normally under it.
        String lower = name.toLowerCase(Locale.ROOT);
        // сначала многословные ключи, целиком внутри названия
        for (var e : STEMS.entrySet()) {
            // Multi-word keys match as substrings anywhere in the name and are tried before single
            // words, so "залив разбитых кораблей" yields wreck rather than sailboat from "залив".
            if (e.getKey().contains(" ") && lower.contains(e.getKey())) return e.getValue();
        }
        // Spaces and hyphens both split words; a leading separator produces an empty first
        // element, which the length check then skips.
        String[] words = lower.split("[ \\-]+");
        // существительные важнее прилагательных: слова с окончаниями прилагательных
        // проверяем только во втором проходе
        for (int pass = 0; pass < 2; pass++) {
            for (String w : words) {
                // Words of one or two letters, such as "и", never match.
                if (w.length() < 3) continue;
                // Pass 0 takes only non-adjectives and pass 1 only adjectives, so in "ледяной риф"
                // the noun "риф" gives coral before "ледяной" could give snowflake.
                if (adjective(w) != (pass == 1)) continue;
                for (var e : STEMS.entrySet()) {
                    if (e.getKey().contains(" ")) continue;
                    // The first key in table order that is a prefix of the word wins, even if a
                    // longer, more specific stem is registered later.
                    if (w.startsWith(e.getKey())) return e.getValue();
                }
            }
        }
        // Reached when no stem matches any word.
        return fallback(kind, subtitle);
    }

    /** Грубое прилагательное по окончанию — для понижения в рейтинге, не для грамматики. */
    private static boolean adjective(String w) {
        // For example, "северный" ends in "ый" and counts as an adjective; nouns with these
        // endings are demoted too.
        return w.endsWith("ый") || w.endsWith("ий") || w.endsWith("ой") || w.endsWith("ая")
                || w.endsWith("яя") || w.endsWith("ое") || w.endsWith("ее") || w.endsWith("ые")
                || w.endsWith("ие") || w.endsWith("ья") || w.endsWith("ье") || w.endsWith("ьи");
    }

    /** Иконка по виду места, когда название ничего не подсказало. */
    public static String fallback(MapLabels.Kind kind, String subtitle) {
        // Repeated here because fallback is public and may be called directly.
        if ("тепуи".equals(subtitle)) return "tepui";
        // The switch covers every Kind constant, so it needs no default.
        return switch (kind) {
            case CONTINENT -> "mountains";
            case WINTER_CONTINENT -> "snowflake";
            case DESERT_CONTINENT -> "desert";
            case SEA -> "wave";
            case OCEAN -> "big-wave";
            case SPAWN_ISLAND -> "anchor";
            // Only this branch dereferences subtitle, so island labels need a non-null subtitle.
            case ISLAND -> subtitle.contains("гриб") ? "mushrooms" : "island";
        };
    }

}
