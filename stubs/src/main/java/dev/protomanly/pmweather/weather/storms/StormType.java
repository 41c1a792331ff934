// Stand-in for the weather mod's StormType: creates storms of one kind.
package dev.protomanly.pmweather.weather.storms;

import dev.protomanly.pmweather.weather.Storm;

import java.util.function.Function;

public class StormType {
    private final Function<StormSpawnProperties, Storm> factory;

    public StormType(Function<StormSpawnProperties, Storm> factory) {
        this.factory = factory;
    }

    public Storm create(StormSpawnProperties properties) {
        return factory.apply(properties);
    }
}
