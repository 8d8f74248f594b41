// Stand-in for Minecraft's AdvancementRequirements (not the real game): groups of criterion names; one of each group must be done.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    /** Every criterion must be done: one group per name. */
    public static AdvancementRequirements allOf(java.util.Collection<String> names) {
        return new AdvancementRequirements(names.stream().map(List::of).toList());
    }

    /** True when each group has a criterion passing the test; never for no groups. */
    public boolean test(Predicate<String> predicate) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(predicate)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        requirements.forEach(names::addAll);
        return names;
    }

    public int size() {
        return requirements.size();
    }
}
