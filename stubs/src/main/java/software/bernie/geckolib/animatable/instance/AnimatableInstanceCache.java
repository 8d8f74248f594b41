// Stand-in for GeckoLib's AnimatableInstanceCache (not the real library): keeps an animatable's controller manager.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class AnimatableInstanceCache {
	private final GeoAnimatable animatable;
	private AnimatableManager<?> manager;

	public AnimatableInstanceCache(GeoAnimatable animatable) {
		this.animatable = animatable;
	}

	/** The manager; built from the animatable's registerControllers on first use. One per block entity. */
	@SuppressWarnings("unchecked")
	public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
		if (manager == null) {
			manager = new AnimatableManager<>(animatable);
		}
		return (AnimatableManager<T>) manager;
	}
}
