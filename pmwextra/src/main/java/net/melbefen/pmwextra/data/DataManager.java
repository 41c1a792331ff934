/*
 * Keeps one CompoundTag per block position for a level, persisted through the level's saved-data
 * storage under an id the caller picks. get returns the shared instance, creating an empty one or
 * loading it from disk on first use. getOrCreate hands out entries that start with a numbered
 * name, and save and load convert the map to and from NBT. Changes a caller makes to a returned
 * tag or to the getAll map are only written out after markDirty.
 */
package net.melbefen.pmwextra.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DataManager extends SavedData {
    private final Map<BlockPos, CompoundTag> entries = new HashMap<>();
    private final String defaultName;
    /**
     * Only ever increases and is saved, so generated names keep counting after a reload or a
     * removal: "X 1", "X 2", then "X 3" even if the first was removed.
     */
    private int counter = 0;

    private DataManager(String defaultName) {
        this.defaultName = defaultName;
    }

    public static DataManager get(ServerLevel level, String saveId, String defaultName) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        () -> new DataManager(defaultName),
                        (tag, provider) -> DataManager.load(tag, defaultName)
                ),
                saveId
        );
    }

    public CompoundTag getOrCreate(BlockPos pos) {
        return entries.computeIfAbsent(pos, k -> {
            counter++;
            setDirty();
            CompoundTag t = new CompoundTag();
            t.putString("name", defaultName + " " + counter);
            return t;
        });
    }

    /**
     * Returns null for a position with no entry; unlike getOrCreate it creates nothing.
     */
    public CompoundTag get(BlockPos pos) {
        return entries.get(pos);
    }

    public Map<BlockPos, CompoundTag> getAll() {
        return entries;
    }

    public void remove(BlockPos pos) {
        entries.remove(pos);
        setDirty();
    }

    public void markDirty() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("counter", counter);
        CompoundTag list = new CompoundTag();
        // Keys are just 0, 1, 2 and so on in HashMap iteration order; load ignores them and reads
        // the position stored in each entry.
        int i = 0;
        for (var e : entries.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(e.getKey()));
            t.put("data", e.getValue());
            list.put(String.valueOf(i++), t);
        }
        tag.put("entries", list);
        return tag;
    }

    private static DataManager load(CompoundTag tag, String defaultName) {
        DataManager m = new DataManager(defaultName);
        m.counter = tag.getInt("counter");
        CompoundTag list = tag.getCompound("entries");
        for (String k : list.getAllKeys()) {
            CompoundTag t = list.getCompound(k);
            // An entry without a readable pos makes orElseThrow throw, so the whole load fails.
            BlockPos p = NbtUtils.readBlockPos(t, "pos").orElseThrow();
            m.entries.put(p, t.getCompound("data"));
        }
        return m;
    }
}
