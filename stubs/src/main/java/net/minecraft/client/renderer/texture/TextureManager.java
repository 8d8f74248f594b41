// Stand-in for Minecraft's TextureManager (not the real game): keeps the textures registered by id, so the console
// can list them and write the dynamic ones out.
package net.minecraft.client.renderer.texture;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new LinkedHashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation path) {
        AbstractTexture old = byPath.remove(path);
        if (old != null) {
            old.close();
        }
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(path, defaultTexture);
    }

    /** The registered textures by id (what the host writes out). */
    public Map<ResourceLocation, AbstractTexture> registered() {
        return Collections.unmodifiableMap(byPath);
    }
}
