// Stand-in for Minecraft's DensityFunctions (not the real game): the vanilla density function types (a few of them) and the type-dispatched codec.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    /** A number is a constant; an object names its type ("type", looked up in the density function type registry) beside its fields. */
    public static final Codec<DensityFunction> DIRECT_CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        @Override
        public DataResult<JsonElement> encode(DensityFunction input) {
            // Writes a holder inline as its function's full value, never as a registry name,
            // whereas in the game the direct codec reaches HolderHolder.codec(), which throws.
            if (input instanceof HolderHolder holder) {
                return encode(holder.function().value());
            }
            if (input instanceof Constant constant) {
                return DataResult.success(new JsonPrimitive(constant.value()));
            }
            MapCodec<DensityFunction> codec = (MapCodec<DensityFunction>) input.codec().codec();
            ResourceLocation type = BuiltInRegistries.DENSITY_FUNCTION_TYPE.getKey(codec);
            if (type == null) {
                return DataResult.error(() -> "Unregistered density function type: " + input);
            }
            JsonObject out = new JsonObject();
            out.addProperty("type", type.toString());
            return codec.encode(input, out).map(json -> json);
        }

        @Override
        public DataResult<DensityFunction> decode(JsonElement input) {
            // Reads any number as a constant with no range check, whereas the game accepts inline
            // constants only from -1000000 to 1000000.
            if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()) {
                return DataResult.success(new Constant(input.getAsDouble()));
            }
            if (!input.isJsonObject()) {
                return DataResult.error(() -> "Not a density function: " + input);
            }
            JsonObject object = input.getAsJsonObject();
            JsonElement type = object.get("type");
            if (type == null || !type.isJsonPrimitive()) {
                return DataResult.error(() -> "No key type in " + object);
            }
            MapCodec<? extends DensityFunction> codec = BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(ResourceLocation.parse(type.getAsString()));
            if (codec == null) {
                return DataResult.error(() -> "Unknown registry key in minecraft:worldgen/density_function_type: " + type.getAsString());
            }
            return codec.decode(object).map(function -> function);
        }
    };

    /** {@link DensityFunction#HOLDER_HELPER_CODEC}, reached when used (the two classes refer to each other). */
    private static final Codec<DensityFunction> ARGUMENT = new Codec<>() {
        @Override
        public DataResult<JsonElement> encode(DensityFunction input) {
            return DensityFunction.HOLDER_HELPER_CODEC.encode(input);
        }

        @Override
        public DataResult<DensityFunction> decode(JsonElement input) {
            return DensityFunction.HOLDER_HELPER_CODEC.decode(input);
        }
    };

    private DensityFunctions() {
    }

    /** Registers the vanilla types this stand-in has. */
    public static MapCodec<? extends DensityFunction> bootstrap(Registry<MapCodec<? extends DensityFunction>> registry) {
        register(registry, "beardifier", BeardifierOrMarker.CODEC);
        for (Marker.Type type : Marker.Type.values()) {
            register(registry, type.getSerializedName(), type.codec);
        }
        register(registry, "noise", Noise.CODEC);
        return register(registry, "constant", Constant.CODEC);
    }

    private static MapCodec<? extends DensityFunction> register(Registry<MapCodec<? extends DensityFunction>> registry,
            String name, KeyDispatchDataCodec<? extends DensityFunction> codec) {
        return Registry.register(registry, ResourceLocation.withDefaultNamespace(name), codec.codec());
    }

    /** A one-field codec: the field read, then turned into the value. */
    private static <A, F> KeyDispatchDataCodec<A> singleArgument(Codec<F> field, String name, Function<F, A> make, Function<A, F> get) {
        MapCodec<F> fieldCodec = field.fieldOf(name);
        return KeyDispatchDataCodec.of(new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                return fieldCodec.decode(input).map(make);
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject prefix) {
                return fieldCodec.encode(get.apply(input), prefix);
            }
        });
    }

    /** A function that is a registry entry (or an inline one), evaluated through its holder. */
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return function.value().compute(context);
        }

        @Override
        public void fillArray(double[] array, ContextProvider contextProvider) {
            function.value().fillArray(array, contextProvider);
        }

        /** The entry's function mapped, kept as a direct holder. */
        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new HolderHolder(Holder.direct(function.value().mapAll(visitor))));
        }

        @Override
        public double minValue() {
            return function.isBound() ? function.value().minValue() : Double.NEGATIVE_INFINITY;
        }

        @Override
        public double maxValue() {
            return function.isBound() ? function.value().maxValue() : Double.POSITIVE_INFINITY;
        }

        /** The wrapped function's codec (the game writes a holder through {@link DensityFunction#CODEC}, never by this). */
        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            // Gives the wrapped function's codec, whereas the game's HolderHolder throws
            // UnsupportedOperationException here.
            return function.value().codec();
        }
    }

    /** A function that only marks (or caches) another one: the value is the wrapped function's. */
    public interface MarkerOrMarked extends DensityFunction {
        Marker.Type type();

        DensityFunction wrapped();

        @Override
        default double compute(FunctionContext context) {
            return wrapped().compute(context);
        }

        @Override
        default void fillArray(double[] array, ContextProvider contextProvider) {
            wrapped().fillArray(array, contextProvider);
        }

        @Override
        default double minValue() {
            return wrapped().minValue();
        }

        @Override
        default double maxValue() {
            return wrapped().maxValue();
        }

        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return type().codec;
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Marker(type(), wrapped().mapAll(visitor)));
        }
    }

    /** interpolated, flat_cache, cache_2d, cache_once, cache_all_in_cell: no caching here, the value is computed each time. */
    public record Marker(Type type, DensityFunction wrapped) implements MarkerOrMarked {
        public enum Type {
            Interpolated("interpolated"),
            FlatCache("flat_cache"),
            Cache2D("cache_2d"),
            CacheOnce("cache_once"),
            CacheAllInCell("cache_all_in_cell");

            private final String name;
            final KeyDispatchDataCodec<MarkerOrMarked> codec;

            Type(String name) {
                this.name = name;
                this.codec = singleArgument(ARGUMENT, "argument", wrapped -> new Marker(this, wrapped), MarkerOrMarked::wrapped);
            }

            public String getSerializedName() {
                return name;
            }
        }
    }

    /** Where structures would bend the terrain; the marker itself adds nothing. */
    public interface BeardifierOrMarker extends DensityFunction.SimpleFunction {
        KeyDispatchDataCodec<DensityFunction> CODEC = KeyDispatchDataCodec.of(MapCodec.unit(BeardifierMarker.INSTANCE));

        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    enum BeardifierMarker implements BeardifierOrMarker {
        INSTANCE;

        @Override
        public double compute(FunctionContext context) {
            return 0.0;
        }

        @Override
        public double minValue() {
            return 0.0;
        }

        @Override
        public double maxValue() {
            return 0.0;
        }
    }

    /** A noise sampled at the position scaled by xz_scale and y_scale. */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        /**
         * Lets xz_scale and y_scale be left out and then reads each as 1.0, whereas the game
         * requires both fields.
         */
        public static final KeyDispatchDataCodec<Noise> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(Noise::noise),
                Codec.DOUBLE.optionalFieldOf("xz_scale").forGetter(n -> Optional.of(n.xzScale())),
                Codec.DOUBLE.optionalFieldOf("y_scale").forGetter(n -> Optional.of(n.yScale())))
                .apply(instance, (noise, xz, y) -> new Noise(noise, xz.orElse(1.0), y.orElse(1.0)))));

        @Override
        public double compute(FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        @Override
        public void fillArray(double[] array, ContextProvider contextProvider) {
            contextProvider.fillAllDirectly(array, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Noise(visitor.visitNoise(noise), xzScale, yScale));
        }

        @Override
        public double minValue() {
            return -maxValue();
        }

        @Override
        public double maxValue() {
            return noise.maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** A fixed value. */
    public record Constant(double value) implements DensityFunction.SimpleFunction {
        /**
         * Reads any double, whereas the game checks the argument against the range -1000000 to
         * 1000000.
         */
        public static final KeyDispatchDataCodec<Constant> CODEC = singleArgument(Codec.DOUBLE, "argument", Constant::new, Constant::value);

        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public void fillArray(double[] array, ContextProvider contextProvider) {
            java.util.Arrays.fill(array, value);
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }
}
