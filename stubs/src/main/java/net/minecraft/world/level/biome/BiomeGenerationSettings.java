// Stand-in for Minecraft's BiomeGenerationSettings (not the real game): a biome's placed features, one set per generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;

    /** Stand-in only: the features by step; the list stays open for the host (data packs, biome modifiers) to fill. */
    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = features;
    }

    /** No features yet. */
    public static BiomeGenerationSettings empty() {
        return new BiomeGenerationSettings(new ArrayList<>());
    }

    public List<HolderSet<PlacedFeature>> features() {
        return features;
    }
}
