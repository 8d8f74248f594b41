// Stand-in for Minecraft's TextColor (not the real game): an RGB text colour, named when it is a legacy one.
package net.minecraft.network.chat;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private static final Map<ChatFormatting, TextColor> LEGACY = new EnumMap<>(ChatFormatting.class);

    static {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor()) {
                LEGACY.put(f, new TextColor(f.getColor(), f.getName()));
            }
        }
    }

    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value;
        this.name = name;
    }

    public static TextColor fromRgb(int value) {
        return new TextColor(value, null);
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return LEGACY.get(format);
    }

    /** The legacy name ("red") or {@code #RRGGBB}. */
    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }
}
