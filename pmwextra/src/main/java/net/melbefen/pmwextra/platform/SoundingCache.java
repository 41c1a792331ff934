/*
 * Holds soundings and platform names in static maps keyed only by block position, for as long as
 * the process runs. Missing names fall back to the default label. get returns null for a missing
 * position, and has tells a missing entry apart from a stored one.
 */
package net.melbefen.pmwextra.platform;

import dev.protomanly.pmweather.weather.Sounding;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class SoundingCache {
    private static final Map<BlockPos, Sounding> cache = new HashMap<>();
    private static final Map<BlockPos, String> names = new HashMap<>();

    public static void storeName(BlockPos pos, String name) {
        names.put(pos, name);
    }

    public static String getName(BlockPos pos) {
        return names.getOrDefault(pos, "Weather Platform");
    }
    public static void store(BlockPos pos, Sounding sounding) {
        cache.put(pos, sounding);
    }

    public static Sounding get(BlockPos pos) {
        return cache.get(pos);
    }

    public static boolean has(BlockPos pos) {
        return cache.containsKey(pos);
    }
}
