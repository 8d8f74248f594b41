// Stand-in for Minecraft's IntTag (not the real game): an NBT int.
package net.minecraft.nbt;

/**
 * An immutable NBT int; valueOf always allocates, while Minecraft reuses cached tags for small
 * values.
 */
public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }
}
