/*
 * Backs each core with a GeckoLib block entity that exposes two animation controllers. Animations
 * are looked up per size in static maps whose names are built from the size id, and size and color
 * are read from the block state rather than stored. ActivationEffects fires the one-shot
 * activation through the two public name constants, while an idle loop runs at a speed derived
 * from the block position.
 */
package fun.zalvelio.cores.block;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.CoreSize;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of a core; provides the GeckoLib animations for its model.
 */
public class CoreBlockEntity extends BlockEntity implements GeoBlockEntity {

    public static final String ACTIVATION_CONTROLLER = "activation";
    public static final String ACTIVATE = "activate";

    private static final Map<CoreSize, RawAnimation> IDLE = new EnumMap<>(CoreSize.class);
    private static final Map<CoreSize, RawAnimation> HOLD = new EnumMap<>(CoreSize.class);
    private static final Map<CoreSize, RawAnimation> ACTIVATION = new EnumMap<>(CoreSize.class);

    static {
        for (CoreSize size : CoreSize.values()) {
            // Each size gets idle and hold loops plus a single-play activate animation named after
            // the size id; the maps are filled once when the class loads.
            String prefix = "animation.trcores.core_" + size.id() + ".";
            IDLE.put(size, RawAnimation.begin().thenLoop(prefix + "idle"));
            HOLD.put(size, RawAnimation.begin().thenLoop(prefix + "hold"));
            ACTIVATION.put(size, RawAnimation.begin().thenPlay(prefix + "activate"));
        }
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CoreBlockEntity(BlockPos pos, BlockState state) {
        super(CoreRegistry.CORE_BLOCK_ENTITY.get(), pos, state);
    }

    public CoreSize size() {
        // Falls back to SMALL, and color() to BLUE, when the block state does not hold a
        // CoreBlock, so callers always get a value.
        return getBlockState().getBlock() instanceof CoreBlock core ? core.size() : CoreSize.SMALL;
    }

    public CoreColor color() {
        return getBlockState().getBlock() instanceof CoreBlock core ? core.color() : CoreColor.BLUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The size is read once at registration, so both controller lambdas keep that size's
        // animations.
        CoreSize size = size();
        // "idle" controller: looping idle animation.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE.get(size)))
                .setAnimationSpeed(idleSpeed(getBlockPos())));
        // "activation" controller: looping hold animation, plus the activation sequence when triggered.
        controllers.add(new AnimationController<>(this, ACTIVATION_CONTROLLER, 0,
                state -> state.setAndContinue(HOLD.get(size)))
                .triggerableAnim(ACTIVATE, ACTIVATION.get(size)));
    }

    /** Deterministic idle speed between 0.9 and 1.1 per position, so neighbouring cores don't animate in unison. */
    private static double idleSpeed(BlockPos pos) {
        long seed = Mth.getSeed(pos);
        // Ten bits of the position seed give 0 to 1023, scaled to 0.9 to 1.1: 0 gives 0.9, 1023
        // gives 1.1 and 512 gives about 1.0.
        return 0.9 + 0.2 * ((seed >>> 16) & 1023) / 1023.0;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
