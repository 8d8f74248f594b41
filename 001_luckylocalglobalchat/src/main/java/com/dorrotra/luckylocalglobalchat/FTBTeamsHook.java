package com.dorrotra.luckylocalglobalchat;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional integration with FTB Teams (dev.ftb.mods.ftbteams). All FTB-specific
 * types live here so the rest of the mod never references them directly — it is
 * only called after ModList confirms the mod is present.
 */
public final class FTBTeamsHook {

    private FTBTeamsHook() {}

    /**
     * Only party teams count, so a player's personal team yields empty.
     */
    private static Optional<Team> partyOf(ServerPlayer player) {
        try {
            // A manager that is not loaded yet is treated as no party.
            if (!FTBTeamsAPI.api().isManagerLoaded()) return Optional.empty();
            return FTBTeamsAPI.api().getManager().getTeamForPlayer(player)
                    .filter(Team::isPartyTeam);
        } catch (Throwable t) {
            luckylocalglobalchat.LOGGER.warn("FTB Teams lookup failed for {}", player.getGameProfile().getName(), t);
            return Optional.empty();
        }
    }

    /**
     * Online members of the sender's party team, or empty if they are not in one
     * (or the API could not be resolved).
     */
    public static List<ServerPlayer> onlinePartyMembers(ServerPlayer player) {
        // The copy fixes the member list before the send loop runs.
        return partyOf(player)
                .map(team -> List.copyOf(team.getOnlineMembers()))
                .orElseGet(List::of);
    }

    /** The party's colored name, or null if the player is not in a party. */
    public static Component partyName(ServerPlayer player) {
        return partyOf(player).map(Team::getColoredName).orElse(null);
    }
}
