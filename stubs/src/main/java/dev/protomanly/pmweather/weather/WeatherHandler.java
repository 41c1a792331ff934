// Stand-in for the weather mod's WeatherHandler: a level's storms, its cloud cover and the wind
// that blows where no storm does.
package dev.protomanly.pmweather.weather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class WeatherHandler {
    protected final Level level;
    protected final List<Storm> storms = new ArrayList<>();
    /**
     * 0 for a clear sky up to 1 for a full overcast.
     */
    public float cloudCover = 0f;
    /**
     * The ground-level wind in mph away from storms.
     */
    public Vec3 baseWind = new Vec3(6, 0, 8);

    protected WeatherHandler(Level level) {
        this.level = level;
    }

    public List<Storm> getStorms() {
        return storms;
    }

    public Level getWorld() {
        return level;
    }
}
