// Stand-in for GeckoLib's AutoGlowingTexture (not the real library): the glow pass of a texture's _glowmask companion.
package software.bernie.geckolib.cache.texture;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class AutoGlowingTexture {
	private AutoGlowingTexture() {
	}

	public static RenderType getRenderType(ResourceLocation texture) {
		return new RenderType("geckolib_glowing", ResourceLocation.fromNamespaceAndPath(texture.getNamespace(),
				texture.getPath().replaceFirst("\\.png$", "") + "_glowmask.png"));
	}
}
