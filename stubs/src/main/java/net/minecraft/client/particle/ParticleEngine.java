// Stand-in for Minecraft's ParticleEngine (not the real game): builds particles through the registered providers,
// with sprite sets read from assets/<ns>/particles/<name>.json, ticks them, and tallies what each tick made.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();
	/** What was asked for since the last {@link #drainMade}: "type" or "type by Class #rrggbb" → count. */
	private final Map<String, Integer> made = new TreeMap<>();
	private ClientLevel level;

	public void setLevel(ClientLevel level) {
		this.level = level;
		this.particles.clear();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
		String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
		List<TextureAtlasSprite> sprites = new ArrayList<>();
		// This stub reads the texture list from the classpath as soon as the type is registered
		// and throws if the list is missing or empty. Minecraft instead fills the sprite set
		// later, when resources are reloaded.
		try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("Missing texture list for particle " + id + " (" + path + ")");
			}
			for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonArray("textures")) {
				sprites.add(new TextureAtlasSprite(ResourceLocation.parse(e.getAsString())));
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		if (sprites.isEmpty()) {
			throw new IllegalStateException("Empty texture list for particle " + id);
		}
		providers.put(type, registration.create(new SpriteSet() {
			@Override
			public TextureAtlasSprite get(int age, int lifetime) {
				// A lifetime of 0 counts as 1 here, so the lookup cannot divide by zero.
				// Minecraft's sprite set divides by the lifetime unguarded.
				return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
			}

			@Override
			public TextureAtlasSprite get(RandomSource random) {
				return sprites.get(random.nextInt(sprites.size()));
			}
		}));
	}

	@SuppressWarnings("unchecked")
	public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		String type = String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
		Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
		if (particle != null) {
			// The particle joins the live list at once, with no size cap. Minecraft queues new
			// particles until its next tick and keeps at most 16384 per render type.
			particles.add(particle);
			type += " by " + particle.getClass().getSimpleName() + String.format(" #%06X", particle.rgb());
		}
		made.merge(type, 1, Integer::sum);
		return particle;
	}

	public void tick() {
		particles.forEach(Particle::tick);
		particles.removeIf(p -> !p.isAlive());
	}

	public List<Particle> particles() {
		return particles;
	}

	/** The particles asked for since the last call, as "count type…" joined by ", "; empty when none. */
	public String drainMade() {
		StringBuilder sb = new StringBuilder();
		made.forEach((k, n) -> sb.append(sb.isEmpty() ? "" : ", ").append(n).append(' ').append(k));
		made.clear();
		return sb.toString();
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}
}
