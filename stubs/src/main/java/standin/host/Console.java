// The stand-in host's console verbs (not the real game): one line each, typed on standard input or run by tests.
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zerog.neoessentials.chat.MuteManager;

import dev.ftb.mods.ftbteams.FTBTeams;
import me.lucko.luckperms.neoforge.LPNeoForgeBootstrap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * A verb is a name, its usage and a body getting the host and the line's words; adding one is one {@code verb(…)}
 * call below. Wrong input throws IllegalArgumentException, printed as "error: … (usage: …)".
 */
final class Console {
    @FunctionalInterface
    interface Body {
        void run(Host host, Words words);
    }

    private record Verb(String usage, Body body) {}

    private static final Map<String, Verb> VERBS = new LinkedHashMap<>();

    static {
        verb("help", "", (h, w) -> VERBS.forEach((name, v) -> h.print("  " + name + " " + v.usage())));
        verb("join", "NAME [x y z [level]]   (default the world spawn in overworld)", (h, w) -> {
            String level = w.size() > 4 ? w.get(4) : "overworld";
            BlockPos spawn = h.level(level).getSharedSpawnPos();
            double[] at = w.size() > 1 ? w.position(1) : new double[] {spawn.getX(), spawn.getY(), spawn.getZ()};
            h.join(w.get(0), h.level(level), at[0], at[1], at[2]);
            h.print(w.get(0) + " joined at " + text(at) + " in " + h.level(level));
        });
        verb("leave", "NAME", (h, w) -> {
            h.game.leave(h.player(w.get(0)));
            h.print(w.get(0) + " left");
        });
        verb("tp", "NAME x y z [level]", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            double[] at = w.position(1);
            p.teleportTo(w.size() > 4 ? h.level(w.get(4)) : (ServerLevel) p.level(), at[0], at[1], at[2], 0, 0);
            h.print(w.get(0) + " is at " + text(at) + " in " + p.level());
        });
        verb("say", "NAME text…   (chat line typed by the player)", (h, w) -> h.chat(h.player(w.get(0)), w.rest(1, null)));
        verb("lp", "NAME prefix|suffix text…   (LuckPerms meta, e.g. &c[Admin])", (h, w) -> {
            String key = w.get(1);
            if (!key.equals("prefix") && !key.equals("suffix")) {
                throw new IllegalArgumentException("prefix or suffix, not " + key);
            }
            LPNeoForgeBootstrap.setMeta(Host.uuidOf(installed("luckperms", w.get(0))), key, w.rest(2, null));
            h.print(w.get(0) + "'s " + key + " is " + w.rest(2, null));
        });
        verb("party", "NAME member…   (FTB Teams party)", (h, w) -> {
            List<UUID> members = new ArrayList<>();
            for (int i = 1; i < w.size(); i++) {
                members.add(Host.uuidOf(w.get(i)));
            }
            FTBTeams.makeParty(installed("ftbteams", w.get(0)), members);
            h.print("party " + w.get(0) + ": " + w.rest(1, null));
        });
        verb("mute", "NAME   (NeoEssentials mute)", (h, w) -> {
            MuteManager.mute(Host.uuidOf(installed("neoessentials", w.get(0))));
            h.print(w.get(0) + " is muted");
        });
        verb("setblock", "x y z id [level]   (e.g. trcores:core_small_blue; minecraft:air clears)", (h, w) -> {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w.get(3)));
            if (block == null) {
                throw new IllegalArgumentException("unknown block " + w.get(3));
            }
            ServerLevel level = h.level(w.size() > 4 ? w.get(4) : "overworld");
            level.setBlock(blockPos(w, 0), block.defaultBlockState(), 3);
            h.print(w.get(3) + " set at " + text(w.position(0)) + " in " + level);
        });
        verb("use", "NAME x y z   (right-click the block with an empty hand)", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            BlockPos pos = blockPos(w, 1);
            BlockState state = p.level().getBlockState(pos);
            InteractionResult result = state.useWithoutItem(p.level(), p, new BlockHitResult(Vec3.atCenterOf(pos), pos));
            h.print(w.get(0) + " used " + state + " at " + text(w.position(1)) + ": " + result);
        });
        verb("cmd", "NAME|console command…   (the console runs it at op level 4)", (h, w) -> h.game.command(w.get(0), w.rest(1, null)));
        verb("op", "NAME   (op level 4 for the player's commands)", (h, w) -> {
            h.game.op(h.player(w.get(0)));
            h.print(w.get(0) + " is an operator");
        });
        verb("kill", "NAME   (death, then respawn at 0 64 0)", (h, w) -> h.game.kill(h.player(w.get(0))));
        verb("save", "   (blocks and players' attachments, to run/world)", (h, w) -> h.game.save());
        verb("tick", "[n]", (h, w) -> h.game.tick(w.size() > 0 ? Integer.parseInt(w.get(0)) : 1));
        verb("quit", "", (h, w) -> h.quit = true);
    }

    private Console() {}

    private static void verb(String name, String usage, Body body) {
        VERBS.put(name, new Verb(usage, body));
    }

    private static BlockPos blockPos(Words w, int i) {
        double[] at = w.position(i);
        return BlockPos.containing(at[0], at[1], at[2]);
    }

    private static String text(double[] at) {
        StringBuilder sb = new StringBuilder();
        for (double d : at) {
            sb.append(sb.isEmpty() ? "" : " ").append(d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
        }
        return sb.toString();
    }

    /** Passes {@code value} on when the stand-in mod is loaded (not left out with --without). */
    private static String installed(String modId, String value) {
        if (!ModList.get().isLoaded(modId)) {
            throw new IllegalArgumentException(modId + " is not installed");
        }
        return value;
    }

    static void run(Host host, String line) {
        Words words = new Words(line);
        if (words.verb.isEmpty()) {
            return;
        }
        Verb verb = VERBS.get(words.verb);
        if (verb == null) {
            host.print("unknown verb " + words.verb + "; help lists them");
            return;
        }
        try {
            verb.body().run(host, words);
        } catch (IllegalArgumentException e) {
            host.print("error: " + e.getMessage() + " (usage: " + words.verb + " " + verb.usage() + ")");
        }
    }

    /** The words after the verb; {@link #rest} gives the line from a word on, spaces kept. */
    static final class Words {
        private static final Pattern WORD = Pattern.compile("\\S+");
        private final String line;
        private final String verb;
        private final List<String> words = new ArrayList<>();
        private final List<Integer> starts = new ArrayList<>();

        Words(String line) {
            this.line = line;
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group());
                starts.add(m.start());
            }
            verb = words.isEmpty() ? "" : words.removeFirst();
            if (!starts.isEmpty()) {
                starts.removeFirst();
            }
        }

        int size() {
            return words.size();
        }

        String get(int i) {
            if (i >= words.size()) {
                throw new IllegalArgumentException("missing word " + (i + 1));
            }
            return words.get(i);
        }

        /** Three numbers from word {@code i} on. */
        double[] position(int i) {
            try {
                return new double[] {Double.parseDouble(get(i)), Double.parseDouble(get(i + 1)), Double.parseDouble(get(i + 2))};
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a position: " + e.getMessage());
            }
        }

        /** The line from word {@code i} on; {@code orElse} when there is none (null: the word is required). */
        String rest(int i, String orElse) {
            if (i >= words.size() && orElse != null) {
                return orElse;
            }
            get(i);
            return line.substring(starts.get(i)).strip();
        }
    }
}
