// Stand-in for Minecraft's HoverEvent (not the real game): what a text piece shows when the mouse is over it.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

/**
 * Only SHOW_TEXT exists here, unlike Minecraft's Action, which also has SHOW_ITEM and SHOW_ENTITY.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(HoverEvent.Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(HoverEvent.Action<T> action) {
        return this.action == action ? (T) value : null;
    }

    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
