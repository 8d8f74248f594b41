// Stand-in for the FTB Teams mod (not the real mod): parties made with the host's "party" verb, kept while the server runs.
package dev.ftb.mods.ftbteams;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod("ftbteams")
public final class FTBTeams implements FTBTeamsAPI.API, TeamManager {
    /** Party name -> member ids; a player is in one party at most. */
    private static final Map<String, Set<UUID>> PARTIES = new ConcurrentHashMap<>();

    public FTBTeams() {
        PARTIES.clear();
        FTBTeamsAPI._init(this);
    }

    /** Makes a party of the given players, taking them out of any party they were in (the {@code party} console verb). */
    public static void makeParty(String name, Collection<UUID> members) {
        PARTIES.values().forEach(m -> m.removeAll(members));
        PARTIES.put(name, ConcurrentHashMap.newKeySet());
        PARTIES.get(name).addAll(members);
    }

    @Override
    public boolean isManagerLoaded() {
        return true;
    }

    @Override
    public TeamManager getManager() {
        return this;
    }

    @Override
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        UUID id = player.getUUID();
        return Optional.of(PARTIES.entrySet().stream().filter(e -> e.getValue().contains(id)).findFirst()
                .map(e -> new SimpleTeam(e.getKey(), e.getValue(), true))
                .orElseGet(() -> new SimpleTeam(player.getGameProfile().getName(), Set.of(id), false)));
    }

    /** A party, or a player's personal team; the colour is picked from the name, as stable as the name. */
    private record SimpleTeam(String name, Set<UUID> members, boolean isPartyTeam) implements Team {
        @Override
        public Collection<ServerPlayer> getOnlineMembers() {
            return members.stream().map(ServerLifecycleHooks.getCurrentServer().getPlayerList()::getPlayer)
                    .filter(Objects::nonNull).toList();
        }

        @Override
        public Component getColoredName() {
            List<ChatFormatting> colours = List.of(ChatFormatting.values()).subList(1, 16);
            return Component.literal(name).withStyle(colours.get(Math.floorMod(name.hashCode(), colours.size())));
        }
    }
}
