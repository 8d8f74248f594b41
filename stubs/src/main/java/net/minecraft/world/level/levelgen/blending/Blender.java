// Stand-in for Minecraft's Blender (not the real game): blending new terrain into old chunks; here always the empty blender.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}
