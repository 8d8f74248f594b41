// Stand-in for FTB Teams' TeamManager (not the real mod): looks up a player's team.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    /** The party the player is in, else the player's own personal team. */
    Optional<Team> getTeamForPlayer(ServerPlayer player);
}
