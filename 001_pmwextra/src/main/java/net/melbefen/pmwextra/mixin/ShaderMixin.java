/*
 * Injected at the start of the weather mod's shader rendering, it copies client-side storm state
 * into uniforms of the first pass of the clouds post-processing chain on every call. Client config
 * flags become 1.0/0.0 floats. Up to 16 storms from the client weather handler then fill
 * fixed-size arrays: one rain strength and one subvortex count per storm slot, plus up to 6
 * subvortices each, with an x/z position pair, a width and a wind multiplier. A time-of-day fog
 * strength is added and all eight uniforms are set together. Rain strengths come from storms that
 * StormMixin makes implement IRainIntensity, and any exception skips the update for that call.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.mixin.PostChainMixin;
import dev.protomanly.pmweather.shaders.ModShaders;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.Vorticy;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.util.List;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("all")
@Mixin(ModShaders.class)
public class ShaderMixin {
    @Shadow private static PostChain clouds;

    /**
     * HEAD placement sets the uniforms before renderShaders does its own work.
     */
    @Inject(method = "renderShaders", at = @At("HEAD"))
    private static void addShaderData(float partialTicks, Camera camera, Matrix4f projMat, Matrix4f modelMat, CallbackInfo ci) {
        // With no clouds chain there is no effect to write to, so nothing is computed.
        if (clouds == null) {
            return;
        }
        try {
            // The chain is read through the PostChainMixin accessor, and only the first pass's
            // effect receives uniforms.
            if (clouds instanceof PostChainMixin data) {
                List<PostPass> passes = data.getPasses();
                if (passes != null && !passes.isEmpty()) {
                    EffectInstance effect = passes.getFirst().getEffect();

                    float dustCloudsEnabled = Config.DUST_CLOUDS.get() ? 1.0f : 0.0f;
                    float wonkyTornadoesEnabled = Config.WONKY_TORNADOES.get() ? 1.0f : 0.0f;

                    // Slots with no storm, or with a storm not implementing IRainIntensity, keep
                    // 1.0.
                    float[] stormRainStrengths = new float[16];
                    for (int i = 0; i < 16; i++) {
                        stormRainStrengths[i] = 1.0f;
                    }

                    // Up to 16 storms with 6 subvortices each
                    float[] subvortexCount = new float[16];
                    // Flat layout indexed as i * 6 + v for storm slot i and vortex v, with
                    // positions taking two floats each: storm 2, vortex 3 gives data index 15 and
                    // position indices 30 and 31.
                    float[] subvortPos = new float[48 * 4];
                    float[] subvortWidth = new float[96];
                    float[] subvortIntensity = new float[96];
                    for (int i = 0; i < 16; i++) {
                        subvortexCount[i] = 0;
                    }
                    float morningFogStrength = 0.0f;

                    WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;
                    if (weatherHandler != null) {
                        List<Storm> storms = weatherHandler.getStorms();
                        if (storms != null) {
                            // Storms past the sixteenth are ignored, and a storm with more than 6
                            // vortices sends only its first 6.
                            for (int i = 0; i < Math.min(storms.size(), 16); i++) {
                                Storm storm = storms.get(i);

                                if (storm instanceof IRainIntensity) {
                                    float intensity = ((IRainIntensity) storm).getRainIntensity();
                                    stormRainStrengths[i] = intensity;
                                }

                                // With subvortex rendering off, the count stays 0 and the
                                // position, width and intensity arrays stay zero-filled.
                                if (storm.vorticies != null && !storm.vorticies.isEmpty() && Config.RENDER_SUBVORTS.get()) {
                                    int vortCount = Math.min(storm.vorticies.size(), 6);
                                    subvortexCount[i] = vortCount;

                                    for (int v = 0; v < vortCount; v++) {
                                        Vorticy vorticy = storm.vorticies.get(v);
                                        Vec3 pos = vorticy.getPosition();
                                        int posIdx = (i * 6 + v) * 2;
                                        int dataIdx = (i * 6 + v);
                                        subvortPos[posIdx] = (float) pos.x;
                                        subvortPos[posIdx + 1] = (float) pos.z;
                                        subvortWidth[dataIdx] =  vorticy.getWidth();
                                        subvortIntensity[dataIdx] =  vorticy.windspeedMult;
                                    }
                                }
                            }
                        }

                        if (weatherHandler.getWorld() != null) {
                            // Reduces the running day time to the position within one 24000-tick
                            // day before the fog curve is applied.
                            long dayTime = weatherHandler.getWorld().getDayTime() % 24000;
                            morningFogStrength = calcFog(dayTime);
                        }
                    }

                    // safeGetUniform returns a placeholder for names the shader lacks, so a
                    // missing uniform does not stop the others from being set.
                    effect.safeGetUniform("stormRainStrengths").set(stormRainStrengths);
                    effect.safeGetUniform("subvortexCount").set(subvortexCount);
                    effect.safeGetUniform("subvortexPositions").set(subvortPos);
                    effect.safeGetUniform("subvortexWidths").set(subvortWidth);
                    effect.safeGetUniform("subvortexIntensities").set(subvortIntensity);
                    effect.safeGetUniform("dustClouds").set(dustCloudsEnabled);
                    effect.safeGetUniform("wonkyTornadoes").set(wonkyTornadoesEnabled);
                    effect.safeGetUniform("morningFogStrength").set(morningFogStrength);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fog rises from 0 at 23000 toward 1 at the end of the day, holds at 1 through 500, then fades
     * to 0 at 1500: 23500 gives 0.5, 1000 gives 0.5 and 6000 gives 0.
     */
    private static float calcFog(long dayTime) {
        if (!Config.MORNING_FOG.get()) {
            return 0.0f;
        }

        if (dayTime >= 23000) {
            return (float)(dayTime - 23000) / 1000.0f;
        } else if (dayTime <= 500) {
            return 1.0f;
        } else if (dayTime <= 1500) {
            return 1.0f - (float)(dayTime - 500) / 1000.0f;
        } else {
            return 0.0f;
        }
    }
}
