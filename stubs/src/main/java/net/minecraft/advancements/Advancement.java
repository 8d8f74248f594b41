// Stand-in for Minecraft's Advancement (not the real game): an advancement's parent, display, criteria and requirements.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display,
        Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
}
