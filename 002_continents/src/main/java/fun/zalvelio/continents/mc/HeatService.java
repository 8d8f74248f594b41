/*
 * Tracks how long each survival player has been exposed to desert sun, as a heat value in seconds.
 * That value lives in a weak per-player State cache, which is loaded lazily from the player's
 * persistent data and saved back to it. On each server tick onPlayerTick does four things in turn:
 * it samples the surroundings every tenth tick through look; it adds heat, drains it through
 * ColdService, or holds it; it maps heat to a stage 0 to 4 against the thresholds from stages; and
 * from that stage it drives messages, slowness and dry-out damage. onDrink and set change heat
 * outside the tick, and sync pushes a normalised heat and the stage to the client only when they
 * change noticeably.
 */
package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class HeatService {
    /**
     * Persistent-data key holding heat in seconds; save removes it whenever heat reaches zero.
     */
    private static final String KEY = "zalvelio_continents_heat";

    /**
     * Surroundings are sampled when tickCount % 10 == 7, so the flags in State can be up to nine
     * ticks stale.
     */
    private static final int CHECK_INTERVAL = 10;

    /**
     * Heat counts seconds of exposure, so each heating tick adds 0.05 times the rate.
     */
    private static final double TICK = 0.05;

    private static final ChatFormatting[] STAGE_COLOURS = {ChatFormatting.WHITE, ChatFormatting.GOLD, ChatFormatting.GOLD, ChatFormatting.RED, ChatFormatting.DARK_RED};
    @SuppressWarnings("unchecked")
    private static final ModConfigSpec.ConfigValue<String>[] STAGE_TEXTS = new ModConfigSpec.ConfigValue[]{Config.HEAT_MSG_ENTER, Config.HEAT_MSG_LIGHT, Config.HEAT_MSG_DIZZY, Config.HEAT_MSG_BLACKOUT, Config.HEAT_MSG_DEADLY};

    /**
     * Keyed weakly by the player object, so a State is dropped once that object is no longer
     * referenced; heat itself survives in persistent data.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    private HeatService() {
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        var st = STATES.computeIfAbsent(player, HeatService::load);
        // Players with heat disabled, in creative, in spectator or dead lose all heat at once;
        // sync still runs so the client's display drops to zero.
        if (!Config.HEAT_ENABLED.get() || player.isCreative() || player.isSpectator() || !player.isAlive()) {
            if (st.heat > 0.0D) {
                st.heat = 0.0D;
                st.stage = 0;
                save(player, st);
            }
            st.cooling = false;
            sync(player, st);
            return;
        }

        if (player.tickCount % CHECK_INTERVAL == 7) {
            look(player, st);
        }

        double[] stages = stages();
        double[] cool = coolTimes();
        // A worn head item divides the heating rate by the configured slowdown, e.g. slowdown 2
        // gives 0.025 heat per tick; a rate that is not positive stops heating.
        double rate = st.hat ? 1.0D / Config.HEAT_HAT_SLOWDOWN.get() : 1.0D;
        boolean heating = st.zone && st.sun && !st.water && rate > 0.0D;
        boolean wasCooling = st.cooling;
        // Cooling happens in shade or outside the zone; in the zone under sun while standing in
        // water neither branch runs, so heat is held.
        st.cooling = (st.shade || !st.zone) && st.heat > 0.0D;
        if (st.cooling && player.tickCount % CHECK_INTERVAL == 7) {
            // Outside the zone counts as AWAY, in the zone with open sky (which here means night)
            // as NIGHT, otherwise as SHADE.
            Achievements.cooled(player, st.zone ? (st.sky ? Achievements.NIGHT : Achievements.SHADE) : Achievements.AWAY);
        }
        if (st.cooling) {
            st.heat = ColdService.warm(st.heat, stages, cool, TICK);
        } else if (heating) {
            // Capped at the deadly threshold, which is also the divisor used by sync.
            st.heat = Math.min(stages[4], st.heat + TICK * rate);
        }

        int stage = ColdService.stageOf(st.heat, stages);
        // messages must run before st.stage is updated, since it detects a rise by comparing the
        // new stage with the old one.
        messages(player, st, stage, wasCooling, stages, cool);
        st.stage = stage;

        if (player.tickCount % 20 == 0) {
            // Refreshed each second with a two-second duration so slowness does not lapse between
            // refreshes; amplifier 1 at the deadly stage, ambient, no particles, icon shown.
            if (stage >= 2) {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, stage == 4 ? 1 : 0, true, false, true));
            }
            save(player, st);
        }
        // Deadly damage lands every two seconds only while heat is still being added, so at stage
        // 4 shade or water stop it at once; a damage of zero or less disables it.
        if (heating && stage == 4 && player.tickCount % 40 == 0) {
            float damage = Config.HEAT_DEADLY_DAMAGE.get().floatValue();
            if (damage > 0.0F) {
                player.hurt(player.damageSources().dryOut(), damage);
            }
        }

        sync(player, st);
    }

    /**
     * Heat drops by the drink's seconds but not below zero, e.g. heat 45 minus a 30-second drink
     * leaves 15; a player with no heat gains nothing and sees no message.
     */
    static void onDrink(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !Config.HEAT_ENABLED.get()) {
            return;
        }
        double seconds = coolness(event.getItem());
        if (seconds <= 0.0D) {
            return;
        }
        var st = STATES.computeIfAbsent(player, HeatService::load);
        if (st.heat <= 0.0D) {
            return;
        }
        st.heat = Math.max(0.0D, st.heat - seconds);
        // The stage is lowered silently; the next tick starts from this lower st.stage and
        // announces stages again if heat climbs back.
        st.stage = ColdService.stageOf(st.heat, stages());
        save(player, st);
        Achievements.cooled(player, event.getItem().is(Items.POTION) ? Achievements.WATER : Achievements.DRINK);
        message(player, Config.HEAT_MSG_DRINK.get(), ChatFormatting.AQUA);
    }

    /**
     * Water-bottle potions use their own setting; other items match entries shaped id=seconds,
     * e.g. "minecraft:milk_bucket=30" gives 30. The first entry with a matching id decides: a
     * negative value becomes 0, and an unparsable one gives 0 without trying later entries.
     */
    static double coolness(ItemStack stack) {
        if (stack.is(Items.POTION)) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            return contents != null && contents.is(Potions.WATER) ? Config.HEAT_WATER_BOTTLE.get() : 0.0D;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        for (String entry : Config.HEAT_DRINKS.get()) {
            int eq = entry.indexOf('=');
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(id)) {
                continue;
            }
            try {
                return Math.max(0.0D, Double.parseDouble(entry.substring(eq + 1).trim()));
            } catch (NumberFormatException ignored) {
                return 0.0D;
            }
        }
        return 0.0D;
    }

    static double heat(ServerPlayer player) {
        return STATES.computeIfAbsent(player, HeatService::load).heat;
    }

    /**
     * Clamps to between zero and the deadly threshold and saves at once; st.stage is left for the
     * next tick, which then announces any stage reached.
     */
    static void set(ServerPlayer player, double seconds) {
        var st = STATES.computeIfAbsent(player, HeatService::load);
        st.heat = Math.max(0.0D, Math.min(stages()[4], seconds));
        save(player, st);
    }

    /**
     * A negative stored value is raised to zero; the stage is derived here so a returning player
     * is not re-announced stages already reached.
     */
    private static State load(ServerPlayer player) {
        var st = new State();
        st.heat = Math.max(0.0D, player.getPersistentData().getDouble(KEY));
        st.stage = ColdService.stageOf(st.heat, stages());
        return st;
    }

    private static void save(ServerPlayer player, State st) {
        if (st.heat > 0.0D) {
            player.getPersistentData().putDouble(KEY, st.heat);
        } else {
            player.getPersistentData().remove(KEY);
        }
    }

    /**
     * The zone is where the overworld generator reports a negative desert coast distance, and sun
     * means open sky at eye level during the day; shade is simply no sun, so night and cover both
     * count.
     */
    private static void look(ServerPlayer player, State st) {
        Level level = player.level();
        ContinentGenerator gen = ContinentsAccess.overworld(player.serverLevel());
        st.zone = gen != null && gen.desertCoastDistance(player.getX(), player.getZ()) < 0.0D;
        boolean sky = level.canSeeSky(BlockPos.containing(player.getX(), player.getEyeY(), player.getZ()));
        boolean day = level.isDay();
        st.sky = sky;
        st.sun = sky && day;
        st.shade = !st.sun;
        st.hat = !player.getItemBySlot(EquipmentSlot.HEAD).isEmpty();
        st.water = player.isInWater();
        // Leaving the zone or the sun rearms the entry warning for the next exposure.
        if (!st.zone || !st.sun) {
            st.warned = false;
        }
    }

    /**
     * Sends at most one message per tick. The entry warning appears once per exposure and only at
     * stage 0, and a stage rise is announced only while not cooling. In shade a countdown repeats
     * each second, but none appears when cooling outside the zone in sunlight. When last tick's
     * cooling has brought heat to exactly zero, the all-clear is sent.
     */
    private static void messages(ServerPlayer player, State st, int stage, boolean wasCooling, double[] stages, double[] cool) {
        if (st.zone && st.sun && !st.warned && !st.cooling) {
            st.warned = true;
            if (stage == 0) {
                message(player, Config.HEAT_MSG_ENTER.get(), ChatFormatting.GOLD);
                return;
            }
        }
        if (stage > st.stage && !st.cooling) {
            message(player, STAGE_TEXTS[stage].get(), STAGE_COLOURS[stage]);
        } else if (st.cooling && st.shade && player.tickCount % 20 == 0) {
            // Rounded up, so 4.2 seconds left shows as 5.
            int left = (int) Math.ceil(ColdService.time(st.heat, stages, cool));
            message(player, Config.HEAT_MSG_COOLING.get().replace("%s", Integer.toString(left)), ChatFormatting.AQUA);
        } else if (wasCooling && st.heat == 0.0D) {
            message(player, Config.HEAT_MSG_COOL.get(), ChatFormatting.GREEN);
        }
    }

    /**
     * Blank texts are skipped so a single message can be silenced in config; ACTIONBAR shows above
     * the hotbar, any other mode in chat.
     */
    private static void message(ServerPlayer player, String text, ChatFormatting colour) {
        Config.MessageMode mode = Config.HEAT_MESSAGES.get();
        if (mode == Config.MessageMode.NONE || text == null || text.isBlank()) {
            return;
        }
        player.displayClientMessage(Component.literal(text).withStyle(colour), mode == Config.MessageMode.ACTIONBAR);
    }

    private static void sync(ServerPlayer player, State st) {
        float heat = (float) (st.heat / stages()[4]);
        // Resends on a change over 0.01, a new stage, or crossing zero; with a 300-second
        // threshold steady heating moves 0.01 every 3 seconds, about one packet per 60 ticks. The
        // initial -1 values force the first send.
        if (Math.abs(heat - st.sentHeat) > 0.01 || st.stage != st.sentStage || (heat == 0.0F) != (st.sentHeat == 0.0F)) {
            st.sentHeat = heat;
            st.sentStage = st.stage;
            if (Payloads.canSend(player, HeatPayload.TYPE)) {
                PacketDistributor.sendToPlayer(player, new HeatPayload(heat, st.stage));
            }
        }
    }

    /**
     * Thresholds in seconds for stages 0 to 4, each forced at least one second above the previous,
     * e.g. configured 60, 50, 200, 100 become 60, 61, 200, 201 after the fixed 0.
     */
    static double[] stages() {
        double[] s = {0.0D, Config.HEAT_STAGE_LIGHT.get(), Config.HEAT_STAGE_DIZZY.get(), Config.HEAT_STAGE_BLACKOUT.get(), Config.HEAT_STAGE_DEADLY.get()};
        for (int i = 1; i < s.length; i++) {
            s[i] = Math.max(s[i], s[i - 1] + 1.0D);
        }
        return s;
    }

    /**
     * The middle two cooling times are spaced evenly between light and deadly, and deadly is at
     * least light plus 3, e.g. light 10 and deadly 40 give 0, 10, 20, 30, 40.
     */
    static double[] coolTimes() {
        double light = Config.HEAT_COOL_LIGHT.get();
        double deadly = Math.max(light + 3.0D, Config.HEAT_COOL_DEADLY.get());
        return new double[]{0.0D, light, light + (deadly - light) / 3.0D, light + 2.0D * (deadly - light) / 3.0D, deadly};
    }

    /**
     * Per-player mutable state: heat and last computed stage, the flags written by look, whether
     * the entry warning was shown, whether the player cooled last tick, and the last values sent
     * by sync.
     */
    private static final class State {
        double heat;
        int stage;
        boolean zone;
        boolean sun;
        boolean sky;
        boolean shade;
        boolean hat;
        boolean water;
        boolean warned;
        boolean cooling;
        float sentHeat = -1.0F;
        int sentStage = -1;
    }
}
