/*
 * Shakes the local player's camera in strong wind. Every 20 player ticks, the wind 8 blocks above
 * the player sets a target intensity. On every tick the current intensity eases toward that target
 * and fresh random offsets are drawn, and the camera-angle event adds those offsets to pitch, yaw
 * and roll. All state is static and shared between the two events, and the tick handler is its
 * only writer.
 */
package net.melbefen.pmwextra.event.client;

import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.Config;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pmwextra", value = Dist.CLIENT)
public class ScreenHandler {
    private static float currentShakeIntensity = 0.0f;
    private static float targetShakeIntensity = 0.0f;
    private static float shakeOffsetX = 0.0f;
    private static float shakeOffsetY = 0.0f;
    private static float shakeOffsetZ = 0.0f;
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!event.getEntity().level().isClientSide()) return;

        // The client also ticks other players; only the LocalPlayer drives the shake.
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        tickCounter++;

        if (tickCounter % 20 == 0) {
            updateShakeFromWind(player);
        }

        updateShakeInterpolation();

        if (currentShakeIntensity > 0.01f) {
            generateRandomShakeOffsets();
        } else {
            shakeOffsetX = 0f;
            shakeOffsetY = 0f;
            shakeOffsetZ = 0f;
        }
    }

    private static void updateShakeFromWind(LocalPlayer player) {
        Vec3 playerPos = player.position();

        Vec3 windCheckPos = playerPos.add(0, 8, 0);
        Vec3 windVector = WindEngine.getWind(windCheckPos, player.level());

        double windSpeed = windVector.length();

        // There is no shake below 40. At speed 90 with the default setting 1.5, (90 - 40) * 0.015
        // * 0.1 = 0.075, so the 2.5 cap only binds at very high speeds.
        if (windSpeed < 40.0) {
            targetShakeIntensity = 0.0f;
        } else {
            double excessWind = windSpeed - 40.0;
            double configMultiplier = Config.SHAKE_INTENSITY.get() / 100.0;

            targetShakeIntensity = (float) (excessWind * configMultiplier * 0.1);

            targetShakeIntensity = Math.min(targetShakeIntensity, 2.5f);
        }
    }

    private static void updateShakeInterpolation() {
        float lerpSpeed = 0.1f;
        // Closes 10% of the gap each tick, so intensity rises and fades smoothly instead of
        // jumping every 20 ticks.
        currentShakeIntensity += (targetShakeIntensity - currentShakeIntensity) * lerpSpeed;

        // Snaps tiny values to 0 so the decay actually ends instead of shrinking forever.
        if (Math.abs(currentShakeIntensity) < 0.001f) {
            currentShakeIntensity = 0.0f;
        }
    }

    private static void generateRandomShakeOffsets() {
        float intensity = currentShakeIntensity;

        // Offsets lie in [-intensity, intensity], and the roll offset in half that range; at 0.075
        // the camera moves up to 0.375 degrees in pitch and yaw.
        shakeOffsetX = (float) ((Math.random() - 0.5) * 2.0 * intensity);
        shakeOffsetY = (float) ((Math.random() - 0.5) * 2.0 * intensity);

        shakeOffsetZ = (float) ((Math.random() - 0.5) * 2.0 * intensity * 0.5);
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // Between 0.001 and 0.01 the tick handler has already zeroed the offsets, so this check
        // only saves work.
        if (currentShakeIntensity <= 0.001f) return;

        event.setPitch(event.getPitch() + shakeOffsetX * 5.0f);

        event.setYaw(event.getYaw() + shakeOffsetY * 5.0f);

        event.setRoll(event.getRoll() + shakeOffsetZ * 2.0f);
    }
}
