// Stand-in for the weather mod's CachedNBTTagCompound: the tag a storm syncs through.
package dev.protomanly.pmweather.util;

import net.minecraft.nbt.CompoundTag;

public class CachedNBTTagCompound {
    private CompoundTag tag = new CompoundTag();

    public CompoundTag getNBT() {
        return tag;
    }

    public void setNBT(CompoundTag tag) {
        this.tag = tag;
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    public float getFloat(String key) {
        return tag.getFloat(key);
    }
}
