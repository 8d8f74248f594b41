// Stand-in for Minecraft's Language (not the real game): en_us texts from the loaded mods' assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static Language instance = new Language(Map.of());

	private final Map<String, String> texts;

	private Language(Map<String, String> texts) {
		this.texts = texts;
	}

	/**
	 * Called by the loader with the ids of the mods found: reads every assets/&lt;id&gt;/lang/en_us.json on the class path,
	 * the game's own (minecraft, the few vanilla keys the mods' lines use) first.
	 */
	public static void load(Collection<String> namespaces) {
		Map<String, String> texts = new HashMap<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			for (String namespace : java.util.stream.Stream.concat(java.util.stream.Stream.of("minecraft"), namespaces.stream()).toList()) {
				for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
							texts.put(e.getKey(), e.getValue().getAsString());
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		instance = new Language(texts);
	}

	public static Language getInstance() {
		return instance;
	}

	/** The text for the key, or the key itself when no lang file has it. */
	public String getOrDefault(String key) {
		return texts.getOrDefault(key, key);
	}
}
