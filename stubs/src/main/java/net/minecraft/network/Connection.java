// Stand-in for Minecraft's Connection (not the real game): a player's network link; there is no socket, only whether it is open.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    /** Open once the host connects it; a fake player's never is. */
    private volatile boolean open;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /**
     * Connected here only means the host called open(); the game's Connection asks its network
     * channel instead.
     */
    public boolean isConnected() {
        return open;
    }

    /** The host: the other side is there. */
    public void open() {
        open = true;
    }

    /** The host: the other side went away. */
    public void close() {
        open = false;
    }
}
