// Stand-in for Minecraft's BeaconRenderer (not the real game): the beam call is accepted and draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public class BeaconRenderer {
	public static final ResourceLocation BEAM_LOCATION =
			ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

	public static void renderBeaconBeam(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation beamLocation,
			float partialTick, float textureScale, long gameTime, int yOffset, int height, int color,
			float beamRadius, float glowRadius) {
	}
}
