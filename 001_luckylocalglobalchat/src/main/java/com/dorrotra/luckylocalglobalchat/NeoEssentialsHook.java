package com.dorrotra.luckylocalglobalchat;

import com.zerog.neoessentials.chat.AntiSpamManager;
import com.zerog.neoessentials.chat.MuteManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Thin facade over NeoEssentials' server API. All NeoEssentials class
 * references are confined to this file, so the rest of the mod keeps working
 * with plain types and only touches this class after a {@code ModList} check.
 */
public final class NeoEssentialsHook {

    private NeoEssentialsHook() {}

    /** True if NeoEssentials reports the player as muted. */
    public static boolean isMuted(ServerPlayer player) {
        try {
            // A failed lookup counts as not muted, so chat keeps working rather than blocking the
            // player.
            return MuteManager.isMuted(player);
        } catch (Throwable t) {
            luckylocalglobalchat.LOGGER.warn("NeoEssentials mute lookup failed", t);
            return false;
        }
    }

    /** Outcome of running a message through the antispam filter. */
    public record Filtered(boolean allowed, String message, String denyReason) {}

    /**
     * Runs a message through the NeoEssentials anti-spam filter. On any
     * failure the message is passed through untouched so chat keeps working.
     */
    public static Filtered filter(ServerPlayer player, String message) {
        try {
            AntiSpamManager.FilterResult r =
                    AntiSpamManager.getInstance().filterMessage(player, message);
            // A null filtered message keeps the original text.
            String out = r.filteredMessage == null ? message : r.filteredMessage;
            return new Filtered(r.allowed, out, r.denyReason);
        } catch (Throwable t) {
            luckylocalglobalchat.LOGGER.warn("NeoEssentials anti-spam filter failed", t);
            // On any failure the message is allowed unchanged.
            return new Filtered(true, message, null);
        }
    }
}
