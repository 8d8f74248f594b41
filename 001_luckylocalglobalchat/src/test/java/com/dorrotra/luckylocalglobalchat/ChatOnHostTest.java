/*
 * Drives a whole server host through text commands and checks what each player's client received.
 * Each test calls start, which closes any running host and starts a fresh one in the same
 * temporary directory with optional options such as "--without luckperms", then joins four players
 * at fixed spots. say sends one chat line and keeps only the per-player output. start and stop
 * share the host field, so a test may restart with other options and still find the config the
 * first run wrote.
 */
package com.dorrotra.luckylocalglobalchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/**
 * Jobs C1-C6 on the stand-in host: it loads the mod from its mods.toml, players type chat lines
 * and the tests read what each player received ({@code [NAME] text}, colours as § codes).
 */
class ChatOnHostTest {

    /**
     * The host writes its config here; c6 edits that file between two starts.
     */
    @TempDir
    Path dir;

    private Host host;

    /** Starts the host; Alice at 0, Bob 50 and Carol 150 blocks away (100 from Bob), Dave in the Nether. */
    private void start(String... options) throws IOException {
        // Closing first lets one test restart the host, as c6 and the "--without" tests do.
        stop();
        host = Host.start(dir, options);
        // With the default radius of 100, Alice reaches Bob but not Carol, and Carol reaches Bob
        // exactly at the limit.
        for (String line : List.of("join Alice 0 64 0", "join Bob 50 64 0", "join Carol 150 64 0", "join Dave 0 64 0 the_nether")) {
            host.run(line);
        }
    }

    @AfterEach
    void stop() {
        // Also called by start; the null check covers legacyCodesBecomeStyles, which never starts
        // a host.
        if (host != null) host.close();
        host = null;
    }

    /** The lines the players received for one chat line. */
    private List<String> say(String name, String text) {
        // Keeps only the lines that start with "[", the per-player form, so any other host output
        // is ignored.
        return host.run("say " + name + " " + text).stream().filter(l -> l.startsWith("[")).toList();
    }

    @Test
    void c1LocalChatReachesThoseInRadiusAndLevelElseTheHint() throws IOException {
        start();
        // Alice at 0 reaches Bob at 50 but not Carol at 150 or Dave in another level; the sender
        // always gets their own line.
        assertEquals(List.of("[Alice] §7[Л] §fAlice: hi", "[Bob] §7[Л] §fAlice: hi"), say("Alice", "hi"));
        // Carol and Bob are exactly 100 apart, so a player at the radius itself still hears.
        assertEquals(List.of("[Bob] §7[Л] §fCarol: edge", "[Carol] §7[Л] §fCarol: edge"), say("Carol", "edge"));
        // Dave is alone in the Nether: only he sees the line, and since nobody else heard it he
        // also gets the action-bar hint.
        assertEquals(List.of("[Dave] §7[Л] §fDave: anyone?", "[Dave] action bar: §cНо никто не пришёл"),
                say("Dave", "anyone?"));
    }

    @Test
    void c2GlobalChatReachesEveryone() throws IOException {
        start();
        // The leading "!" is removed, and the line crosses both distance and level.
        assertEquals(List.of("[Alice] §6[Г] §fCarol: hi all", "[Bob] §6[Г] §fCarol: hi all",
                "[Carol] §6[Г] §fCarol: hi all", "[Dave] §6[Г] §fCarol: hi all"), say("Carol", "!hi all"));
    }

    @Test
    void c3TeamChatReachesThePartyWithItsColouredName() throws IOException {
        start();
        // Alice and Dave share a party, so team chat reaches Dave in the Nether and skips Bob, who
        // is in range.
        host.run("party Red Alice Dave");
        List<String> got = say("Alice", "?plan");
        assertEquals(2, got.size());
        // The party name's colour is not fixed, so the pattern accepts any colour digit.
        assertTrue(got.get(0).matches("\\[Alice] §a\\[К] §[0-9a-f]Red§a §fAlice: plan"), got.get(0));
        assertTrue(got.get(1).startsWith("[Dave] "), got.get(1));
    }

    @Test
    void c4LineCarriesLuckPermsPrefixAndSuffix() throws IOException {
        start();
        host.run("lp Alice prefix &c[Admin]");
        host.run("lp Alice suffix &l★");
        // The suffix "&l★" has no colour, so LegacyText leaves it bold only and it inherits the
        // grey around it, giving "§7§l★".
        assertEquals("[Bob] §7[Л] §c[Admin]§7 §fAlice§7 §7§l★§f: hi", say("Alice", "hi").get(1));
    }

    @Test
    void c5NeoEssentialsMuteAndAntiSpamRewrite() throws IOException {
        start();
        host.run("mute Bob");
        // A muted sender gets only the refusal; nobody else receives anything.
        assertEquals(List.of("[Bob] §cТы в муте и не можешь писать в чат."), say("Bob", "hi"));
        // The anti-spam rewrite turns the all-caps line into lower case before it is sent.
        assertEquals(List.of("[Alice] §7[Л] §fAlice: hello everyone", "[Bob] §7[Л] §fAlice: hello everyone"),
                say("Alice", "HELLO EVERYONE"));
    }

    @Test
    void c6ConfigWrittenWithSixDefaultsAndRadiusReadAtRestart() throws IOException {
        start();
        Path file = dir.resolve("config/luckylocalglobalchat-common.toml");
        // Comment lines are dropped, so the list is just the six settings in file order.
        List<String> values = Files.readAllLines(file).stream().filter(l -> !l.startsWith("#")).toList();
        assertEquals(List.of("localChatRadius = 100", "globalChatPrefix = \"!\"", "teamChatPrefix = \"?\"",
                "nobodyHeardHint = true", "respectNeoEssentialsMute = true", "useNeoEssentialsAntiSpam = true"), values);
        // Radius 40 puts Bob (50 away) out of range, which can only show up because the restart
        // rereads the file.
        Files.writeString(file, Files.readString(file).replace("localChatRadius = 100", "localChatRadius = 40"));
        start();
        assertEquals(List.of("[Alice] §7[Л] §fAlice: hi", "[Alice] action bar: §cНо никто не пришёл"), say("Alice", "hi"));
    }

    @Test
    void emptyMessageAfterPrefixIsDropped() throws IOException {
        start();
        // A global prefix followed by blanks only produces no line for anyone, not even the
        // sender.
        assertEquals(List.of(), say("Alice", "!  "));
    }

    @Test
    void antiSpamDenialShowsItsReasonOrTheDefault() throws IOException {
        start();
        // A link is denied with the anti-spam reason itself.
        assertEquals(List.of("[Alice] §cLinks are not allowed in chat."), say("Alice", "see www.example.com"));
        say("Alice", "again");
        // The repeated line is denied with no reason of its own, so the mod's default text is
        // shown.
        assertEquals(List.of("[Alice] §cСообщение заблокировано антиспамом."), say("Alice", "again"));
    }

    @Test
    void teamChatWarnsWithoutPartyAndWithoutFtbTeams() throws IOException {
        start();
        assertEquals(List.of("[Bob] §cТы не состоишь в команде. Создай её: /ftbteams party create <название>"),
                say("Bob", "?x"));
        // Without FTB Teams the warning changes from "no party" to "team chat unavailable".
        start("--without", "ftbteams");
        assertEquals(List.of("[Bob] §cКомандный чат недоступен: FTB Teams не установлен на сервере."), say("Bob", "?x"));
    }

    @Test
    void withoutLuckPermsTheLineHasNoPrefix() throws IOException {
        start();
        host.run("lp Alice prefix &c[Admin]");
        // After a restart without LuckPerms the prefix set earlier no longer appears.
        start("--without", "luckperms");
        assertEquals("[Alice] §7[Л] §fAlice: hi", say("Alice", "hi").get(0));
    }

    @Test
    void legacyCodesBecomeStyles() {
        // "&l" adds bold to red, and "&r" clears the style, so "Plain" is written after a reset
        // code.
        assertEquals("§cRed§c§lBold§rPlain", Host.legacy(LegacyText.parse("&cRed&lBold&rPlain")));
        // A colour starts a fresh style, so the bold set before "&a" is lost.
        assertEquals("§aGreen, not bold", Host.legacy(LegacyText.parse("&l&aGreen, not bold")));
        // Both "§" and "&" work, and the upper-case "N" is read as underline.
        assertEquals("§9§nBlue", Host.legacy(LegacyText.parse("§9&NBlue")));
        // "&z" is not a code and the final "&" has no following character, so all the text stays
        // literal.
        assertEquals("100&z& stays plain&", Host.legacy(LegacyText.parse("100&z& stays plain&")));
    }
}
