// Stand-in for the weather mod's weather station block and its plain chat readout.
package dev.protomanly.pmweather.block;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class WeatherStationBlock extends Block {
    public WeatherStationBlock() {
        super("pmweather:weather_station", true, false, Set.of());
    }

    /**
     * Shows a station reading in the local player's chat.
     */
    public static void sendMessage(CompoundTag data) {
        Minecraft.getInstance().player.sendSystemMessage(Component.literal(String.format(
                "Wind: %.0f MPH, Temp: %.1f C, Dew: %.1f C, Day 1 Risk: %.2f",
                data.getDouble("windspeed"), data.getFloat("temp"), data.getFloat("dew"), data.getFloat("day1"))));
    }
}
