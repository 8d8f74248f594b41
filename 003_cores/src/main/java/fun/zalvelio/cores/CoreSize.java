/*
 * Lists the two core sizes and the numbers each one fixes. These include light level (12 or 15),
 * activation length in ticks (which sets both the click cooldown and the tick count in the quake
 * packet), and values for footprint, range and effect scale.
 */
package fun.zalvelio.cores;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum CoreSize implements StringRepresentable {
    /** 3×3, активация 10 секунд. */
    SMALL("small", 3, 12, 64, 320, 200, 1.0F),
    /** 5×5, активация дольше. */
    LARGE("large", 5, 15, 128, 480, 280, 1.8F);

    public static final Codec<CoreSize> CODEC = StringRepresentable.fromEnum(CoreSize::values);

    /** Момент «выдоха»/прорыва в анимации, доля от общей длины. */
    public static final float BURST = 0.55F;

    private final String id;

    public final int blocks;

    public final int lightLevel;

    public final int viewDistance;

    public final int cycleTicks;

    /**
     * At 20 ticks per second, SMALL takes 200 ticks (10 seconds) and LARGE takes 280 ticks (14
     * seconds).
     */
    public final int activationTicks;

    public final float fxScale;

    CoreSize(String id, int blocks, int lightLevel, int viewDistance, int cycleTicks, int activationTicks, float fxScale) {
        this.id = id;
        this.blocks = blocks;
        this.lightLevel = lightLevel;
        this.viewDistance = viewDistance;
        this.cycleTicks = cycleTicks;
        this.activationTicks = activationTicks;
        this.fxScale = fxScale;
    }

    public String id() {
        return this.id;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
