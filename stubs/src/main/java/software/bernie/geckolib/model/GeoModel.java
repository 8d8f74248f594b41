// Stand-in for GeckoLib's GeoModel (not the real library): resolves an animatable's model, texture and animation
// files (read from assets/<ns>/<path> like GeckoLib's cache) and runs its controllers.
package software.bernie.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> {
	private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
	private static final Map<ResourceLocation, JsonObject> ANIMATIONS = new HashMap<>();
	private static final Set<String> REPORTED = new HashSet<>();

	public abstract ResourceLocation getModelResource(T animatable);

	public abstract ResourceLocation getTextureResource(T animatable);

	public abstract ResourceLocation getAnimationResource(T animatable);

	public BakedGeoModel getBakedModel(ResourceLocation location) {
		// Unlike GeckoLib, which fills its model cache during resource reload and only looks
		// models up here, this stub reads the .geo.json from the classpath the first time it is
		// asked for. It then keeps it in a static map for the life of the JVM. A file that exists
		// but lacks minecraft:geometry throws the same error as a missing one.
		return MODELS.computeIfAbsent(location, l -> {
			JsonObject json = read(l);
			if (json == null || !json.has("minecraft:geometry")) {
				throw new IllegalArgumentException("Unable to find model " + l);
			}
			return new BakedGeoModel(json.getAsJsonArray("minecraft:geometry"));
		});
	}

	/** Runs the animatable's controllers for this frame; names missing from the animation file are reported once. */
	public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, double tick) {
		ResourceLocation file = getAnimationResource(animatable);
		JsonObject json = ANIMATIONS.computeIfAbsent(file, GeoModel::read);
		JsonObject animations = json == null ? new JsonObject() : json.getAsJsonObject("animations");
		for (AnimationController<T> controller : animatable.getAnimatableInstanceCache()
				.<T>getManagerForId(instanceId).getAnimationControllers().values()) {
			controller.process(state, tick, name -> animations.has(name) && animations.getAsJsonObject(name)
					.has("animation_length") ? animations.getAsJsonObject(name).get("animation_length").getAsDouble() : 0);
			RawAnimation current = controller.getCurrentRawAnimation();
			for (RawAnimation.Stage stage : current == null ? java.util.List.<RawAnimation.Stage>of()
					: current.getAnimationStages()) {
				if (!animations.has(stage.animationName()) && REPORTED.add(stage.animationName() + file)) {
					System.out.println("[geckolib] Unable to find animation: " + stage.animationName() + " in " + file);
				}
			}
		}
	}

	private static JsonObject read(ResourceLocation location) {
		String path = "assets/" + location.getNamespace() + "/" + location.getPath();
		try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
