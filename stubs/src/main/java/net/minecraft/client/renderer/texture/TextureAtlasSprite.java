// Stand-in for Minecraft's TextureAtlasSprite (not the real game): names one sprite texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {
}
