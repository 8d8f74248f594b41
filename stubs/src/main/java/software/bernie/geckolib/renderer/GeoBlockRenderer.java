// Stand-in for GeckoLib's GeoBlockRenderer (not the real library): resolves the model, runs the animations and the
// render layers each frame; the geometry itself is drawn by nobody.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
	protected final GeoModel<T> model;
	protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

	public GeoBlockRenderer(GeoModel<T> model) {
		this.model = model;
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public ResourceLocation getTextureLocation(T animatable) {
		return model.getTextureResource(animatable);
	}

	public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
		renderLayers.add(renderLayer);
		return this;
	}

	@Override
	public void render(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay) {
		BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
		double tick = animatable.getLevel() == null ? 0 : animatable.getLevel().getGameTime() + partialTick;
		model.handleAnimations(animatable, animatable.getBlockPos().asLong(), new AnimationState<>(), tick);
		RenderType renderType = new RenderType("entity_translucent", getTextureLocation(animatable));
		VertexConsumer buffer = bufferSource.getBuffer(renderType);
		poseStack.pushPose();
		// Unlike GeckoLib's renderer, which draws the baked model's bones into the buffer before
		// its layers, this stub draws no geometry, so only the render layers receive the buffer.
		for (GeoRenderLayer<T> layer : renderLayers) {
			layer.render(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
		}
		poseStack.popPose();
	}
}
