// Stand-in for FTB Teams' Team (not the real mod): a party of players, or one player's personal team.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface Team {
    boolean isPartyTeam();

    Collection<ServerPlayer> getOnlineMembers();

    Component getColoredName();
}
