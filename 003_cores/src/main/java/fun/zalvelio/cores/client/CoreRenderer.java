package fun.zalvelio.cores.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fun.zalvelio.cores.block.CoreBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Shared renderer for all cores: the Geckolib model with its glow layer, plus the activation FX
 * ({@link CoreFx}) driven by {@link ActivationEffects#progress}.
 */
public class CoreRenderer extends GeoBlockRenderer<CoreBlockEntity> {

    public CoreRenderer(BlockEntityRendererProvider.Context context) {
        super(new CoreGeoModel());
        addRenderLayer(new CoreGlowLayer(this));
    }

    @Override
    public void render(CoreBlockEntity core, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The model is drawn first; the FX are added on top with the same pose stack.
        super.render(core, partialTick, poseStack, bufferSource, packedLight, packedOverlay);

        float p = ActivationEffects.progress(core.getBlockPos(), partialTick);
        if (p >= 0) {
            CoreFx.render(core, p, partialTick, poseStack, bufferSource);
        }
    }

    /**
     * The core's own footprint plus a margin while idle; an infinite box while an activation runs,
     * since the beam reaches far above the block.
     */
    @Override
    public AABB getRenderBoundingBox(CoreBlockEntity core) {
        if (ActivationEffects.isRunning(core.getBlockPos())) {
            // An ordinary box would let culling drop the beam, which reaches far above the block.
            return AABB.INFINITE;
        }
        // The box grows by (blocks − 1) / 2 + 1 on each side. For a 3-block core that is 2, giving
        // a 5-block box.
        return new AABB(core.getBlockPos()).inflate((core.size().blocks - 1) / 2.0 + 1.0);
    }

    /**
     * Raised cap; the per-size view distance is applied in {@link #shouldRender}.
     */
    @Override
    public int getViewDistance() {
        return 256;
    }

    @Override
    public boolean shouldRenderOffScreen(CoreBlockEntity core) {
        // Keeps the model and FX from being skipped when the block's own position is off screen.
        return true;
    }

    @Override
    public boolean shouldRender(CoreBlockEntity core, Vec3 cameraPos) {
        // Extended range during the activation so the beam stays visible from afar.
        double distance = ActivationEffects.isRunning(core.getBlockPos())
                ? 512 : core.size().viewDistance;
        // The distance is measured from the block centre.
        return Vec3.atCenterOf(core.getBlockPos()).closerThan(cameraPos, distance);
    }
}
