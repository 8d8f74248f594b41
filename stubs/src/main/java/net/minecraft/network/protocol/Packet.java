// Stand-in for Minecraft's Packet (not the real game): a vanilla network message for a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
