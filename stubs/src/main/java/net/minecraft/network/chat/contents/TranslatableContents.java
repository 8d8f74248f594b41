// Stand-in for Minecraft's TranslatableContents (not the real game): the contents of a translatable text component,
// its key, fallback and arguments.
package net.minecraft.network.chat.contents;

import javax.annotation.Nullable;

import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'}";
    }
}
