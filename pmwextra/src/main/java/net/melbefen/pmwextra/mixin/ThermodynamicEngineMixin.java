/*
 * Raises humidity and weakens or reverses a warming term inside ThermodynamicEngine.samplePoint,
 * scaling both by the cloud density above the sampled point. The two injections read that density
 * through a shared one-entry static cache, so the second lookup for the same point reuses the
 * first. Any exception inside a hook returns the original value, and a null handler skips the
 * change.
 */
package net.melbefen.pmwextra.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.Clouds;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ThermodynamicEngine.class, remap = false)
public class ThermodynamicEngineMixin {
    /**
     * These fields form a one-entry cache shared by both injections into samplePoint, so repeated
     * columns at the same position and advance, of the same handler in the same tick, reuse one
     * density lookup.
     */
    @Unique private static Vec3 pos = null;
    @Unique private static float advance = 0.0f;
    @Unique private static float density = 0.0f;
    @Unique private static WeatherHandler handler = null;
    @Unique private static long time = 0;

    @Unique
    private static float getCache(WeatherHandler weatherHandler, Vec3 pos, int advance) {
        // Y is zeroed so every height in one column shares a cache key; the density lookup itself
        // uses only x and z.
        Vec3 flatPos = pos.multiply(1, 0, 1);

        // Game time is part of the key, so a cached value is reused only within the tick that
        // computed it.
        long time = weatherHandler.getWorld().getGameTime();

        // Only the last key is kept; any different position, advance, handler or tick replaces it.
        if (ThermodynamicEngineMixin.pos != null && ThermodynamicEngineMixin.pos.equals(flatPos) && ThermodynamicEngineMixin.advance == advance
                && ThermodynamicEngineMixin.handler == weatherHandler && ThermodynamicEngineMixin.time == time) {
            return density;
        }

        float density = Clouds.getCloudDensity(weatherHandler, new Vector2f((float) pos.x, (float) pos.z), advance);
        ThermodynamicEngineMixin.pos = flatPos;
        ThermodynamicEngineMixin.advance = advance;
        ThermodynamicEngineMixin.density = density;
        ThermodynamicEngineMixin.handler = weatherHandler;
        ThermodynamicEngineMixin.time = time;
        return density;
    }

    /**
     * Wraps the result of the first Math.pow call in samplePoint, treated here as humidity, and
     * multiplies it by a factor from 1.0 at zero density up to 1.25 at density 0.3 or above.
     */
    @ModifyExpressionValue(method = "samplePoint(Ldev/protomanly/pmweather/weather/WeatherHandler;" +
                "Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;Ldev/protomanly/pmweather/" +
                "block/entity/RadarBlockEntity;ILjava/lang/Integer;ZZ)Ldev/protomanly/pmweather/weather/" +
                "ThermodynamicEngine$AtmosphericDataPoint;",
           at = @At(value = "INVOKE", target = "Ljava/lang/Math;pow(DD)D", ordinal = 0 ))
    private static double humidity(double humidity, WeatherHandler weatherHandler, Vec3 pos, Level level,
                                   RadarBlockEntity radarBlockEntity, int advance, Integer groundHeight, boolean doFireAffect,
                                   boolean stormsAffect) {
        if (weatherHandler == null) return humidity;

        try {
            float density = getCache(weatherHandler, pos, advance);
            float t = Mth.clamp(density / 0.3f, 0.0f, 1.0f);
            float factor = Mth.lerp(t, 1.0f, 1.25f);

            // The result is clamped to 0..1 as a float. With density 0.15 the factor is 1.125, so
            // humidity 0.8 becomes 0.9.
            return Mth.clamp((float) (humidity * factor), 0.0f, 1.0f);
        } catch (Exception e) {
            return humidity;
        }
    }

    /**
     * Wraps the result of the ninth Mth.lerp call in samplePoint (ordinal 8, counted from zero),
     * treated here as warming.
     */
    @ModifyExpressionValue(method = "samplePoint(Ldev/protomanly/pmweather/weather/WeatherHandler;" +
                "Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;Ldev/protomanly/pmweather/" +
                "block/entity/RadarBlockEntity;ILjava/lang/Integer;ZZ)Ldev/protomanly/pmweather/weather/" +
                "ThermodynamicEngine$AtmosphericDataPoint;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;lerp(FFF)F", ordinal = 8))
    private static float inversion(float warming, WeatherHandler weatherHandler, Vec3 pos, Level level,
                                   RadarBlockEntity radarBlockEntity, int advance, Integer groundHeight, boolean doFireAffect,
                                   boolean stormsAffect) {
        if (weatherHandler == null) {
            return warming;
        }

        try {
            float density = getCache(weatherHandler, pos, advance);
            float t = Mth.clamp((density - 0.1f) / (0.18f - 0.1f), 0.0f, 1.0f);
            // Density up to 0.1 leaves warming unchanged, and density of 0.18 or more multiplies
            // it by -1.5, flipping its sign. At 0.14, t is 0.5 and the multiplier is -0.25.
            float mult = Mth.lerp(t, 1.0f, -1.5f);

            return warming * mult;
        } catch (Exception e) {
            return warming;
        }
    }
}
