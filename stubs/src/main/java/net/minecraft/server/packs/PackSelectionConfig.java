// Stand-in for Minecraft's PackSelectionConfig (not the real game): whether a pack is required, and where it sits.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
