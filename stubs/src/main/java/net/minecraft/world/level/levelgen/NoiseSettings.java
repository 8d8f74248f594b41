// Stand-in for Minecraft's NoiseSettings (not the real game): the height range of a world's terrain and its noise cell size.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
    /** A cell's width in blocks (noise sizes count in steps of 4 blocks). */
    public int getCellWidth() {
        return noiseSizeHorizontal * 4;
    }

    public int getCellHeight() {
        return noiseSizeVertical * 4;
    }
}
