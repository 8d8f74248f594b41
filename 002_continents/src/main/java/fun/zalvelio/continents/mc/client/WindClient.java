package fun.zalvelio.continents.mc.client;

import fun.zalvelio.continents.mc.StormState;
import fun.zalvelio.continents.mc.WindGustPayload;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the server's wind gusts.
 *
 * <p>Each wind payload re-anchors: whatever of the previous gust's budget is still unspent
 * ({@link #left}) is folded into the new one. A gust eases in and out across its lifetime
 * ({@link #share} spreads the budget as a squared sine).
 *
 * <p>Carrying happens at the player's {@code PlayerTickEvent.Pre}, for the player or a vehicle
 * they control.
 *
 * <p>The same tick drives the {@link StormState#gust} pulse and the rush-of-air sound.
 */
public final class WindClient {
    /** Carry multiplier while airborne. */
    private static final double AIR = 1.3;

    /**
     * dx and dz form the unit wind direction; blocks is the whole distance budget and ticks the
     * lifetime it is spread over.
     */
    private record Gust(double dx, double dz, double blocks, int ticks) {}

    @Nullable
    private static Gust gust;
    /**
     * Ticks elapsed in the live gust. Each payload resets it to 0, and left() counts delivered
     * shares from it.
     */
    private static int age;

    // Debug counters: how many gusts we received, and the last one's force.
    static int received;
    static float lastBlocks;

    @Nullable
    private static WindSound sound;

    private WindClient() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(WindClient::onPlayerTick);
        // Strip the upwind component of local input while a gust blows.
        NeoForge.EVENT_BUS.addListener(WindClient::onInput);
        NeoForge.EVENT_BUS.addListener(WindClient::onClientTick);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> reset());
    }

    public static void handle(WindGustPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A zero direction cannot be normalised. The !(x > 0) form also drops a NaN force
            // along with zero and negative ones.
            double len = Math.hypot(payload.dirX(), payload.dirZ());
            if (len < 1e-6 || !(payload.blocks() > 0.0f)) {
                return;
            }
            // Folds in the unspent budget. Example: a 4-block payload with 2 blocks left gives 6
            // blocks over ticks(6) = 22 ticks.
            double blocks = payload.blocks() + left();
            gust = new Gust(payload.dirX() / len, payload.dirZ() / len, blocks, ticks(blocks));
            age = 0;
            received++;
            // Records the payload's own force, without the carried-over remainder.
            lastBlocks = payload.blocks();
        });
    }

    private static void reset() {
        gust = null;
        age = 0;
        StormState.gust = 0.0f;
        if (sound != null) {
            sound.end();
            sound = null;
        }
    }

    /** Undelivered budget of the live gust. */
    private static double left() {
        Gust g = gust;
        if (g == null) {
            return 0.0;
        }
        double done = 0.0;
        // Capped at ticks so an expired gust that has not been cleared yet counts as fully
        // delivered.
        for (int i = 0; i < Math.min(age, g.ticks); i++) {
            done += share(i, g.ticks);
        }
        // Clamped because the summed shares can land slightly above 1.
        return Math.max(0.0, g.blocks * (1.0 - done));
    }

    /** Carry lifetime: 10 ticks plus 2 per block, capped at 30. */
    static int ticks(double blocks) {
        // Example: 2.5 blocks gives 15 ticks, and 0 blocks gives 10.
        return (int) Math.round(10.0 + 2.0 * Math.min(blocks, 10.0));
    }

    /** Fraction of the budget delivered on tick {@code i}: positive shares that sum to ~1. */
    static double share(int i, int n) {
        // For n >= 2 the midpoint samples of sin² sum to exactly n/2, so 2/n makes the shares add
        // up to 1.
        return 2.0 / n * envelope(i, n);
    }

    private static double envelope(int i, int n) {
        // Sampling slice midpoints (i + 0.5) keeps the first and last ticks non-zero.
        double s = Math.sin(Math.PI * (i + 0.5) / n);
        return s * s;
    }

    /** The entity that actually moves: we carry only what we control. */
    @Nullable
    private static Entity mover(LocalPlayer player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null) {
            // Flying and spectator players are never carried.
            return player.getAbilities().flying || player.isSpectator() ? null : player;
        }
        // A vehicle is carried only when it is simulated locally and this player is its
        // controlling passenger.
        return vehicle.isControlledByLocalInstance() && vehicle.getControllingPassenger() == player ? vehicle : null;
    }

    private static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LocalPlayer player) || gust == null) {
            return;
        }
        Gust g = gust;
        // An expired gust or a dead player drops the gust and zeroes the pulse.
        if (age >= g.ticks || !player.isAlive()) {
            gust = null;
            StormState.gust = 0.0f;
            return;
        }
        // Read before age++ so this tick's share matches what left() counts as delivered.
        double step = g.blocks * share(age, g.ticks);
        // The gust pulse advances even when no one is carried.
        StormState.gust = (float) envelope(age, g.ticks);
        // Age advances even with no mover, so that tick's share counts as spent and is never
        // carried into the next gust.
        age++;
        Entity mover = mover(player);
        if (mover == null) {
            return;
        }
        // The air bonus applies only to the player on foot: never to vehicles or swimmers.
        if (mover == player && !player.onGround() && !player.isInWater()) {
            step *= AIR;
        }
        // Cancel any horizontal velocity running against the wind before carrying.
        Vec3 v = mover.getDeltaMovement();
        double against = v.x * g.dx + v.z * g.dz;
        if (against < 0) {
            // Removes only the component pointing upwind. The crosswind and vertical velocity are
            // kept.
            mover.setDeltaMovement(v.x - against * g.dx, v.y, v.z - against * g.dz);
        }
        // A SELF move goes through collision, and the wind push is horizontal only.
        mover.move(MoverType.SELF, new Vec3(g.dx * step, 0, g.dz * step));
    }

    private static void onInput(MovementInputUpdateEvent event) {
        Gust g = gust;
        // Input is edited only when the player moves itself, not while steering a vehicle.
        if (g == null || !(event.getEntity() instanceof LocalPlayer player) || mover(player) != player) {
            return;
        }
        Input in = event.getInput();
        // Rotate the player-relative move into the world frame, strip the upwind part,
        // rotate back.
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yaw);
        double cos = Mth.cos(yaw);
        double wx = in.leftImpulse * cos - in.forwardImpulse * sin;
        double wz = in.forwardImpulse * cos + in.leftImpulse * sin;
        double against = wx * g.dx + wz * g.dz;
        if (against >= 0) {
            return;
        }
        // Scale the strip with the gust's envelope, capped at a full strip.
        double k = Math.min(1.0, 2.0 * envelope(Math.min(age, g.ticks - 1), g.ticks));
        wx -= against * g.dx * k;
        wz -= against * g.dz * k;
        // Inverse of the rotation above, applied after the strip.
        in.leftImpulse = (float) (wx * cos + wz * sin);
        in.forwardImpulse = (float) (-wx * sin + wz * cos);
    }

    /** Starts the wind loop once it would be audible; drops it when the world goes away. */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Keyed to the world, not the screen: a dropped connection must not leave the sound
        // playing on the title screen.
        if (mc.level == null || mc.player == null) {
            if (sound != null) {
                reset();
            }
            return;
        }
        float target = volume();
        // A stopped loop is replaced by a new instance. The 0.02 threshold is the same one
        // WindSound uses to count quiet ticks.
        if (target > 0.02f && (sound == null || sound.isStopped())) {
            sound = new WindSound();
            mc.getSoundManager().play(sound);
        }
    }

    /** Target loudness: the steady open-sky wind (silent under particle rain) plus the gust pulse. */
    private static float volume() {
        // Example: clientWind 1 gives a steady level of 0.125 under full cover and 0.5 at full
        // exposure. The gust pulse adds up to 0.55, and the total is capped at 1.
        float steady = StormState.particleRain ? 0f
                : 0.5f * StormState.clientWind * (0.25f + 0.75f * StormState.exposure);
        return Math.min(1f, steady + 0.55f * StormState.gust);
    }

    /** Looping rush of air whose volume chases {@link #volume()}; stops after three seconds of quiet. */
    private static final class WindSound extends AbstractTickableSoundInstance {
        private int quiet;

        WindSound() {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER, SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.volume = 0.01f;
            this.pitch = 0.7f;
        }

        @Override
        public void tick() {
            float base = volume();
            // Volume rises at most 0.05 and falls at most 0.03 per tick, so going from 0.01 to 1
            // takes about 20 ticks.
            this.volume += Mth.clamp(base - this.volume, -0.03f, 0.05f);
            this.volume = Math.max(0.001f, this.volume);
            this.pitch = 0.65f + 0.25f * StormState.clientWind + 0.15f * StormState.gust;

            // Nothing audible left: clear the slot for the next onset instead of holding a dead
            // loop open forever.
            this.quiet = (base < 0.02f) ? this.quiet + 1 : 0;
            // 60 ticks is three seconds at 20 ticks per second.
            if (this.quiet > 60) {
                this.stop();
            }
        }

        void end() {
            this.stop();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
