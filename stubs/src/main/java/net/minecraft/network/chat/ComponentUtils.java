// Stand-in for Minecraft's ComponentUtils (not the real game): helpers that build chat text.
package net.minecraft.network.chat;

public class ComponentUtils {
    private ComponentUtils() {
    }

    /** "[" + text + "]", the brackets taking the text's style when it is styled later. */
    public static MutableComponent wrapInSquareBrackets(Component text) {
        return Component.literal("[").append(text).append("]");
    }
}
