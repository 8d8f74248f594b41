/*
 * Grants the mod's weather and place advancements from a player tick and a death event. Once a
 * second, for each living server player who is not spectating, onPlayerTick checks coast and
 * cold-water places against the overworld generator. Outside creative it also feeds a per-storm
 * sandstorm tally kept in the player's persistent data. onDeath grants the heat death on dry-out
 * damage. Every grant goes through award, which ignores finished or unknown criteria and
 * broadcasts a vanilla-style chat line only when the grant completes the advancement.
 */
package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.Weather;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * <p>Eight achievements about the weather systems rather than about travel.</p>
 *
 * <p>{@link #HEAT_DEATH} listens for {@link DamageTypes#DRY_OUT}, not for fire damage.</p>
 *
 * <p>The sandstorm one counts seconds spent in the storm rather than the instant you cross the
 * edge, and is only credited once that storm is over.</p>
 */
final class Achievements {

    static final ResourceLocation STORM = ModRegistries.id("storm_passage");

    static final ResourceLocation DESERT_SHORE = ModRegistries.id("desert_shore");
    static final ResourceLocation SANDSTORM = ModRegistries.id("sandstorm");
    static final ResourceLocation COOLING = ModRegistries.id("cooling");
    static final ResourceLocation HEAT_DEATH = ModRegistries.id("heat_death");
    static final ResourceLocation WINTER_SHORE = ModRegistries.id("winter_shore");
    static final ResourceLocation ICY_WATERS = ModRegistries.id("icy_waters");
    static final ResourceLocation LAST_CAMPFIRE = ModRegistries.id("last_campfire");

    /** Every achievement this class knows. */
    static final ResourceLocation[] ALL = {
            STORM, DESERT_SHORE, SANDSTORM, COOLING, HEAT_DEATH,
            WINTER_SHORE, ICY_WATERS, LAST_CAMPFIRE
    };

    /**
     * Criterion names handed to award; each must match a criterion of the target advancement, or
     * award silently does nothing.
     */
    static final String DONE = "done", SHADE = "shade", NIGHT = "night",
            DRINK = "drink", WATER = "water_bottle", AWAY = "away";

    /** Counted once a second, so sixty is a minute of being stood in it. */
    static final int SAND_SECONDS = 60;

    /**
     * Threshold on desert strength times storm intensity; for example desert 0.8 at intensity 0.6
     * gives 0.48 and counts, while at intensity 0.4 it gives 0.32 and does not.
     */
    private static final double SAND_IN = 0.4;

    /**
     * Holds the start tick of the storm being tallied; its presence means a tally is in progress.
     */
    private static final String KEY_SAND = "zalvelio_continents_sandstorm";
    /**
     * Seconds counted so far in that same storm.
     */
    private static final String KEY_SAND_SECONDS = KEY_SAND + "_seconds";

    private Achievements() {
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer sp)) return;
        // Only the tick where tickCount modulo 20 is 11 passes, so each check and each counted
        // sandstorm second happens once a second.
        if (sp.tickCount % 20 != 11 || sp.isSpectator() || !sp.isAlive()) return;

        ServerLevel level = sp.serverLevel();
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        // No continent generator for this level means nothing here is checked.
        if (gen == null) return;

        places(sp, gen, sp.getX(), sp.getZ());

        if (!sp.isCreative() && !done(sp, SANDSTORM)) {
            Weather.Sandstorm storm = WorldWeather.sandstorm(level, gen);

            long now = level.getGameTime();
            // The open-sky test at eye height means standing under cover pauses the count even
            // inside a strong storm.
            boolean inStorm = storm != null
                    && gen.desert(sp.getX(), sp.getZ()) * storm.intensity(now) > SAND_IN
                    && level.canSeeSky(BlockPos.containing(sp.getX(), sp.getEyeY(), sp.getZ()));

            sandstorm(sp, storm, now, inStorm);
        }
    }

    static void places(ServerPlayer player, ContinentGenerator gen, double x, double z) {
        // A negative desert coast distance is treated as being across the desert shoreline.
        if (!done(player, DESERT_SHORE) && gen.desertCoastDistance(x, z) < 0) {
            award(player, DESERT_SHORE, DONE);
        }

        // The winter distance is worked out while either winter achievement is open; award ignores
        // whichever is already done.
        if (!done(player, WINTER_SHORE) || !done(player, ICY_WATERS)) {
            double distance = gen.winterCoastDistance(x, z);

            if (distance < 0) {
                award(player, WINTER_SHORE, DONE);
            } else {
                // The temperature comes from the position and its coast distance, and
                // Blizzard.cold decides whether it is cold enough.
                double temperature = gen.winter(x, z, distance);
                if (Blizzard.cold(temperature)) {
                    // Off the winter coast, but the water is still cold enough.
                    award(player, ICY_WATERS, DONE);
                }
            }
        }
    }

    /**
     * Keeps one tally per storm, identified by its start tick. A stored tally closes when no storm
     * is reported, a storm with another start is reported, or now has reached the end. Closing
     * clears both keys and awards only at SAND_SECONDS or more. For example, 45 seconds in one
     * storm and then a new storm: the old tally is dropped unawarded and the count restarts for
     * the new one.
     */
    static void sandstorm(ServerPlayer player, @Nullable Weather.Sandstorm storm, long now, boolean inStorm) {
        CompoundTag data = player.getPersistentData();

        // When the storm that was being counted is over, credit it by the seconds spent in it,
        // not by whether it is still raging now.
        if (data.contains(KEY_SAND)) {
            long start = data.getLong(KEY_SAND);
            boolean over = storm == null || storm.start() != start || now >= storm.end();

            if (over) {
                int seen = data.getInt(KEY_SAND_SECONDS);
                data.remove(KEY_SAND);
                data.remove(KEY_SAND_SECONDS);

                if (seen >= SAND_SECONDS) {
                    award(player, SANDSTORM, DONE);
                    // Once awarded there is nothing left to count.
                    return;
                }
            }
        }

        if (inStorm && storm != null && storm.active(now)) {
            // The start is recorded only once, so the tally stays tied to the storm it began in.
            if (!data.contains(KEY_SAND)) data.putLong(KEY_SAND, storm.start());
            data.putInt(KEY_SAND_SECONDS, data.getInt(KEY_SAND_SECONDS) + 1);
        }
    }

    /**
     * The caller's string is used directly as the criterion name; a name the advancement lacks
     * grants nothing.
     */
    static void cooled(ServerPlayer player, String how) {
        award(player, COOLING, how);
    }

    static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (event.getSource().is(DamageTypes.DRY_OUT)) {
            award(player, HEAT_DEATH, DONE);
        }
    }

    /**
     * An advancement the server does not have counts as done, so callers skip its checks entirely.
     */
    static boolean done(ServerPlayer player, ResourceLocation id) {
        AdvancementHolder holder = player.server.getAdvancements().get(id);
        return holder == null || player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** Grants one criterion and announces the advancement once that completes it. */
    static void award(ServerPlayer player, ResourceLocation id, String criterion) {
        AdvancementHolder holder = player.server.getAdvancements().get(id);
        if (holder == null) return;

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        CriterionProgress step = progress.getCriterion(criterion);
        // Repeat calls are no-ops once the criterion or the whole advancement is done.
        if (progress.isDone() || step == null || step.isDone()) return;

        // award returns true only for a newly granted criterion; progress is then read again to
        // see whether it completed the advancement.
        if (player.getAdvancements().award(holder, criterion)) {
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) {
                LogUtils.getLogger().info("Taken Realm Continents: {} got {}",
                        player.getGameProfile().getName(), id);

                if (holder.value().display().isPresent()) {
                    DisplayInfo display = holder.value().display().get();
                    if (player.serverLevel().getGameRules().getBoolean(GameRules.RULE_ANNOUNCE_ADVANCEMENTS)) {
                        // Announced like vanilla's chat line, with the description on hover.
                        TextColor own = display.getTitle().getStyle().getColor();
                        // The title's own colour wins; otherwise the advancement type's chat
                        // colour is used.
                        TextColor colour = own != null ? own
                                : TextColor.fromLegacyFormat(display.getType().getChatColor());

                        Component hover =
                                display.getTitle().copy()
                                        .withStyle(s -> s.withColor(colour))
                                        .append("\n").append(display.getDescription());

                        Component title =
                                ComponentUtils.wrapInSquareBrackets(display.getTitle().copy())
                                        .withStyle(s -> s.withColor(colour)
                                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover)));

                        // The key comes from the type's serialized name, for example
                        // chat.type.advancement.task, with the player and the bracketed title as
                        // arguments.
                        Component line = Component.translatable(
                                "chat.type.advancement." + display.getType().getSerializedName(),
                                player.getDisplayName(), title);

                        // false sends it to chat rather than the action bar.
                        player.server.getPlayerList().broadcastSystemMessage(line, false);
                    }
                }
            }
        }
    }
}
