// Stand-in for Mojang's InputConstants (not the real game): keys by type (keyboard key code, scan code, mouse button)
// and code, with the game's names for them ("key.keyboard.j", "key.mouse.left").
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == UNKNOWN.getValue() ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> map = new HashMap<>();

        public Key getOrCreate(int keyCode) {
            synchronized (map) {
                return map.computeIfAbsent(keyCode, code -> new Key(name(this, code), this, code));
            }
        }

        private static String name(Type type, int code) {
            return switch (type) {
                // Only letters, digits and -1 get a word name in this stub. Other key codes come
                // out as key.keyboard.<code>, where the game has registered names such as
                // key.keyboard.space.
                case KEYSYM -> code == -1 ? "key.keyboard.unknown"
                        : (code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')
                                ? "key.keyboard." + Character.toString(code).toLowerCase(Locale.ROOT)
                                : "key.keyboard." + code;
                case SCANCODE -> "scancode." + code;
                case MOUSE -> switch (code) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (code + 1);
                };
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
