// Stand-in for Minecraft's DoubleTag (not the real game): an NBT double.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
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
        // NaN equals NaN and 0.0 differs from -0.0; the game's == test does the reverse.
        return o instanceof DoubleTag t && Double.compare(t.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }
}
