// Stand-in for Minecraft's PlayerAdvancements (not the real game): one player's progress on each advancement; the host
// saves it with the player's data.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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

    /** The host: the criteria obtained, by advancement id (what the game writes to the player's advancements file). */
    public JsonObject save() {
        JsonObject json = new JsonObject();
        progress.forEach((advancement, p) -> {
            JsonArray done = new JsonArray();
            p.getCompletedCriteria().forEach(done::add);
            json.add(advancement.id().toString(), done);
        });
        return json;
    }

    /** The host: grants the criteria written by {@link #save()} without announcing them; ids no pack has now are skipped. */
    public void load(JsonObject json, ServerAdvancementManager manager) {
        json.entrySet().forEach(e -> {
            AdvancementHolder advancement = manager.get(ResourceLocation.parse(e.getKey()));
            if (advancement != null) {
                AdvancementProgress p = getOrStartProgress(advancement);
                e.getValue().getAsJsonArray().forEach(c -> p.grantProgress(c.getAsString()));
            }
        });
    }
}
