/*
 * Titles players as they move into a named island group, continent or sea of the overworld. Every
 * ten ticks onPlayerTick keeps a current island or continent while stillInside holds. Otherwise it
 * locates islands before continents, keeps a current sea while stillInSea holds, and only then
 * falls back to a sea. An area whose key differs from the current one is stored and sent.
 * Per-player state lives in STATES, keyed by UUID and dropped on logout, and send prefers the mod
 * payload over the configured vanilla fallback.
 */
package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.names.WorldNames;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <p>A title when the player comes to an island group, a continent or a sea.</p>
 *
 * <p>Nothing here is saved: the area each player is in is only kept in memory until they log
 * out.</p>
 *
 * <p>Islands are found by distance alone. Leaving an area takes a wider band than entering it, so
 * moving along a boundary does not retitle.</p>
 */
final class AreaTitles {

    /**
     * Ticks between checks, so at twenty ticks a second a player is checked twice a second.
     */
    private static final int CHECK_INTERVAL = 10;

    /** Roughly in / roughly out, so needling along a coast does not turn the same title over. */
    private static final double ISLAND_ENTER = 24;
    /**
     * For an island of radius 100, the title is taken within 124 blocks of its centre and held
     * until the player is 360 or more away from every island of the group.
     */
    private static final double ISLAND_LEAVE = 260;

    /**
     * Negative, so entering a continent needs a continent distance below -12; it is held until
     * that distance reaches 160, which is also the least distance at which a sea can start.
     */
    private static final double CONTINENT_ENTER = -12;
    private static final double CONTINENT_LEAVE = 160;

    /**
     * Margin passed to names.stillIn before a current sea counts as left.
     */
    private static final double SEA_HYSTERESIS = 400;

    /**
     * key decides whether two areas are the same; group is set only for islands, continent is -1
     * for non-continents, and sea is set only for seas.
     */
    private record Area(long key, String name, String label,
                        @Nullable WorldNames.Group group, int continent, @Nullable WorldNames.Sea sea) {
    }

    private static final class State {
        Area current;
    }

    /**
     * One entry per player seen since login, removed in onLogout.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private AreaTitles() {
    }

    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer sp)) return;
        if (sp.tickCount % CHECK_INTERVAL != 0 || !Config.TITLES_ENABLED.get()) return;

        ServerLevel level = sp.serverLevel();
        if (level.dimension() != Level.OVERWORLD) return;

        ContinentsAccess.Found found = ContinentsAccess.find(level);
        if (found == null) return;
        WorldNames names = ContinentsAccess.names(found);

        State state = STATES.computeIfAbsent(sp.getUUID(), id -> new State());
        double x = sp.getX(), z = sp.getZ();

        Area current = state.current;
        // Seas are skipped here because they are held by their own band further down.
        if (current != null && current.sea == null && stillInside(current, found.generator(), x, z)) {
            return;
        }

        Area area = locate(found.generator(), names, x, z);

        // Still at sea: a sea is only left once past its hysteresis band, not the instant some
        // coast is nearer.
        if (area == null && current != null && current.sea != null
                && stillInSea(current.sea, names, x, z)) {
            return;
        }

        if (area == null) area = sea(found.generator(), names, x, z);
        // Same key means the player is still in the same area, so nothing is resent.
        if (current != null && area != null && current.key == area.key) return;

        // Storing null when nothing matched means the next area found is titled, even if it is the
        // one just left.
        state.current = area;
        if (area == null) return;

        send(sp, area.name, area.label);
    }

    @Nullable
    private static Area locate(ContinentGenerator gen, WorldNames names, double x, double z) {
        // Islands first, by distance to each island of a nearby group.
        for (WorldNames.Group group : names.groups()) {
            // Groups too far from their centre are skipped before testing their islands one by
            // one.
            if (Math.hypot(group.x() - x, group.z() - z) > group.radius() + ISLAND_ENTER) continue;

            for (ContinentGenerator.Island is : group.islands()) {
                if (Math.hypot(is.x() - x, is.z() - z) < is.radius() + ISLAND_ENTER) {
                    return new Area(group.key(), group.name(), group.label(), group, -1, null);
                }
            }
        }

        if (!Config.TITLES_CONTINENTS.get()) return null;

        ContinentGenerator.Sample sample = gen.sample(x, z);
        // A negative id means no continent; otherwise the player must be at least 12 blocks inside
        // it.
        if (sample.continentId() < 0 || sample.continentDistance() >= CONTINENT_ENTER) return null;

        String name = names.continent(sample.continentId());
        if (name == null) return null;

        String label = WorldNames.continentLabel(gen.continents().get(sample.continentId()));
        return new Area(WorldNames.continentKey(sample.continentId()), name, label, null,
                sample.continentId(), null);
    }

    @Nullable
    private static Area sea(ContinentGenerator gen, WorldNames names, double x, double z) {
        // Seas turned off in the config give no area, so current is cleared.
        if (!Config.TITLES_SEAS.get()) return null;

        // A sea begins only once land is well behind.
        if (gen.sample(x, z).continentDistance() < CONTINENT_LEAVE) return null;

        // No sea at this point leaves the player with no area.
        WorldNames.Sea sea = names.seaAt(x, z);
        return sea == null ? null
                : new Area(WorldNames.seaKey(sea.id()), sea.name(), sea.label(), null, -1, sea);
    }

    private static boolean stillInSea(WorldNames.Sea sea, WorldNames names, double x, double z) {
        return names.stillIn(sea, x, z, SEA_HYSTERESIS);
    }

    private static boolean stillInside(Area area, ContinentGenerator gen, double x, double z) {
        if (area.group != null) {
            for (ContinentGenerator.Island is : area.group.islands()) {
                if (Math.hypot(is.x() - x, is.z() - z) < is.radius() + ISLAND_LEAVE) return true;
            }
            return false;
        }

        ContinentGenerator.Sample sample = gen.sample(x, z);
        // Moving onto a different continent counts as leaving, however deep inside it the player
        // is.
        return sample.continentId() == area.continent && sample.continentDistance() < CONTINENT_LEAVE;
    }

    private static void send(ServerPlayer player, String title, String subtitle) {
        // The mod payload is used only when the client has said it accepts it.
        if (Payloads.canSend(player, AreaTitlePayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new AreaTitlePayload(title, subtitle));
            return;
        }

        switch (Config.TITLES_FALLBACK.get()) {
            case TITLE -> {
                // Fade in 10, stay 50 and fade out 20 ticks; the subtitle is sent first because
                // the title packet is what shows both.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
                player.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal(subtitle).withStyle(ChatFormatting.GRAY)));
                player.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal(title).withStyle(ChatFormatting.GOLD)));
            }
            case ACTIONBAR -> player.connection.send(new ClientboundSetActionBarTextPacket(
                    Component.literal(title).withStyle(ChatFormatting.GOLD)
                            .append(Component.literal(" · " + subtitle).withStyle(ChatFormatting.GRAY))));
            // Any other fallback setting shows nothing.
            default -> {
            }
        }
    }
}
