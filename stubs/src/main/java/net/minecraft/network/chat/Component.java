// Stand-in for Minecraft's Component (not the real game): styled chat text with appended siblings.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    /** The key's text in the loaded mods' lang files (the key itself when none has it), %s / %d filled from {@code args}. */
    static MutableComponent translatable(String key, Object... args) {
        String text = Language.getInstance().getOrDefault(key);
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return new MutableComponent(args.length == 0 ? text : String.format(Locale.ROOT, text, plain),
                    new TranslatableContents(key, null, args));
        } catch (IllegalFormatException e) {
            return new MutableComponent(text, new TranslatableContents(key, null, args));
        }
    }

    /** What this component holds: its literal text, or its translation key and arguments. */
    ComponentContents getContents();

    Style getStyle();

    /** A new component with this text, style and siblings (the siblings themselves are shared). */
    MutableComponent copy();

    List<Component> getSiblings();
}
