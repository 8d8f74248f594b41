// Stand-in for Minecraft's Biome (not the real game): a biome's climate, and the weather that falls in it (snow where
// the temperature, lowered with height above y 80, is under 0.15, as the game decides).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    private final ClimateSettings climateSettings;
    private final BiomeGenerationSettings generationSettings;

    /** Stand-in only: the game builds biomes with its BiomeBuilder from data packs. */
    public Biome(ClimateSettings climateSettings) {
        this(climateSettings, BiomeGenerationSettings.empty());
    }

    /** Stand-in only, with the features placed in it. */
    public Biome(ClimateSettings climateSettings, BiomeGenerationSettings generationSettings) {
        this.climateSettings = climateSettings;
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!climateSettings.hasPrecipitation()) {
            return Precipitation.NONE;
        }
        return warmEnoughToRain(pos) ? Precipitation.RAIN : Precipitation.SNOW;
    }

    private boolean warmEnoughToRain(BlockPos pos) {
        float temperature = climateSettings.temperature();
        if (pos.getY() > 80) {
            temperature -= (pos.getY() - 80) * 0.05F / 40.0F;
        }
        return temperature >= 0.15F;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
