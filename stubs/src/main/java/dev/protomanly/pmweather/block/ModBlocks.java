// Stand-in for the weather mod's blocks.
package dev.protomanly.pmweather.block;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class ModBlocks {
    private static final Block STATION = new WeatherStationBlock();
    private static final Block PLATFORM = new WeatherPlatformBlock();
    private static final Block METAR_BLOCK = new MetarBlock();
    private static final Block RADAR_BLOCK = new Block("pmweather:radar", true, false, Set.of());
    public static final Supplier<Block> WEATHER_STATION = () -> STATION;
    public static final Supplier<Block> WEATHER_PLATFORM = () -> PLATFORM;
    public static final Supplier<Block> METAR = () -> METAR_BLOCK;
    public static final Supplier<Block> RADAR = () -> RADAR_BLOCK;
}
