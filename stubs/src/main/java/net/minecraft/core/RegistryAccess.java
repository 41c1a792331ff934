// Stand-in for the game's RegistryAccess: the registries of a level.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        // An unknown key gives a new empty registry here, unlike the game, which throws.
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>());
    }
}
