// Stand-in for Minecraft's FeatureConfiguration (not the real game): the settings a feature is configured with.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
