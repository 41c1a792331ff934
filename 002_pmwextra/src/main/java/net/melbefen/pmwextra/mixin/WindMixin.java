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

/**
 * Adds rear flank downdraft and gust front wind on top of whatever getWind already computed, for
 * every caller.
 */
@Mixin(WindEngine.class)
public class WindMixin {
    /**
     * Injecting at RETURN means the base wind is final, and this only adds to it.
     */
    @Inject(method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private static void addRfdWind(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway, CallbackInfoReturnable<Vec3> cir) {
        if (ignoreStorms) return;

        Vec3 existingWind = cir.getReturnValue();
        Vec3 rfdWind = Vec3.ZERO;

        // Client uses the client weather handler, server looks it up per dimension
        WeatherHandler weatherHandler;
        if (level.isClientSide()) {
            weatherHandler = GameBusClientEvents.weatherHandler;
        } else {
            weatherHandler = GameBusEvents.MANAGERS.get(level.dimension());
        }

        // Get all storms that should have RFD from weatherHandler.getStorms()
        if (weatherHandler != null) {
            for (Storm storm : weatherHandler.getStorms()) {
                if (storm.visualOnly) continue; // Skip visual-only storms
                if (storm.stormType != 0) continue; // Only storm type 0 produces an RFD
                if (storm.stage < 2) continue; // Skip developing storms

                // Smooth stage: stage plus fractional energy, capped at stage 3
                float smoothStage = storm.stage + (storm.energy / 100f);
                // For example, stage 2 with energy 50 gives 2.5. Stage 3 is pinned at 3 regardless
                // of energy.
                if (storm.stage == 3) smoothStage = 3f;

                // Rear Flank Downdraft (RFD) core, offset toward positive Z of the storm
                double wallCloudSize = ServerConfig.stormSize * 0.35;
                // For example, with stormSize 1000 the core sits (350 + 1200) * 0.5 = 775 blocks
                // toward positive Z. The offset is never below 600, so the core never coincides
                // with the storm center.
                Vec3 rfdCorePos = storm.position.add(0, 0, (wallCloudSize + 1200.0) * 0.5);

                // Horizontal distance from this position to the RFD core
                double distanceToRfdCore = position.distanceTo(new Vec3(rfdCorePos.x, position.y, rfdCorePos.z));

                // Full rain intensity unless the storm reports its own
                double rainIntensity = 1.0;
                if (storm instanceof IRainIntensity ri) {
                    rainIntensity = ri.getRainIntensity();
                }

                // Within ~300m of the storm center the rain-based scaling is not applied
                double distanceToStorm = position.distanceTo(storm.position);
                // Distance here is full 3D, so height also counts toward the 300 limit.
                boolean isNearStormCenter = distanceToStorm < 300.0;

                // Accumulated RFD wind for this storm
                Vec3 totalRfdWind = Vec3.ZERO;


                if (distanceToRfdCore < 230.0) {
                    Vec3 directionToTornado = storm.position.subtract(position).normalize();

                    // Quadratic falloff toward the edge of the RFD pocket
                    double strengthScale = 1.0 - Math.pow(Math.clamp(distanceToRfdCore / 230.0, 0.0, 1.0), 2);
                    strengthScale *= Math.clamp((smoothStage - 2.0) * 2.0, 0.0, 1.0);
                    strengthScale *= 20.0; // Base multiplier for RFD outflow

                    if (!isNearStormCenter) {
                        // The rain factor is 1.5 at rain 0, 1.0 at rain 1, and 0 at rain 3 or
                        // more. Heavier rain weakens the outflow.
                        strengthScale *= Math.clamp(1.5 - rainIntensity * 0.5, 0.0, 1.5);
                    }

                    // Y is multiplied by zero so the push stays horizontal.
                    Vec3 forceVector = directionToTornado.multiply(strengthScale, 0, strengthScale);
                    totalRfdWind = totalRfdWind.add(forceVector);

                }

                // Gust front curtain - straight line from RFD core toward storm center
                // Deployment progress: 0.0 = just RFD core, 1.0 = reaches storm center
                double deploymentProgress = Math.clamp((smoothStage - 2.0) * 1.0, 0.0, 1.0);


                    if (deploymentProgress > 0.0) {

                    // Direction from RFD core to storm center
                    Vec2 rfdToStorm = new Vec2(
                        (float)(storm.position.x - rfdCorePos.x),
                        (float)(storm.position.z - rfdCorePos.z)
                    );
                    double fullDistanceStorm = Math.sqrt(rfdToStorm.x * rfdToStorm.x + rfdToStorm.y * rfdToStorm.y);

                    // Line extent depends on deployment - starts at RFD core, extends to storm center
                    double lineLength = fullDistanceStorm * deploymentProgress;

                    // Normalize to get direction
                    Vec2 lineDirection = new Vec2(
                        rfdToStorm.x / (float) Math.sqrt(rfdToStorm.x * rfdToStorm.x + rfdToStorm.y * rfdToStorm.y),
                        rfdToStorm.y / (float) Math.sqrt(rfdToStorm.x * rfdToStorm.x + rfdToStorm.y * rfdToStorm.y)
                    );

                    // Distance from position to the line segment
                    Vec2 posToLine = new Vec2(
                        (float)(position.x - rfdCorePos.x),
                        (float)(position.z - rfdCorePos.z)
                    );
                    // Clamping to the deployed length turns the infinite line into a segment that
                    // begins at the core. Points beyond the segment measure to its nearest end.
                    double projectionLength = Math.clamp(
                        posToLine.x * lineDirection.x + posToLine.y * lineDirection.y,
                        0.0,
                        lineLength
                    );

                    Vec2 closestPoint = new Vec2(
                        (float) rfdCorePos.x + lineDirection.x * (float) projectionLength,
                        (float) rfdCorePos.z + lineDirection.y * (float) projectionLength
                    );

                    double distanceFromLine = Math.sqrt(
                        Math.pow(position.x - closestPoint.x, 2) +
                        Math.pow(position.z - closestPoint.y, 2)
                    );

                    // Progress along the deployed curtain (0.0 = at RFD core, 1.0 = at storm center)
                    double progressAlongCurtain = projectionLength / Math.max(lineLength, 1.0);

                    // Wide curtain with decent falloff
                    double curtainWidth = 200.0;
                    // The lineLength check skips the case where the segment has collapsed to a
                    // single point.
                    if (distanceFromLine < curtainWidth && lineLength > 0) {
                        Vec3 towardFullStorm = new Vec3(lineDirection.x, 0, lineDirection.y);

                        // Quadratic falloff with distance from the curtain line
                        double strengthScale = 1.0 - Math.pow(Math.clamp(distanceFromLine / curtainWidth, 0.0, 1.0), 2);
                        strengthScale *= Math.clamp((smoothStage - 2.0) * 2.0, 0.0, 1.0);

                        // Wind speed increases as it moves away from RFD core (progressAlongCurtain)
                        double minWindSpeed = 15.0; // Baseline wind speed at RFD core
                        double maxWindSpeed = storm.windspeed; // Full storm wind speed at storm center
                        // The speed runs linearly from 15 at the core to storm.windspeed at the
                        // far end. For example, with windspeed 65 at the midpoint, 15 + 50 * 0.5 =
                        // 40.
                        double windSpeed = minWindSpeed + (maxWindSpeed - minWindSpeed) * progressAlongCurtain;
                        strengthScale *= windSpeed;

                        if (!isNearStormCenter) {
                            strengthScale *= Math.clamp(1.5 - rainIntensity * 0.5, 0.0, 1.5);
                        }

                        Vec3 forceVector = towardFullStorm.multiply(strengthScale, 0, strengthScale);
                        totalRfdWind = totalRfdWind.add(forceVector);
                    }
                }

                // Contributions from several storms add up, so overlapping storms stack their
                // wind.
                rfdWind = rfdWind.add(totalRfdWind);
            }
        }

        cir.setReturnValue(existingWind.add(rfdWind));
    }
}
