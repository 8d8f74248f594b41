/*
 * Plays the client-side activation sequence of cores, with one entry per block position in a
 * static map. start records the core's size, color and start game time and triggers the model's
 * activation animation; each client tick then derives progress from elapsed game time over the
 * size's activationTicks and calls tick, which plays due sound cues, the implosion sparks, a
 * one-time burst with the awakened message and a fading afterglow. Entries are dropped once
 * progress passes 1 or the block is no longer a core, and the whole map is cleared when the level
 * changes or the player logs out. progress and isRunning let other code query a position.
 */
package fun.zalvelio.cores.client;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.ZalveLioCores;
import fun.zalvelio.cores.block.CoreBlock;
import fun.zalvelio.cores.block.CoreBlockEntity;
import fun.zalvelio.cores.particle.EnergyParticleOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side effects of a core's activation sequence: timed sound cues, particles and the
 * "awakened" message. Everything is scaled by the core's size ({@link CoreSize#activationTicks}
 * and {@link CoreSize#fxScale}). Progress p runs from 0 to 1 over the sequence.
 */
@EventBusSubscriber(modid = ZalveLioCores.MOD_ID, value = Dist.CLIENT)
public final class ActivationEffects {

    /** A sound cue: progress at which it plays and the supplier of the sound. */
    private record Cue(float at, Supplier<SoundEvent> sound) {}

    /** Sound cues of the sequence, in order of progress. */
    private static final List<Cue> CUES = List.of(
            new Cue(0.00f, CoreRegistry.SOUND_AWAKEN),
            new Cue(0.02f, CoreRegistry.SOUND_OMEN),
            new Cue(0.08f, CoreRegistry.SOUND_CHARGE),
            new Cue(0.30f, CoreRegistry.SOUND_SURGE),
            new Cue(0.47f, CoreRegistry.SOUND_INHALE),
            new Cue(0.55f, CoreRegistry.SOUND_BURST),
            new Cue(0.55f, CoreRegistry.SOUND_THUNDER),
            new Cue(0.56f, CoreRegistry.SOUND_BOOM),
            new Cue(0.68f, CoreRegistry.SOUND_SHIMMER),
            new Cue(0.86f, CoreRegistry.SOUND_SETTLE));

    /** State of one running activation sequence. */
    private static final class Running {
        final BlockPos pos;
        final CoreSize size;
        final CoreColor color;
        /**
         * Game time when the sequence started; elapsed ticks are measured from it, so a new start
         * at the same position starts the sequence over.
         */
        final long start;
        /**
         * Index of the next unplayed entry in CUES; it only moves forward, so each cue plays at
         * most once per run.
         */
        int nextCue;
        /**
         * Set once the burst has run, so its one-time effects fire on the first tick with p >=
         * 0.55 and never again.
         */
        boolean burst;

        Running(BlockPos pos, CoreSize size, CoreColor color, long start) {
            this.pos = pos;
            this.size = size;
            this.color = color;
            this.start = start;
        }
    }

    /**
     * Keyed by block position, so a second start at the same position replaces the entry;
     * runningLevel is the level these positions belong to.
     */
    private static final Map<BlockPos, Running> RUNNING = new HashMap<>();
    private static ClientLevel runningLevel;

    private ActivationEffects() {}

    /** Starts the activation effects for the core at the given position. */
    public static void start(BlockPos pos) {
        ClientLevel level = Minecraft.getInstance().level;
        // Ignores calls when no level is loaded or the position holds no core, so size and color
        // always come from a CoreBlock.
        if (level == null || !(level.getBlockState(pos).getBlock() instanceof CoreBlock block)) {
            return;
        }
        if (level != runningLevel) { // different level/dimension: clean leftovers from the previous one.
            RUNNING.clear();
            runningLevel = level;
        }
        RUNNING.put(pos, new Running(pos, block.size(), block.color(), level.getGameTime()));
        // play the model's activation animation.
        if (level.getBlockEntity(pos) instanceof CoreBlockEntity core) {
            // These names must match the controller and trigger registered in
            // CoreBlockEntity.registerControllers.
            core.triggerAnim(CoreBlockEntity.ACTIVATION_CONTROLLER, CoreBlockEntity.ACTIVATE);
        }
    }

    /** Whether the core at the given position is playing its sequence. */
    public static boolean isRunning(BlockPos pos) {
        return !RUNNING.isEmpty() && RUNNING.containsKey(pos);
    }

    /** Progress 0..1 of a core's sequence, smoothed with partialTick, or -1 if not running. */
    public static float progress(BlockPos pos, float partialTick) {
        if (RUNNING.isEmpty()) {
            return -1f;
        }
        Running run = RUNNING.get(pos);
        ClientLevel level = Minecraft.getInstance().level;
        if (run == null || level == null) {
            return -1f;
        }
        // Adding partialTick smooths progress between ticks; e.g. if activationTicks were 200, 110
        // elapsed ticks plus 0.5 give p = 0.5525. Values outside 0 to 1 return -1.
        float p = (level.getGameTime() - run.start + partialTick) / run.size.activationTicks;
        return p >= 0f && p <= 1f ? p : -1f;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (RUNNING.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // A level change with no new start, such as a dimension switch, drops every entry because
        // its position refers to the old level.
        if (level == null || level != runningLevel) {
            RUNNING.clear();
            return;
        }
        Iterator<Running> it = RUNNING.values().iterator();
        while (it.hasNext()) {
            Running run = it.next();
            // Whole ticks only, without partialTick; an entry survives until p exceeds 1, so the
            // tick where p is exactly 1 still runs its effects.
            long t = level.getGameTime() - run.start;
            float p = (float) t / run.size.activationTicks;
            // finish if the time expired or the block was removed along the way.
            if (p > 1f || !(level.getBlockState(run.pos).getBlock() instanceof CoreBlock)) {
                // Removal goes through the iterator so the map can change during the loop.
                it.remove();
                continue;
            }
            tick(mc, level, run, p);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        RUNNING.clear();
        runningLevel = null;
    }

    // --- per-phase effects ---

    private static void tick(Minecraft mc, ClientLevel level, Running run, float p) {
        Vec3 c = Vec3.atCenterOf(run.pos);
        RandomSource random = level.random;
        float s = run.size.fxScale;

        // 1) play every sound cue whose progress has been reached.
        while (run.nextCue < CUES.size() && p >= CUES.get(run.nextCue).at()) {
            // CUES must stay sorted by progress, because this loop advances an index and stops at
            // the first cue not yet reached; several cues can play in one tick, as burst and
            // thunder do at 0.55.
            SoundEvent sound = CUES.get(run.nextCue++).sound().get();
            level.playLocalSound(c.x, c.y, c.z, sound, SoundSource.BLOCKS, 1.0f, 1.0f, false);
        }

        // 2) implosion (p 0.02 → 0.53): sparks are drawn into the core, growing denser and faster.
        if (p >= 0.02f && p < 0.55f - 0.02f) {
            // k runs from 0 at p = 0.02 to about 1 at p = 0.53; the spark count grows with k
            // squared, e.g. k = 0.5 and scale 1 give 1 + (int) 1.5 = 2 sparks this tick.
            float k = (p - 0.02f) / 0.51f;
            int count = 1 + (int) (k * k * 6f * s);
            for (int i = 0; i < count; i++) {
                Vec3 dir = CoreBlock.randomDirection(random);
                double radius = (2.5 + random.nextDouble() * 1.5) * s;
                // Lifetime shrinks from 26 ticks toward 12 as k rises, and because speed = radius
                // / life, later sparks rush inward faster.
                int life = Math.max(8, (int) (26 - 14 * k));
                double speed = radius / life;
                int rgb = random.nextInt(3) == 0 ? run.color.white : run.color.light;
                level.addParticle(new EnergyParticleOptions(rgb, 1.2f * s, life, 1.0f),
                        c.x + dir.x * radius, c.y + dir.y * radius, c.z + dir.z * radius,
                        -dir.x * speed, -dir.y * speed, -dir.z * speed);
            }
            // In the second half of the implosion, one tick in three also adds an electric spark
            // 0.8·s from the center that flies outward.
            if (k > 0.5f && random.nextInt(3) == 0) {
                Vec3 dir = CoreBlock.randomDirection(random);
                double r = 0.8 * s;
                level.addParticle(ParticleTypes.ELECTRIC_SPARK, c.x + dir.x * r, c.y + dir.y * r,
                        c.z + dir.z * r, dir.x * 0.2, dir.y * 0.2, dir.z * 0.2);
            }
        }

        // 3) burst (p 0.55, once): flash + sonic boom + ring + burst of motes + message.
        if (!run.burst && p >= 0.55f) {
            // Setting the flag first makes the burst fire once, even though p stays above 0.55 for
            // the rest of the run.
            run.burst = true;
            level.addParticle(ParticleTypes.FLASH, c.x, c.y, c.z, 0, 0, 0);
            level.addParticle(ParticleTypes.SONIC_BOOM, c.x, c.y, c.z, 0, 0, 0);
            // The ring has 72·s particles at evenly spaced angles, each moving outward
            // horizontally at 0.55·s with slight vertical jitter; every fourth one uses the white
            // tone.
            int ring = (int) (72 * s);
            for (int i = 0; i < ring; i++) {
                double a = Mth.TWO_PI * i / ring;
                double v = 0.55 * s;
                level.addParticle(new EnergyParticleOptions(i % 4 == 0 ? run.color.white : run.color.light,
                                1.8f * s, 22 + random.nextInt(10), 0.86f),
                        c.x, c.y, c.z, Math.cos(a) * v, (random.nextDouble() - 0.5) * 0.05, Math.sin(a) * v);
            }
            // Then 20·s mid-tone motes fly out in random directions, and 24 end rod particles rise
            // from near the center.
            for (int i = 0; i < (int) (20 * s); i++) {
                Vec3 dir = CoreBlock.randomDirection(random);
                level.addParticle(new EnergyParticleOptions(run.color.mid, 1.4f * s, 30 + random.nextInt(20), 0.9f),
                        c.x, c.y, c.z, dir.x * 0.35 * s, dir.y * 0.35 * s, dir.z * 0.35 * s);
            }
            for (int i = 0; i < 24; i++) {
                level.addParticle(ParticleTypes.END_ROD, c.x + (random.nextDouble() - 0.5) * 0.4, c.y,
                        c.z + (random.nextDouble() - 0.5) * 0.4, 0, 0.4 + random.nextDouble() * 0.8, 0);
            }
            // The message appears only when a local player exists; the true argument shows it
            // above the hotbar instead of in chat.
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("message.trcores.awakened")
                        .withStyle(Style.EMPTY.withColor(run.color.light).withBold(true)), true);
            }
        }

        // 4) afterglow (p 0.55 → 0.88): fading rising motes around the core.
        if (p > 0.55f && p < 0.88f) {
            // k falls from 1 just after p = 0.55 to 0 at p = 0.88, e.g. p = 0.66 gives k ≈ 0.67;
            // the end rod chance is k and the energy mote chance is 1.5·k, which is certain while
            // k is at least 2/3.
            float k = 1.0f - (p - 0.55f) / (0.88f - 0.55f);
            if (random.nextFloat() < k) {
                Vec3 dir = CoreBlock.randomDirection(random);
                double r = 0.7 * s;
                level.addParticle(ParticleTypes.END_ROD, c.x + dir.x * r, c.y + dir.y * r, c.z + dir.z * r,
                        dir.x * 0.06, dir.y * 0.06 + 0.02, dir.z * 0.06);
            }
            if (random.nextFloat() < k * 1.5f) {
                Vec3 dir = CoreBlock.randomDirection(random);
                double r = (1.0 + random.nextDouble() * 1.5) * s;
                level.addParticle(new EnergyParticleOptions(run.color.light, 1.0f * s, 40, 0.98f),
                        c.x + dir.x * r, c.y + dir.y * r, c.z + dir.z * r, 0, 0.02, 0);
            }
        }
    }
}
