// Stand-in for Minecraft's CriterionTrigger (not the real game): something in the game that can complete criteria.
package net.minecraft.advancements;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
}
