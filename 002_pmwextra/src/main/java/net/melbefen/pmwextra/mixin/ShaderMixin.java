/*
 * Runs at the head of each ModShaders.renderShaders call to fill a 16-float uniform named
 * stormRainStrengths on the cloud post chain's first pass. It reads rain intensity from storms in
 * the client weather handler. Slot i matches the storm at index i of that list. Slots without a
 * storm, or whose storm does not implement IRainIntensity, keep 1.0. Any exception during the
 * update is swallowed, so the render continues without it.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.mixin.PostChainMixin;
import dev.protomanly.pmweather.shaders.ModShaders;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.util.List;

import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModShaders.class)
public class ShaderMixin {
    /**
     * Bound to the target class's private static cloud post chain. It can be null, which the first
     * check handles by returning without touching the uniform.
     */
    @Shadow
    private static PostChain clouds;

    @Inject(method = "renderShaders", at = @At(value = "HEAD"))
    private static void addShaderRain(float partialTicks, Camera camera, Matrix4f projMat, Matrix4f modelMat, CallbackInfo ci) {
        if (clouds == null) return;

        try {
            // Access the shader passes through the mixin accessor
            if (clouds instanceof PostChainMixin data) {
                List<PostPass> passes = data.getPasses();
                if (passes != null && !passes.isEmpty()) {
                    // Only the first pass's effect receives the uniform; later passes in the chain
                    // are left untouched.
                    EffectInstance effect = passes.getFirst().getEffect();

                    // Create array for storm rain strengths (up to 16 storms)
                    float[] stormRainStrengths = new float[16];
                    // Pre-filling every slot with 1.0 means that with, for example, 3 storms,
                    // slots 3 to 15 still reach the shader as full strength.
                    for (int i = 0; i < 16; i++) {
                        stormRainStrengths[i] = 1.0f; // Default to full strength
                    }

                    // Get storm rain strengths from client weather handler
                    WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;

                    if (weatherHandler != null) {
                        List<Storm> storms = weatherHandler.getStorms();
                        if (storms != null) {
                            // The loop caps at 16 to match the array. With 20 storms, indices 0 to
                            // 15 are written and storms 16 to 19 are not sent.
                            for (int i = 0; i < Math.min(storms.size(), 16); i++) {
                                Storm storm = storms.get(i);
                                // Storms that do not implement IRainIntensity keep the 1.0 default
                                // in their slot.
                                if (storm instanceof IRainIntensity rainIntensity) {
                                    // Get raw rain strength value
                                    float rainStrength = rainIntensity.getRainIntensity();
                                    // The value is passed on as reported, with no clamping to a
                                    // range.
                                    stormRainStrengths[i] = rainStrength;
                                }
                            }
                        }
                    }

                    // Update the shader uniform
                    effect.safeGetUniform("stormRainStrengths").set(stormRainStrengths);
                }
            }
        } catch (Exception e) {
            // Rendering must not fail because of the extra uniform
        }
    }
}
