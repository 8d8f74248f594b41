// Stand-in for Minecraft's NumericTag (not the real game): an NBT number, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract int getAsInt();

    public abstract long getAsLong();

    public abstract double getAsDouble();

    public abstract Number getAsNumber();

    @Override
    public String toString() {
        // Prints the bare number, unlike the game's numeric tags, which print SNBT with a type
        // suffix such as 1b or 2.0d.
        return String.valueOf(getAsNumber());
    }
}
