/*
 * Supplies the mod's resource ids and registry keys, the codec that turns a string-to-double map
 * into ContinentParams and back, and the deferred registers for features and density function
 * types. Decoding resolves each map key to a parameter, fails with a list of any unknown keys, and
 * otherwise leaves value checking to ContinentParams.of. Encoding writes every parameter under its
 * key. The static block queues two features and four density function types on the deferred
 * registers when the class is first initialised, so it must be loaded before those registers are
 * used.
 */
package fun.zalvelio.continents.mc;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import fun.zalvelio.continents.core.ContinentParams;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's registry keys, the settings codec and the deferred registers for features and
 * density function types.
 */
public final class ModRegistries {
    public static final String MOD_ID = "zalvelio_continents";

    private ModRegistries() {}

    /**
     * Every mod-owned id here shares the MOD_ID namespace; for example id("seed") gives
     * zalvelio_continents:seed.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    // --- per-dimension settings registry ----------------------------------

    /** Registry key of the per-dimension continent settings. */
    public static final ResourceKey<Registry<ContinentParams>> SETTINGS =
            ResourceKey.createRegistryKey(id("continent_settings"));

    /** Settings as a string-keyed map of doubles; unknown keys are rejected. */
    public static final Codec<ContinentParams> SETTINGS_CODEC = Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)
            .comapFlatMap(ModRegistries::decode, ModRegistries::encode);

    private static DataResult<ContinentParams> decode(Map<String, Double> map) {
        // The EnumMap keys values by parameter constant, so the input map's order does not matter
        // and a later duplicate constant would overwrite an earlier one.
        Map<ContinentParams.P, Double> values = new EnumMap<>(ContinentParams.P.class);
        List<String> unknown = new ArrayList<>();
        for (Map.Entry<String, Double> e : map.entrySet()) {
            var p = ContinentParams.P.byKey(e.getKey());
            if (p == null) {
                unknown.add(e.getKey());
            } else {
                values.put(p, e.getValue());
            }
        }
        // All unknown keys are reported together, and before any value is checked; for example an
        // input of {"foo": 1.0} fails with "Unknown continent parameters: [foo]".
        if (!unknown.isEmpty()) {
            return DataResult.error(() -> "Unknown continent parameters: " + unknown);
        }
        // An IllegalArgumentException from ContinentParams.of becomes a DataResult error carrying
        // its message, so bad values fail the decode instead of throwing out of the codec.
        try {
            return DataResult.success(ContinentParams.of(values));
        } catch (IllegalArgumentException e) {
            return DataResult.error(e::getMessage);
        }
    }

    private static Map<String, Double> encode(ContinentParams params) {
        Map<String, Double> map = new LinkedHashMap<>();
        // Every parameter constant is written in declaration order, and LinkedHashMap keeps that
        // order in the encoded map.
        for (var p : ContinentParams.P.values()) {
            map.put(p.key, params.get(p));
        }
        return map;
    }

    // --- shared worldgen objects ------------------------------------------

    public static final ResourceKey<NormalNoise.NoiseParameters> SEED_NOISE =
            ResourceKey.create(Registries.NOISE, id("seed"));

    /** Tectonic's raw continent and island density functions. */
    public static final ResourceKey<DensityFunction> RAW_CONTINENTS =
            ResourceKey.create(Registries.DENSITY_FUNCTION, ResourceLocation.fromNamespaceAndPath("tectonic", "noise/raw_continents"));

    public static final ResourceKey<DensityFunction> RAW_ISLANDS =
            ResourceKey.create(Registries.DENSITY_FUNCTION, ResourceLocation.fromNamespaceAndPath("tectonic", "noise/raw_islands"));

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
            DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, MOD_ID);

    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, MOD_ID);

    public static final ResourceKey<PlacedFeature> TEPUI_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE, id("tepui"));

    public static final ResourceKey<PlacedFeature> STORM_REEFS_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE, id("storm_reefs"));

    static {
        // The registrations take suppliers, so the feature instances and codecs are only fetched
        // when the deferred registers resolve them; the names given here become paths under
        // MOD_ID.
        FEATURES.register("tepui", TepuiFeature::new);
        FEATURES.register("storm_reefs", StormFeature::new);
        DENSITY_FUNCTION_TYPES.register("continents", ContinentDensity.CONTINENTS_CODEC::codec);
        DENSITY_FUNCTION_TYPES.register("islands", ContinentDensity.ISLANDS_CODEC::codec);
        DENSITY_FUNCTION_TYPES.register("winter_temperature", WinterClimate.TEMPERATURE_CODEC::codec);
        DENSITY_FUNCTION_TYPES.register("winter_vegetation", WinterClimate.VEGETATION_CODEC::codec);
    }
}
