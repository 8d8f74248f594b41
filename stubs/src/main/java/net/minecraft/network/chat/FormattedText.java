// Stand-in for Minecraft's FormattedText (not the real game): text walked piece by piece with each piece's style.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Hands each text piece with its full style (parent styles applied) to the consumer, until it returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text, without styles. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
