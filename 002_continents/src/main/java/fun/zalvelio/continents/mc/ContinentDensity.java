package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentsInfo;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.slf4j.Logger;

/**
 * Density function that feeds the continents or islands shape from a {@link ContinentGenerator}.
 *
 * <p>The instance built by the codec is a prototype without a generator and returns a constant.
 * When a visitor swaps the seed noise for a real one, {@link #mapAll} builds a generator seeded
 * from that noise's state and memoises it for that noise instance, so repeated visits with the
 * same noise share one generator. {@link #generatorFor(NormalNoise)} hands out the same memo.
 */
public final class ContinentDensity implements DensityFunction {

	private static final Logger LOGGER = LogUtils.getLogger();

	public enum Output {
		CONTINENTS,
		ISLANDS
	}

	/**
	 * One codec per output. The type key selects the output, which is not serialised.
	 */
	public static final KeyDispatchDataCodec<ContinentDensity> CONTINENTS_CODEC =
			KeyDispatchDataCodec.of(mapCodec(Output.CONTINENTS));
	public static final KeyDispatchDataCodec<ContinentDensity> ISLANDS_CODEC =
			KeyDispatchDataCodec.of(mapCodec(Output.ISLANDS));

	private final Output output;
	private final Holder<ContinentParams> settings;
	private final NoiseHolder seedNoise;
	private final @Nullable ContinentGenerator generator;

	/** single-slot memo, so that one noise instance builds one generator. compared by
	 *  reference identity. */
	private volatile @Nullable Seeded lastSeeded;

	/**
	 * Matched by reference (==), not by the record's equals.
	 */
	private record Seeded(NormalNoise noise, ContinentDensity density) {}

	private ContinentDensity(
			Output output, Holder<ContinentParams> settings, NoiseHolder seedNoise, @Nullable ContinentGenerator generator) {
		this.output = output;
		this.settings = settings;
		this.seedNoise = seedNoise;
		this.generator = generator;
	}

	/**
	 * Decoded instances always have a null generator.
	 */
	private static MapCodec<ContinentDensity> mapCodec(Output output) {
		return RecordCodecBuilder.mapCodec(instance -> instance.group(
				RegistryFileCodec.create(ModRegistries.SETTINGS, ModRegistries.SETTINGS_CODEC)
						.fieldOf("settings").forGetter(d -> d.settings),
				NoiseHolder.CODEC.fieldOf("seed_noise").forGetter(d -> d.seedNoise))
				.apply(instance, (settings, noise) -> new ContinentDensity(output, settings, noise, null)));
	}

	/** the continents seed, recovered from the noise's configuration string. */
	public static long seedOf(NormalNoise noise) {
		StringBuilder sb = new StringBuilder();
		noise.parityConfigString(sb);
		return ContinentsInfo.seedFromNoiseState(sb.toString());
	}

	public Output output() {
		return output;
	}

	public Holder<ContinentParams> settings() {
		return settings;
	}

	public NoiseHolder seedNoise() {
		return seedNoise;
	}

	public @Nullable ContinentGenerator generator() {
		return generator;
	}

	@Override
	public double compute(FunctionContext context) {
		// a prototype without a generator returns a flat constant.
		ContinentGenerator g = generator;
		if (g == null) return output == Output.CONTINENTS ? -0.8 : -0.75;
		return output == Output.CONTINENTS
				? g.rawContinents(context.blockX(), context.blockZ())
				: g.rawIslands(context.blockX(), context.blockZ());
	}

	@Override
	public void fillArray(double[] array, ContextProvider contextProvider) {
		contextProvider.fillAllDirectly(array, this);
	}

	@Override
	public DensityFunction mapAll(Visitor visitor) {
		// The visitor sees the seed noise first. What it returns decides whether a generator is
		// built.
		NoiseHolder visited = visitor.visitNoise(seedNoise);
		NormalNoise noise = visited.noise();
		// same noise as before: nothing to rebuild.
		if (noise == seedNoise.noise()) return visitor.apply(this);
		// no real noise yet: an unseeded copy.
		if (noise == null) return visitor.apply(new ContinentDensity(output, settings, visited, null));
		return visitor.apply(seeded(visited));
	}

	private ContinentDensity seeded(NoiseHolder visited) {
		NormalNoise noise = visited.noise();
		// Read once into a local. Two threads that both miss may each build a generator, and the
		// last write stays in the memo.
		Seeded memo = lastSeeded;
		if (memo != null && memo.noise == noise) return memo.density;

		long seed = seedOf(noise);
		long t0 = System.nanoTime();
		ContinentGenerator gen = new ContinentGenerator(seed, settings.value());
		LOGGER.info("Taken Realm Continents: {} generator ready, continents seed {}, {} continents, {} ms",
				output.name().toLowerCase(), seed, gen.continents().size(), (System.nanoTime() - t0) / 1_000_000L);
		ContinentDensity seeded = new ContinentDensity(output, settings, visited, gen);
		// One slot only. Alternating between two noises rebuilds each time.
		lastSeeded = new Seeded(noise, seeded);
		return seeded;
	}

	/** the generator for the given noise, built or taken from the memo. */
	ContinentGenerator generatorFor(NormalNoise noise) {
		// Wraps the noise with this instance's noise data. The memo matches on the noise alone.
		return seeded(new NoiseHolder(seedNoise.noiseData(), noise)).generator;
	}

	@Override
	public double minValue() {
		return output == Output.CONTINENTS ? -0.8 : -1.2;
	}

	@Override
	public double maxValue() {
		// An unbound holder falls back to the defaults.
		ContinentParams p = settings.isBound() ? settings.value() : ContinentParams.DEFAULTS;
		return output == Output.CONTINENTS
				? p.get(ContinentParams.P.INLAND_LEVEL) + p.get(ContinentParams.P.INLAND_VARIATION)
				: p.get(ContinentParams.P.ISLAND_PEAK_MAX);
	}

	@Override
	public KeyDispatchDataCodec<? extends DensityFunction> codec() {
		return output == Output.CONTINENTS ? CONTINENTS_CODEC : ISLANDS_CODEC;
	}
}
