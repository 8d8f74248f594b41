/*
 * Intercepts every server chat message at highest priority and cancels it. The configured prefixes
 * then decide whether the message goes to nearby players, to everyone, or to the sender's FTB
 * Teams party. When NeoEssentials is loaded, the message first passes through optional mute and
 * anti-spam checks. It is then logged and turned into one formatted component by buildMessage,
 * which adds the LuckPerms prefix and suffix and the party name. That component goes to
 * sendLocally, a loop over all players, or sendToTeam.
 */
package com.dorrotra.luckylocalglobalchat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Routes outgoing chat either to the local (radius) stream, the global stream,
 * or — when FTB Teams is present — to the sender's FTB Teams party. The original
 * message is cancelled and we replay it as a formatted system message.
 */
@EventBusSubscriber(modid = luckylocalglobalchat.MODID, value = Dist.DEDICATED_SERVER)
public class ChatEventHandler {

    /**
     * Routing target chosen from the message prefix; LOCAL is the default when no prefix matches.
     */
    private enum Mode { LOCAL, GLOBAL, TEAM }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();

        MinecraftServer server = sender.getServer();
        // Returning before the cancel leaves the event untouched, so outside a dedicated server
        // vanilla chat proceeds normally.
        if (server == null || !server.isDedicatedServer()) return;

        String raw = event.getRawText();
        String globalPrefix = Config.GLOBAL_CHAT_PREFIX.get();
        String teamPrefix = Config.TEAM_CHAT_PREFIX.get();

        Mode mode = Mode.LOCAL;
        String content = raw.trim();

        // An empty prefix would match every message, so the isEmpty guard is what disables a mode.
        // The team prefix is tested first: with team "!!" and global "!", the message "!!hi"
        // becomes TEAM with content "hi". The raw text is not trimmed first, so " !hi" stays LOCAL
        // with content "!hi".
        if (!teamPrefix.isEmpty() && raw.startsWith(teamPrefix)) {
            mode = Mode.TEAM;
            content = raw.substring(teamPrefix.length()).trim();
        } else if (!globalPrefix.isEmpty() && raw.startsWith(globalPrefix)) {
            mode = Mode.GLOBAL;
            content = raw.substring(globalPrefix.length()).trim();
        }

        // Cancelling before the empty check means a bare prefix such as "!" is swallowed silently
        // instead of reaching vanilla chat.
        event.setCanceled(true);
        if (content.isEmpty()) return;

        // NeoEssentialsHook is only reached when the mod is loaded, so its classes are never
        // touched without it.
        boolean neo = ModList.get().isLoaded("neoessentials");

        // Respect /mute from NeoEssentials.
        if (neo && Config.RESPECT_MUTE.get() && NeoEssentialsHook.isMuted(sender)) {
            warn(sender, "Ты в муте и не можешь писать в чат.");
            return;
        }

        if (neo && Config.USE_ANTISPAM.get()) {
            NeoEssentialsHook.Filtered f = NeoEssentialsHook.filter(sender, content);
            if (!f.allowed()) {
                // A null reason from the filter falls back to a generic warning.
                warn(sender, f.denyReason() == null ? "Сообщение заблокировано антиспамом." : f.denyReason());
                return;
            }
            // The filter may rewrite the text, and the rewritten version is what gets formatted
            // and logged.
            content = f.message();
        }

        luckylocalglobalchat.LOGGER.info("[{}] <{}> {}", mode.name().toLowerCase(), sender.getGameProfile().getName(), content);

        MutableComponent formatted = buildMessage(sender, content, mode);

        // One component is built once and shared by every recipient.
        switch (mode) {
            case LOCAL -> sendLocally(server, sender, formatted);
            case GLOBAL -> {
                // Global delivery includes the sender.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    p.sendSystemMessage(formatted);
                }
            }
            case TEAM -> sendToTeam(sender, formatted);
        }
    }

    private static void sendLocally(MinecraftServer server, ServerPlayer sender, MutableComponent formatted) {
        int radius = Config.LOCAL_CHAT_RADIUS.get();
        // Comparing squared distances avoids a square root; radius 100 gives 10000.0, and a player
        // at distance 120 has 14400 > 10000, so they are skipped.
        double radiusSq = (double) radius * radius;
        int listeners = 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Coordinates in different dimensions are unrelated, so the level must match. The
            // sender always passes at distance 0 and sees their own message.
            if (p.level() == sender.level() && p.distanceToSqr(sender) <= radiusSq) {
                p.sendSystemMessage(formatted);
                // The sender is excluded so the hint fires when only they heard it.
                if (p != sender) listeners++;
            }
        }
        if (listeners == 0 && Config.NOBODY_HEARD_HINT.get()) {
            // The true flag shows this as an action-bar overlay rather than a chat line.
            sender.sendSystemMessage(Component.literal("Но никто не пришёл")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    private static void sendToTeam(ServerPlayer sender, MutableComponent formatted) {
        // FTBTeamsHook is only touched after the presence check.
        if (!ModList.get().isLoaded("ftbteams")) {
            warn(sender, "Командный чат недоступен: FTB Teams не установлен на сервере.");
            return;
        }
        List<ServerPlayer> members = FTBTeamsHook.onlinePartyMembers(sender);
        // An empty list covers both "not in a party" and a failed lookup.
        if (members.isEmpty()) {
            warn(sender, "Ты не состоишь в команде. Создай её: /ftbteams party create <название>");
            return;
        }
        for (ServerPlayer member : members) {
            member.sendSystemMessage(formatted);
        }
    }

    private static void warn(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.RED));
    }

    private static MutableComponent buildMessage(ServerPlayer sender, String content, Mode mode) {
        String lpPrefix = LuckPermsHook.getPrefix(sender);
        String lpSuffix = LuckPermsHook.getSuffix(sender);

        // The order is mode tag, optional party name, prefix, player name, optional suffix, then
        // ": content".
        MutableComponent msg = switch (mode) {
            case LOCAL -> Component.literal("[Л] ").withStyle(ChatFormatting.GRAY);
            case GLOBAL -> Component.literal("[Г] ").withStyle(ChatFormatting.GOLD);
            case TEAM -> Component.literal("[К] ").withStyle(ChatFormatting.GREEN);
        };

        // In team mode, show the party's display name before the prefix.
        if (mode == Mode.TEAM && ModList.get().isLoaded("ftbteams")) {
            Component teamName = FTBTeamsHook.partyName(sender);
            if (teamName != null) {
                msg.append(teamName).append(Component.literal(" "));
            }
        }

        // An empty prefix or suffix means none, so no stray space is added.
        if (!lpPrefix.isEmpty()) {
            msg.append(LegacyText.parse(lpPrefix)).append(" ");
        }
        msg.append(Component.literal(sender.getGameProfile().getName()).withStyle(ChatFormatting.WHITE));
        if (!lpSuffix.isEmpty()) {
            msg.append(" ").append(LegacyText.parse(lpSuffix));
        }
        // Content is a literal, so formatting codes the player types are not parsed here, unlike
        // the LuckPerms strings.
        msg.append(Component.literal(": " + content).withStyle(ChatFormatting.WHITE));
        return msg;
    }
}
