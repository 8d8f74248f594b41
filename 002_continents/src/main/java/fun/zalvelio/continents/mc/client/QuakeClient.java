/*
 * Client-side quake effects driven by server payloads. handle stores clamped targets on the client
 * thread, and each client tick eases intensity toward the target by at most 0.05. The same tick
 * then plays rumble sounds, debris and dust and gives random pushes. The camera and input
 * listeners read the same static intensity, shake, stagger and rumble fields, so every effect
 * fades as intensity eases down. init registers the listeners, and logging out or losing the level
 * resets the seismic state.
 */
package fun.zalvelio.continents.mc.client;

import fun.zalvelio.continents.mc.QuakePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-side seismic state: eased intensity, camera shake, movement stagger and reactive ambience. */
public final class QuakeClient {

    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Last server intensity, clamped to [0, 1]; intensity approaches it by at most 0.05 per tick,
     * so a full 0 to 1 swing takes 20 ticks.
     */
    private static float target;
    private static float intensity;
    /**
     * When set, the tick skips onset, debris, dust and stagger, the camera amplitude drops from
     * 1.6 to 0.35, and the input wobble is off.
     */
    private static boolean rumble;
    /**
     * shake and stagger are server multipliers starting at 1; reset() leaves them at the last
     * received values.
     */
    private static float shake = 1f;
    private static float stagger = 1f;
    /**
     * Tick countdown to the next ambient rumble; it starts at 0, so the first active tick plays
     * one at once.
     */
    private static int nextRumble;
    /**
     * Latches the onset sound so it plays once per rise above 0.3; it clears whenever the effects
     * stop (intensity at or below 0.002, no player, paused) or on reset.
     */
    private static boolean shaking;

    private QuakeClient() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(QuakeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(QuakeClient::onCamera);
        NeoForge.EVENT_BUS.addListener(QuakeClient::onInput);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
    }

    public static void handle(QuakePayload payload, IPayloadContext ctx) {
        // enqueueWork applies the writes on the client thread, where the tick, camera and input
        // listeners read these fields.
        ctx.enqueueWork(() -> {
            target = Mth.clamp(payload.intensity(), 0f, 1f);
            rumble = payload.rumble();
            shake = Math.max(0f, payload.shake());
            stagger = Math.max(0f, payload.stagger());
        });
    }

    private static void reset() {
        target = 0f;
        intensity = 0f;
        rumble = false;
        shaking = false;
    }

    public static float intensity() {
        return intensity;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Resets only when something is left, so ticks outside a world do no repeated work.
            if (intensity != 0f) reset();
            return;
        }

        // Example: target 1 and intensity 0.2 give 0.25 this tick; target 0 and intensity 0.03
        // give exactly 0.
        intensity += Mth.clamp(target - intensity, -0.05f, 0.05f);
        LocalPlayer player = mc.player;
        // Intensity keeps easing even while paused; only the effects below are skipped.
        if (intensity <= 0.002f || player == null || mc.isPaused()) {
            shaking = false;
            return;
        }

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        // Ambience: a deep rumble below the player, repeated at a random cadence.
        if (--nextRumble <= 0) {
            // Next rumble comes after 30 to 59 ticks.
            nextRumble = 30 + RANDOM.nextInt(30);
            mc.level.playLocalSound(x, y - 3, z, SoundEvents.WARDEN_EMERGE, SoundSource.AMBIENT,
                    0.25f + 0.7f * intensity, 0.5f + 0.1f * RANDOM.nextFloat(), false);
            mc.level.playLocalSound(x, y - 2, z, SoundEvents.AMBIENT_BASALT_DELTAS_ADDITIONS.value(),
                    SoundSource.AMBIENT, 0.4f + 0.6f * intensity, 0.6f + 0.2f * RANDOM.nextFloat(), false);
        }
        if (rumble) return; // minor/aftershocks stay quiet

        // Shock onset: an abrupt collapse impact, independent of the ambient rumble cadence.
        if (!shaking && intensity > 0.3f) {
            shaking = true;
            mc.level.playLocalSound(x, y - 4, z, SoundEvents.DEEPSLATE_BREAK, SoundSource.AMBIENT, 1f, 0.5f, false);
            mc.level.playLocalSound(x, y - 4, z, SoundEvents.WARDEN_EMERGE, SoundSource.AMBIENT, 0.8f, 0.45f, false);
        }

        // Debris: occasional block-break noises from the nearby ground and short-lived falling dust.
        if (RANDOM.nextFloat() < 0.3f * intensity) {
            // Picks a random block in a 13 by 13 square one below the player's feet.
            BlockPos at = BlockPos.containing(x + RANDOM.nextInt(13) - 6, y - 1, z + RANDOM.nextInt(13) - 6);
            BlockState state = mc.level.getBlockState(at);
            if (!state.isAir()) {
                mc.level.playLocalSound(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                        state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 0.35f * intensity,
                        0.55f + 0.2f * RANDOM.nextFloat(), false);
            }
        }
        // Whole part plus a chance for the fraction: intensity 0.5 gives 1.5, so 1 dust and a 50%
        // chance of a second; intensity 1 gives exactly 3.
        int dust = (int) (intensity * 3) + (RANDOM.nextFloat() < (intensity * 3) % 1f ? 1 : 0);
        for (int i = 0; i < dust; i++) {
            double px = x + (RANDOM.nextDouble() * 2 - 1) * 7;
            double pz = z + (RANDOM.nextDouble() * 2 - 1) * 7;
            BlockState state = groundBelow(mc, px, y + 1, pz);
            mc.level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                    px, y + 2 + RANDOM.nextDouble() * 3, pz, 0, 0, 0);
            // Ground tremor motes near the feet sell the violence of strong shocks.
            double gx = x + (RANDOM.nextDouble() * 2 - 1) * 3;
            double gz = z + (RANDOM.nextDouble() * 2 - 1) * 3;
            mc.level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, groundBelow(mc, gx, y + 0.5, gz)),
                    gx, y + 0.1, gz, 0, 0.1 + 0.15 * RANDOM.nextDouble(), 0);
        }

        // Staggers: small jolts in a random direction while on foot, never while flying or riding.
        if (player.onGround() && !player.getAbilities().flying && !player.isPassenger()
                && RANDOM.nextFloat() < 0.04f * intensity * stagger) {
            double a = RANDOM.nextDouble() * Math.PI * 2;
            // stagger is capped at 2, so at intensity 1 a push is 0.24 to 0.44 blocks per tick of
            // velocity at most.
            double push = (0.12 + 0.1 * RANDOM.nextDouble()) * intensity * Math.min(stagger, 2);
            player.push(Math.cos(a) * push, 0, Math.sin(a) * push);
        }
    }

    /** First solid, dry block at/below the given height — the dust particles take the ground's material. */
    private static BlockState groundBelow(Minecraft mc, double x, double y, double z) {
        // Scans at most six blocks downward, skipping air and any block holding fluid, and falls
        // back to stone.
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        for (int i = 0; i < 6; i++) {
            BlockState state = mc.level.getBlockState(pos);
            if (!state.isAir() && state.getFluidState().isEmpty()) {
                return state;
            }
            pos.move(0, -1, 0);
        }
        return Blocks.STONE.defaultBlockState();
    }

    /** Player age in seconds, interpolated by the partial tick; 0 without a player. */
    private static double time(float partial) {
        Minecraft mc = Minecraft.getInstance();
        // tickCount runs at 20 ticks per second; adding the partial tick keeps motion smooth
        // between ticks.
        return mc.player == null ? 0 : (mc.player.tickCount + partial) / 20.0;
    }

    /** Multi-frequency shake noise in [-1, 1] — a sum of detuned sines. */
    private static double tremor(double t, double seed) {
        // The weights sum to 1, so the result stays within [-1, 1].
        return 0.55 * Math.sin(2 * Math.PI * 7.3 * t + seed)
                + 0.3 * Math.sin(2 * Math.PI * 12.1 * t + 2 * seed)
                + 0.15 * Math.sin(2 * Math.PI * 19.7 * t + 3 * seed);
    }

    private static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (intensity <= 0.002f || shake <= 0f) return;

        double t = time((float) event.getPartialTick());
        // Example: intensity 0.5, shake 1, no rumble gives 0.8 degrees peak pitch, 0.64 yaw and
        // 0.88 roll.
        float amp = intensity * shake * (rumble ? 0.35f : 1.6f); // degrees, eased by intensity

        // Each axis uses its own seed so pitch, yaw and roll do not move in step.
        event.setPitch(event.getPitch() + amp * (float) tremor(t, 0.3));
        event.setYaw(event.getYaw() + amp * 0.8f * (float) tremor(t, 1.7));
        event.setRoll(event.getRoll() + amp * 1.1f * (float) tremor(t, 2.9));
    }

    /** Stagger wobble: a slow sideways drift rotates the typed direction, and the shock rolls the
     *  walking speed down — both ride on the live shake level, easing back as quakes decay. */
    private static void onInput(MovementInputUpdateEvent event) {
        // A higher floor than the camera's 0.002, so the steering wobble ends before the shake
        // does.
        if (intensity < 0.05f || rumble || stagger <= 0f) return;
        if (!(event.getEntity() instanceof LocalPlayer player)
                || !player.onGround() || player.getAbilities().flying || player.isPassenger()) {
            return;
        }
        Input in = event.getInput();
        // Input updates once per tick, so the whole tick count is enough here.
        double t = time(0);
        // Veer is in radians: at intensity 1 and stagger 2 it can reach about 1.1.
        double veer = intensity * Math.min(stagger, 2) * 0.55
                * (0.7 * Math.sin(2 * Math.PI * 0.45 * t + 1.0) + 0.3 * Math.sin(2 * Math.PI * 1.3 * t));
        double cos = Math.cos(veer);
        double sin = Math.sin(veer);
        // Example: intensity 1 with stagger 2 or more gives 0.6; intensity 0.5 with stagger 1
        // gives 0.9.
        double slow = 1 - 0.2 * intensity * Math.min(stagger, 2); // off footing: at most -40% speed
        float left = in.leftImpulse;
        float forward = in.forwardImpulse;
        // Rotates the (left, forward) impulse by veer, then scales both by slow; both old values
        // are read first so neither is overwritten mid-rotation.
        in.leftImpulse = (float) ((left * cos - forward * sin) * slow);
        in.forwardImpulse = (float) ((left * sin + forward * cos) * slow);
    }
}
