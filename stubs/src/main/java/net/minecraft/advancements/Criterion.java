// Stand-in for Minecraft's Criterion (not the real game): one criterion of an advancement, its trigger and conditions.
package net.minecraft.advancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
