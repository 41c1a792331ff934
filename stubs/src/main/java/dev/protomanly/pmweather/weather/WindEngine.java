// Stand-in for the weather mod's WindEngine: the handler's wind, stronger with height, plus each
// storm's own wind; every shorter overload goes through the six-argument one.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WindEngine {
    public static Vec3 getWind(Vec3 position, Level level) {
        return getWind(position, level, false, false, false, false);
    }

    public static Vec3 getWind(BlockPos position, Level level) {
        return getWind(Vec3.atCenterOf(position), level);
    }

    public static Vec3 getWind(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck) {
        return getWind(position, level, ignoreStorms, ignoreTornadoes, windCheck, false);
    }

    /**
     * Wind in mph. Tornadoes, cyclones and fire whirls spin around their centre; other storms at
     * stage 1 or more blow outward. Under a roof (a block over the point's own block) the wind is a
     * quarter, unless windAnyway. The stand-in answers a windCheck the same as any other lookup.
     */
    public static Vec3 getWind(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes,
                               boolean windCheck, boolean windAnyway) {
        WeatherHandler handler = level.isClientSide() ? GameBusClientEvents.weatherHandler : GameBusEvents.MANAGERS.get(level.dimension());
        if (handler == null) return Vec3.ZERO;
        Vec3 wind = handler.baseWind.scale(1 + Math.max(0, position.y - Level.GROUND) / 64.0);
        if (!ignoreStorms) {
            for (Storm storm : handler.getStorms()) {
                double dx = position.x - storm.position.x, dz = position.z - storm.position.z;
                double dist = Math.max(Math.sqrt(dx * dx + dz * dz), 0.5);
                boolean vortex = storm.stormType >= 2 || storm.stormType == 0 && storm.stage >= 3;
                if (vortex && !ignoreTornadoes) {
                    double radius = Math.max(storm.width / 2.0, 1.0);
                    int speed = storm.stormType == 2 ? Math.max(storm.cycloneWindspeed, storm.windspeed) : storm.windspeed;
                    double strength = speed * (dist < radius ? dist / radius : radius / dist);
                    wind = wind.add(-dz / dist * strength, 0, dx / dist * strength);
                } else if (!vortex && storm.stage >= 1 && dist < 500) {
                    double strength = 10.0 * storm.stage * (1 - dist / 500);
                    wind = wind.add(dx / dist * strength, 0, dz / dist * strength);
                }
            }
        }
        if (!windAnyway && !level.canSeeSky(BlockPos.containing(position.x, position.y, position.z).above())) wind = wind.scale(0.25);
        return wind;
    }
}
