// Stand-in for Minecraft's QuartPos (not the real game): quarter-chunk coordinates (4 blocks), the biome grid.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }
}
