package fun.zalvelio.continents.core.names;

import fun.zalvelio.continents.core.ContinentGenerator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Надписи карты мира по {@link ContinentGenerator}: материки, моря, океаны и группы
 * островов. Имена берутся из {@link WorldNames}.
 */
public final class MapLabels {

    public enum Kind {
        CONTINENT,
        WINTER_CONTINENT,
        SEA,
        OCEAN,
        ISLAND,
        SPAWN_ISLAND,
        DESERT_CONTINENT
    }

    /**
     * Надпись на карте. {@code radius} для островов и материков — размер места,
     * для морей и океанов он нулевой. {@code icon} — идентификатор иконки рядом
     * с названием, подобранный в {@link MapIcons}.
     */
    public record Label(long key, Kind kind, String name, String subtitle, String icon,
                        double x, double z, double radius) {
        /**
         * The icon is always derived from kind, name and subtitle through MapIcons.of.
         */
        Label(long key, Kind kind, String name, String subtitle, double x, double z, double radius) {
            this(key, kind, name, subtitle, MapIcons.of(kind, name, subtitle), x, z, radius);
        }
    }

    private MapLabels() {}

    /** Все надписи мира: материки, моря, океаны и группы островов. */
    public static List<Label> of(ContinentGenerator gen, WorldNames names) {
        List<Label> out = new ArrayList<>();
        for (ContinentGenerator.Continent c : gen.continents()) {
            out.add(new Label(WorldNames.continentKey(c.id()),
                    c.winter() ? Kind.WINTER_CONTINENT : c.desert() ? Kind.DESERT_CONTINENT : Kind.CONTINENT, names.continent(c.id()),
                    WorldNames.continentLabel(c), c.x(), c.z(), c.extent()));
        }
        // надпись моря рядом с островом спавна переносим выше этого острова
        ContinentGenerator.Island spawnIsland = gen.spawnIsland();

        // Seas and oceans are added in separate passes so every sea precedes every ocean in the
        // result.
        for (WorldNames.Sea s : names.seas()) {
            if (!s.ocean()) {
                double z = s.z();
                if (spawnIsland != null) {
                    double dx = s.x() - spawnIsland.x();
                    double dz = s.z() - spawnIsland.z();
                    // Example: with an island at z=1000 of radius 200, a sea centre 500 away is
                    // inside 800, so its label moves to z = 1000 − 200 − 700 = 100. x is
                    // unchanged.
                    if (Math.hypot(dx, dz) < spawnIsland.radius() + 600.0) {
                        z = spawnIsland.z() - spawnIsland.radius() - 700.0;
                    }
                }
                out.add(new Label(WorldNames.seaKey(s.id()), Kind.SEA, s.name(), s.label(), s.x(), z, 0));
            }
        }
        for (WorldNames.Sea s : names.seas()) {
            if (s.ocean()) {
                out.add(new Label(WorldNames.seaKey(s.id()), Kind.OCEAN, s.name(), s.label(), s.x(), s.z(), 0));
            }
        }
        // крупные группы островов первыми
        List<WorldNames.Group> groups = new ArrayList<>(names.groups());
        groups.sort(Comparator.comparingDouble(WorldNames.Group::radius).reversed());
        for (WorldNames.Group g : groups) {
            // The group kind follows only its first island, and an empty islands list throws here.
            boolean spawn = g.islands().get(0).type() == ContinentGenerator.IslandType.SPAWN;
            out.add(new Label(g.key(), spawn ? Kind.SPAWN_ISLAND : Kind.ISLAND,
                    g.name(), g.label(), g.x(), g.z(), g.radius()));
        }
        // материки, моря и океаны идут первыми, затем остров спавна, затем остальные острова;
        // внутри каждой группы сортировка сохраняет прежний порядок
        out.sort(Comparator.comparingInt(l -> {
            if (l.kind() == Kind.SPAWN_ISLAND) return 1;
            return l.kind() == Kind.ISLAND ? 2 : 0;
        }));
        // The returned list cannot be modified.
        return List.copyOf(out);
    }
}
