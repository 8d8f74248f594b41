// Stand-in for Minecraft's ServerPlayer (not the real game): a connected player; what it is sent goes to the host console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import standin.host.Host;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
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
