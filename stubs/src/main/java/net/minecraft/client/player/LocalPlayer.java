// Stand-in for Minecraft's LocalPlayer (not the real game): the integrated client's own player; the host keeps its
// position with the server's player, and what it is shown goes to the console like the server's lines.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

import standin.host.Host;

public class LocalPlayer extends Player {
	/** The player's connection to the server of this JVM (open while the player exists). */
	public final ClientPacketListener connection;
	/** The movement keys held and the impulses they give (the host's walk verb holds forward). */
	public Input input = new Input();

	public LocalPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
		Connection link = new Connection(PacketFlow.CLIENTBOUND);
		link.open();
		this.connection = new ClientPacketListener(Minecraft.getInstance(), link);
	}

	/** {@code overlay}: shown in the action bar instead of the chat. */
	public void displayClientMessage(Component message, boolean overlay) {
		Host.current().print("[" + getGameProfile().getName() + "] " + (overlay ? "action bar: " : "") + Host.legacy(message));
	}
}
