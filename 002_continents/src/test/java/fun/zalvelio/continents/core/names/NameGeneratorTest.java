/*
 * Checks world naming at two levels: whole generated worlds built from a seed through WorldNames,
 * and NameGenerator.unique called directly with one fixed hash and a shared Usage. names lists
 * continents, then seas, then island groups, so equal lists mean the same names in the same order.
 */
package fun.zalvelio.continents.core.names;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentsInfo;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** N: world names, deterministic for a seed and unique in a world. */
class NameGeneratorTest {

    private static List<String> names(long seed) {
        ContinentGenerator gen = new ContinentGenerator(seed, ContinentParams.DEFAULTS);
        WorldNames names = new WorldNames(gen, ContinentsInfo.DEFAULT_SPAWN_ISLAND_NAME);
        List<String> out = new ArrayList<>();
        gen.continents().forEach(c -> out.add(names.continent(c.id())));
        names.seas().forEach(s -> out.add(s.name()));
        names.groups().forEach(g -> out.add(g.name()));
        return out;
    }

    @Test
    void sameSeedGivesSameNamesOtherSeedOthers() {
        List<String> first = names(1337);
        assertEquals(first, names(1337));
        // A neighbouring seed has to change at least one name.
        assertNotEquals(first, names(1338));
    }

    @Test
    void namesAreUniqueAndSpawnWordsAreNotReused() {
        // Two seeds, so a single lucky layout cannot pass the check on its own.
        for (long seed : new long[] {1, 20260927}) {
            List<String> all = names(seed);
            assertEquals(all.size(), new HashSet<>(all).size(), "seed " + seed + ": names repeat: " + all);
            // «Остров Первого Причала» reserves its words in every form («Первых» too).
            assertEquals(1, all.stream().filter(n -> n.contains("Причал") || n.contains("Перв")).count(),
                    "seed " + seed + ": " + all);
        }
    }

    @Test
    void everyKindWorldNamesCanAskForExists() {
        for (ContinentGenerator.IslandShape shape : ContinentGenerator.IslandShape.values()) {
            if (shape != ContinentGenerator.IslandShape.ROUND) {
                // valueOf throws IllegalArgumentException when no Kind has the shape's name; ROUND
                // is the only shape allowed to lack one.
                assertDoesNotThrow(() -> NameGenerator.Kind.valueOf(shape.name()), shape.name());
            }
        }
    }

    @Test
    void islandNamesGetAnIconFromTheirWords() {
        for (NameGenerator.Kind kind : NameGenerator.Kind.values()) {
            // Sea kinds are skipped because the check asks for island icons.
            if (kind == NameGenerator.Kind.SEA || kind == NameGenerator.Kind.ICY_SEA || kind == NameGenerator.Kind.OCEAN) {
                continue;
            }
            // A fresh Usage means each kind gets its first choice for hash 5.
            String name = NameGenerator.unique(kind, 5, new NameGenerator.Usage(), 3);
            assertNotEquals("island", MapIcons.of(MapLabels.Kind.ISLAND, name, "остров"), kind + ": " + name);
        }
    }

    @Test
    void headsRecurAtMostMaxUsesAndTailsNeverUntilTheListsRunOut() {
        // One hash for all: every place starts its search at the same words.
        var usage = new NameGenerator.Usage();
        List<String> heads = new ArrayList<>();
        Set<String> tails = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            // Splitting at the first space separates the single-word EYE head from its tail, which
            // comes from the shared list because EYE has no tails of its own.
            String[] name = NameGenerator.unique(NameGenerator.Kind.EYE, 5, usage, 3).split(" ", 2);
            heads.add(name[0]);
            assertTrue(tails.add(name[1]), "tail repeated: " + name[1]);
        }
        // With maxUses 3, the head the hash picks is used three times and then the other head
        // three times, which gives this 3 and 3 split.
        assertEquals(3, heads.stream().filter("Око"::equals).count(), heads.toString());
        assertEquals(3, heads.stream().filter("Глаз"::equals).count(), heads.toString());

        // Far past the word lists the names still never repeat.
        Set<String> seen = new HashSet<>();
        // After the first six names both heads are at their limit, then the shared tails run out
        // and tails repeat, and at the end numbers are added; names are still checked against the
        // set of taken names, so none repeats.
        for (int i = 0; i < 300; i++) {
            String name = NameGenerator.unique(NameGenerator.Kind.EYE, 5, usage, 3);
            assertTrue(seen.add(name), "repeated: " + name);
        }
    }
}
