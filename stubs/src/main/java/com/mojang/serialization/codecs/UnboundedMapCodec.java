// Stand-in for Mojang's DataFixerUpper UnboundedMapCodec (not the real library): a map as a JSON object, keys as strings.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encodes a map as a JSON object with string keys and decodes one into an unmodifiable,
 * insertion-ordered map, stopping at the first failing entry. Unlike the library's codec, which
 * works through any DynamicOps, this stub handles Gson JSON only.
 */
public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {
	@Override
	public DataResult<JsonElement> encode(Map<K, V> input) {
		JsonObject out = new JsonObject();
		for (Map.Entry<K, V> e : input.entrySet()) {
			DataResult<JsonElement> key = keyCodec.encode(e.getKey());
			DataResult<JsonElement> value = elementCodec.encode(e.getValue());
			if (key.isError()) return key;
			if (value.isError()) return value;
			if (!key.getOrThrow().isJsonPrimitive()) return DataResult.error(() -> "Not a string key: " + e.getKey());
			out.add(key.getOrThrow().getAsString(), value.getOrThrow());
		}
		return DataResult.success(out);
	}

	@Override
	public DataResult<Map<K, V>> decode(JsonElement input) {
		if (!input.isJsonObject()) return DataResult.error(() -> "Not a map: " + input);
		Map<K, V> out = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : input.getAsJsonObject().entrySet()) {
			DataResult<K> key = keyCodec.decode(new JsonPrimitive(e.getKey()));
			DataResult<V> value = elementCodec.decode(e.getValue());
			if (key.isError()) return key.map(k -> out);
			if (value.isError()) return DataResult.error(() -> e.getKey() + ": " + value.error().get().message());
			out.put(key.getOrThrow(), value.getOrThrow());
		}
		return DataResult.success(Collections.unmodifiableMap(out));
	}
}
