package com.dorrotra.luckylocalglobalchat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns the legacy formatting codes LuckPerms prefixes and suffixes carry into a
 * styled component: {@code &} or {@code §} followed by 0-9/a-f (colour), k l m n o
 * (format) or r (reset). A colour starts a fresh style, as in legacy text; a format
 * adds to the current one. Text before any code, or after a reset, stays unstyled,
 * so it takes the style of the line it is appended to.
 */
public final class LegacyText {

    private LegacyText() {}

    public static MutableComponent parse(String text) {
        MutableComponent result = Component.literal("");
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting code = (c == '&' || c == '§') && i + 1 < text.length()
                    ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (code == null) {
                run.append(c);
                continue;
            }
            flush(result, run, style);
            style = code.isColor() ? Style.EMPTY.applyFormat(code) : style.applyFormat(code);
            i++;
        }
        flush(result, run, style);
        return result;
    }

    private static void flush(MutableComponent result, StringBuilder run, Style style) {
        if (run.length() > 0) {
            result.append(Component.literal(run.toString()).setStyle(style));
            run.setLength(0);
        }
    }
}
