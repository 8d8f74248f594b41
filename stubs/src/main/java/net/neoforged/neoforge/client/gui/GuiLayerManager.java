// Stand-in for NeoForge's GuiLayerManager (not the real NeoForge): the HUD layers by id, drawn in list order.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
