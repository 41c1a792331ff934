/*
 * Feeds extra uniforms to the volume shader at the end of each client pre pass. It periodically
 * builds a sounding at the player's position and turns the surface parcel's condensation pressure
 * into a cloud base height. It then eases the shader value toward that height through static
 * fields kept across passes. It also sends the overcast-precipitation flag, per-storm size
 * multipliers, a night overcast multiplier and a morning fog strength.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.shaders.post.VolumeShader;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import foundry.veil.api.client.render.post.PostPipeline;

import java.util.List;
import java.util.Objects;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.storms.EnhSupercell;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = VolumeShader.class)
public class ShaderMixin {
    @Unique
    private static float lclCache = 0.0f;
    @Unique
    private static float targetLcl = 0.0f;
    @Unique
    private static long lclUpd = 0;

    @Inject(method = "pre", at = @At("TAIL"))
    private void addShaderData(PostPipeline pipeline, PostPipeline.Context context, CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        long currentTime = player.level().getGameTime();

        // The outer try stops this pass's remaining uniform writes on any exception instead of
        // letting it leave the shader's pre step.
        try {
            if (Config.LCL_CLOUDS.get()) {
                // The sounding is rebuilt at most once every 600 game ticks, or at once when the
                // game time is behind the last sample (a world joined next); between samples only
                // the smoothing step runs.
                if (currentTime - lclUpd >= 600 || currentTime < lclUpd) {
                    lclUpd = currentTime;
                    try {
                        Vec3 playerPos = player.position();
                        Sounding sounding = new Sounding(GameBusClientEvents.weatherHandler, playerPos, player.level(), 200, 8000);
                        Sounding.Parcel parcel = sounding.getSBParcel();
                        if (parcel != null) {
                            float lclPressure = parcel.lclP;
                            float sfcTemp = sounding.getFromHeight(0) != null ? Objects.requireNonNull(sounding.getFromHeight(0)).temperature() : 0.0f;

                            // A NaN or infinite pressure, or a surface temperature of 60 or more,
                            // leaves targetLcl at its previous value.
                            if (!Float.isNaN(lclPressure) && !Float.isInfinite(lclPressure) && sfcTemp < 60) {
                                float centerPressure = 960.5f;
                                float newLclHeight = (centerPressure - lclPressure) * 1.2f;
                                float maxChange = 100.0f;
                                // The target moves at most 100 from the current cache per
                                // sounding. With lclPressure 860 the new height is (960.5 - 860) *
                                // 1.2 = 120.6, so from a cache of 0 the target becomes 100.
                                float change = Mth.clamp(newLclHeight - lclCache, -maxChange, maxChange);
                                targetLcl = lclCache + change;
                            }
                        }
                    } catch (Exception e) {
                        targetLcl = 0.0f;
                    }
                }

                // Each pass closes 0.8 percent of the gap, so the shader height follows the target
                // gradually instead of jumping when a new sounding lands.
                lclCache = Mth.lerp(0.008f, lclCache, targetLcl);
                pipeline.getUniformSafe("lclHeight").setFloat(lclCache);
            } else {
                pipeline.getUniformSafe("lclHeight").setFloat(0.0f);
            }

            float overcastPrecipEnabled = Config.OVERCAST_PRECIP.get() ? 1.0f : 0.0f;
            float morningFogStrength = 0.0f;
            // There is one slot for each of the first 16 storms; slots for other storm types, or
            // past the storm count, stay 0.
            float[] sizeMult = new float[16];
            float overcastMult = 1.0f;

            WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;
            if (weatherHandler != null) {
                List<Storm> storms = weatherHandler.getStorms();
                for (int i = 0; i < Math.min(storms.size(), 16); i++) {
                    if (storms.get(i) instanceof EnhSupercell enhSupercell) {
                        sizeMult[i] = enhSupercell.sizeMult;
                    }
                }

                if (weatherHandler.getWorld() != null) {
                    long dayTime = weatherHandler.getWorld().getDayTime() % 24000L;

                    if (dayTime >= 12000L && dayTime < 18000L) {
                        float t = (dayTime - 12000L) / 6000f;
                        overcastMult = Mth.lerp(t, 1.0f, 1.15f);
                    } else if (dayTime >= 18000L) {
                        // From 18000 the fall spans 9000 ticks and crosses midnight. At 23999, t
                        // is about 0.667, and the branch below resumes at t = 6000/9000 for
                        // dayTime 0, so the value stays continuous and reaches 1.0 at 3000.
                        float t = (dayTime - 18000L) / 9000f;
                        overcastMult = Mth.lerp(t, 1.15f, 1.0f);
                    } else if (dayTime < 3000L) {
                        float t = (dayTime + 6000L) / 9000f;
                        overcastMult = Mth.lerp(t, 1.15f, 1.0f);
                    }

                    morningFogStrength = calcFog(dayTime);
                }
            }

            pipeline.getUniformSafe("overcastPrecip").setFloat(overcastPrecipEnabled);
            pipeline.getUniformSafe("morningFogStrength").setFloat(morningFogStrength);
            pipeline.getUniformSafe("sizeMult").setFloats(sizeMult);
            pipeline.getUniformSafe("overcastMult").setFloat(overcastMult);
        } catch (Exception ignored) {
        }
    }

    @Unique
    private static float calcFog(long dayTime) {
        // Fog rises linearly from 0 at 23000 to 1 at the day's end and holds at 1 through 500. It
        // then falls to 0 by 1500, so at 1000 it is 0.5.
        if (!Config.MORNING_FOG.get()) return 0.0f;

        if (dayTime >= 23000L) {
            return (dayTime - 23000L) / 1000.0f;
        } else if (dayTime <= 500L) {
            return 1.0f;
        } else if (dayTime <= 1500L) {
            return 1.0f - (dayTime - 500L) / 1000.0f;
        }
        return 0.0f;
    }
}
