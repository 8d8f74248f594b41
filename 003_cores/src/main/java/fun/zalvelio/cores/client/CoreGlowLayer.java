package fun.zalvelio.cores.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.block.CoreBlockEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.texture.AutoGlowingTexture;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Self-luminous core parts, drawn with the Geckolib {@code AutoGlowingTexture.getRenderType} pass.
 * <p>Brightness is modulated two ways:
 * <ul>
 *   <li>An idle breathing pulse whose period is half of {@link CoreSize#cycleTicks}.</li>
 *   <li>The activation flash ({@link ActivationEffects}): ramp up to full brightness, hold,
 *       then settle back to the idle pulse.</li>
 * </ul>
 */
public class CoreGlowLayer extends AutoGlowingGeoLayer<CoreBlockEntity> {

    public CoreGlowLayer(GeoRenderer<CoreBlockEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, CoreBlockEntity core, BakedGeoModel model,
                       @Nullable RenderType renderType, MultiBufferSource bufferSource,
                       @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // The glow render type is derived from the same texture the model uses.
        RenderType glow = AutoGlowingTexture.getRenderType(getTextureResource(core));
        float b = brightness(core, partialTick);
        // Full sky light; brightness is applied as a grey vertex tint.
        getRenderer().reRender(model, poseStack, bufferSource, core, glow,
                bufferSource.getBuffer(glow), partialTick, LightTexture.FULL_SKY, packedOverlay,
                FastColor.ARGB32.colorFromFloat(1, b, b, b));
    }

    /** Breathing floor 0.78–1.0, pushed to 1.0 during the activation flash. */
    private static float brightness(CoreBlockEntity core, float partialTick) {
        // Without a level there is no game time, so the glow stays at full brightness.
        if (core.getLevel() == null) {
            return 1;
        }
        CoreSize size = core.size();
        float time = core.getLevel().getGameTime() + partialTick;
        // The sine argument uses 2 × TWO_PI / cycleTicks, so one pulse takes half a cycle. With
        // cycleTicks = 80 the period is 40 ticks.
        float idle = 0.78f + 0.22f * (0.5f + 0.5f * Mth.sin(time * Mth.TWO_PI * 2f / size.cycleTicks));

        float p = ActivationEffects.progress(core.getBlockPos(), partialTick);
        // A negative progress means no activation is running at this position.
        if (p < 0) {
            return idle;
        }
        // Boost ramps up over p 0–0.30, holds until 0.85, then falls back to 0 at p = 1. The clamp
        // covers p past 1.
        float boost = p < 0.30f ? p / 0.30f
                : p < 0.85f ? 1f
                : (1f - p) / 0.15f;
        return Mth.lerp(Mth.clamp(boost, 0f, 1f), idle, 1f);
    }
}
