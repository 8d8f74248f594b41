// The stand-in host (not the real game): loads the mods as NeoForge does and plays a dedicated Minecraft server.
package standin.host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Start: {@link #main} reads console lines from standard input (verbs in {@link Console}); tests use it in-process:
 * <pre>
 * try (Host host = Host.start(gameDir, "--dedicated")) {
 *     host.run("join Alice");
 *     List&lt;String&gt; lines = host.run("say Alice hi");   // what was printed for that line
 * }
 * </pre>
 * Every line a player receives is printed as {@code [NAME] text} or {@code [NAME] action bar: text}, colours and
 * formats as legacy § codes ({@link #legacy}). One host runs at a time ({@link #current()}).
 */
public final class Host implements AutoCloseable {
    private static Host current;

    /** The integrated server of --client, else a dedicated one. */
    private final MinecraftServer server = !FMLEnvironment.dist.isClient() ? new DedicatedServer() : new IntegratedServer();
    /** Worlds, commands, ticks and the integrated client (003's verbs). */
    final HostServer game = new HostServer(this);
    /** The data packs' registries and the overworld's generator (worldgen mods). */
    private HostWorld world;
    private Long seed;
    private final Map<String, ServerLevel> levels = new HashMap<>();
    private List<String> printed;
    boolean quit;

    private Host() {}

    /**
     * Options: {@code --dedicated} (the default), {@code --client NAME} (integrated client, NAME joins), {@code --without modid,…},
     * {@code --seed N} (a new world's seed), {@code --view N} (the view distance in chunks, 2 by default).
     */
    public static Host start(Path gameDir, String... args) throws IOException {
        Dist dist = Dist.DEDICATED_SERVER;
        Set<String> without = Set.of();
        String clientName = null;
        Long seed = null;
        int view = 2;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dedicated" -> dist = Dist.DEDICATED_SERVER;
                case "--client" -> {
                    dist = Dist.CLIENT;
                    if (++i == args.length) {
                        throw new IllegalArgumentException("--client needs the local player's NAME");
                    }
                    clientName = args[i];
                }
                case "--without" -> without = Set.of((++i < args.length ? args[i] : "").split(","));
                case "--seed" -> seed = Long.parseLong(++i < args.length ? args[i] : "");
                case "--view" -> view = Integer.parseInt(++i < args.length ? args[i] : "");
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + "; options: --dedicated, --client NAME, --without modid,…, --seed N, --view N");
            }
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        // The bus logs through Log4j's API; without this, Log4j complains that it has no implementation.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        List<ModContainer> mods = FMLLoader.loadMods(dist, without);
        current = new Host();
        current.seed = seed;
        current.game.viewDistance = view;
        current.world = HostWorld.load(current, mods);
        ServerLifecycleHooks.handleServerAboutToStart(current.server);
        current.level("overworld");
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(current.server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(current.server));
        current.print("Mods: " + String.join(", ", mods.stream().map(ModContainer::getModId).toList())
                + ". Server started (" + dist + "); type help for the verbs.");
        if (clientName != null) {
            current.game.startClient(mods, clientName);
        }
        return current;
    }

    public static Host current() {
        return current;
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        Host started;
        try {
            started = start(Path.of(""), args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        }
        try (Host host = started;
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; !host.quit && (line = in.readLine()) != null; ) {
                try {
                    host.run(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Runs one console line; returns the lines printed meanwhile (players' lines and the host's answers). */
    public List<String> run(String line) {
        printed = new ArrayList<>();
        try {
            Console.run(this, line);
            return printed;
        } finally {
            printed = null;
        }
    }

    public void print(String line) {
        System.out.println(line);
        if (printed != null) {
            printed.add(line);
        }
    }

    /** Called by {@code ServerPlayer.sendSystemMessage}: prints what the player receives. */
    public void received(ServerPlayer player, String kind, Component message) {
        print("[" + player.getGameProfile().getName() + "] " + (kind.equals("chat") ? "" : kind + ": ") + legacy(message));
    }

    /** The text with § codes where colour or formats change: a colour code, then k l m n o; §r back to none. */
    public static String legacy(Component text) {
        StringBuilder sb = new StringBuilder();
        String[] last = {""};
        text.visit((style, piece) -> {
            String colour = colour(style.getColor());
            String codes = colour + (style.isObfuscated() ? "§k" : "") + (style.isBold() ? "§l" : "")
                    + (style.isStrikethrough() ? "§m" : "") + (style.isUnderlined() ? "§n" : "") + (style.isItalic() ? "§o" : "");
            if (!codes.equals(last[0])) {
                sb.append(colour.isEmpty() && !last[0].isEmpty() ? "§r" : "").append(codes);
                last[0] = codes;
            }
            sb.append(piece);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    private static String colour(TextColor color) {
        if (color == null) {
            return "";
        }
        ChatFormatting legacy = ChatFormatting.getByName(color.serialize());
        return legacy != null ? legacy.toString() : "§" + color.serialize();
    }

    public MinecraftServer server() {
        return server;
    }

    /** The integrated client of --client NAME; null on a dedicated server. */
    public HostClient client() {
        return game.client;
    }

    /** A level by name ("overworld", "the_nether"…), made when first named; the overworld gets the packs' generator. */
    public ServerLevel level(String name) {
        ServerLevel level = levels.get(name);
        if (level == null) {
            level = new ServerLevel(server, name);
            levels.put(name, level);
            if (name.equals("overworld")) {
                game.create(level, world, seed);
            }
            game.load(level);
        }
        return level;
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    /** The offline-mode id of a name, as a server without authentication gives it. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerPlayer join(String name, ServerLevel level, double x, double y, double z) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(uuidOf(name), name));
        player.setPos(x, y, z);
        game.joined(player);
        server.getPlayerList().placeNewPlayer(player);
        game.watch(player);
        return player;
    }

    /** A chat line typed by a player: ServerChatEvent on the game bus, then, unless cancelled, "<NAME> text" to all. */
    public void chat(ServerPlayer player, String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        if (!event.isCanceled()) {
            Component line = Component.literal("<" + player.getGameProfile().getName() + "> ").append(event.getMessage());
            server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(line));
        }
    }

    @Override
    public void close() {
        game.close();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.handleServerStopped(server);
        current = null;
    }
}
