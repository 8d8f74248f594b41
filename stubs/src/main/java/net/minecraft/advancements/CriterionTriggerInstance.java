// Stand-in for Minecraft's CriterionTriggerInstance (not the real game): the conditions of one criterion.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
