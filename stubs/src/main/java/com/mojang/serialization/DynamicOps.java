// Stand-in for Mojang's DataFixerUpper DynamicOps (not the real library): converts a data format to and from JSON, the codecs' own format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
	JsonElement toJson(T input);

	T fromJson(JsonElement json);
}
