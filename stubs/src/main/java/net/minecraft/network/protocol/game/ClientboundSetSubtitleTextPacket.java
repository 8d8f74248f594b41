// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (not the real game): sets the subtitle under the next title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
