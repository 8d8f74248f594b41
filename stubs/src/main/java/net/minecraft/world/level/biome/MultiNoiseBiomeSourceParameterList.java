// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (not the real game): a named biome table by climate.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSourceParameterList {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    /** Stand-in only: the game builds the table from a preset and the biome registry. */
    public MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }
}
