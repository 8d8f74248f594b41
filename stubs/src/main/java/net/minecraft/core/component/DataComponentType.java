// Stand-in for Minecraft's DataComponentType (not the real game): a kind of data an item stack can carry.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> DataComponentType<T> named(String name) {
        return new DataComponentType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
