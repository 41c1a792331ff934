// Stand-in for the weather mod's storm types; a storm's stormType number is its index here.
package dev.protomanly.pmweather.weather.storms;

import dev.protomanly.pmweather.weather.Storm;

import java.util.List;

public class StormTypes {
    public static final StormType SUPERCELL = new StormType(p -> new Storm(p, 0));
    public static final StormType SQUALL = new StormType(p -> new Storm(p, 1));
    public static final StormType CYCLONE = new StormType(p -> new Storm(p, 2));
    public static final StormType FIRE_WHIRL = new StormType(p -> new Storm(p, 3));
    public static final List<StormType> ALL = List.of(SUPERCELL, SQUALL, CYCLONE, FIRE_WHIRL);
}
