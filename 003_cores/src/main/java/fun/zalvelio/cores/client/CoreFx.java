package fun.zalvelio.cores.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.block.CoreBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The core's activation FX. Two independent light effects:
 * <ul>
 *   <li>Rays – a shower of glowing triangular cones from the core centre. They grow in
 *       (0.12→0.55) and fade out (0.55→0.92).</li>
 *   <li>Pillar – a beacon beam above the core that swells quickly after 0.55 and then shrinks
 *       to a thin line by 0.95.</li>
 * </ul>
 */
final class CoreFx {

    /**
     * a, b and c form an equilateral triangle whose circumradius is the ray width.
     */
    private static final float HALF_SQRT_3 = (float) (Math.sqrt(3) / 2);

    private static final float RAYS_FROM = 0.12f;
    private static final float SPREAD_TO = 0.55f;
    private static final float RAYS_TO = 0.92f;
    private static final float PILLAR_TO = 0.95f;

    private CoreFx() {
    }

    static void render(CoreBlockEntity core, float p, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers) {
        CoreSize size = core.size();
        CoreColor color = core.color();
        // The seed comes from the block position, so each core has its own ray layout and it never
        // changes between frames.
        long seed = core.getBlockPos().asLong();

        if (p >= RAYS_FROM && p < RAYS_TO) {
            poseStack.pushPose();
            // PoseStack-local origin is the block origin: rays fan out from the core centre.
            poseStack.translate(0.5f, 0.5f, 0.5f);
            rays(poseStack, p, size, color, seed, buffers.getBuffer(RenderType.dragonRays()));
            // Both passes need identical arguments; with the same seed they produce the same
            // geometry.
            rays(poseStack, p, size, color, seed, buffers.getBuffer(RenderType.dragonRaysDepth()));
            poseStack.popPose();
        }

        Level level = core.getLevel();
        if (p >= SPREAD_TO && p < PILLAR_TO && level != null) {
            // q runs 0→1 over p 0.55–0.95.
            float q = (p - SPREAD_TO) / (PILLAR_TO - SPREAD_TO);
            // Rapid swell 0→1 over the first ~6%, then it shrinks to a thin line.
            float envelope = q < 0.06f ? q / 0.06f : 1f - smooth((q - 0.06f) / 0.94f);
            // Below 0.01 the beam is skipped rather than drawn as an invisible sliver.
            float radius = 0.32f * size.fxScale * envelope;
            if (radius > 0.01f) {
                poseStack.pushPose();
                poseStack.translate(0f, 0.5f, 0f);
                // Beam reaches 64 blocks above the build limit; inner glow is 0.6 of the outer radius.
                int height = level.getMaxBuildHeight() + 64 - core.getBlockPos().getY();
                BeaconRenderer.renderBeaconBeam(poseStack, buffers,
                        BeaconRenderer.BEAM_LOCATION, partialTick, 1f, level.getGameTime(),
                        0, height, 0xFF000000 | color.light, radius * 0.6f, radius);
                poseStack.popPose();
            }
        }
    }

    /**
     * The ray shower: white apex fading towards {@code color.mid} at the tips. The same seed is
     * used every frame, so the ray layout stays stable while the count grows.
     */
    private static void rays(PoseStack poseStack, float p, CoreSize size, CoreColor color,
                             long seed, VertexConsumer buffer) {
        float t;
        float fadeOut;
        if (p < SPREAD_TO) {
            // t runs 0→1 over p 0.12–0.55. fadeOut then runs 0→1 over p 0.55–0.92.
            t = (p - RAYS_FROM) / (SPREAD_TO - RAYS_FROM);
            fadeOut = 0f;
        } else {
            t = 1f;
            fadeOut = (p - SPREAD_TO) / (RAYS_TO - SPREAD_TO);
        }

        // The count follows (t + t²) / 2. At t = 0.5 that gives 37 rays for LARGE and 24 for other
        // sizes. At t = 1 it gives 100 and 64.
        int rayCount = Mth.floor((t + t * t) / 2f * (size == CoreSize.LARGE ? 100 : 64));
        float scale = size.fxScale;
        // White-hot apex dying off as the rays fade; rim colour with zero alpha.
        int apex = FastColor.ARGB32.colorFromFloat(1f - fadeOut, 1f, 1f, 1f);
        int rim = color.mid & 0x00FFFFFF;

        // Every ray draws the same eight values in the same order. This makes ray i identical on
        // every frame as the count grows. Changing the number of draws per ray reshuffles the
        // whole layout.
        RandomSource random = RandomSource.create(seed);
        Quaternionf rotation = new Quaternionf();
        Vector3f zero = new Vector3f();
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        Vector3f c = new Vector3f();

        poseStack.pushPose();
        for (int i = 0; i < rayCount; i++) {
            // Random orientation per ray, accumulated onto the previous one, with a slow spin
            // that follows the progress.
            rotation.rotationXYZ(
                            random.nextFloat() * Mth.TWO_PI,
                            random.nextFloat() * Mth.TWO_PI,
                            random.nextFloat() * Mth.TWO_PI)
                    .rotateXYZ(
                            random.nextFloat() * Mth.TWO_PI,
                            random.nextFloat() * Mth.TWO_PI,
                            random.nextFloat() * Mth.TWO_PI + p * Mth.HALF_PI);
            // The pose is not popped per ray, so each rotation stacks onto the previous one. The
            // outer push/pop restores the stack.
            poseStack.mulPose(rotation);

            // Length is 3–9 (plus up to 3 while fading) × fxScale, starting at 45% while t = 0.
            float len = (random.nextFloat() * 6f + 3f + fadeOut * 3f) * scale * (0.45f + 0.55f * t);
            float wid = (random.nextFloat() * 0.55f + 0.25f + fadeOut * 0.5f) * scale;

            // Triangular pyramid along local +Y with its apex at the origin.
            a.set(-HALF_SQRT_3 * wid, len, -0.5f * wid);
            b.set(HALF_SQRT_3 * wid, len, -0.5f * wid);
            c.set(0f, len, wid);

            PoseStack.Pose pose = poseStack.last();
            // Three side faces sharing the apex.
            buffer.addVertex(pose, zero).setColor(apex);
            buffer.addVertex(pose, a).setColor(rim);
            buffer.addVertex(pose, b).setColor(rim);
            buffer.addVertex(pose, zero).setColor(apex);
            buffer.addVertex(pose, b).setColor(rim);
            buffer.addVertex(pose, c).setColor(rim);
            buffer.addVertex(pose, zero).setColor(apex);
            buffer.addVertex(pose, c).setColor(rim);
            buffer.addVertex(pose, a).setColor(rim);
        }
        poseStack.popPose();
    }

    /**
     * Smoothstep with the input clamped to 0–1.
     */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
