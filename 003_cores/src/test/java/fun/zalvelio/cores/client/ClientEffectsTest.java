/*
 * Runs the cores mod's client side on a fresh host per test, with a small blue core placed at 0 64
 * 3 first. It checks sounds, particles, the action-bar message, camera shake and drawn layers,
 * using what the host prints or what the client last drew. Each activation starts as a right-click
 * sent as a console line, so every client effect follows the server's payloads.
 */
package fun.zalvelio.cores.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/**
 * Jobs K6 and K7 on the host's integrated client ({@code --client Alice}): the mod is loaded from its mods.toml, a
 * small blue core stands 3 blocks from Alice, and her right-click goes through the server path, whose payloads run
 * the mod's client handlers.
 */
class ClientEffectsTest {

    @TempDir
    Path dir;

    private Host host;

    /**
     * A new host per test keeps one test's activation and busy window from reaching the next.
     */
    @BeforeEach
    void start() throws IOException {
        host = Host.start(dir, "--client", "Alice");
        host.run("setblock 0 64 3 trcores:core_small_blue");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void k6ActivationPlaysItsSoundsParticlesAndMessage() {
        host.run("use Alice 0 64 3");
        List<String> lines = host.run("tick 210");

        List<String> cues = lines.stream().filter(l -> l.startsWith("[sound] trcores:core.activate."))
                .map(l -> l.substring(30, l.indexOf(" at "))).toList();
        assertEquals(List.of("awaken", "omen", "charge", "surge", "inhale", "burst", "thunder", "boom", "shimmer",
                "settle"), cues);
        // The first cue plays at the core's block centre, 0.5 64.5 3.5.
        assertTrue(lines.contains("[sound] trcores:core.activate.awaken at 0.5 64.5 3.5"), lines::toString);

        // Energy particles are built by EnergyParticle through its provider, in the core's three colours only.
        Set<String> colours = new HashSet<>();
        // Captures the six characters after "#" on each energy-particle line; together they must
        // be exactly three colours.
        Matcher m = Pattern.compile("trcores:energy by EnergyParticle #(\\w{6})").matcher(String.join("\n", lines));
        while (m.find()) {
            colours.add(m.group(1));
        }
        assertEquals(Set.of("3BB8FF", "8DEBFF", "E6FBFF"), colours);

        List<String> shown = lines.stream().filter(l -> l.startsWith("[Alice] action bar: ")).toList();
        assertEquals(1, shown.size(), lines::toString);
        assertTrue(shown.getFirst().startsWith("[Alice] action bar: §#8DEBFF§l"), shown::toString);
        assertFalse(shown.getFirst().contains("message.trcores"), shown::toString);
        // The message must come after the burst cue, not with the first sounds.
        assertTrue(lines.indexOf(shown.getFirst()) > lines.indexOf("[sound] trcores:core.activate.burst at 0.5 64.5 3.5"));
    }

    @Test
    void k6QuakeShakesTheCameraThenSettles() {
        // No camera lines before the click, so the shake comes from the activation.
        assertTrue(host.run("tick 5").stream().noneMatch(l -> l.startsWith("[camera]")));
        host.run("use Alice 0 64 3");
        List<String> camera = host.run("tick 210").stream().filter(l -> l.startsWith("[camera]")).toList();

        assertTrue(camera.size() > 100, camera::toString);
        assertEquals("[camera] settled", camera.getLast());
        assertEquals(1, camera.stream().filter(l -> l.equals("[camera] settled")).count(), camera::toString);
        double maxRoll = camera.stream().filter(l -> l.contains("roll"))
                .mapToDouble(l -> Math.abs(Double.parseDouble(l.substring(l.lastIndexOf(' ') + 1)))).max().orElse(0);
        // A small core quakes at strength 0.7, so roll may reach at most 1.6 * 0.7 = 1.12.
        assertTrue(maxRoll > 0.3 && maxRoll <= 1.6 * 0.7 + 1e-6, "max roll " + maxRoll);
    }

    /** The shake falls off linearly to 0.4 of full strength at 20 blocks, and stops past 24 blocks. */
    @Test
    void quakeFallsOffWithDistance() {
        host.run("use Alice 0 64 3");
        // 115 ticks in, the quake is still running, and every shake call below happens within that
        // same tick, so the ratios compare like with like.
        host.run("tick 115");
        double full = shake(0);
        assertTrue(full > 0.01, "shake at the core " + full);
        // Linear falloff from 1 at the core to 0.4 at 20 blocks gives 1 - 0.6 * 10 / 20 = 0.7 at
        // 10 blocks.
        assertEquals(0.7, shake(10) / full, 1e-4);
        assertEquals(0.4, shake(20) / full, 1e-4);
        assertEquals(0.4, shake(23) / full, 1e-4);
        assertEquals(0.0, shake(25));
    }

    /** How far the camera turns this frame (yaw, pitch, roll) with Alice's eyes {@code d} blocks from the core. */
    private double shake(double d) {
        // Subtracting 1.62 puts the eyes, not the feet, at 64.5, level with the core's centre, d
        // blocks along z.
        Minecraft.getInstance().player.setPos(0.5, 64.5 - 1.62, 3.5 + d);
        // All starting angles are zero, so the angles left after the listeners run are the shake
        // alone.
        ViewportEvent.ComputeCameraAngles a = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0));
        return Math.sqrt(a.getYaw() * a.getYaw() + a.getPitch() * a.getPitch() + a.getRoll() * a.getRoll());
    }

    @Test
    void k7RendererReachesTheGlowLayerAndTheActivationFx() {
        host.run("tick 1");
        Map<String, Integer> idle = Map.copyOf(host.client().lastFrame());
        assertTrue(idle.containsKey("geckolib_glowing[trcores:textures/block/core_small_blue_glowmask.png]"), idle::toString);
        // When idle, the glow-mask layer is drawn and the activation rays are not.
        assertFalse(idle.containsKey("dragon_rays"), idle::toString);

        host.run("use Alice 0 64 3");
        host.run("tick 60");
        Map<String, Integer> running = host.client().lastFrame();
        assertTrue(running.getOrDefault("dragon_rays", 0) > 0, running::toString);
        assertTrue(running.getOrDefault("dragon_rays_depth", 0) > 0, running::toString);
        assertTrue(running.containsKey("geckolib_glowing[trcores:textures/block/core_small_blue_glowmask.png]"));

        host.run("tick 150");
        // 60 + 150 = 210 ticks after the click the rays are no longer drawn.
        assertFalse(host.client().lastFrame().containsKey("dragon_rays"), host.client().lastFrame()::toString);
    }
}
