// Stand-in for Traveler's Titles' TitleRenderManager (not the real mod): the title renderers; only the biome one here.
package com.yungnickyoung.minecraft.travelerstitles.render;

import net.minecraft.world.level.biome.Biome;

public class TitleRenderManager {
    public TitleRenderer<Biome> biomeTitleRenderer = new TitleRenderer<>(5, true, 50, 10, 20, "ffffff");
}
