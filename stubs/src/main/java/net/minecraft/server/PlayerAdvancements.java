// Stand-in for Minecraft's PlayerAdvancements (not the real game): one player's progress on each advancement (kept in memory).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import standin.host.Host;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        AdvancementProgress p = progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
        p.update(advancement.value().requirements());
        return p;
    }

    /** Grants one criterion; true when it was not done before. Completing the advancement is shown to the player. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) {
            return false;
        }
        if (!wasDone && p.isDone() && Host.current() != null) {
            Component title = advancement.value().display().map(d -> d.getTitle()).orElse(Component.literal(advancement.id().toString()));
            Host.current().received(player, "advancement", title);
        }
        return true;
    }

    /** Takes one criterion back; true when it was done. */
    public boolean revoke(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).revokeProgress(criterion);
    }
}
