package fun.zalvelio.continents.core.names;

import fun.zalvelio.continents.core.ContinentShapes;
import fun.zalvelio.continents.core.noise.Hash;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Наполнение названий мира: «Голова Хвост», например «Череп Висельника» или «Море Штормов».
 * <p>
 * Голова — слово вида места (у фигурных островов — сама фигура, у материков — форма из
 * {@link ContinentShapes.Archetype}); она может повториться в мире не больше {@code maxUses} раз.
 * Хвост — слово в родительном падеже; его слова в мире не повторяются вовсе. Основы слов
 * подобраны так, чтобы {@link MapIcons} нашёл по названию иконку.
 * <p>
 * Выбор зависит только от хеша и от уже занятых слов: ни случайных чисел, ни порядка хеш-таблиц.
 */
public final class NameGenerator {

    /** Вид места: свои головы и, у особых видов, свои хвосты. */
    public enum Kind {
        // моря и океан
        SEA("Море|Пучина", "Штормов|Русалок|Туманов|Сирен|Разбитых Кораблей|Рассвета|Ветров|Приливов"),
        ICY_SEA("Море|Воды", "Плавучих Льдов|Инея|Мороза|Айсбергов"),
        OCEAN("Океан|Великие Воды", "Бурь|Закатов|Тишины|Кракенов"),
        // острова по размеру и группы
        TINY("Скала|Утёс|Камень|Риф|Валун", ""),
        SMALL("Приют|Маяк|Тайник|Островок|Хижина", ""),
        MEDIUM("Остров|Гавань|Мыс|Логово|Пристань", ""),
        RING("Кольцо|Хоровод|Ожерелье|Бусы", ""),
        TRIO("Три Клыка|Три Зуба|Три Короны", "-"),
        ARCHIPELAGO("Архипелаг|Россыпь|Отмели|Шхеры|Брызги", ""),
        CHAIN("Гряда|Цепь|Вереница", ""),
        MUSHROOM("Сад|Поляна|Роща", "Мухоморов|Трюфелей|Поганок|Плесени|Спор|Грибов"),
        LARGE("Берег|Форт|Крепость|Земля|Бастион", ""),
        TEPUI("Затерянный Мир|Твердыня|Столовая Гора", "-"),
        STORM("Остров|Скала|Утёс", "Вечной Бури|Молний|Тысячи Гроз"),
        // фигурные острова: по одному на каждую IslandShape, кроме ROUND
        CRESCENT("Полумесяц|Серп", ""),
        ATOLL("Атолл", ""),
        SKULL("Череп|Мёртвая Голова", ""),
        HEART("Сердце", ""),
        COVE("Бухта", ""),
        LAGOON("Лагуна", ""),
        TWIN("Близнецы", ""),
        SNAKE("Змей|Змий", ""),
        HOOK("Крюк|Багор", ""),
        SPIRAL("Раковина|Водоворот", ""),
        PEANUT("Кувшин|Бочонок", ""),
        LONG("Длинный Берег|Долгая Отмель", ""),
        CLUB("Хвост|Дубина", ""),
        BLADE("Клинок|Сабля|Тесак", ""),
        COMMA("Капля|Слеза", ""),
        BACKBONE("Хребет", ""),
        CLOVER("Трилистник", ""),
        KRAKEN("Кракен|Спрут", ""),
        TURTLE("Панцирь", ""),
        WHALE("Кит|Кашалот", ""),
        STAR("Звезда", ""),
        ANCHOR("Якорь", ""),
        TRIDENT("Трезубец|Вилы", ""),
        KEY("Ключ", ""),
        BONE("Кость", ""),
        CROWN("Корона|Венец", ""),
        WHEEL("Штурвал", ""),
        EYE("Око|Глаз", ""),
        BOTTLE("Бутылка", ""),
        FOOTPRINT("След|Пята", "");

        private final String[] heads;
        /** Свои хвосты; «-» — имя из одной головы. */
        private final String[] tails;

        Kind(String heads, String tails) {
            this.heads = heads.split("\\|");
            this.tails = tails.isEmpty() ? new String[0] : tails.equals("-") ? new String[] {""} : tails.split("\\|");
        }
    }

    /** Общие хвосты: их хватает на все острова одного мира; ими же добираются моря и материки. */
    private static final String[] TAILS = (
            "Капитана|Боцмана|Штурмана|Корсара|Пирата|Флибустьера|Буканьера|Канонира|Висельника|Мертвеца"
            + "|Весёлого Роджера|Якоря|Штурвала|Трезубца|Ключа|Глаза|Бутылки|Рома|Короны|Короля|Луны"
            + "|Левиафана|Хвоста|Когтя|Водоворота|Раковин|Бочек|Кувшина|Трубки|Кинжала|Сабли|Кортика"
            + "|Капли|Улитки|Облаков|Кашалота|Звёзд|Костей|Парусов|Мачты|Щита|Трона|Подковы|Чаши"
            + "|Гнезда|Корней|Сокровищ|Клада|Дублонов|Золота|Акулы|Чаек|Альбатроса|Пеликана"
            + "|Краба|Мурены|Попугая|Медузы|Дракона|Грифона|Великана|Циклопа|Пушки|Пороха|Колокола"
            + "|Карты|Мглы|Грома|Солнца|Пророчества|Изобилия|Жемчуга|Медведя|Монет|Флага|Холмов|Цветов"
    ).split("\\|");

    /** Головы материков по форме, в порядке {@link ContinentShapes.Archetype}. */
    private static final String[][] CONTINENT_HEADS = {
            {"Клин"},       // WEDGE — клин
            {"Твердь"},     // BROAD — массив
            {"Дуга"},       // ARC — дуга
            {"Земли"},      // TWIN — две части
            {"Объятия"},    // GULF — с заливом
            {"Край"},       // FRAYED — изрезанный
            {"Колыбель"},   // FORK — три луча
    };
    private static final String[] CONTINENT_TAILS =
            {"Предков", "Титанов", "Исполинов", "Древних Богов", "Тысячи Рек", "Зелёных Долин", "Вечной Весны", "Первых Людей"};
    private static final String[] WINTER_HEADS = {"Царство", "Пустошь"};
    private static final String[] WINTER_TAILS = {"Вечной Стужи", "Метелей", "Безмолвия", "Снегов"};
    private static final String[] DESERT_HEADS = {"Пески", "Пустыня"};
    private static final String[] DESERT_TAILS = {"Миражей", "Зноя", "Караванов", "Забытых Царей"};

    /** Окончания, которые отрезаются при сравнении слов: «Чёрного» и «Чёрной» — одно слово. */
    private static final String[] ENDINGS = {"ого", "его", "ой", "ей", "ых", "их", "ый", "ий", "ая", "яя",
            "ое", "ее", "ые", "ие", "ов", "ев", "а", "я", "ы", "и", "о", "е", "ь", "й"};

    private NameGenerator() {}

    /**
     * Занятые слова одного мира: сколько раз каждое слово (по основе) уже стоит в названиях,
     * и сами названия.
     */
    public static final class Usage {
        private final Map<String, Integer> words = new HashMap<>();
        private final Set<String> names = new HashSet<>();

        public Usage() {}

        /** Занять название целиком: его слова больше никому не достанутся. */
        public void reserve(String name) {
            names.add(name);
            for (String w : words(name)) {
                words.merge(key(w), 1, Integer::sum);
            }
        }

        /** Каждое слово встречалось меньше {@code limit} раз. */
        private boolean under(String text, int limit) {
            for (String w : words(text)) {
                if (words.getOrDefault(key(w), 0) >= limit) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Название материка: голова по форме (или зиме, пустыне), хвост из своего списка. */
    static String continent(ContinentShapes.Archetype archetype, boolean winter, boolean desert, long hash, Usage usage) {
        String[] heads = winter ? WINTER_HEADS : desert ? DESERT_HEADS : CONTINENT_HEADS[archetype.ordinal()];
        String[] tails = winter ? WINTER_TAILS : desert ? DESERT_TAILS : CONTINENT_TAILS;
        return pick(heads, new String[][] {tails, TAILS}, hash, usage, 1);
    }

    /**
     * Название моря, океана или группы островов.
     *
     * @param maxUses сколько раз в мире может стоять одна голова
     */
    static String unique(Kind kind, long hash, Usage usage, int maxUses) {
        return pick(kind.heads, new String[][] {kind.tails, TAILS}, hash, usage, maxUses);
    }

    /**
     * Первый свободный хвост (от места, заданного хешем) с первой головой, что ещё не исчерпана.
     * Если слов не хватило (очень большой мир), сначала повторяются головы, потом и хвосты,
     * а под конец к голове добавляется номер.
     */
    private static String pick(String[] heads, String[][] lists, long hash, Usage usage, int maxUses) {
        int h0 = (int) Math.floorMod(Hash.nth(hash, 0), (long) heads.length);
        for (int tier = 0; tier < 3; tier++) {
            for (String[] tails : lists) {
                int t0 = tails.length == 0 ? 0 : (int) Math.floorMod(Hash.nth(hash, 1), (long) tails.length);
                for (int i = 0; i < tails.length; i++) {
                    String tail = tails[(t0 + i) % tails.length];
                    if (tier < 2 && !usage.under(tail, 1)) {
                        continue;
                    }
                    for (int j = 0; j < heads.length; j++) {
                        String head = heads[(h0 + j) % heads.length];
                        String name = tail.isEmpty() ? head : head + " " + tail;
                        if ((tier > 0 || usage.under(head, maxUses)) && !usage.names.contains(name)) {
                            usage.reserve(name);
                            return name;
                        }
                    }
                }
            }
        }
        for (int n = 2; ; n++) {
            String name = heads[h0] + " " + n;
            if (!usage.names.contains(name)) {
                usage.reserve(name);
                return name;
            }
        }
    }

    private static String[] words(String text) {
        return text.isBlank() ? new String[0] : text.trim().split("[ \\-]+");
    }

    /** Основа слова для сравнения: строчные буквы, «ё» как «е», без падежного окончания. */
    private static String key(String word) {
        String w = word.toLowerCase(Locale.ROOT).replace('ё', 'е');
        for (String e : ENDINGS) {
            if (w.endsWith(e) && w.length() - e.length() >= 3) {
                return w.substring(0, w.length() - e.length());
            }
        }
        return w;
    }
}
