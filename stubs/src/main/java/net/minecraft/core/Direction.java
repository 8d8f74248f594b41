// Stand-in for Minecraft's Direction (not the real game): the six faces of a block.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST;

    /** The name as written in data and block states ("up", "north"…). */
    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
