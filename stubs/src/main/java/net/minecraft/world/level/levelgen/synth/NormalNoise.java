// Stand-in for Minecraft's NormalNoise (not the real game): a smooth, seeded, octaved gradient noise (not the game's exact values).
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;

/**
 * Unlike the game, each octave draws its seed in turn from the one shared random, and sample
 * coordinates are not wrapped into a bounded range first.
 */
public class NormalNoise {
    /** The second sample is taken at the position scaled by this, as the game does. */
    private static final double INPUT_FACTOR = 1.0181268882175227;

    private final NoiseParameters parameters;
    private final Octaves first;
    private final Octaves second;
    private final double valueFactor;
    private final double maxValue;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.parameters = parameters;
        this.first = new Octaves(random, parameters);
        this.second = new Octaves(random, parameters);
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (int i = 0; i < parameters.amplitudes().size(); i++) {
            if (parameters.amplitudes().getDouble(i) != 0.0) {
                low = Math.min(low, i);
                high = Math.max(high, i);
            }
        }
        double expectedDeviation = low > high ? 0.1 : 0.1 * (1.0 + 1.0 / (high - low + 1));
        this.valueFactor = 0.16666666666666666 / expectedDeviation;
        this.maxValue = (first.maxValue() + second.maxValue()) * valueFactor;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public double getValue(double x, double y, double z) {
        double x2 = x * INPUT_FACTOR;
        double y2 = y * INPUT_FACTOR;
        double z2 = z * INPUT_FACTOR;
        return (first.getValue(x, y, z) + second.getValue(x2, y2, z2)) * valueFactor;
    }

    public double maxValue() {
        return maxValue;
    }

    public NoiseParameters parameters() {
        return parameters;
    }

    /** The seeded state (every octave's offsets and permutation), so two differently seeded noises write different strings. */
    public void parityConfigString(StringBuilder builder) {
        builder.append("NormalNoise {");
        first.parityConfigString(builder);
        builder.append(", ");
        second.parityConfigString(builder);
        builder.append("}");
    }

    /** Several gradient noises, each twice the frequency and about half the weight of the one before. */
    private static final class Octaves {
        private final Gradient[] levels;
        private final double[] amplitudes;
        private final double lowestFreqInputFactor;
        private final double lowestFreqValueFactor;

        Octaves(RandomSource random, NoiseParameters parameters) {
            int n = parameters.amplitudes().size();
            this.levels = new Gradient[n];
            this.amplitudes = new double[n];
            for (int i = 0; i < n; i++) {
                amplitudes[i] = parameters.amplitudes().getDouble(i);
                // Every octave, even one of zero weight, consumes draws from the shared random
                // here; the game gives each non-zero octave its own random, forked by position and
                // hashed from the octave's number.
                Gradient level = new Gradient(random);
                levels[i] = amplitudes[i] != 0.0 ? level : null;
            }
            this.lowestFreqInputFactor = Math.pow(2.0, parameters.firstOctave());
            this.lowestFreqValueFactor = Math.pow(2.0, n - 1) / (Math.pow(2.0, n) - 1.0);
        }

        double getValue(double x, double y, double z) {
            double value = 0.0;
            double input = lowestFreqInputFactor;
            double weight = lowestFreqValueFactor;
            for (int i = 0; i < levels.length; i++) {
                if (levels[i] != null) {
                    // The game wraps each scaled coordinate into a bounded range before this call;
                    // the stub passes it unwrapped.
                    value += amplitudes[i] * weight * levels[i].noise(x * input, y * input, z * input);
                }
                input *= 2.0;
                weight /= 2.0;
            }
            return value;
        }

        double maxValue() {
            double max = 0.0;
            double weight = lowestFreqValueFactor;
            for (int i = 0; i < levels.length; i++) {
                if (levels[i] != null) {
                    max += Math.abs(amplitudes[i]) * weight * 2.0;
                }
                weight /= 2.0;
            }
            return max;
        }

        void parityConfigString(StringBuilder builder) {
            builder.append("PerlinNoise {");
            for (int i = 0; i < levels.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                if (levels[i] == null) {
                    builder.append("null");
                } else {
                    levels[i].parityConfigString(builder);
                }
            }
            builder.append("}");
        }
    }

    /** One level of improved (Perlin) gradient noise: a shuffled permutation and a random offset. */
    private static final class Gradient {
        private final int[] p = new int[512];
        private final double xo;
        private final double yo;
        private final double zo;

        Gradient(RandomSource random) {
            xo = random.nextDouble() * 256.0;
            yo = random.nextDouble() * 256.0;
            zo = random.nextDouble() * 256.0;
            for (int i = 0; i < 256; i++) {
                p[i] = i;
            }
            for (int i = 0; i < 256; i++) {
                int j = random.nextInt(256 - i) + i;
                int t = p[i];
                p[i] = p[j];
                p[j] = t;
            }
            System.arraycopy(p, 0, p, 256, 256);
        }

        double noise(double x, double y, double z) {
            x += xo;
            y += yo;
            z += zo;
            int xi = (int) Math.floor(x);
            int yi = (int) Math.floor(y);
            int zi = (int) Math.floor(z);
            x -= xi;
            y -= yi;
            z -= zi;
            xi &= 255;
            yi &= 255;
            zi &= 255;
            double u = fade(x);
            double v = fade(y);
            double w = fade(z);
            int a = p[xi] + yi;
            int aa = p[a] + zi;
            int ab = p[a + 1] + zi;
            int b = p[xi + 1] + yi;
            int ba = p[b] + zi;
            int bb = p[b + 1] + zi;
            return lerp(w,
                    lerp(v, lerp(u, grad(p[aa], x, y, z), grad(p[ba], x - 1, y, z)),
                            lerp(u, grad(p[ab], x, y - 1, z), grad(p[bb], x - 1, y - 1, z))),
                    lerp(v, lerp(u, grad(p[aa + 1], x, y, z - 1), grad(p[ba + 1], x - 1, y, z - 1)),
                            lerp(u, grad(p[ab + 1], x, y - 1, z - 1), grad(p[bb + 1], x - 1, y - 1, z - 1))));
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        private static double grad(int hash, double x, double y, double z) {
            int h = hash & 15;
            double u = h < 8 ? x : y;
            double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
            return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
        }

        void parityConfigString(StringBuilder builder) {
            builder.append(String.format(Locale.ROOT, "ImprovedNoise{xo=%.3f, yo=%.3f, zo=%.3f, p_hash=%d}",
                    xo, yo, zo, Arrays.hashCode(p)));
        }
    }

    /** The first (lowest-frequency) octave and the weight of each octave. */
    public record NoiseParameters(int firstOctave, DoubleList amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                Codec.DOUBLE.listOf().<DoubleList>xmap(DoubleArrayList::new, ArrayList::new).fieldOf("amplitudes")
                        .forGetter(NoiseParameters::amplitudes))
                .apply(instance, NoiseParameters::new));
        public static final Codec<Holder<NoiseParameters>> CODEC = RegistryFileCodec.create(Registries.NOISE, DIRECT_CODEC);

        public NoiseParameters(int firstOctave, List<Double> amplitudes) {
            this(firstOctave, (DoubleList) new DoubleArrayList(amplitudes));
        }

        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, (DoubleList) DoubleArrayList.wrap(concat(firstAmplitude, amplitudes)));
        }

        private static double[] concat(double first, double[] rest) {
            double[] all = new double[rest.length + 1];
            all[0] = first;
            System.arraycopy(rest, 0, all, 1, rest.length);
            return all;
        }
    }
}
