// Stand-in for Minecraft's Font (not the real game): text measured at a plain 6 pixels per character (the default
// font's usual glyph, 5 wide plus 1 of spacing), 9 pixels a line; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= fits) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }
}
