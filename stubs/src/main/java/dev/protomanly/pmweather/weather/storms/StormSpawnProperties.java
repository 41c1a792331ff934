// Stand-in for the weather mod's storm spawn properties: where a storm starts, and the player it
// heads for, if any.
package dev.protomanly.pmweather.weather.storms;

import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record StormSpawnProperties(WeatherHandler weatherHandler, Level level, Vec3 position, Player target) {
}
