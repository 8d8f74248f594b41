// Stand-in for Minecraft's PacketFlow (not the real game): which way a connection's packets go.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
