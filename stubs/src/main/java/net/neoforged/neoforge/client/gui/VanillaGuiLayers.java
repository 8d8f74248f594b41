// Stand-in for NeoForge's VanillaGuiLayers (not the real NeoForge): the ids of the vanilla HUD layers the mods order against.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = ResourceLocation.withDefaultNamespace("camera_overlays");

    private VanillaGuiLayers() {
    }
}
