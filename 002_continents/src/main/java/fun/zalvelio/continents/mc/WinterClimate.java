/*
 * Wraps a climate density function and, once a continent generator is attached, pulls its value
 * toward fixed winter, desert and jungle targets, each weighted by the generator's field at the
 * block's x and z. The codecs always build the function with no generator, so `compute` returns
 * the argument unchanged until `mapAll` attaches a generator derived from the visited seed noise.
 * The blends run in a fixed order: winter, then desert, then jungle. Each later blend starts from
 * the result of the earlier ones, so jungle has the final say where the weights overlap.
 */
package fun.zalvelio.continents.mc;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.Tepui;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class WinterClimate implements DensityFunction {
    /**
     * The two codecs differ only in the mode baked into the decoder, since the mode is not a
     * serialized field.
     */
    public static final KeyDispatchDataCodec<WinterClimate> TEMPERATURE_CODEC =
            KeyDispatchDataCodec.of(mapCodec(Mode.TEMPERATURE));
    public static final KeyDispatchDataCodec<WinterClimate> VEGETATION_CODEC =
            KeyDispatchDataCodec.of(mapCodec(Mode.VEGETATION));

    private static final double TEMPERATURE_LOW = -1.0;
    private static final double TEMPERATURE_HIGH = -0.55;
    private static final double VEGETATION_HIGH = 0.28;
    private static final double JUNGLE_TEMPERATURE_LOW = 0.3;
    private static final double JUNGLE_TEMPERATURE_HIGH = 0.5;
    private static final double JUNGLE_VEGETATION_LOW = 0.45;
    private static final double JUNGLE_VEGETATION_HIGH = 0.90;
    private static final double DESERT_TEMPERATURE_LOW = 0.28;
    private static final double DESERT_TEMPERATURE_HIGH = 0.95;
    private static final double DRY_LOW = -1.0;
    private static final double DRY_HIGH = -0.20;
    private static final double HOT_HIGH = 0.45;
    private static final double HOT_FROM = 0.56;
    private static final double HOT_FULL = 0.62;

    public enum Mode { TEMPERATURE, VEGETATION }

    private final Mode mode;
    private final DensityFunction argument;
    private final Optional<DensityFunction> temperature;
    private final DensityFunction continents;
    private final NoiseHolder seedNoise;
    @Nullable private final ContinentGenerator generator;

    private WinterClimate(Mode mode, DensityFunction argument,
                          Optional<DensityFunction> temperature, DensityFunction continents,
                          NoiseHolder seedNoise, @Nullable ContinentGenerator generator) {
        this.mode = mode;
        this.argument = argument;
        this.temperature = temperature;
        this.continents = continents;
        this.seedNoise = seedNoise;
        this.generator = generator;
    }

    /**
     * Decoding always leaves the generator null; `mapAll` is the only place one is attached.
     */
    private static MapCodec<WinterClimate> mapCodec(Mode mode) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(d -> d.argument),
                DensityFunction.HOLDER_HELPER_CODEC.optionalFieldOf("temperature").forGetter(d -> d.temperature),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("continents").forGetter(d -> d.continents),
                DensityFunction.NoiseHolder.CODEC.fieldOf("seed_noise").forGetter(d -> d.seedNoise)
        ).apply(instance, (argument, temperature, continents, noise) ->
                new WinterClimate(mode, argument, temperature, continents, noise, null)));
    }

    /**
     * Vegetation is only capped at 0.28. Temperature maps the value from [-1, 1] onto [-1, -0.55];
     * for example, value 0 gives t 0.5 and a target of -0.775.
     */
    static double target(Mode mode, double value) {
        if (mode == Mode.VEGETATION) return Math.min(value, VEGETATION_HIGH);
        double t = Math.max(0.0, Math.min(1.0, (value + 1.0) / 2.0));
        return TEMPERATURE_LOW + (TEMPERATURE_HIGH - TEMPERATURE_LOW) * t;
    }

    static double jungleTarget(Mode mode, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value + 1.0) / 2.0));
        return mode == Mode.TEMPERATURE
                ? JUNGLE_TEMPERATURE_LOW + (JUNGLE_TEMPERATURE_HIGH - JUNGLE_TEMPERATURE_LOW) * t
                : JUNGLE_VEGETATION_LOW + (JUNGLE_VEGETATION_HIGH - JUNGLE_VEGETATION_LOW) * t;
    }

    static double desertTemperature(double value) {
        double t = Math.max(0.0, Math.min(1.0, (value + 1.0) / 2.0));
        return DESERT_TEMPERATURE_LOW + (DESERT_TEMPERATURE_HIGH - DESERT_TEMPERATURE_LOW) * t;
    }

    /**
     * Blends a dry range (-1 to -0.2) toward a wetter one (-1 to 0.45) with a smoothstep on `hot`
     * between 0.56 and 0.62. For value 0, dry is -0.6 and wet is -0.275; at hot 0.59, h is 0.5,
     * the blend is 0.5 and the result is -0.4375.
     */
    static double desertVegetation(double value, double hot) {
        double t = Math.max(0.0, Math.min(1.0, (value + 1.0) / 2.0));
        double dry = DRY_LOW + (DRY_HIGH - DRY_LOW) * t;
        double wet = -1.0 + (HOT_HIGH + 1.0) * t;
        double h = Math.max(0.0, Math.min(1.0, (hot - HOT_FROM) / (HOT_FULL - HOT_FROM)));
        double blend = h * h * (3.0 - 2.0 * h);
        return dry + (wet - dry) * blend;
    }

    @Override
    public double compute(FunctionContext context) {
        double value = argument.compute(context);
        ContinentGenerator g = generator;
        if (g == null) return value;
        double w = g.winter(context.blockX(), context.blockZ());
        // With w 0.5, a temperature value of 0 moves halfway to -0.775, giving -0.3875.
        double out = w <= 0.0 ? value : value + (target(mode, value) - value) * w;
        double d = g.desert(context.blockX(), context.blockZ());
        if (d > 0.0) {
            double target;
            // The desert targets are derived from the raw argument value, not from the already
            // winter-blended `out`.
            if (mode == Mode.TEMPERATURE) {
                target = desertTemperature(value);
            } else {
                // Without a temperature input, hot is 0, so the smoothstep weight is 0 and the
                // target is the dry range.
                double hot = temperature.isPresent()
                        ? desertTemperature(temperature.get().compute(context)) : 0.0;
                target = desertVegetation(value, hot);
            }
            out += (target - out) * d;
        }
        Tepui tepui = g.tepui();
        if (tepui != null) {
            double j = tepui.jungle(context.blockX(), context.blockZ());
            if (j > 0.0) out += (jungleTarget(mode, value) - out) * j;
        }
        return out;
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        DensityFunction mappedArgument = argument.mapAll(visitor);
        Optional<DensityFunction> mappedTemperature = temperature.map(t -> t.mapAll(visitor));
        NoiseHolder visited = visitor.visitNoise(seedNoise);
        NormalNoise noise = visited.noise();
        @Nullable ContinentGenerator g;
        // A null noise leaves the generator null, so the result passes the argument through
        // unchanged.
        if (noise == null) {
            g = null;
        } else if (noise == seedNoise.noise()) {
            g = generator;
        } else {
            // `continents` is not mapped by the visitor; it only serves as the template for
            // building a generator from the new noise.
            ContinentDensity template = ContinentsAccess.unwrap(continents);
            g = template == null ? null : template.generatorFor(noise);
        }
        return visitor.apply(new WinterClimate(mode, mappedArgument, mappedTemperature, continents, visited, g));
    }

    @Override
    public double minValue() {
        // Winter and dry-desert targets reach down to -1, so the lower bound must include -1 even
        // when the argument never goes that low.
        return Math.min(argument.minValue(), TEMPERATURE_LOW);
    }

    @Override
    public double maxValue() {
        // The highest target is 0.95 for desert temperature and 0.9 for jungle vegetation, so the
        // upper bound widens to cover it.
        return Math.max(argument.maxValue(),
                mode == Mode.TEMPERATURE ? DESERT_TEMPERATURE_HIGH : JUNGLE_VEGETATION_HIGH);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return mode == Mode.TEMPERATURE ? TEMPERATURE_CODEC : VEGETATION_CODEC;
    }
}
