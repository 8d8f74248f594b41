package fun.zalvelio.continents.core.names;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Все названия мира: материки, группы островов, моря и океан.
 * <p>
 * Всё выводится из сида генерации, поэтому одинаково при каждом запуске.
 * <p>
 * Само наполнение имени живёт в {@link NameGenerator}; класс держит только правила — что
 * именуется, между кем уникальность, а что считается одним объектом.
 * <p>
 * <b>Группа</b> — все острова одной ячейки ({@code cellX}, {@code cellZ}); имя получает группа целиком.
 * <p>
 * <b>Моря</b> — кластеры открытой воды внутри мира (посев farthest-first и k-means по сетке).
 * <b>Океан</b> — всё, что дальше {@link #OCEAN_START} от центра мира.
 */
public final class WorldNames {

    /**
     * Separate salts keep the name hashes and the sea hashes from drawing the same values for the
     * same coordinates.
     */
    private static final long SALT_NAME = 128;
    private static final long SALT_SEA  = 129;

    private static final int SEAS_MIN = 3;
    private static final int SEAS_MAX = 4;
    /** Шаг сетки, по которой выбираются точки воды. */
    private static final double SEA_GRID = 500;
    /** Минимальное расстояние до материка, с которого вода считается открытой. */
    private static final double SEA_OPEN_WATER = 1200;
    /** Доля половины размера мира, с которой начинается океан. */
    public static final double OCEAN_START = 0.72;

    /** Минимум ледяных точек, чтобы море стало ледяным. */
    private static final int ICY_MIN_POINTS = 12;

    private static final int ISLAND_NOUN_USES = 3;

    private final String[] continentNames;        // по id континента

    private final Map<Long, Group> groups;

    private final List<Sea> seas;
    private final double cx, cz;
    private final double oceanStart;

    /** Подпись для островов за штормовым пределом. */
    public static final String STORM_LABEL = "остров за штормовым пределом";

    /* ============================== групповые острова ============================== */

    /**
     * @param key      ключ группы, см. {@link #groupKey}
     * @param label    подпись вида, с маленькой буквы
     * @param islands  все острова группы; первый – образец
     */
    public record Group(long key, String name, String label, double x, double z, double radius,
                        List<ContinentGenerator.Island> islands) {
    }

    /**
     * Море или океан.
     *
     * @param icy море ледяное
     */
    public record Sea(int id, String name, String label, double x, double z, boolean ocean, boolean icy) {
    }

    public WorldNames(ContinentGenerator gen, String spawnName) {
        long seed = gen.seed();
        cx = gen.params().get(ContinentParams.P.WORLD_CENTER_X);
        cz = gen.params().get(ContinentParams.P.WORLD_CENTER_Z);

        // Граница океана в квадратном расстоянии от центра мира.
        oceanStart = OCEAN_START * gen.params().get(ContinentParams.P.WORLD_SIZE) / 2;

        // Уникальность слов — одна на все названия мира.
        var usage = new NameGenerator.Usage();
        if (spawnName != null && !spawnName.isBlank()) {
            usage.reserve(spawnName);  // имя острова спавна больше никому не достанется
        }

        /* ---------------------------- материки ---------------------------- */

        var cs = gen.continents();
        // Continent ids must run from 0 to size-1, because they index this array directly.
        continentNames = new String[cs.size()];
        for (var c : cs) {
            continentNames[c.id()] = NameGenerator.continent(c.archetype(), c.winter(), c.desert(),
                    Hash.hash(seed, SALT_NAME, -1, c.id()), usage);
        }

        /* ----------------------------- моря ----------------------------- */

        this.seas = seas(gen, usage);

        /* ---------------------------- острова ---------------------------- */

        var byGroup = new HashMap<Long, List<ContinentGenerator.Island>>();
        // The area extends 2000 beyond the world bounds on each side.
        for (var is : gen.islandsInArea(gen.worldMinX() - 2000, gen.worldMinZ() - 2000,
                gen.worldMaxX() + 2000, gen.worldMaxZ() + 2000)) {
            byGroup.computeIfAbsent(groupKey(is), k -> new ArrayList<>()).add(is);
        }

        // Ключи сортируются, чтобы имена не зависели от порядка обхода хеш-таблицы.
        var keys = new ArrayList<>(byGroup.keySet());
        Collections.sort(keys);

        // Сначала обычные группы, потом тепуи и штормовые острова.
        var groupNames = new HashMap<Long, String>();
        // Pass 0 names ordinary groups and pass 1 names tepui and storm groups. Ordinary groups
        // therefore claim words in usage first.
        for (int pass = 0; pass < 2; pass++) {
            for (long key : keys) {
                var first = byGroup.get(key).getFirst();
                boolean special = first.type() == ContinentGenerator.IslandType.TEPUI
                        || first.type() == ContinentGenerator.IslandType.STORM;
                if (special != (pass == 1)) {
                    continue;
                }
                // The spawn group takes spawnName as given, which may be null. That name was
                // reserved earlier, so no other group receives it.
                groupNames.put(key, first.type() == ContinentGenerator.IslandType.SPAWN
                        ? spawnName
                        : NameGenerator.unique(kind(byGroup.get(key)),
                        Hash.hash(seed, SALT_NAME, first.cellX(), first.cellZ()), usage, ISLAND_NOUN_USES));
            }
        }

        var out = new LinkedHashMap<Long, Group>();
        for (long key : keys) {
            var members = byGroup.get(key);
            var first = members.getFirst();
            var kind = kind(members);

            String name = groupNames.get(key);

            double gx = 0, gz = 0;
            for (var is : members) {
                gx += is.x() / members.size();
                gz += is.z() / members.size();
            }
            double radius = 0;
            for (var is : members) {
                // The radius reaches the far edge of the farthest member. For example, islands at
                // x=0 and x=100, each with radius 30, give a centre of 50 and a radius of 80.
                radius = Math.max(radius, Math.hypot(is.x() - gx, is.z() - gz) + is.radius());
            }

            out.put(key, new Group(key, name, label(first, kind), gx, gz, radius, List.copyOf(members)));
        }
        groups = Collections.unmodifiableMap(out);
    }

    /* ============================== резервные ключи ============================== */

    public static long continentKey(int continentId) {
        // Reserved keys carry the tag in their top 16 bits, so a continent key and a sea key never
        // coincide while the ids stay below 2^48.
        return 0x7FFF000000000000L + continentId;
    }

    public static long seaKey(int seaId) {
        return 0x7FFE000000000000L + seaId;
    }

    /** Ключ группы: {@code cellX} в старших 32 битах, {@code cellZ} в младших. */
    public static long groupKey(ContinentGenerator.Island is) {
        // The mask keeps a negative cellZ from sign-extending over the cellX half. For example,
        // cellX = 1 and cellZ = -1 give 0x00000001FFFFFFFF. Without the mask, -1 would set all 64
        // bits and the XOR would invert cellX.
        return ((long) is.cellX() << 32) ^ (is.cellZ() & 0xFFFFFFFFL);
    }

    /* ============================== запросы ============================== */

    public String continent(int continentId) {
        // An id out of range gives null instead of throwing.
        return continentId >= 0 && continentId < continentNames.length ? continentNames[continentId] : null;
    }

    public Group group(ContinentGenerator.Island is) {
        return groups.get(groupKey(is));
    }

    public List<Group> groups() {
        // Each call returns a new list in key order.
        return List.copyOf(groups.values());
    }

    public List<Sea> seas() {
        return seas;
    }

    /**
     * Квадратное (чебышёвское) расстояние от центра мира.
     */
    private double square(double x, double z) {
        return Math.max(Math.abs(x - cx), Math.abs(z - cz));
    }

    /**
     * Ближайшее море; за границей океана или при отсутствии морей — океан.
     */
    public Sea seaAt(double x, double z) {
        Sea ocean = null;
        Sea best = null;
        double bestDist = Double.POSITIVE_INFINITY;
        for (var s : seas) {
            if (s.ocean) {
                ocean = s;
                continue;
            }
            double d = Math.hypot(s.x - x, s.z - z);
            if (d < bestDist) {
                bestDist = d;
                best = s;
            }
        }
        // The ocean wins beyond the boundary, or when there are no seas at all. With neither seas
        // nor an ocean, null is returned.
        if (ocean != null && (best == null || square(x, z) >= oceanStart)) {
            return ocean;
        }
        return best;
    }

    /**
     * Остаётся ли точка в том же море с запасом {@code margin}, чтобы название не мигало на границе.
     * Океан держится, пока точка не зайдёт внутрь границы океана дальше запаса; обычное море —
     * пока точка не ушла в океан и ни одно другое море не ближе на величину запаса.
     */
    public boolean stillIn(Sea sea, double x, double z, double margin) {
        double sq = square(x, z);
        if (sea.ocean) {
            // This is hysteresis around the ocean boundary. With WORLD_SIZE 10000, oceanStart is
            // 3600. With margin 100, the ocean holds until the distance drops below 3500, while a
            // sea holds until it reaches 3700.
            return sq >= oceanStart - margin;
        }
        if (sq >= oceanStart + margin) {
            return false;
        }
        double own = Math.hypot(sea.x - x, sea.z - z);
        for (var s : seas) {
            // Another sea takes over only if it is closer by more than margin. Equal or slightly
            // smaller distances keep the current sea.
            if (!s.ocean && s.id != sea.id && Math.hypot(s.x - x, s.z - z) + margin < own) {
                return false;
            }
        }
        return true;
    }

    /* =============================== моря =============================== */

    private List<Sea> seas(ContinentGenerator gen, NameGenerator.Usage usage) {
        // The grid covers the world minus half the edge margin. Size 10000 with margin 1000 gives
        // half = 4500 and 18 cell centres per axis, starting at cx-4250.
        double half = gen.params().get(ContinentParams.P.WORLD_SIZE) / 2
                - gen.params().get(ContinentParams.P.WORLD_EDGE_MARGIN) / 2;
        var points = new ArrayList<double[]>();  // точки открытой воды внутри границы океана
        var icyWater = new ArrayList<double[]>(); // ледяная вода внутри границы океана
        double[] farthestOpen = null;
        double farthestOpenDist = -1;

        // Подпись океана ставится в самой открытой воде полосы между границей океана
        // и серединой пути до края мира.
        double oceanLabelBand = 0.5 * (oceanStart + gen.params().get(ContinentParams.P.WORLD_SIZE) / 2);
        for (double x = cx - half + SEA_GRID / 2; x < cx + half; x += SEA_GRID) {
            for (double z = cz - half + SEA_GRID / 2; z < cz + half; z += SEA_GRID) {
                double open = gen.sample(x, z).continentDistance();
                if (open <= 0) {
                    continue;  // под материком — не море
                }
                double sq = square(x, z);

                // Ice is collected before the open-water filter, so icy coastal water near a
                // continent votes too. Ice is only collected inside the ocean boundary.
                if (sq < oceanStart && gen.winter(x, z) > 0.5) {
                    icyWater.add(new double[] {x, z});
                }

                if (open < SEA_OPEN_WATER) {
                    continue;
                }
                if (sq >= oceanStart) {
                    // Only points no farther than oceanLabelBand can hold the ocean label. The
                    // most open point wins, and the first point wins on equal openness.
                    if (sq <= oceanLabelBand && open > farthestOpenDist) {
                        farthestOpenDist = open;
                        farthestOpen = new double[] {x, z};
                    }
                } else {
                    points.add(new double[] {x, z});
                }
            }
        }

        var anchors = new ArrayList<double[]>();  // [x, z]
        int[] area = new int[0];                  // число точек у каждого моря
        double[] icy = new double[0];             // сколько ледяных точек у каждого
        if (!points.isEmpty()) {
            int count = Hash.rangeInt(Hash.hash(gen.seed(), SALT_SEA, -1, -1), 0, SEAS_MIN, SEAS_MAX);

            // Посев farthest-first: первое море в центре мира, каждое следующее — в самой
            // далёкой от уже выбранных точке.
            anchors.add(new double[] {cx, cz});
            var minDist = new double[points.size()];
            for (int i = 0; i < minDist.length; i++) {
                minDist[i] = Math.hypot(points.get(i)[0] - cx, points.get(i)[1] - cz);
            }
            // If the count exceeds the number of distinct points, an already chosen point can be
            // picked again because its distance is 0. The duplicate anchor then gets no points in
            // nearest, since ties go to the lower index, and keeps its position.
            while (anchors.size() < count) {
                int far = 0;
                // A strict comparison sends ties to the lowest index, so the seeding does not
                // depend on anything but the point order.
                for (int i = 1; i < minDist.length; i++) {
                    if (minDist[i] > minDist[far]) {
                        far = i;
                    }
                }
                double[] a = points.get(far);
                anchors.add(new double[] {a[0], a[1]});
                for (int i = 0; i < minDist.length; i++) {
                    minDist[i] = Math.min(minDist[i],
                            Math.hypot(points.get(i)[0] - a[0], points.get(i)[1] - a[1]));
                }
            }

            /* ----------------------- довести через k-means --------------------- */
            area = new int[anchors.size()];
            icy = new double[anchors.size()];
            // Четыре сдвига центров; последний проход — только подсчёт площадей.
            for (int it = 0; it <= 4; it++) {
                var sumX = new double[anchors.size()];
                var sumZ = new double[anchors.size()];
                Arrays.fill(area, 0);
                for (var p : points) {
                    int best = nearest(anchors, p[0], p[1]);
                    sumX[best] += p[0];
                    sumZ[best] += p[1];
                    area[best]++;
                }
                if (it == 4) {
                    break;
                }
                // Центральное море (k = 0) не сдвигается.
                for (int k = 1; k < anchors.size(); k++) {
                    // An anchor with no points keeps its position, which also avoids dividing by
                    // zero.
                    if (area[k] > 0) {
                        anchors.set(k, new double[] {sumX[k] / area[k], sumZ[k] / area[k]});
                    }
                }
            }
        }

        // Каждая ледяная точка голосует за ближайшее море.
        for (var p : icyWater) {
            // With no anchors, icy has length 0, so every vote is skipped.
            if (!anchors.isEmpty()) {
                icy[nearest(anchors, p[0], p[1])]++;
            }
        }

        // Ледяным становится одно море с наибольшим числом голосов, если их не меньше порога.
        int icyIdx = -1;
        for (int k = 0; k < anchors.size(); k++) {
            // Strict > gives ties to the lower index, and at most one sea becomes icy.
            if (icy[k] >= ICY_MIN_POINTS && (icyIdx < 0 || icy[k] > icy[icyIdx])) {
                icyIdx = k;
            }
        }

        var out = new ArrayList<Sea>();
        for (int k = 0; k < anchors.size(); k++) {
            boolean isIcy = k == icyIdx;
            String name = NameGenerator.unique(isIcy ? NameGenerator.Kind.ICY_SEA : NameGenerator.Kind.SEA,
                    Hash.hash(gen.seed(), SALT_SEA, k, 0), usage, 2);
            out.add(new Sea(k, name, "море", anchors.get(k)[0], anchors.get(k)[1], false, isIcy));
        }
        if (farthestOpen != null) {
            String name = NameGenerator.unique(NameGenerator.Kind.OCEAN,
                    Hash.hash(gen.seed(), SALT_SEA, 99, 0), usage, 1);
            // The ocean always comes after the seas, and its id is one past the last sea id.
            out.add(new Sea(out.size(), name, "океан", farthestOpen[0], farthestOpen[1], true, false));
        }
        return List.copyOf(out);
    }

    private static int nearest(List<double[]> anchors, double x, double z) {
        int best = 0;
        double bestDist = Double.POSITIVE_INFINITY;
        for (int k = 0; k < anchors.size(); k++) {
            double d = Math.hypot(anchors.get(k)[0] - x, anchors.get(k)[1] - z);
            if (d < bestDist) {
                bestDist = d;
                best = k;
            }
        }
        return best;
    }

    /* ============================= вспомогательные ============================ */

    private static NameGenerator.Kind kind(List<ContinentGenerator.Island> members) {
        var is = members.getFirst();
        if (members.size() == 1
                && (is.type() == ContinentGenerator.IslandType.ARCHIPELAGO || is.type() == ContinentGenerator.IslandType.CHAIN)) {
            // A lone archipelago or chain member is named by size, like a SINGLE island.
            return is.radius() < 70 ? NameGenerator.Kind.TINY
                    : is.radius() < 140 ? NameGenerator.Kind.SMALL : NameGenerator.Kind.MEDIUM;
        }
        return switch (is.type()) {
            case ARCHIPELAGO -> is.variant() == ContinentGenerator.LAYOUT_RING ? NameGenerator.Kind.RING
                    : is.variant() == ContinentGenerator.LAYOUT_TRIO ? NameGenerator.Kind.TRIO : NameGenerator.Kind.ARCHIPELAGO;
            case CHAIN -> NameGenerator.Kind.CHAIN;
            case MUSHROOM -> NameGenerator.Kind.MUSHROOM;
            case LARGE, SPAWN -> NameGenerator.Kind.LARGE;
            case SPECIAL -> is.shape() == ContinentGenerator.IslandShape.ROUND
                    ? NameGenerator.Kind.LARGE : NameGenerator.Kind.valueOf(is.shape().name());
            case SINGLE -> is.radius() < 70 ? NameGenerator.Kind.TINY
                    : is.radius() < 140 ? NameGenerator.Kind.SMALL : NameGenerator.Kind.MEDIUM;
            case TEPUI -> NameGenerator.Kind.TEPUI;
            case STORM -> NameGenerator.Kind.STORM;
        };
    }

    private static String label(ContinentGenerator.Island is, NameGenerator.Kind kind) {
        return switch (kind) {
            case LARGE -> is.type() == ContinentGenerator.IslandType.SPAWN ? "остров" : "большой остров";
            case TINY -> "скала";
            case ARCHIPELAGO -> "архипелаг";
            case RING -> "кольцо островов";
            case TRIO -> "три скалы";
            case CHAIN -> "островная гряда";
            case MUSHROOM -> "грибной остров";
            case TEPUI -> "тепуи";
            case STORM -> STORM_LABEL;
            default -> "остров";
        };
    }

    public static String continentLabel(ContinentGenerator.Continent c) {
        return c.winter() ? "ледяной материк" : c.desert() ? "пустынный материк" : "материк";
    }
}
