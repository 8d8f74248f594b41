// Stand-in for Minecraft's AdvancementProgress (not the real game): one player's criteria of one advancement.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    /** Tracks the requirements' criteria (new ones start not done; ones no longer required are dropped). */
    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        criteria.keySet().retainAll(requirements.names());
        requirements.names().forEach(name -> criteria.computeIfAbsent(name, n -> new CriterionProgress()));
    }

    public boolean isDone() {
        return requirements.test(name -> {
            CriterionProgress progress = criteria.get(name);
            return progress != null && progress.isDone();
        });
    }

    /** False when the criterion is unknown or already done. */
    public boolean grantProgress(String criterion) {
        CriterionProgress progress = criteria.get(criterion);
        if (progress == null || progress.isDone()) {
            return false;
        }
        progress.grant();
        return true;
    }

    /** False when the criterion is unknown or not done. */
    public boolean revokeProgress(String criterion) {
        CriterionProgress progress = criteria.get(criterion);
        if (progress == null || !progress.isDone()) {
            return false;
        }
        progress.revoke();
        return true;
    }

    @Nullable
    public CriterionProgress getCriterion(String criterion) {
        return criteria.get(criterion);
    }

    public Iterable<String> getCompletedCriteria() {
        return criteria.entrySet().stream().filter(e -> e.getValue().isDone()).map(Map.Entry::getKey).toList();
    }
}
