// Stand-in for the game's DimensionDataStorage: a level's saved data, kept as tags between a save
// and a reload of the world.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;
    private final HolderLookup.Provider registries;

    /**
     * saved holds the tags written by earlier saves of this world, keyed by save id.
     */
    public DimensionDataStorage(Map<String, CompoundTag> saved, HolderLookup.Provider registries) {
        this.saved = saved;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, k -> {
            CompoundTag tag = saved.get(id);
            return tag != null ? factory.deserializer().apply(tag.getCompound("data"), registries)
                    : factory.constructor().get();
        });
    }

    /**
     * Writes every dirty entry through its save method.
     */
    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                CompoundTag tag = new CompoundTag();
                tag.put("data", data.save(new CompoundTag(), registries));
                saved.put(id, tag);
                data.setDirty(false);
            }
        });
    }
}
