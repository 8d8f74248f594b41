// Stand-in for Minecraft's Tag (not the real game): one value of NBT data.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
