package com.dorrotra.luckylocalglobalchat;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Everything in this mod runs on the server. The mod is declared with
 * {@code dist = DEDICATED_SERVER}, so it is only loaded on a dedicated server.
 */
@Mod(value = luckylocalglobalchat.MODID, dist = Dist.DEDICATED_SERVER)
public class luckylocalglobalchat {
    public static final String MODID = "luckylocalglobalchat";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Reading Config.SPEC here runs the static initialiser of Config, which builds every value
     * before COMMON registration.
     */
    public luckylocalglobalchat(IEventBus modEventBus, ModContainer modContainer) {
        // Register the config (localChatRadius, chat prefixes, feature toggles).
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
