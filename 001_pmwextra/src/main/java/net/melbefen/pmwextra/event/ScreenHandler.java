package net.melbefen.pmwextra.event;

import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.Config;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side event handler for screen shake effects based on wind speed.
 *
 * This class calculates screen shake intensity based on nearby wind speed
 * and applies camera jitter effects using Minecraft's camera system.
 *
 * Shake intensity scales with:
 * - Wind speed above 40 km/h threshold
 * - Configurable shake multiplier
 */
@SuppressWarnings("ALL")
@EventBusSubscriber(modid = "pmwextra", value = Dist.CLIENT)
public class ScreenHandler {

    /**
     * Kept for diagnostics and not written to in this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenHandler.class);

    // Shake system variables
    private static float currentShakeIntensity = 0f;
    private static float targetShakeIntensity = 0f;
    private static float shakeOffsetX = 0f;
    private static float shakeOffsetY = 0f;
    private static float shakeOffsetZ = 0f;

    // Tick counter for performance optimization (wind checks every 20 ticks = 1 second)
    private static int tickCounter = 0;
    private static final int WIND_CHECK_INTERVAL = 20;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only for the local player on the client, since the shake state is shared static
        // fields.
        if (event.getEntity().level().isClientSide() && event.getEntity() instanceof LocalPlayer) {
            tickCounter++;

            // Only check wind every 20 ticks to prevent lag
            if (tickCounter % WIND_CHECK_INTERVAL == 0) {
                // The target changes only once a second, while interpolation below runs every tick
                // and smooths the steps.
                updateShakeFromWind((LocalPlayer) event.getEntity());
            }

            // Smooth interpolation toward target intensity
            updateShakeInterpolation();

            // Generate random shake offsets
            if (currentShakeIntensity > 0.01f) {
                generateRandomShakeOffsets();
            } else {
                // Reset offsets when no shake
                shakeOffsetX = 0f;
                shakeOffsetY = 0f;
                shakeOffsetZ = 0f;
            }
        }
    }
    private static void updateShakeFromWind(LocalPlayer player) {
        Vec3 playerPos = player.position();
        // Sample the wind 8 blocks above the player
        Vec3 windCheckPos = playerPos.add(0, 8.0, 0);

        // Get wind vector at player position using static WindEngine method
        Vec3 windVector = WindEngine.getWind(windCheckPos, player.level());
        double windSpeed = windVector.length(); // km/h

        // Calculate shake intensity based on wind speed
        // Threshold: 40 km/h starts light shake, scaling to heavy vibration
        if (windSpeed < 40) {
            targetShakeIntensity = 0f; // Below 40 km/h = no shake
        } else {
            // Linear scaling of the wind above 40 km/h
            double excessWind = windSpeed - 40;
            // With the default of 1.5 the multiplier is 0.015, so 100 km/h wind gives 60 * 0.015 *
            // 0.1 = 0.09 intensity, far under the 2.5 cap.
            double configMultiplier = Config.SHAKE_INTENSITY.get() / 100.0;
            // Zero at exactly 40 km/h and growing linearly above it, so there is no jump when
            // crossing the threshold.
            targetShakeIntensity = (float) (excessWind * configMultiplier * 0.1);
            // Cap at reasonable maximum
            targetShakeIntensity = Math.min(targetShakeIntensity, 2.5f);
        }
    }

    private static void updateShakeInterpolation() {
        // Smooth lerp from current to target shake intensity
        float lerpSpeed = 0.1f;
        // Moves a tenth of the remaining gap each tick, so after a wind change the shake eases in
        // or out over roughly a few seconds of ticks.
        currentShakeIntensity += (targetShakeIntensity - currentShakeIntensity) * lerpSpeed;

        // Reset if intensity is negligible
        if (Math.abs(currentShakeIntensity) < 0.001f) {
            currentShakeIntensity = 0f;
        }
    }

    private static void generateRandomShakeOffsets() {
        // Generate random shake offsets based on current intensity
        float intensity = currentShakeIntensity;

        // Each offset is uniform in [-intensity, +intensity] and is regenerated every tick while
        // shaking.
        shakeOffsetX = (float) ((Math.random() - 0.5) * 2.0 * intensity);
        shakeOffsetY = (float) ((Math.random() - 0.5) * 2.0 * intensity);
        shakeOffsetZ = (float) ((Math.random() - 0.5) * 2.0 * intensity * 0.5); // Less Z shake
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // Only apply shake when we have significant intensity
        if (currentShakeIntensity <= 0.001f) return;

        // Use direct shake offset values as rotation deltas
        event.setPitch(event.getPitch() + shakeOffsetX * 5.0f);
        event.setYaw(event.getYaw() + shakeOffsetY * 5.0f);
        event.setRoll(event.getRoll() + shakeOffsetZ * 2.0f);
    }
}
