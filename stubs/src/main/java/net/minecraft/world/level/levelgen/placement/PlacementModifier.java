// Stand-in for Minecraft's PlacementModifier (not the real game): a step choosing where a placed feature goes; kept, not applied, here.
package net.minecraft.world.level.levelgen.placement;

public abstract class PlacementModifier {
}
