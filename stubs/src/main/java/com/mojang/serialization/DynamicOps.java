// Stand-in for Mojang's DataFixerUpper DynamicOps (not the real library): converts a data format to and from JSON, the codecs' own format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Supplier;

public interface DynamicOps<T> {
	JsonElement toJson(T input);

	T fromJson(JsonElement json);

	/** Stand-in hook: runs a decode or encode with this format's context (RegistryOps makes its registries reachable). */
	default <R> R withContext(Supplier<R> action) {
		return action.get();
	}
}
