/*
 * Adds storm-driven horizontal wind to each WindEngine.getWind result unless ignoreStorms is set
 * or the base wind is zero. For each non-visual tornado storm at stage 2 or later, a point offset
 * along +z from the storm drives a pocket wind pulling toward the storm and a curtain wind along
 * the segment from that point to the storm. Both grow with stage and are damped by rain intensity
 * away from the storm centre.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WindEngine.class)
public class WindMixin {
    @Inject(method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"), cancellable = true)
    private static void addRfdWind(
            Vec3 position, Level level,
            boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway,
            CallbackInfoReturnable<Vec3> cir) {
        if (ignoreStorms) return;

        Vec3 existingWind = cir.getReturnValue();

        if (existingWind.equals(Vec3.ZERO)) return;

        Vec3 rfdWind = Vec3.ZERO;

        // Client calls use the client-wide handler and server calls look up this dimension's
        // handler; without one, the base wind is returned.
        WeatherHandler weatherHandler;
        if (level.isClientSide()) {
            weatherHandler = GameBusClientEvents.weatherHandler;
        } else {
            weatherHandler = GameBusEvents.MANAGERS.get(level.dimension());
        }

        if (weatherHandler == null) return;

        for (Storm storm : weatherHandler.getStorms()) {
            if (storm.visualOnly || storm.stormType != 0 || storm.stage < 2) continue;

            // Energy makes stage 2 ramp smoothly: stage 2 with energy 60 gives 2.6, while stage 3
            // is pinned at 3.
            float smoothStage = storm.stage + storm.energy / 100f;
            if (storm.stage == 3) smoothStage = 3.0f;
            double wallCloudSize = ServerConfig.stormSize * 0.35;

            // The offset is half of wallCloudSize + 1100: a stormSize of 300 gives 105 + 1100 =
            // 1205, so 602.5 blocks.
            Vec3 rfdPos = storm.position.add(0, 0, (wallCloudSize + 1100) * 0.5);

            Vec3 rfdXZ = new Vec3(rfdPos.x, position.y, rfdPos.z);
            double rfdDist = position.distanceTo(rfdXZ);

            // Storms without IRainIntensity count as rain 1, which leaves the damping factor at 1.
            double rainIntensity = 1.0;
            if (storm instanceof IRainIntensity rainStorm) {
                rainIntensity = rainStorm.getRainIntensity();
            }

            // This distance is three-dimensional, so height also counts toward the 250-block
            // limit.
            double distToTornado = position.distanceTo(storm.position);
            boolean nearStormCenter = distToTornado < 250.0;

            Vec3 totalRfdWind = Vec3.ZERO;

            if (rfdDist < 150.0) {
                Vec3 towardTornado = storm.position.subtract(position).normalize();

                // Falloff runs over 230 blocks but is cut at 150, where the factor is still about
                // 0.57; at the offset point with smoothStage 2.5 strength is 1 × 0.5 × 20 = 10.
                double rfdStrength = 1.0 - Math.pow(Math.clamp(rfdDist / 230.0, 0, 1), 2);
                rfdStrength *= Math.clamp(smoothStage - 2.0, 0, 1);
                rfdStrength *= 20.0;

                if (!nearStormCenter) {
                    // Rain factor 1.5 - 0.5 × rain: rain 0 gives 1.5, rain 1 gives 1, rain 3 gives
                    // 0.
                    rfdStrength *= Math.clamp(1.5 - (rainIntensity * 0.5), 0, 1.5);
                }

                Vec3 pocketWind = towardTornado.multiply(rfdStrength, 0, rfdStrength);
                totalRfdWind = totalRfdWind.add(pocketWind);
            }

            // The curtain segment grows from zero at smoothStage 2 to the full distance to the
            // storm at 3.
            double curtainExtension = Math.clamp(smoothStage - 2.0, 0, 1);

            if (curtainExtension > 0) {
                Vec2 rfdToStorm = new Vec2(
                    (float)(storm.position.x - rfdPos.x),
                    (float)(storm.position.z - rfdPos.z));
                double distToMesocyclone = Math.sqrt(
                    rfdToStorm.x * rfdToStorm.x + rfdToStorm.y * rfdToStorm.y);
                double lineLength = distToMesocyclone * curtainExtension;

                Vec2 lineDirection = new Vec2(
                    rfdToStorm.x / (float) distToMesocyclone, rfdToStorm.y / (float) distToMesocyclone);
                Vec2 toPoint = new Vec2(
                    (float)(position.x - rfdPos.x), (float)(position.z - rfdPos.z));
                // Projecting onto the segment and clamping to its ends gives the nearest point;
                // since the offset is only along z, the direction is -z.
                double alongLine = Math.clamp(
                        toPoint.x * lineDirection.x + toPoint.y * lineDirection.y,
                    0.0, lineLength);

                Vec2 closestPointOnLine = new Vec2(
                    (float) rfdPos.x + lineDirection.x * (float) alongLine,
                    (float) rfdPos.z + lineDirection.y * (float) alongLine);
                double distFromLine = Math.sqrt(
                    Math.pow(position.x - closestPointOnLine.x, 2) +
                    Math.pow(position.z - closestPointOnLine.y, 2));

                double lineProgress = alongLine / Math.max(lineLength, 1.0);

                if (distFromLine < 150.0 && lineLength > 0) {
                    Vec3 towardMesocyclone = new Vec3(lineDirection.x, 0, lineDirection.y);

                    double extStrength = 1.0 - Math.pow(Math.clamp(distFromLine / 150.0, 0, 1), 2);
                    extStrength *= Math.clamp((smoothStage - 2.0) * 2.0, 0, 1);
                    // Strength rises toward the storm: windspeed 150, halfway along and on the
                    // line with smoothStage 2.5 or more gives 75 × 0.5 = 37.5.
                    double windSpeed = (storm.windspeed / 2.0) * lineProgress;
                    extStrength *= windSpeed;

                    if (!nearStormCenter) {
                        extStrength *= Math.clamp(1.5 - (rainIntensity * 0.5), 0, 1.5);
                    }

                    Vec3 curtainWind =
                        towardMesocyclone.multiply(extStrength, 0, extStrength);
                    totalRfdWind = totalRfdWind.add(curtainWind);
                }
            }

            rfdWind = rfdWind.add(totalRfdWind);
        }

        cir.setReturnValue(existingWind.add(rfdWind));
    }
}
