// Stand-in for Minecraft's SurfaceRules (not the real game): only the rule type a noise setting carries; the host places no surface.
package net.minecraft.world.level.levelgen;

public class SurfaceRules {
    private SurfaceRules() {
    }

    /** A surface rule, passed along unread. */
    public interface RuleSource {
    }
}
