package fun.zalvelio.cores.client;

import fun.zalvelio.cores.ZalveLioCores;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Local camera shake for nearby players while a core activation is in progress. Quakes are tracked
 * by position, so the camera moves only for players close to the core; the falling-block dust
 * and the ground burst are spawned client-side around the local player.
 */
@EventBusSubscriber(modid = ZalveLioCores.MOD_ID, value = Dist.CLIENT)
public final class CameraQuake {

    /** Quakes fall off linearly towards this radius around the core. */
    private static final double RADIUS = 20;
    private static final float MAX_YAW = 1.4f;
    private static final float MAX_PITCH = 1.1f;
    private static final float MAX_ROLL = 1.6f;

    /**
     * Quakes are compared by value, so two quakes with identical fields count as one in
     * BURST_DONE.
     */
    private record Quake(Vec3 centre, long start, int ticks, float strength) {
    }

    private static final List<Quake> QUAKES = new ArrayList<>();
    private static ClientLevel quakeLevel;
    /** The quakes whose ground burst has been spawned. */
    private static final Set<Quake> BURST_DONE = new HashSet<>();

    private CameraQuake() {
    }

    /** Begins a nearby shake for the activation that just started at {@code pos}. */
    public static void start(BlockPos pos, int ticks, float strength) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Quakes from a previous level hold positions that mean nothing in the new one, so they
        // are dropped when the level changes.
        if (level != quakeLevel) {
            QUAKES.clear();
            quakeLevel = level;
        }
        // The start is stored as level game time, so progress is measured in ticks and pauses
        // whenever game time stops.
        QUAKES.add(new Quake(Vec3.atCenterOf(pos), level.getGameTime(), ticks, strength));
    }

    /**
     * Curve over a quake's progress: brief build-up, a jump to full strength, a short hold, then
     * a smooth tail. Zero at both ends.
     */
    private static float envelope(float p) {
        // Outside 0.05–0.90 there is no shake. This also covers p below 0 or above 1 from stale or
        // not-yet-started quakes.
        if (p < 0.05f || p > 0.90f) {
            return 0;
        }
        // Build-up rises from 0.12 to 0.52 quadratically. At p = 0.275, k = 0.5 and the value is
        // 0.22.
        if (p < 0.50f) {
            float k = (p - 0.05f) / (0.50f - 0.05f);
            return 0.12f + 0.40f * k * k;
        }
        // This rises from 0.52 to 1 and meets the end of the build-up with no step.
        if (p < 0.55f) {
            return Mth.lerp((p - 0.50f) / 0.05f, 0.52f, 1f);
        }
        if (p < 0.62f) {
            return 1f;
        }
        // Smoothstep tail over 0.62–0.90, falling from 1 to 0. The 0.55 + 0.07 term equals the
        // 0.62 hold end.
        float k = (p - 0.55f - 0.07f) / (0.90f - 0.62f);
        return 1f - k * k * (3f - 2f * k);
    }

    /**
     * Combined shake strength at the player.
     */
    private static float intensity(LocalPlayer player, ClientLevel level, float partialTick) {
        float total = 0;
        for (Quake q : QUAKES) {
            // p is not clamped; envelope() zeroes anything out of range.
            float p = (level.getGameTime() - q.start + partialTick) / q.ticks;
            double d = player.getEyePosition(partialTick).distanceTo(q.centre);
            if (d > RADIUS + 4) {
                continue;
            }
            // Falloff is 1.0 at the core, 0.7 at 10 blocks and 0.4 at 20. It stays at 0.4 out to
            // the 24-block cutoff.
            float falloff = (float) Mth.clamp(1.0 - 0.60 * d / RADIUS, 0.4, 1.0);
            total += envelope(p) * q.strength * falloff;
        }
        // Overlapping quakes add up, capped at 1.2.
        return Math.min(total, 1.2f);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (QUAKES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.level != quakeLevel) {
            return;
        }
        float partialTick = (float) event.getPartialTick();
        // A screen effect scale of 0 in the player's options disables the shake entirely.
        float amount = intensity(mc.player, mc.level, partialTick)
                * mc.options.screenEffectScale().get().floatValue();
        if (amount <= 0) {
            return;
        }
        float t = mc.level.getGameTime() + partialTick;
        // noise() amplitudes sum to 1, so yaw moves at most amount × 1.4 degrees. Different
        // frequencies keep the three axes out of step.
        event.setYaw(event.getYaw() + amount * MAX_YAW * noise(t, 2.3f, 5.1f, 9.7f));
        event.setPitch(event.getPitch() + amount * MAX_PITCH * noise(t, 2.9f, 6.3f, 11.3f));
        event.setRoll(event.getRoll() + amount * MAX_ROLL * noise(t, 1.7f, 4.4f, 8.9f));
    }

    /**
     * Sum of incommensurate sines: a smooth, non-repeating "handheld" shake. Amplitude is applied
     * by the caller.
     */
    private static float noise(float t, float a, float b, float c) {
        return 0.5f * Mth.sin(t * a) + 0.3f * Mth.sin(t * b + 1.7f) + 0.2f * Mth.sin(t * c + 0.4f);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (QUAKES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || level != quakeLevel || mc.player == null) {
            QUAKES.clear();
            return;
        }
        // A quake ends once more than its tick count has passed since its start.
        QUAKES.removeIf(q -> level.getGameTime() - q.start > q.ticks);
        // Burst marks are kept only for live quakes, so the set cannot grow past the quake list.
        BURST_DONE.retainAll(QUAKES);
        if (QUAKES.isEmpty() || mc.isPaused()) {
            return;
        }

        float amount = intensity(mc.player, level, 0);
        RandomSource random = level.random;
        BlockPos feet = mc.player.blockPosition();
        BlockState ground = level.getBlockState(feet.below());

        // Falling dust above the player within a 10-block square. Density ramps with the shake,
        // so the quiet onset barely shows.
        if (amount > 0.2f && random.nextFloat() < amount) {
            // The particle count is 1 + floor(amount × 3). At the 1.2 cap that is 4 per tick.
            for (int i = 0; i < 1 + (int) (amount * 3); i++) {
                double x = mc.player.getX() + (random.nextDouble() - 0.5) * 10;
                double z = mc.player.getZ() + (random.nextDouble() - 0.5) * 10;
                double y = mc.player.getY() + 2.5 + random.nextDouble() * 3;
                BlockState above = level.getBlockState(BlockPos.containing(x, y + 1, z));
                // Dust takes the texture of the block above the sample point, or falls back to the
                // block under the player's feet.
                BlockState dust = above.isAir() ? ground : above;
                if (!dust.isAir()) {
                    level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, dust),
                            x, y, z, 0, 0, 0);
                }
            }
        }

        // Once each quake reaches 55%: a ground-coloured ring of block particles around the player.
        boolean atBurst = QUAKES.stream().filter(q ->
                (float) (level.getGameTime() - q.start) / q.ticks >= 0.55f)
                .map(BURST_DONE::add).reduce(false, Boolean::logicalOr);
        if (atBurst) {
            if (!ground.isAir()) {
                for (int i = 0; i < 40; i++) {
                    double a = random.nextDouble() * Mth.TWO_PI;
                    // The ring spans radii 0.5–3.0 around the feet and launches upward at
                    // 0.15–0.40.
                    double r = 0.5 + random.nextDouble() * 2.5;
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            mc.player.getX() + Math.cos(a) * r, mc.player.getY() + 0.05,
                            mc.player.getZ() + Math.sin(a) * r,
                            0, 0.15 + random.nextDouble() * 0.25, 0);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        QUAKES.clear();
        // Clearing quakeLevel makes the next start() treat any level as new.
        quakeLevel = null;
    }
}
