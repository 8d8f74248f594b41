// Stand-in for Minecraft's MinecraftServer (not the real game): the running server and its players.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public abstract class MinecraftServer extends BlockableEventLoop<Runnable> {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PackRepository packRepository = new PackRepository();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private volatile boolean running = true;
    private RegistryAccess.Frozen registryAccess = new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.REGISTRIES).freeze();

    protected MinecraftServer() {
        super("Server");
    }

    public abstract boolean isDedicatedServer();

    /** The host: a level of this server (ServerLevel's constructor adds itself). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    /** The registries: the built-in ones until the host sets those with the data-pack registries ({@link #setRegistryAccess}). */
    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    /** The host: the registries once the data packs are loaded. */
    public void setRegistryAccess(RegistryAccess.Frozen registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** The directory the server runs in (the host's working directory). */
    public Path getServerDirectory() {
        return Path.of(".");
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /** The game rules, shared by all the levels of this server. */
    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Asks the server to stop; the host ends its loop once {@link #isRunning()} is false. */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
