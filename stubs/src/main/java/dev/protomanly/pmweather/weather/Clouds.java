// Stand-in for the weather mod's Clouds: cloud density from the handler's cloud cover, varied
// across the map and over time, thickened near storms.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.config.ServerConfig;

import org.joml.Vector2f;

public class Clouds {
    public static float getCloudDensity(WeatherHandler weatherHandler, Vector2f pos, float advance) {
        double t = (weatherHandler.getWorld().getGameTime() + advance) / 24000.0;
        double variation = 0.75 + 0.25 * Math.sin(pos.x / 700.0 + t * 3) * Math.cos(pos.y / 900.0 - t * 2);
        double density = weatherHandler.cloudCover * variation;
        for (Storm storm : weatherHandler.getStorms()) {
            double dist = Math.hypot(pos.x - storm.position.x, pos.y - storm.position.z);
            density += storm.stage * 0.15 * Math.max(0, 1 - dist / ServerConfig.stormSize);
        }
        return (float) Math.max(0, density);
    }
}
