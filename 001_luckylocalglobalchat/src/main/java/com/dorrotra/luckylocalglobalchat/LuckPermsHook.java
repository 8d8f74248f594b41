package com.dorrotra.luckylocalglobalchat;

import java.util.Optional;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves player prefixes/suffixes through LuckPerms. When the LuckPerms API
 * is not loaded, lookups fall back to an empty result (no prefix/suffix).
 */
public class LuckPermsHook {

    /** Returns true if the LuckPerms API is available right now. */
    public static boolean isLoaded() {
        // LuckPermsProvider.get throws IllegalStateException until the LuckPerms API has been
        // loaded.
        try {
            LuckPermsProvider.get();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static Optional<CachedMetaData> getMeta(ServerPlayer player) {
        try {
            LuckPerms api = LuckPermsProvider.get();
            // Null when LuckPerms has no loaded user for this UUID; the player then gets no prefix
            // or suffix.
            User user = api.getUserManager().getUser(player.getUUID());
            if (user == null) return Optional.empty();
            return Optional.of(user.getCachedData().getMetaData());
        } catch (IllegalStateException e) {
            return Optional.empty();
        }
    }

    /** Returns the player's prefix, or an empty string if there is none or LuckPerms is unavailable. */
    public static String getPrefix(ServerPlayer player) {
        // A null prefix maps to an empty Optional, so callers always get a non-null string.
        return getMeta(player).map(CachedMetaData::getPrefix).orElse("");
    }

    /** Returns the player's suffix, or an empty string if there is none or LuckPerms is unavailable. */
    public static String getSuffix(ServerPlayer player) {
        return getMeta(player).map(CachedMetaData::getSuffix).orElse("");
    }
}
