// Stand-in for GeckoLib's AnimationController (not the real library): picks the animation an animatable plays;
// a triggered animation plays out its length from the animation file, then the handler decides again.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
	private final String name;
	private final AnimationStateHandler<T> handler;
	private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
	private double speed = 1;
	private RawAnimation currentAnimation;
	private RawAnimation triggeredAnimation;
	private double triggeredAt = -1;

	public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
		this.name = name;
		this.handler = handler;
	}

	public String getName() {
		return name;
	}

	public AnimationController<T> setAnimationSpeed(double speed) {
		this.speed = speed;
		return this;
	}

	public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
		triggerableAnimations.put(name, animation);
		return this;
	}

	public boolean tryTriggerAnimation(String animName) {
		RawAnimation animation = triggerableAnimations.get(animName);
		if (animation == null) {
			return false;
		}
		triggeredAnimation = animation;
		triggeredAt = -1;
		return true;
	}

	public void setAnimation(RawAnimation animation) {
		currentAnimation = animation;
	}

	public RawAnimation getCurrentRawAnimation() {
		return currentAnimation;
	}

	/** One render step at {@code tick}; {@code lengthSeconds} gives an animation's length from the model's file. */
	public void process(AnimationState<T> state, double tick, ToDoubleFunction<String> lengthSeconds) {
		if (triggeredAnimation != null) {
			if (triggeredAt < 0) {
				triggeredAt = tick;
			}
			double ticks = 0;
			for (RawAnimation.Stage stage : triggeredAnimation.getAnimationStages()) {
				ticks += stage.loop() ? Double.POSITIVE_INFINITY : lengthSeconds.applyAsDouble(stage.animationName()) * 20;
			}
			if ((tick - triggeredAt) * speed < ticks) {
				currentAnimation = triggeredAnimation;
				return;
			}
			triggeredAnimation = null;
		}
		if (handler.handle(state.withController(this)) == PlayState.STOP) {
			currentAnimation = null;
		}
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}
}
