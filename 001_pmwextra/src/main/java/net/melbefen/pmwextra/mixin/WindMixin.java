/*
 * Adds extra horizontal wind to the vector returned by the weather engine's wind lookup, built
 * around an RFD point offset from each qualifying storm. After the original method returns, it
 * picks the weather handler (one static client handler, or the server handler for the level's
 * dimension) and walks its storms. Each non-visual type-0 storm at stage 2 or above adds two
 * parts: a pocket near the RFD point pulling toward the storm, and a curtain along the line from
 * that point to the storm. Both scale with stage progress and are damped by rain away from the
 * storm centre, then get summed onto the original result.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.util.Util;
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

@Mixin(WindEngine.class)
public class WindMixin {
    @Inject(
            method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"), cancellable = true
    )
    private static void addRfdWind(
            Vec3 position, Level level,
            boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway,
            CallbackInfoReturnable<Vec3> cir
    ) {
        // With ignoreStorms set, the original value is returned untouched.
        if (ignoreStorms) return;
        Vec3 existingWind = cir.getReturnValue();
        Vec3 rfdWind = Vec3.ZERO;

        // With windCheck set and windAnyway clear, a position that fails Util.canWindAffect keeps
        // the original wind.
        if (windCheck && !windAnyway) if (!Util.canWindAffect(position, level)) return;

        WeatherHandler weatherHandler;
        if (level.isClientSide()) {
            weatherHandler = GameBusClientEvents.weatherHandler;
        } else {
            weatherHandler = GameBusEvents.MANAGERS.get(level.dimension());
        }

        // With no handler, rfdWind stays zero and the return value is reset to the same vector.
        if (weatherHandler != null) {
            for (Storm storm : weatherHandler.getStorms()) {
                if (storm.visualOnly || storm.stormType != 0 || storm.stage < 2) continue;

                // For example, stage 2 with energy 40 gives 2.4, and stage 3 is pinned to exactly
                // 3.
                float smoothStage = storm.stage + (storm.energy / 100f);
                if (storm.stage == 3) smoothStage = 3;

                double wallCloudSize = ServerConfig.stormSize * 0.35;
                // The RFD point sits on +z from the storm by half of (wall cloud size + 1100),
                // e.g. stormSize 1000 gives (350 + 1100) / 2 = 725 blocks.
                Vec3 rfdPos = storm.position.add(0, 0, (wallCloudSize + 1100) * 0.5);

                // The y coordinate is copied from position, so this distance is horizontal only.
                double rfdDist = position.distanceTo(new Vec3(rfdPos.x, position.y, rfdPos.z));

                double rainIntensity = 1.0;
                if (storm instanceof IRainIntensity rainStorm) {
                    rainIntensity = rainStorm.getRainIntensity();
                }

                double distToTornado = position.distanceTo(storm.position);
                // This distance is 3D; inside 250 blocks the rain damping below is skipped.
                boolean nearStormCenter = distToTornado < 250;

                Vec3 totalRfdWind = Vec3.ZERO;

                // Inflow pocket around the RFD point, pulling toward the storm center
                if (rfdDist < 150) {
                    Vec3 towardTornado = storm.position.subtract(position).normalize();
                    // Falloff is scaled by 230 while the gate is 150, so at the edge the strength
                    // is still about 1 - (150/230)^2 ≈ 0.575.
                    double rfdStrength = 1.0 - Math.pow(Math.clamp(rfdDist / 230, 0, 1), 2);
                    rfdStrength *= Math.clamp(smoothStage - 2.0, 0, 1);
                    rfdStrength *= 20.0;

                    if (!nearStormCenter) {
                        // Rain factor: intensity 0 gives 1.5, intensity 1 gives 1.0, and intensity
                        // 3 or more gives 0.
                        rfdStrength *= Math.clamp(1.5 - rainIntensity * 0.5, 0, 1.5);
                    }

                    Vec3 pocketWind = towardTornado.multiply(rfdStrength, 0, rfdStrength);
                    totalRfdWind = totalRfdWind.add(pocketWind);
                }

                // Curtain of wind along the line from the RFD point toward the mesocyclone
                double curtainExtension = Math.clamp(smoothStage - 2.0, 0, 1);
                if (curtainExtension > 0) {
                    Vec2 rfdToStorm = new Vec2(
                            (float) (storm.position.x - rfdPos.x),
                            (float) (storm.position.z - rfdPos.z)
                    );

                    double distToMesocyclone = Math.sqrt(rfdToStorm.x * rfdToStorm.x + rfdToStorm.y * rfdToStorm.y);
                    double lineLength = distToMesocyclone * curtainExtension;

                    Vec2 lineDirection = new Vec2(
                            rfdToStorm.x / (float) distToMesocyclone,
                            rfdToStorm.y / (float) distToMesocyclone
                    );

                    Vec2 toPoint = new Vec2(
                            (float) (position.x - rfdPos.x),
                            (float) (position.z - rfdPos.z)
                    );

                    double alongLine = toPoint.x * lineDirection.x + toPoint.y * lineDirection.y;
                    // Clamping keeps the closest point on the segment, so points behind the RFD
                    // point measure to the RFD point itself.
                    alongLine = Math.clamp(alongLine, 0, lineLength);

                    Vec2 closestPointOnLine = new Vec2(
                            (float) rfdPos.x + lineDirection.x * (float) alongLine,
                            (float) rfdPos.z + lineDirection.y * (float) alongLine
                    );

                    double distFromLine = Math.sqrt(
                            Math.pow(position.x - closestPointOnLine.x, 2) +
                                    Math.pow(position.z - closestPointOnLine.y, 2)
                    );

                    // The floor of 1 guards against dividing by a near-zero length; progress runs
                    // from 0 at the RFD point to 1 at the curtain's far end.
                    double lineProgress = alongLine / Math.max(lineLength, 1);

                    if (distFromLine < 150 && lineLength > 0) {
                        Vec3 towardMesocyclone = new Vec3(lineDirection.x, 0, lineDirection.y);

                        double extStrength = 1.0 - Math.pow(Math.clamp(distFromLine / 150.0, 0, 1), 2);
                        // This doubled ramp is already full at smoothStage 2.5, before the curtain
                        // reaches full length.
                        extStrength *= Math.clamp((smoothStage - 2.0) * 2.0, 0, 1);
                        // For example, windspeed 100 halfway along the line gives 100 / 2 * 0.5 =
                        // 25.
                        double windSpeed = (storm.windspeed / 2.0) * lineProgress;
                        extStrength *= windSpeed;

                        if (!nearStormCenter) {
                            extStrength *= Math.clamp(1.5 - rainIntensity * 0.5, 0, 1.5);
                        }

                        Vec3 curtainWind = towardMesocyclone.multiply(extStrength, 0, extStrength);
                        totalRfdWind = totalRfdWind.add(curtainWind);
                    }
                }

                // Contributions from every qualifying storm are summed.
                rfdWind = rfdWind.add(totalRfdWind);
            }
        }

        cir.setReturnValue(existingWind.add(rfdWind));
    }
}
