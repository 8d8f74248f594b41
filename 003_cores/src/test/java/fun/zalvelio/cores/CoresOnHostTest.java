/*
 * Checks the cores mod as the host loads it: its registrations, what a click on a core sends, the
 * play and reset commands, and each player's set of activated cores with its busy window. Each
 * test starts its own host in the same JUnit temp directory and closes it through
 * try-with-resources. Only the last test starts a second host on that directory, to read back what
 * the first one saved. Each player's received payloads, messages and sounds print under that
 * player's name in brackets, and the tests count those lines.
 */
package fun.zalvelio.cores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fun.zalvelio.cores.api.CoreActivatedEvent;
import fun.zalvelio.cores.block.CoreBlock;
import fun.zalvelio.cores.block.CoreBlockEntity;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** The cores mod loaded by the stand-in host from its mods.toml, driven by console lines. */
class CoresOnHostTest {
    /**
     * Payload prefixes: a line of the form "[player] payload: ..." shows which player received
     * which packet.
     */
    private static final String ACTIVATE = "payload: trcores:activate";
    private static final String QUAKE = "payload: trcores:quake";

    @TempDir
    Path game;

    /** Runs the lines; what was printed, one line each. */
    private static String run(Host host, String... lines) {
        // The output of each line is kept in order, so one string holds what the whole script
        // printed.
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(host.run(line));
        }
        return String.join("\n", out);
    }

    private static long count(String out, String text) {
        // Counts lines, not occurrences: a line holding the text twice counts once.
        return out.lines().filter(l -> l.contains(text)).count();
    }

    @Test
    void k1RegistersBlocksItemsBlockEntityTabParticleSoundsAndAttachment() throws IOException {
        try (Host host = Host.start(game, "--dedicated")) {
            for (CoreSize size : CoreSize.values()) {
                for (CoreColor color : CoreColor.values()) {
                    ResourceLocation id = CoreRegistry.blockId(size, color);
                    CoreBlock block = assertInstanceOf(CoreBlock.class, BuiltInRegistries.BLOCK.get(id));
                    assertEquals(List.of(size, color), List.of(block.size(), block.color()));
                    BlockItem item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id));
                    assertEquals(block, item.getBlock());
                    // Large cores must be epic, every other size rare.
                    assertEquals(size == CoreSize.LARGE ? Rarity.EPIC : Rarity.RARE, item.getRarity());
                    // A translatable component with no translation returns its key, so text still
                    // starting with "block." means the name is missing.
                    assertFalse(Component.translatable("block.trcores." + id.getPath()).getString().startsWith("block."));
                    // Each core goes to the same spot, replacing the previous one, before its
                    // block entity is read back.
                    run(host, "setblock 0 64 0 " + id);
                    CoreBlockEntity core = assertInstanceOf(CoreBlockEntity.class,
                            host.level("overworld").getBlockEntity(new BlockPos(0, 64, 0)));
                    assertEquals(List.of(size, color), List.of(core.size(), core.color()));
                    // The single "core" block entity type must accept every core block's default
                    // state.
                    assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ZalveLioCores.id("core")).isValid(block.defaultBlockState()));
                }
            }
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ZalveLioCores.id("cores"));
            assertEquals("Cores", tab.getDisplayName().getString());
            assertEquals(6, tab.getDisplayItems().size());
            assertEquals(BuiltInRegistries.ITEM.get(ZalveLioCores.id("core_large_purple")), tab.getIconItem().getItem());
            assertEquals(CoreRegistry.ENERGY_PARTICLE.get(), BuiltInRegistries.PARTICLE_TYPE.get(ZalveLioCores.id("energy")));
            List<String> sounds = new ArrayList<>();
            BuiltInRegistries.SOUND_EVENT.forEach(s -> sounds.add(s.getLocation().toString()));
            assertEquals(12, sounds.stream().filter(s -> s.startsWith("trcores:core.")).count(), sounds::toString);
            assertEquals(CoreRegistry.ACTIVATED_CORES.get(), NeoForgeRegistries.ATTACHMENT_TYPES.get(ZalveLioCores.id("activated_cores")));
        }
    }

    /** K2 with the integrated client (Alice): payloads, the quake radius (19 blocks in, 21 out), the event. */
    @Test
    void k2RightClickActivatesForTheClickerAndQuakesPlayersWithin20Blocks() throws IOException {
        try (Host host = Host.start(game, "--client", "Alice")) {
            List<CoreActivatedEvent> events = new ArrayList<>();
            // The listener collects every CoreActivatedEvent posted while the host runs, so the
            // size check below shows the click fired exactly one.
            NeoForge.EVENT_BUS.addListener(CoreActivatedEvent.class, events::add);
            // The core's centre is at x 0.5, so the second player stands 19 blocks away and the
            // third 21: one inside the 20-block quake radius, one outside.
            String out = run(host, "setblock 0 64 3 trcores:core_large_purple", "join Bob 19.5 64.5 3.5",
                    "join Carol 21.5 64.5 3.5", "use Alice 0 64 3");
            assertEquals(1, count(out, "[Alice] " + ACTIVATE + " ActivationPayload[pos=BlockPos{x=0, y=64, z=3}]"), out);
            // A large core's quake lasts 280 ticks at strength 1.0.
            assertEquals(1, count(out, "[Alice] " + QUAKE + " QuakePayload[pos=BlockPos{x=0, y=64, z=3}, ticks=280, strength=1.0]"), out);
            assertEquals(1, count(out, "[Bob] " + QUAKE), out);
            // Only the clicker gets the activation, and the player at 21 blocks receives nothing
            // at all.
            assertEquals(0, count(out, "[Bob] " + ACTIVATE) + count(out, "[Carol]"), out);
            assertEquals(1, events.size());
            CoreActivatedEvent e = events.getFirst();
            assertEquals(List.of("Alice", new BlockPos(0, 64, 3), CoreSize.LARGE, CoreColor.PURPLE),
                    List.of(e.getPlayer().getGameProfile().getName(), e.getPos(), e.getSize(), e.getColor()));
        }
    }

    /** K3: console with targets, an op with ~ and no targets; not a core; non-ops can't use it (level 2). */
    @Test
    void k3PlayNeedsACoreAndPermissionLevel2() throws IOException {
        try (Host host = Host.start(game, "--dedicated")) {
            run(host, "setblock 0 64 0 trcores:core_small_blue", "join Alice 0 64 2", "join Bob 30 64 0");
            // The console names a target, so only that player gets the activation, while the quake
            // still reaches the player standing two blocks from the core.
            String out = run(host, "cmd console trcores play 0 64 0 Bob");
            assertEquals(1, count(out, "[Bob] " + ACTIVATE), out);
            // A small core quakes for 200 ticks at strength 0.7, against 280 and 1.0 for the large
            // one.
            assertEquals(1, count(out, "[Alice] " + QUAKE + " QuakePayload[pos=BlockPos{x=0, y=64, z=0}, ticks=200, strength=0.7]"), out);
            assertTrue(out.contains("[console] Played the core activation for 1 player(s)"), out);

            out = run(host, "cmd console trcores play 5 64 5 Bob");
            // A position without a core gives the red error and sends no payload.
            assertTrue(out.contains("[console] §cThat block is not a core"), out);
            assertEquals(0, count(out, "payload"), out);

            // From the player at 0 64 2, ~ ~ ~-2 is 0 64 0, the core. Without op the command is
            // rejected as unknown.
            out = run(host, "cmd Alice trcores play ~ ~ ~-2");
            assertEquals(0, count(out, "payload"), out);
            assertTrue(out.contains("[Alice] §cUnknown"), out);
            out = run(host, "op Alice", "cmd Alice trcores play ~ ~ ~-2");
            // With no target, the activation goes only to the sender.
            assertEquals(1, count(out, "[Alice] " + ACTIVATE + " ActivationPayload[pos=BlockPos{x=0, y=64, z=0}]"), out);
            assertTrue(out.contains("[Alice] Played the core activation for 1 player(s)"), out);
        }
    }

    /** K4: reset of one position against reset of all. */
    @Test
    void k4ResetOnePositionOrAll() throws IOException {
        try (Host host = Host.start(game, "--dedicated")) {
            // Each click is followed by 200 ticks so the next one is not lost in the busy window.
            run(host, "setblock 0 64 0 trcores:core_small_blue", "setblock 9 64 0 trcores:core_small_frost", "join Alice 4 64 0",
                    "join Bob 4 64 4", "use Alice 0 64 0", "tick 200", "use Alice 9 64 0", "tick 200");
            // Removing one position from one player leaves that player's other core marked.
            String out = run(host, "cmd console trcores reset Alice 0 64 0");
            assertTrue(out.contains("[console] Removed 1 activated core(s) from 1 player(s)"), out);
            // The 20 ticks keep the next click out of the 20-tick quiet spell that follows an
            // "already awakened" reply, as the busy-window test shows. The reset core then
            // activates again.
            out = run(host, "use Alice 9 64 0", "tick 20", "use Alice 0 64 0");
            assertEquals(1, count(out, "[Alice] action bar: This core is already awakened"), out);
            assertEquals(1, count(out, "[Alice] " + ACTIVATE + " ActivationPayload[pos=BlockPos{x=0, y=64, z=0}]"), out);
            out = run(host, "cmd console trcores reset @a");
            // @a matches both players, and both cores still marked are removed.
            assertTrue(out.contains("[console] Removed 2 activated core(s) from 2 player(s)"), out);
        }
    }

    /** The busy window: a click inside it does nothing; K5: logging out ends it. Already-activated: message, sound. */
    @Test
    void busyWindowAlreadyActivatedAndLogoutK5() throws IOException {
        try (Host host = Host.start(game, "--dedicated")) {
            run(host, "setblock 0 64 0 trcores:core_small_blue", "setblock 9 64 0 trcores:core_small_purple", "join Alice 4 64 0",
                    "use Alice 0 64 0");
            // 199 ticks after a small core's activation the busy window is still open, so a click
            // on another core prints nothing for that player.
            String out = run(host, "tick 199", "use Alice 9 64 0");
            assertEquals(0, count(out, "[Alice]"), out);
            // Leaving and joining again ends the window at once, so the same click now activates.
            out = run(host, "leave Alice", "join Alice 4 64 0", "use Alice 9 64 0");
            assertEquals(1, count(out, "[Alice] " + ACTIVATE), out);

            out = run(host, "tick 200", "use Alice 0 64 0");
            // The reply is an action-bar line plus a sound played at the player's position, 4 64
            // 0, not at the core.
            assertEquals(List.of("[Alice] action bar: This core is already awakened", "[Alice] sound: trcores:core.already at 4.0 64.0 0.0"),
                    out.lines().filter(l -> l.startsWith("[Alice]")).collect(Collectors.toList()));
            // After a reply, clicks print nothing for 19 ticks; at the 20th tick the reply comes
            // back.
            out = run(host, "tick 19", "use Alice 0 64 0");
            assertEquals(0, count(out, "[Alice]"), out);
            out = run(host, "tick 1", "use Alice 0 64 0");
            assertEquals(1, count(out, "already awakened"), out);
        }
    }

    /** The activated set is copied on death and written by save, read back on the next start of the same world. */
    @Test
    void activatedSetSurvivesDeathAndSaveRestart() throws IOException {
        try (Host host = Host.start(game, "--dedicated")) {
            // After death and 280 ticks, the large core's quake length, a second click finds the
            // core still marked.
            String out = run(host, "setblock 0 64 0 trcores:core_large_blue", "join Alice 0 64 2", "use Alice 0 64 0", "kill Alice",
                    "tick 280", "use Alice 0 64 0");
            assertEquals(1, count(out, ACTIVATE), out);
            assertEquals(1, count(out, "already awakened"), out);
            // The save runs before the try block closes this host.
            run(host, "save");
        }
        // A new host on the same game directory must read the set back, so the click replies
        // instead of activating.
        try (Host host = Host.start(game, "--dedicated")) {
            String out = run(host, "join Alice 0 64 2", "use Alice 0 64 0");
            assertEquals(0, count(out, ACTIVATE), out);
            assertEquals(1, count(out, "already awakened"), out);
        }
    }
}
