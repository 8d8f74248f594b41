// Stand-in for Minecraft's RenderType (not the real game): a named render pass, optionally with a texture; draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
	private static final RenderType DRAGON_RAYS = new RenderType("dragon_rays", null);
	private static final RenderType DRAGON_RAYS_DEPTH = new RenderType("dragon_rays_depth", null);

	private final String name;
	private final ResourceLocation texture;

	public RenderType(String name, ResourceLocation texture) {
		this.name = name;
		this.texture = texture;
	}

	public static RenderType dragonRays() {
		return DRAGON_RAYS;
	}

	public static RenderType dragonRaysDepth() {
		return DRAGON_RAYS_DEPTH;
	}

	@Override
	public String toString() {
		return texture == null ? name : name + "[" + texture + "]";
	}
}
