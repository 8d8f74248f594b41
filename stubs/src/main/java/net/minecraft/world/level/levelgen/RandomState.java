// Stand-in for Minecraft's RandomState (not the real game): a world's seeded noises and the noise router wired to them.
package net.minecraft.world.level.levelgen;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> noiseInstances = new ConcurrentHashMap<>();
    private final NoiseRouter router;
    private final Climate.Sampler sampler;

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.seed = seed;
        this.noises = noises;
        // Each noise of the router is swapped for the seeded one of its key (a noise without a key is seeded from its parameters).
        this.router = settings.noiseRouter().mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder holder) {
                NormalNoise noise = holder.noiseData().unwrapKey()
                        .map(RandomState.this::getOrCreateNoise)
                        .orElseGet(() -> NormalNoise.create(RandomSource.create(mix(seed, holder.noiseData().value().toString())),
                                holder.noiseData().value()));
                return new DensityFunction.NoiseHolder(holder.noiseData(), noise);
            }
        });
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(), router.erosion(),
                router.depth(), router.ridges(), settings.spawnTarget());
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    /** The noise of that key seeded from the world seed and the key's id; one instance per key. */
    public NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        return noiseInstances.computeIfAbsent(key, k -> NormalNoise.create(RandomSource.create(mix(seed, k.location().toString())),
                noises.getOrThrow(k).value()));
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /** The world seed mixed with a name (FNV-1a, then a splitmix64 finaliser), as a seed. */
    private static long mix(long seed, String name) {
        long h = 0xcbf29ce484222325L;
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            h = (h ^ (b & 0xFF)) * 0x100000001b3L;
        }
        long z = seed ^ h;
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}
