// Stand-in for NeoEssentials' AntiSpamManager (not the real mod): plain rules against caps, repeats, links and flood.
package com.zerog.neoessentials.chat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;

/**
 * Rules, in this order: flood (more than {@value #FLOOD_MAX} messages within {@value #FLOOD_WINDOW_MS} ms) is denied
 * with a reason; a link is denied with a reason; the same text as the player's previous message is denied without a
 * reason; a message of {@value #CAPS_MIN_LETTERS}+ letters, mostly capitals, is let through in lower case.
 */
public final class AntiSpamManager {
    static final int FLOOD_MAX = 5;
    static final long FLOOD_WINDOW_MS = 10_000;
    static final int CAPS_MIN_LETTERS = 6;
    private static final Pattern LINK = Pattern.compile(
            "(?i)\\b(https?://|www\\.)\\S+|\\b[a-z0-9-]+\\.(com|net|org|ru|io|gg|me)\\b");

    private static AntiSpamManager instance = new AntiSpamManager();

    private final Map<UUID, Deque<Long>> sent = new ConcurrentHashMap<>();
    private final Map<UUID, String> last = new ConcurrentHashMap<>();

    public static AntiSpamManager getInstance() {
        return instance;
    }

    /** Called when the mod loads: no history. */
    public static void reset() {
        instance = new AntiSpamManager();
    }

    public FilterResult filterMessage(ServerPlayer player, String message) {
        UUID id = player.getUUID();
        long now = System.currentTimeMillis();
        Deque<Long> times = sent.computeIfAbsent(id, k -> new ArrayDeque<>());
        while (!times.isEmpty() && now - times.peekFirst() > FLOOD_WINDOW_MS) {
            times.pollFirst();
        }
        if (times.size() >= FLOOD_MAX) {
            return new FilterResult(false, null, "You are sending messages too fast.");
        }
        if (LINK.matcher(message).find()) {
            return new FilterResult(false, null, "Links are not allowed in chat.");
        }
        if (message.equalsIgnoreCase(last.get(id))) {
            return new FilterResult(false, null, null);
        }
        times.addLast(now);
        last.put(id, message);
        long letters = message.chars().filter(Character::isLetter).count();
        long capitals = message.chars().filter(Character::isUpperCase).count();
        boolean shouting = letters >= CAPS_MIN_LETTERS && capitals * 10 > letters * 7;
        return new FilterResult(true, shouting ? message.toLowerCase(Locale.ROOT) : message, null);
    }

    public static class FilterResult {
        public final boolean allowed;
        public final String filteredMessage;
        public final String denyReason;

        public FilterResult(boolean allowed, String filteredMessage, String denyReason) {
            this.allowed = allowed;
            this.filteredMessage = filteredMessage;
            this.denyReason = denyReason;
        }
    }
}
