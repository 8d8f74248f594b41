// Stand-in for Minecraft's FogType (not the real game): what the camera is inside of, for the fog.
package net.minecraft.world.level.material;

public enum FogType {
    NONE
}
