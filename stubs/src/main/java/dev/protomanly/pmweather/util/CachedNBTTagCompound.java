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

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public int getInt(String key) {
        return tag.getInt(key);
    }

    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    public double getDouble(String key) {
        return tag.getDouble(key);
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return tag.getBoolean(key);
    }

    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    public long getLong(String key) {
        return tag.getLong(key);
    }
}
