// Stand-in for NeoForge's RegisterGuiLayersEvent (not the real NeoForge): mod-bus event that inserts HUD layers into
// the given ordered list, below or above a layer already in it.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event {
    private final List<GuiLayerManager.NamedLayer> layers;

    /** {@code layers}: the layers in drawing order (the vanilla ones first); registered layers are inserted into it. */
    public RegisterGuiLayersEvent(List<GuiLayerManager.NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(0, id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other) + 1, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(layers.size(), id, layer);
    }

    private int indexOf(ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer " + name);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (GuiLayerManager.NamedLayer named : layers) {
            if (named.name().equals(id)) {
                throw new IllegalStateException("Layer already registered: " + id);
            }
        }
        layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
    }
}
