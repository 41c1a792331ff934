// Stand-in for the game's HolderLookup: where registries are looked up.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
