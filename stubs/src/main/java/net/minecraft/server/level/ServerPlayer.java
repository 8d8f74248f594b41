// Stand-in for Minecraft's ServerPlayer (not the real game): a connected player; what it is sent goes to the host console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

import standin.host.Host;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    /** The server's side of this player's connection; null until one is made. */
    public ServerGamePacketListenerImpl connection;

    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** False when the player already is in that mode. */
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** 4 for an operator on the server's op list, else 0. */
    @Override
    protected int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    /** This player's progress on the server's advancements (the player list's, by the player's id). */
    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** The chunks this player's client is sent: a view distance of 10 around the chunk it stands in. */
    public ChunkTrackingView getChunkTrackingView() {
        return ChunkTrackingView.of(new ChunkPos(blockPosition()), 10);
    }

    /** The player left (the host calls this at logout). */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        this(server, level, gameProfile);
    }

    /** Damage taken prints on the console with its type and the health left; a death prints too. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!super.hurt(source, amount)) {
            return false;
        }
        String type = source.typeHolder().unwrapKey().map(k -> k.location().toString()).orElse(source.getMsgId());
        String name = getGameProfile().getName();
        Host.current().print(String.format(Locale.ROOT, "%s hurt by %s: %.1f, health %.1f", name, type, amount, getHealth()));
        if (isDeadOrDying()) {
            Host.current().print(name + " died (" + type + ")");
        }
        return true;
    }

    /** The player's tick, as the connection runs it. */
    public void doTick() {
        tick();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** {@code overlay}: the action bar instead of the chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** A sound only this player hears, where it stands. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        Host.current().received(this, "sound", Component.literal(String.format(Locale.ROOT, "%s at %.1f %.1f %.1f",
                sound.getLocation(), getX(), getY(), getZ())));
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** {@code overlay}: shown in the action bar above the hotbar instead of the chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Host.current().received(this, overlay ? "action bar" : "chat", message);
    }
}
