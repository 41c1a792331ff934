// Stand-in for the weather mod's METAR block, an older name of the station readout.
package dev.protomanly.pmweather.block;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;

public class MetarBlock extends Block {
    public MetarBlock() {
        super("pmweather:metar", true, false, Set.of());
    }

    public static void sendMessage(CompoundTag data) {
        WeatherStationBlock.sendMessage(data);
    }
}
