// Stand-in for GeckoLib's GeoBlockEntity (not the real library): an animated block entity; triggers its animations.
package software.bernie.geckolib.animatable;

import org.jetbrains.annotations.Nullable;

public interface GeoBlockEntity extends GeoAnimatable {
	/** Starts a triggerable animation (all controllers are tried when the controller name is null). */
	default void triggerAnim(@Nullable String controllerName, String animName) {
		getAnimatableInstanceCache().getManagerForId(0).tryTriggerAnimation(controllerName, animName);
	}
}
