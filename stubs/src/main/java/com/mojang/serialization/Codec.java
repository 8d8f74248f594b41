// Stand-in for Mojang's DataFixerUpper Codec (not the real library): encodes values to and decodes them from Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
	Codec<Integer> INT = number(Number::intValue);
	Codec<Float> FLOAT = number(Number::floatValue);
	Codec<Double> DOUBLE = number(Number::doubleValue);
	Codec<String> STRING = of(s -> DataResult.success(new JsonPrimitive(s)),
			json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
					? DataResult.success(json.getAsString()) : DataResult.error(() -> "Not a string: " + json));

	/** Stand-in core: the value as JSON. */
	DataResult<JsonElement> encode(A input);

	/** Stand-in core: the value read from JSON. */
	DataResult<A> decode(JsonElement input);

	/**
	 * Every encode goes through JSON here and is then converted by the ops, whereas the real codec
	 * writes through the DynamicOps directly.
	 */
	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return ops.withContext(() -> encode(input).map(ops::fromJson));
	}

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return ops.withContext(() -> decode(ops.toJson(input)));
	}

	default Codec<List<A>> listOf() {
		return of(list -> {
			JsonArray out = new JsonArray();
			for (A value : list) {
				DataResult<JsonElement> r = encode(value);
				if (r.isError()) return r;
				out.add(r.getOrThrow());
			}
			return DataResult.success(out);
		}, json -> {
			if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
			List<A> out = new ArrayList<>();
			for (JsonElement element : json.getAsJsonArray()) {
				DataResult<A> r = decode(element);
				// The first bad element ends the decode with that error and no partial list. The
				// real list codec keeps going and returns the elements that did decode as a
				// partial result.
				if (r.isError()) return r.map(v -> out);
				out.add(r.getOrThrow());
			}
			return DataResult.success(out);
		});
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return of(value -> encode(from.apply(value)), json -> decode(json).map(to));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
			Function<? super S, ? extends A> from) {
		return of(value -> encode(from.apply(value)), json -> decode(json).flatMap(a -> to.apply(a).map(s -> s)));
	}

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>() {
			@Override
			public DataResult<A> decode(JsonObject input) {
				JsonElement value = input.get(name);
				if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
				DataResult<A> r = Codec.this.decode(value);
				return r.isError() ? DataResult.error(() -> name + ": " + r.error().get().message()) : r;
			}

			@Override
			public DataResult<JsonObject> encode(A input, JsonObject prefix) {
				return Codec.this.encode(input).map(json -> {
					prefix.add(name, json);
					return prefix;
				});
			}
		};
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		MapCodec<A> field = fieldOf(name);
		return new MapCodec<>() {
			@Override
			public DataResult<Optional<A>> decode(JsonObject input) {
				return input.has(name) ? field.decode(input).map(Optional::of) : DataResult.success(Optional.empty());
			}

			@Override
			public DataResult<JsonObject> encode(Optional<A> input, JsonObject prefix) {
				return input.isPresent() ? field.encode(input.get(), prefix) : DataResult.success(prefix);
			}
		};
	}

	static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
		return new UnboundedMapCodec<>(keyCodec, elementCodec);
	}

	private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
		return of(n -> DataResult.success(new JsonPrimitive(n)),
				json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
						? DataResult.success(convert.apply(json.getAsNumber())) : DataResult.error(() -> "Not a number: " + json));
	}

	private static <A> Codec<A> of(Function<A, DataResult<JsonElement>> encoder,
			Function<JsonElement, DataResult<A>> decoder) {
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(A input) {
				return encoder.apply(input);
			}

			@Override
			public DataResult<A> decode(JsonElement input) {
				return decoder.apply(input);
			}
		};
	}
}
