/*
 * Defines the three core colours. Each carries a lowercase id, used as its serialized name and
 * inside block ids, and three packed 0xRRGGBB colour values.
 */
package fun.zalvelio.cores;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum CoreColor implements StringRepresentable {
    BLUE("blue", 0x3BB8FF, 0x8DEBFF, 0xE6FBFF),
    PURPLE("purple", 0xA855F7, 0xD79BFF, 0xF6E6FF),
    FROST("frost", 0x8EEBFF, 0xDDFBFF, 0xFFFFFF);

    /**
     * Reads and writes a colour by its id string, so "purple" decodes to PURPLE.
     */
    public static final Codec<CoreColor> CODEC = StringRepresentable.fromEnum(CoreColor::values);

    private final String id;

    public final int mid;

    public final int light;

    public final int white;

    CoreColor(String id, int mid, int light, int white) {
        this.id = id;
        this.mid = mid;
        this.light = light;
        this.white = white;
    }

    public String id() {
        return this.id;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
