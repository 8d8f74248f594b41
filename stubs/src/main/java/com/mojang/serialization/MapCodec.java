// Stand-in for Mojang's DataFixerUpper MapCodec (not the real library): encodes a value as fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
	/** Stand-in core: the value read from the fields of {@code input}. */
	public abstract DataResult<A> decode(JsonObject input);

	/** Stand-in core: the value's fields added to {@code prefix}, which is returned. */
	public abstract DataResult<JsonObject> encode(A input, JsonObject prefix);

	/** A value with no fields: always decodes to {@code value}, encodes nothing. */
	public static <A> MapCodec<A> unit(A value) {
		return new MapCodec<>() {
			@Override
			public DataResult<A> decode(JsonObject input) {
				return DataResult.success(value);
			}

			@Override
			public DataResult<JsonObject> encode(A input, JsonObject prefix) {
				return DataResult.success(prefix);
			}
		};
	}

	public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public Codec<A> codec() {
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(A input) {
				return MapCodec.this.encode(input, new JsonObject()).map(json -> json);
			}

			@Override
			public DataResult<A> decode(JsonElement input) {
				return input.isJsonObject() ? MapCodec.this.decode(input.getAsJsonObject())
						: DataResult.error(() -> "Not a map: " + input);
			}
		};
	}
}
