package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CampfireBlock;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Per-player cold: exposure in cold zones and cold water, what warm clothing, a lit campfire or a hot
 *  drink does against it, the stage effects and damage, and the messages that go with them.
 *
 *  Cold and drink warmth are kept in {@link ServerPlayer#getPersistentData}. Whether the player is in a
 *  cold zone, in water or next to a campfire is never stored; it is re-read every few ticks. */
final class ColdService {

    /**
     * Keys in the player's persistent data. Renaming one drops the stored cold or drink warmth of
     * existing players.
     */
    private static final String KEY = "zalvelio_continents_cold";
    private static final String KEY_WARMTH = "zalvelio_continents_warmth";
    private static final String KEY_WARMTH_TIME = "zalvelio_continents_warmth_time";

    /** Upper bound on stored drink warmth. */
    private static final double MAX_WARMTH = 400;

    /**
     * Cap on the remaining drink time, in seconds. A new drink extends the time to the longer of
     * the two, never past this.
     */
    private static final double MAX_WARMTH_TIME = 600;

    /** Ticks between re-reads of the player's surroundings. */
    private static final int CHECK_INTERVAL = 10;

    /** Seconds per tick. */
    private static final double TICK = 0.05;

    /**
     * Indexed by stage, 0 to 4, in step with STAGE_TEXTS.
     */
    private static final ChatFormatting[] STAGE_COLOURS = {
            ChatFormatting.WHITE, ChatFormatting.AQUA, ChatFormatting.DARK_AQUA, ChatFormatting.RED,
            ChatFormatting.DARK_RED,
    };

    /**
     * Weak keys let a state go with its ServerPlayer object. A new player object starts again from
     * what load reads out of persistent data.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    private static final class State {
        /** Accumulated cold, in seconds. */
        double cold;
        /**
         * Stage as of the previous tick. The messages compare the new stage against it so only
         * rises are announced.
         */
        int stage;
        /** In a cold zone; never stored, recomputed on the next look. */
        boolean zone;
        /** Warm clothing pieces worn, out of four. */
        int clothes;
        boolean campfire;
        boolean water;
        /** The entry message has been shown for this stay in the zone. */
        boolean warned;
        /** Warming at a campfire right now. */
        boolean warming;
        /** Drink warmth still to be applied, in seconds of cold. */
        double warmth;
        /**
         * Seconds of drink time left. The drink acts only while this is above zero.
         */
        double warmthTime;
        /** Seconds spent in water inside a cold zone. */
        double wet;
        /**
         * The cold-water message has been shown for this soak. It is cleared once the player is
         * out of the water.
         */
        boolean shocked;
        /**
         * -1 never matches a real value, so the first sync always sends.
         */
        float sentFrost = -1;
        int sentStage = -1;
    }

    private ColdService() {
    }

    /**
     * Runs every tick. Cold moves by TICK seconds per call, so all rates assume twenty calls a
     * second.
     */
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State st = STATES.computeIfAbsent(player, ColdService::load);

        // Cold is wiped and saved here, and sync still runs so the client's frost display drops to
        // zero.
        if (!Config.COLD_ENABLED.get() || player.isCreative() || player.isSpectator() || !player.isAlive()) {
            if (st.cold > 0) {
                st.cold = 0;
                st.stage = 0;
                save(player, st);
            }
            st.warming = false;
            sync(player, st);
            return;
        }

        // Re-read the surroundings twice a second, offset from the other periodic work.
        if (player.tickCount % CHECK_INTERVAL == CHECK_INTERVAL / 2) look(player, st);

        double[] stages = stages();
        double[] warm = warmTimes();

        // Only water inside a cold zone counts. Leaving the water or the zone resets the soak to
        // 0.
        st.wet = st.zone && player.isInWater() ? st.wet + TICK : 0;
        // The wet > 0 check keeps a shock setting of 0 or less from firing while dry.
        boolean shock = st.wet > 0 && st.wet >= Config.COLD_WATER_SHOCK.get();

        // An active drink stops the cold from growing, except in shock.
        boolean drink = st.warmthTime > 0 && !shock;

        double rate = clothesRate(st.clothes);
        // Shock alone is enough. Otherwise it takes the zone, clothing short of full protection,
        // no campfire and no active drink.
        boolean freezing = shock || st.zone && rate > 0 && !st.campfire && !drink;
        boolean wasWarming = st.warming;
        double before = st.cold;
        // Warming needs some cold to remove, and shock overrides the campfire.
        st.warming = st.campfire && st.cold > 0 && !shock;
        // Awarded only on the tick warming starts from the deadly stage.
        if (st.warming && !wasWarming && st.stage == 4) {
            Achievements.award(player, Achievements.LAST_CAMPFIRE, Achievements.DONE);
        }
        if (shock) {
            if (!st.shocked) {
                st.shocked = true;
                message(player, Config.COLD_MSG_WATER.get(), ChatFormatting.DARK_AQUA);
            }
            // Cold water jumps straight to the frostbite threshold, then climbs to deadly over
            // COLD_WATER_DEADLY seconds.
            st.cold = st.cold < stages[2]
                    ? stages[2]
                    : Math.min(stages[4],
                    st.cold + TICK * (stages[4] - stages[2]) / Config.COLD_WATER_DEADLY.get());
        } else if (st.warming) {
            // Steps back along the campfire time curve, so each stage takes its configured warming
            // time rather than a fixed rate.
            st.cold = warm(st.cold, stages, warm, TICK);
        } else if (freezing)
            st.cold = Math.min(stages[4],
                    st.cold + TICK * rate * (st.water ? Config.COLD_WATER.get() : 1));

        // Runs after the shock, warm or freeze step, on the same tick. With no shock, freezing is
        // off, so cold only falls.
        if (drink) {
            // The drink's warmth is spread evenly over its remaining time.
            double take = drinkStep(st.warmth, st.warmthTime, TICK);
            st.cold = Math.max(0, st.cold - take);
            // Warmth is used up even when cold is already 0, so a drink taken while warm still
            // runs down.
            st.warmth = Math.max(0, st.warmth - take);
            st.warmthTime -= TICK;
            // drinkStep hands out all that is left on the final tick, so nothing normally remains
            // here.
            if (st.warmthTime <= 0) st.warmthTime = st.warmth = 0;
        }
        // Re-arms the cold-water message once out of the water.
        if (st.wet == 0) st.shocked = false;

        // Computed before messages run, while st.stage still holds last tick's stage.
        int stage = stageOf(st.cold, stages);

        messages(player, st, stage, wasWarming, stages, warm);
        // before > 0 keeps this from repeating on every tick after the cold reaches 0.
        if (drink && !st.warming && before > 0 && st.cold == 0) {
            message(player, Config.COLD_MSG_WARM.get(), ChatFormatting.GREEN);
        }

        st.stage = stage;

        // Once a second. The slowness amplifier is stage - 2: 0 at frostbite, 1 at heavy, 2 at
        // deadly.
        if (player.tickCount % 20 == 0) {
            if (stage >= 2)
                // Refreshed every second, so it runs out shortly after the cold drops.
                player.addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, 40, stage - 2, true, false,
                        true));
            // Saved once a second rather than every tick. onDrink and set save at once.
            save(player, st);
        }
        // Freezing damage every four seconds at heavy, every two at deadly.
        if (freezing
                && (stage == 3 && player.tickCount % 80 == 0
                || stage == 4 && player.tickCount % 40 == 0)) {
            // Only while freezing, so a drink or campfire stops the damage even at deadly. A
            // configured damage of 0 or less turns it off.
            float damage = (stage == 3 ? Config.COLD_HEAVY_DAMAGE : Config.COLD_DEADLY_DAMAGE).get().floatValue();
            if (damage > 0) player.hurt(player.damageSources().freeze(), damage);
        }

        sync(player, st);
    }

    /** Applies the warmth of a finished drink, if {@link #warmth} knows it. */
    static void onDrink(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!Config.COLD_ENABLED.get()) return;
        double[] w = warmth(event.getItem());
        if (w == null) return;

        State st = STATES.computeIfAbsent(player, ColdService::load);
        // Warmth adds up across drinks up to MAX_WARMTH, while the time takes the longer value,
        // not the sum. 100 over 30 s, then 100 over 20 s, gives 200 over 30 s.
        st.warmth = Math.min(MAX_WARMTH, st.warmth + w[0]);
        st.warmthTime = Math.min(MAX_WARMTH_TIME, Math.max(st.warmthTime, w[1]));
        save(player, st);
        // Silent when the player is neither cold nor in a cold zone.
        if (st.cold > 0 || st.zone) message(player, Config.COLD_MSG_DRINK.get(), ChatFormatting.GOLD);
    }

    /** The {@code {warmth, seconds}} a stack grants, or null if it is not a configured drink. */
    static double[] warmth(ItemStack stack) {
        if (stack.isEmpty()) return null;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // The first matching entry wins, and later entries for the same item are ignored.
        for (String entry : Config.COLD_DRINKS.get()) {
            double[] w = parseDrink(entry, id);
            if (w != null) return w;
        }
        return null;
    }

    /** Parses an {@code id=warmth} or {@code id=warmth:seconds} entry for the given item id. Seconds default
     *  to 30 and are at least 1. Other items, malformed entries and non-positive warmth give null. */
    static double[] parseDrink(String entry, String id) {
        int eq = entry.indexOf('=');
        // eq <= 0 rejects entries with no '=' or an empty id. The id is trimmed but must otherwise
        // match the registry id exactly.
        if (eq <= 0 || !entry.substring(0, eq).trim().equals(id)) return null;
        // Parts after a second ':' are ignored. An empty amount fails to parse and gives null.
        String[] parts = entry.substring(eq + 1).split(":");
        try {
            double amount = Double.parseDouble(parts[0].trim());
            double over = parts.length > 1 ? Double.parseDouble(parts[1].trim()) : 30;
            return amount > 0 ? new double[]{amount, Math.max(1, over)} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** What drinking takes off the cold this tick: all that is left on the last tick, otherwise an even
     *  share of the warmth over the remaining time. */
    static double drinkStep(double warmth, double time, double dt) {
        // Warmth 90 over 30 s at dt 0.05 gives 0.15 per tick. The share stays 0.15 as warmth and
        // time shrink together.
        return time <= dt ? warmth : warmth * dt / time;
    }

    // ---------------------------------------------------------------------------------------------------
    // Where it stands
    // ---------------------------------------------------------------------------------------------------

    /** Current cold of the player, in seconds. */
    static double cold(ServerPlayer player) {
        return STATES.computeIfAbsent(player, ColdService::load).cold;
    }

    static void set(ServerPlayer player, double seconds) {
        State st = STATES.computeIfAbsent(player, ColdService::load);
        // Clamped to 0 through the deadly threshold. The stage catches up on the next tick.
        st.cold = Math.max(0, Math.min(stages()[4], seconds));
        save(player, st);
    }

    private static State load(ServerPlayer player) {
        State st = new State();
        // Missing keys read as 0, and negatives are clamped to 0.
        st.cold = Math.max(0, player.getPersistentData().getDouble(KEY));
        // Derived from the cold, so rejoining does not re-announce the current stage.
        st.stage = stageOf(st.cold, stages());
        st.warmth = Math.max(0, player.getPersistentData().getDouble(KEY_WARMTH));
        st.warmthTime = Math.max(0, player.getPersistentData().getDouble(KEY_WARMTH_TIME));
        return st;
    }

    private static void save(ServerPlayer player, State st) {
        if (st.cold > 0) player.getPersistentData().putDouble(KEY, st.cold);
        else player.getPersistentData().remove(KEY);
        // Drink warmth is only kept while it still has time left.
        if (st.warmthTime > 0) {
            player.getPersistentData().putDouble(KEY_WARMTH, st.warmth);
            player.getPersistentData().putDouble(KEY_WARMTH_TIME, st.warmthTime);
        } else {
            player.getPersistentData().remove(KEY_WARMTH);
            player.getPersistentData().remove(KEY_WARMTH_TIME);
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // The world's part
    // ---------------------------------------------------------------------------------------------------

    /** Re-reads the cold zone, warm clothing, water and nearby campfires. None of this is saved. */
    private static void look(ServerPlayer player, State st) {
        // No generator for this level means never a cold zone.
        ContinentGenerator gen = ContinentsAccess.overworld(player.serverLevel());
        st.zone = gen != null && Blizzard.cold(gen.winter(player.getX(), player.getZ()));
        st.clothes = warmClothes(player);
        st.water = player.isInWater();
        // Scanned only when cold matters. At radius 3 that is 29 columns times 5 layers, or 145
        // block reads.
        st.campfire = (st.cold > 0 || st.zone) && nearCampfire(player, Config.COLD_CAMPFIRE_RADIUS.get());
        // Leaving the zone re-arms the entry message.
        if (!st.zone) st.warned = false;
    }

    private static int warmClothes(ServerPlayer player) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).is(ItemTags.FREEZE_IMMUNE_WEARABLES)) n++;
        }
        return n;
    }

    /** Freezing rate factor: 1 with no warm clothing, down to 1 / COLD_LEATHER_SLOWDOWN with all four. */
    static double clothesRate(int pieces) {
        // With COLD_LEATHER_SLOWDOWN 4, two pieces give 1 - 0.5 * 0.75 = 0.625, and four give
        // 0.25.
        return 1 - Math.min(4, pieces) / 4.0 * (1 - 1 / Config.COLD_LEATHER_SLOWDOWN.get());
    }

    /** A lit campfire within the radius horizontally and two blocks up or down. */
    private static boolean nearCampfire(ServerPlayer player, int radius) {
        BlockPos feet = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips corners outside the circle.
                    if (dx * dx + dz * dz > radius * radius) continue;
                    pos.set(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz);
                    if (CampfireBlock.isLitCampfire(player.serverLevel().getBlockState(pos))) return true;
                }
            }
        }
        return false;
    }

    private static void messages(ServerPlayer player, State st, int stage,
                                 boolean wasWarming, double[] stages, double[] warm) {
        // Announce entering the zone once, unless the clothing protects fully.
        if (st.zone && clothesRate(st.clothes) > 0 && !st.warned && !st.warming) {
            st.warned = true;
            // At stage 0 the entry text stands in for any stage text. At a higher stage warned is
            // still set, and the stage message follows.
            if (stage == 0) {
                message(player, Config.COLD_MSG_ENTER.get(), ChatFormatting.AQUA);
                return;
            }
        }
        // Falling stages stay quiet.
        if (stage > st.stage && !st.warming) {
            message(player, STAGE_TEXTS[stage].get(), STAGE_COLOURS[stage]);
        } else if (st.warming && player.tickCount % 20 == 0) {
            // Rounded up, so the countdown shows 1 until the cold is fully gone.
            int left = (int) Math.ceil(time(st.cold, stages, warm));
            message(player, Config.COLD_MSG_WARMING.get().replace("%s", Integer.toString(left)),
                    ChatFormatting.GOLD);
        } else if (wasWarming && st.cold == 0) {
            message(player, Config.COLD_MSG_WARM.get(), ChatFormatting.GREEN);
        }
    }

    /**
     * Index 0 is never used for a rise, since stage > st.stage needs stage 1 or more.
     */
    private static final ModConfigSpec.ConfigValue<String>[] STAGE_TEXTS = new ModConfigSpec.ConfigValue[]{
            Config.COLD_MSG_ENTER, Config.COLD_MSG_LIGHT, Config.COLD_MSG_FROSTBITE,
            Config.COLD_MSG_HEAVY, Config.COLD_MSG_DEADLY,
    };

    private static void message(ServerPlayer player, String text, ChatFormatting colour) {
        Config.MessageMode mode = Config.COLD_MESSAGES.get();
        // Null or blank text in the config silences that message.
        if (mode == Config.MessageMode.NONE || text == null || text.isBlank()) return;
        player.displayClientMessage(
                Component.literal(text).withStyle(colour), mode == Config.MessageMode.ACTIONBAR);
    }

    private static void sync(ServerPlayer player, State st) {
        // Fraction of the deadly threshold, 0 to 1.
        float frost = (float) (st.cold / stages()[4]);
        // Skip the packet when nothing visible has changed.
        if (Math.abs(frost - st.sentFrost) <= 0.01 && st.stage == st.sentStage
                && (frost == 0f) == (st.sentFrost == 0f)) {
            return;
        }
        st.sentFrost = frost;
        st.sentStage = st.stage;
        if (!Payloads.canSend(player, ColdPayload.TYPE)) return;
        PacketDistributor.sendToPlayer(player, new ColdPayload(frost, st.stage));
    }

    // ---------------------------------------------------------------------------------------------------
    // Config, derived
    // ---------------------------------------------------------------------------------------------------

    /** Stage thresholds in seconds of cold, read from the config on every use. */
    static double[] stages() {
        double[] s = {
                0, Config.COLD_STAGE_LIGHT.get(), Config.COLD_STAGE_FROSTBITE.get(),
                Config.COLD_STAGE_HEAVY.get(), Config.COLD_STAGE_DEADLY.get(),
        };
        // Force the thresholds to be strictly increasing, at least a second apart.
        for (int i = 1; i < s.length; i++) s[i] = Math.max(s[i], s[i - 1] + 1);
        return s;
    }

    /** Seconds of campfire warming needed from each stage threshold; the middle stages are spaced evenly
     *  between light and deadly. */
    static double[] warmTimes() {
        double light = Config.COLD_WARM_LIGHT.get();
        // At least 3 s above light keeps the middle steps at least a second apart. Light 10 and
        // deadly 40 give 0, 10, 20, 30, 40.
        double deadly = Math.max(light + 3, Config.COLD_WARM_DEADLY.get());
        return new double[]{
                0, light, light + (deadly - light) / 3, light + 2 * (deadly - light) / 3, deadly,
        };
    }

    static int stageOf(double seconds, double[] stages) {
        // A value exactly on a threshold belongs to that stage.
        for (int i = stages.length - 1; i > 0; i--) if (seconds >= stages[i]) return i;
        return 0;
    }

    /** Seconds at a campfire until this much cold is gone. */
    static double time(double cold, double[] stages, double[] warm) {
        for (int i = 1; i < stages.length; i++) {
            if (cold > stages[i]) continue;
            // Linear within the band. With thresholds 0, 30, 60 and times 0, 10, 20, cold 45 gives
            // 10 + 10 * 15 / 30 = 15 s. Cold past deadly takes the deadly time.
            return warm[i - 1] + (warm[i] - warm[i - 1]) * (cold - stages[i - 1]) / (stages[i] - stages[i - 1]);
        }
        return warm[warm.length - 1];
    }

    /** The cold left after {@code dt} seconds of warming: {@link #time} read backwards. */
    static double warm(double cold, double[] stages, double[] warm, double dt) {
        // Zero or less means this step removes all the cold.
        double t = time(cold, stages, warm) - dt;
        if (t <= 0) return 0;
        for (int i = 1; i < warm.length; i++) {
            if (t > warm[i]) continue;
            // The inverse of the interpolation in time, band by band.
            return stages[i - 1] + (stages[i] - stages[i - 1]) * (t - warm[i - 1]) / (warm[i] - warm[i - 1]);
        }
        return stages[stages.length - 1];
    }
}
