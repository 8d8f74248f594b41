/*
 * Defines every setting of the mod on one shared builder and builds it into SPEC. ChatEventHandler
 * reads each value with get() on every chat message.
 */
package com.dorrotra.luckylocalglobalchat;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All configuration lives in a single {@link ModConfigSpec}, with comments and
 * defaults. Registered as a COMMON config.
 */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Range 1 to 10000, so the squared radius in ChatEventHandler is at most 100000000.
     */
    public static final ModConfigSpec.IntValue LOCAL_CHAT_RADIUS = BUILDER
            .comment("Радиус локального чата в блоках")
            .defineInRange("localChatRadius", 100, 1, 10_000);

    /**
     * Matched with startsWith, so multi-character prefixes work; an empty value disables global
     * chat.
     */
    public static final ModConfigSpec.ConfigValue<String> GLOBAL_CHAT_PREFIX = BUILDER
            .comment("Символ, с которого начинается сообщение в глобальный чат")
            .define("globalChatPrefix", "!");

    /**
     * Checked before the global prefix, so it wins when both could match.
     */
    public static final ModConfigSpec.ConfigValue<String> TEAM_CHAT_PREFIX = BUILDER
            .comment(
                    "Символ, с которого начинается сообщение в командный чат (FTB Teams).",
                    "Оставь пустым, чтобы отключить командный чат.")
            .define("teamChatPrefix", "?");

    public static final ModConfigSpec.BooleanValue NOBODY_HEARD_HINT = BUILDER
            .comment("Показывать отправителю подсказку в action bar, если локальное сообщение никто не услышал")
            .define("nobodyHeardHint", true);

    /**
     * This takes effect only when NeoEssentials is loaded, since the handler also checks ModList.
     */
    public static final ModConfigSpec.BooleanValue RESPECT_MUTE = BUILDER
            .comment("Учитывать муты NeoEssentials (/mute). Отключай только если NeoEssentials не стоит.")
            .define("respectNeoEssentialsMute", true);

    /**
     * Like the mute toggle, it is ignored when NeoEssentials is absent.
     */
    public static final ModConfigSpec.BooleanValue USE_ANTISPAM = BUILDER
            .comment("Прогонять сообщения через антиспам-фильтр NeoEssentials (капс, повторы, ссылки, флуд)")
            .define("useNeoEssentialsAntiSpam", true);

    /**
     * Must stay last: build() only includes values defined on BUILDER before it runs.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
