// Stand-in for Minecraft's Heightmap (not the real game): heightmap types (in a stand-in level any non-air block counts).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
