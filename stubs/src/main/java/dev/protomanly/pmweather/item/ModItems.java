// Stand-in for the weather mod's items.
package dev.protomanly.pmweather.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class ModItems {
    private static final Item BALLOON = new Item("pmweather:weather_balloon");
    public static final Supplier<Item> WEATHER_BALLOON = () -> BALLOON;
}
