// Stand-in for Minecraft's Climate (not the real game): climate points sampled from the noise router, and the nearest-point biome table.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.core.QuartPos;
import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float coord) {
        return (long) (coord * 10000.0F);
    }

    public static float unquantizeCoord(long coord) {
        return coord / 10000.0F;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth,
            float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    /** The climate at one position, quantized. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    /** A range of one climate value, quantized. */
    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        /** How far the value is outside the range (0 inside). */
        public long distance(long value) {
            long above = value - max;
            long below = min - value;
            return above > 0L ? above : Math.max(below, 0L);
        }
    }

    /** The climate ranges a biome is placed in. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, long offset) {
        /** Squared distance to the target (smaller fits better), as the game measures it. */
        public long fitness(TargetPoint point) {
            return square(temperature.distance(point.temperature())) + square(humidity.distance(point.humidity()))
                    + square(continentalness.distance(point.continentalness())) + square(erosion.distance(point.erosion()))
                    + square(depth.distance(point.depth())) + square(weirdness.distance(point.weirdness())) + square(offset);
        }

        private static long square(long v) {
            return v * v;
        }
    }

    /** Values by climate ranges; a target gets the value of the best-fitting ranges. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) {
                throw new IllegalArgumentException("Need at least one value");
            }
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        public T findValue(TargetPoint point) {
            Pair<ParameterPoint, T> best = values.getFirst();
            long bestFitness = best.getFirst().fitness(point);
            for (Pair<ParameterPoint, T> value : values) {
                long fitness = value.getFirst().fitness(point);
                if (fitness < bestFitness) {
                    best = value;
                    bestFitness = fitness;
                }
            }
            return best.getSecond();
        }
    }

    /** Samples the router's climate functions at a biome position (quarter-block coordinates). */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness, List<ParameterPoint> spawnTarget) {
        public TargetPoint sample(int x, int y, int z) {
            DensityFunction.SinglePointContext context =
                    new DensityFunction.SinglePointContext(QuartPos.toBlock(x), QuartPos.toBlock(y), QuartPos.toBlock(z));
            return target((float) temperature.compute(context), (float) humidity.compute(context),
                    (float) continentalness.compute(context), (float) erosion.compute(context), (float) depth.compute(context),
                    (float) weirdness.compute(context));
        }
    }
}
