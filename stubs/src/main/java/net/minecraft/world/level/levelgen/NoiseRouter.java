// Stand-in for Minecraft's NoiseRouter (not the real game): the density functions a world's terrain and climate are made of.
package net.minecraft.world.level.levelgen;

/**
 * Unlike the game's record, this stub has no CODEC, so routers cannot be read from data files
 * here.
 */
public record NoiseRouter(
        DensityFunction barrierNoise,
        DensityFunction fluidLevelFloodednessNoise,
        DensityFunction fluidLevelSpreadNoise,
        DensityFunction lavaNoise,
        DensityFunction temperature,
        DensityFunction vegetation,
        DensityFunction continents,
        DensityFunction erosion,
        DensityFunction depth,
        DensityFunction ridges,
        DensityFunction initialDensityWithoutJaggedness,
        DensityFunction finalDensity,
        DensityFunction veinToggle,
        DensityFunction veinRidged,
        DensityFunction veinGap) {

    /** Every function rebuilt with the visitor. */
    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(
                barrierNoise.mapAll(visitor),
                fluidLevelFloodednessNoise.mapAll(visitor),
                fluidLevelSpreadNoise.mapAll(visitor),
                lavaNoise.mapAll(visitor),
                temperature.mapAll(visitor),
                vegetation.mapAll(visitor),
                continents.mapAll(visitor),
                erosion.mapAll(visitor),
                depth.mapAll(visitor),
                ridges.mapAll(visitor),
                initialDensityWithoutJaggedness.mapAll(visitor),
                finalDensity.mapAll(visitor),
                veinToggle.mapAll(visitor),
                veinRidged.mapAll(visitor),
                veinGap.mapAll(visitor));
    }
}
