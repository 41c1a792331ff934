// Stand-in for the game's Registry: values by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * Here register is an instance method; the game's Registry.register is static.
 */
public class Registry<T> {
    private final Map<ResourceKey<T>, Holder<T>> values = new HashMap<>();

    public void register(ResourceKey<T> key, T value) {
        values.put(key, Holder.direct(value));
    }

    public Holder<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder<T> holder = values.get(key);
        if (holder == null) throw new IllegalStateException("Missing key in registry: " + key);
        return holder;
    }
}
