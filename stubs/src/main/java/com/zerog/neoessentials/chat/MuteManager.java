// Stand-in for NeoEssentials' MuteManager (not the real mod): the players muted with the host's "mute" verb.
package com.zerog.neoessentials.chat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class MuteManager {
    private static final Set<UUID> MUTED = ConcurrentHashMap.newKeySet();

    private MuteManager() {}

    public static boolean isMuted(ServerPlayer player) {
        return MUTED.contains(player.getUUID());
    }

    /** Mutes a player (the {@code mute} console verb). */
    public static void mute(UUID player) {
        MUTED.add(player);
    }

    /** Called when the mod loads: nobody is muted. */
    public static void clear() {
        MUTED.clear();
    }
}
