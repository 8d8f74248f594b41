package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.OilFields;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.core.names.WorldNames;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Single point that turns the world's live {@code raw_continents} density into a
 * deterministic {@link ContinentGenerator}.
 *
 * <p>The density holds its world seed only inside its {@link NormalNoise}, which
 * {@link ContinentDensity#seedOf} recovers. A {@link ContinentParams} Holder
 * carries no seed, so the pair must travel together — that is this class. The
 * results are cached, so a repeated call rebuilds neither the
 * {@link ContinentGenerator} nor what is derived from it.
 */
public final class ContinentsAccess {

    /** Last successfully resolved generator, reused while seed and params are unchanged. */
    private static volatile Found last;

    /**
     * A null generator is cached as well, so a non-overworld level is not re-resolved on every
     * call.
     */
    private record LevelGenerator(ServerLevel level, @Nullable ContinentGenerator generator) {}

    /** Identity of a loaded level to the generator resolved for it; rebuilt only on change. */
    private static volatile LevelGenerator levelGenerator;

    private ContinentsAccess() {}

    /** Result: the density template and the generator reproducing it; both must travel together. */
    public record Found(ContinentDensity template, long seed, ContinentGenerator generator) {}

    /** Peel marker and holder wrappers down to the {@link ContinentDensity}, if any. */
    @Nullable
    public static ContinentDensity unwrap(@Nullable DensityFunction f) {
        // Cap the descent: a registry cycle through a holder reference must not hang here.
        for (int i = 0; i < 16 && f != null; i++) {
            if (f instanceof ContinentDensity c) return c;
            if (f instanceof DensityFunctions.MarkerOrMarked m) {
                f = m.wrapped();
            } else if (f instanceof DensityFunctions.HolderHolder h) {
                f = h.function().value();
            } else {
                // Any other function type ends the search, so the continent density must sit
                // directly under markers and holder references.
                return null;
            }
        }
        return null;
    }

    /** The density feeding {@code key} in this level, or {@code null} if the datapack has none. */
    @Nullable
    public static ContinentDensity template(ServerLevel level, ResourceKey<DensityFunction> key) {
        // Throws if the level has no density-function registry; a missing key just yields null
        // from get.
        Registry<DensityFunction> dfs = level.registryAccess().registryOrThrow(Registries.DENSITY_FUNCTION);
        return unwrap(dfs.get(key));
    }

    /** Names built for one generator and one spawn island name. */
    private record NamesCache(ContinentGenerator generator, String spawnName, WorldNames names) {}

    private static volatile NamesCache namesCache;

    /**
     * Place names for the found generator, cached per generator and configured
     * spawn island name.
     */
    public static WorldNames names(Found found) {
        String spawn = Config.SPAWN_ISLAND_NAME.get();
        NamesCache cache = namesCache;
        // The generator is compared by reference, so a new generator built after a seed or params
        // change invalidates the names even if it is equal in value.
        if (cache != null && cache.generator == found.generator() && cache.spawnName.equals(spawn)) {
            return cache.names;
        }
        WorldNames built = new WorldNames(found.generator(), spawn);
        namesCache = new NamesCache(found.generator(), spawn, built);
        return built;
    }

    /**
     * Seas for this generator, {@code null} with the system switched off.
     *
     * <p>Cached per generator and the configured count and radii, so the
     * placement is only redone when one of them changes.
     */
    @Nullable
    public static SeaStorms seaStorms(ContinentGenerator gen) {
        if (!Config.SEA_ENABLED.get()) {
            return null;
        }
        int count = Config.SEA_COUNT.get();
        double min = Config.SEA_RADIUS_MIN.get();
        // Max is clamped up to min: with min 200 and max 150 the radii become 200..200.
        double max = Math.max(min, Config.SEA_RADIUS_MAX.get());
        SeaCache cache = seaCache;
        // Two threads can both miss and both build; the later write replaces the earlier, and both
        // get a valid result.
        if (cache != null && cache.generator == gen && cache.count == count
                && cache.min == min && cache.max == max) {
            return cache.storms;
        }
        SeaStorms built = SeaStorms.place(gen, count, min, max);
        seaCache = new SeaCache(gen, count, min, max, built);
        return built;
    }

    private record SeaCache(ContinentGenerator generator, int count, double min, double max, SeaStorms storms) {}

    private static volatile SeaCache seaCache;

    /** Keyed by the names instance the fields were built from. */
    private record OilCache(WorldNames names, OilFields fields) {}

    private static volatile OilCache oilCache;

    /**
     * Crude-oil deposits for the found generator, built from the same names
     * returned by {@link #names}.
     */
    public static OilFields oil(Found found) {
        WorldNames names = names(found);
        OilCache cache = oilCache;
        // names() returns its cached instance, so this identity check rebuilds the fields only
        // when the names themselves were rebuilt, after a generator or spawn-name change.
        if (cache != null && cache.names == names) {
            return cache.fields;
        }
        OilFields built = new OilFields(found.generator(), names);
        oilCache = new OilCache(names, built);
        return built;
    }

    /** The overworld generator, or {@code null} for another dimension / no density. */
    @Nullable
    public static ContinentGenerator overworld(ServerLevel anyLevel) {
        LevelGenerator cached = levelGenerator;
        // One slot compared by level identity, so alternating calls for two levels rebuild every
        // time.
        if (cached != null && cached.level == anyLevel) return cached.generator;
        Found f = anyLevel.dimension() == Level.OVERWORLD ? find(anyLevel) : null;
        ContinentGenerator gen = f == null ? null : f.generator();
        levelGenerator = new LevelGenerator(anyLevel, gen);
        return gen;
    }

    /** Null if there is no ContinentDensity in this level, or its seed noise has no key. */
    @Nullable
    public static Found find(ServerLevel level) {
        ContinentDensity template = template(level, ModRegistries.RAW_CONTINENTS);
        // An inline noise has no registry key, and getOrCreateNoise below needs one, so such a
        // density is treated as absent.
        if (template == null || template.seedNoise().noiseData().unwrapKey().isEmpty()) return null;

        // The level's random state is what carries the world seed into the noise that seedOf reads
        // back.
        NormalNoise noise = level.getChunkSource().randomState()
                .getOrCreateNoise(template.seedNoise().noiseData().unwrapKey().get());
        long seed = ContinentDensity.seedOf(noise);
        ContinentParams params = template.settings().value();

        Found hit = last;
        // Params are compared by reference, so a new params object from a reload rebuilds the
        // generator even when the values are equal.
        if (hit != null && hit.seed == seed && hit.generator.params() == params) return hit;
        Found f = new Found(template, seed, new ContinentGenerator(seed, params));
        last = f;
        return f;
    }
}
