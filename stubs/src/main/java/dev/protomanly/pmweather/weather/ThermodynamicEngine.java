// Stand-in for the weather mod's ThermodynamicEngine: the air at a point from the biome, the
// season, the time of day, the height above ground and nearby storms. The shorter samplePoint
// forms go through the longer ones.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.seasons.SeasonHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class ThermodynamicEngine {
    public record AtmosphericDataPoint(float temperature, float dewpoint, float pressure, float virtualTemperature) {
    }

    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level,
                                                   RadarBlockEntity radarBlockEntity, int advance) {
        return samplePoint(weatherHandler, pos, level, radarBlockEntity, advance, null);
    }

    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level,
                                                   RadarBlockEntity radarBlockEntity, int advance, Integer groundHeight) {
        return samplePoint(weatherHandler, pos, level, radarBlockEntity, advance, groundHeight, true, true);
    }

    /**
     * Temperatures in °C, pressure in hPa, heights in blocks (one block a metre); advance looks
     * that many ticks ahead. Fires are not modelled, so doFireAffect changes nothing here.
     */
    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level,
                                                   RadarBlockEntity radarBlockEntity, int advance, Integer groundHeight,
                                                   boolean doFireAffect, boolean stormsAffect) {
        long time = level.getDayTime() + advance;
        BlockPos blockPos = BlockPos.containing(pos.x, pos.y, pos.z);
        Biome.ClimateSettings climate = level.getBiome(blockPos).value().getModifiedClimateSettings();
        int ground = groundHeight != null ? groundHeight : level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, blockPos).getY();
        float height = (float) Math.max(0, pos.y - ground);
        // Day time 0 is sunrise and 6000 noon, so the sun is up for the first half of each day.
        float sun = (float) Math.sin((time % 24000L) / 24000.0 * 2 * Math.PI);
        float monthTime = (float) ((time / 24000.0) / SeasonHandler.DAYS_PER_MONTH % 12);
        float summer = (float) (0.5 - 0.5 * Math.cos(monthTime / 12.0 * 2 * Math.PI));

        // Relative humidity at the surface from the biome's downfall, drier higher up.
        double humidity = Math.pow(climate.downfall(), 0.6);
        humidity *= Math.exp(-height / 6000.0);

        float nearStorm = 0f;
        if (stormsAffect && weatherHandler != null) {
            for (Storm storm : weatherHandler.getStorms()) {
                if (storm.stage >= 1) nearStorm = Math.max(nearStorm, (float) (1 - pos.distanceTo(storm.position) / 1000.0));
            }
        }
        float cover = weatherHandler == null ? 0f : weatherHandler.cloudCover;

        float baseTemp = Mth.lerp(climate.temperature(), 0f, 30f);
        float seasonal = Mth.lerp(summer, -8f, 8f);
        float diurnal = Mth.lerp((sun + 1f) / 2f, -4f, 4f);
        // The air cools 7.5 °C per km up where dry and 6 where moist, as real air mostly does.
        float lapseRate = Mth.lerp((float) humidity, 7.5f, 6f) / 1000f;
        float surfacePressure = Mth.lerp(cover, 1020f, 1000f);
        float stormCooling = Mth.lerp(Mth.clamp(nearStorm, 0f, 1f), 0f, -6f);
        float coverCooling = Mth.lerp(cover, 0f, -3f);
        float surfaceWeight = Mth.lerp(Mth.clamp(height / 1500f, 0f, 1f), 1f, 0f);
        // Sunshine warms the air near the ground through the day.
        float warming = Mth.lerp(Math.max(sun, 0f), 0f, 6f);

        float temperature = baseTemp + seasonal + (diurnal + warming + stormCooling + coverCooling) * surfaceWeight
                - lapseRate * Math.min(height, 11000f);
        float rh = (float) Math.clamp(humidity, 0.01, 1.0);
        double gamma = Math.log(rh) + 17.625 * temperature / (243.04 + temperature);
        float dewpoint = (float) (243.04 * gamma / (17.625 - gamma));
        float pressure = (float) (surfacePressure * Math.exp(-(pos.y - Level.GROUND) / 8400.0));
        return new AtmosphericDataPoint(temperature, dewpoint, pressure, calcVTemp(temperature, dewpoint, pressure));
    }

    /**
     * Relative humidity from 0 to 1 for a temperature and dewpoint in °C.
     */
    public static double getHumidity(float temperature, float dewpoint) {
        return Math.exp(17.625 * dewpoint / (243.04 + dewpoint)) / Math.exp(17.625 * temperature / (243.04 + temperature));
    }

    /**
     * Virtual temperature in °C: the temperature dry air would need for the moist air's density.
     */
    public static float calcVTemp(float temperature, float dewpoint, float pressure) {
        double vapour = 6.112 * Math.exp(17.67 * dewpoint / (dewpoint + 243.5));
        double mixing = 0.622 * vapour / (pressure - vapour);
        return (float) ((temperature + 273.15) * (1 + 0.61 * mixing) - 273.15);
    }
}
