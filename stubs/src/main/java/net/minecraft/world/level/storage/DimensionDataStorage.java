// Stand-in for Minecraft's DimensionDataStorage (not the real game): a level's saved data by name; saving turns each dirty one into
// its tag, which a later computeIfAbsent of the same name reads back (the host keeps or writes the tags).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();
    private final HolderLookup.Provider registries;

    /** Stand-in only: the game reads the data files of the world's folder; here the saved tags are handed over by the host. */
    public DimensionDataStorage(Map<String, CompoundTag> saved, HolderLookup.Provider registries) {
        this.saved.putAll(saved);
        this.registries = registries;
    }

    /** The data of that name: already loaded, read from its saved tag, or new (then it is kept). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? factory.deserializer().apply(tag, registries) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Every dirty data written to its tag (and marked clean). */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }

    /** The host: the saved tags by name (what it writes to disk). */
    public Map<String, CompoundTag> savedTags() {
        return saved;
    }
}
