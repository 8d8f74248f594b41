// Stand-in for GeckoLib's PlayState (not the real library): whether a controller keeps playing.
package software.bernie.geckolib.animation;

public enum PlayState {
	CONTINUE,
	STOP
}
