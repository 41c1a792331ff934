/*
 * Adjusts the cloud density returned by Clouds.getCloudDensity through two hooks at its return.
 * One caps the value at 0.14 whenever the overcast-precipitation option is off. The other scales
 * it by a time-of-day multiplier that rises above 1.0 only at night. Both rewrite the already
 * computed return value, so each works on whatever value the method produced before it runs.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.weather.Clouds;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.melbefen.pmwextra.Config;
import net.minecraft.util.Mth;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Clouds.class)
public class CloudsMixin {

    @Inject(method = "getCloudDensity(Ldev/protomanly/pmweather/weather/WeatherHandler;Lorg/joml/Vector2f;F)F",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private static void disableCloudRain(CallbackInfoReturnable<Float> cir) {
        if (!Config.OVERCAST_PRECIP.get()) {
            // Cap the cloud density to suppress overcast precipitation
            cir.setReturnValue(Math.min(cir.getReturnValue(), 0.14f));
        }
    }

    @Inject(method = "getCloudDensity(Ldev/protomanly/pmweather/weather/WeatherHandler;Lorg/joml/Vector2f;F)F",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private static void cloudBoost(WeatherHandler weatherHandler, Vector2f pos, float advance,
                                   CallbackInfoReturnable<Float> cir) {
        // The modulo maps the running day counter onto one day of 24000 ticks, and from 0 to 11999
        // the multiplier stays 1.0. At 15000, t is 0.5 and the multiplier is 1.125.
        long dayTime = weatherHandler.getWorld().getDayTime() % 24000L;

        // night boost: ramps from 1.0 to 1.25 after dusk, then eases from 1.15 back to 1.0 before dawn
        float nightMult = 1.0f;

        if (dayTime >= 12000L && dayTime < 18000L) {
            // dusk to midnight
            float t = (dayTime - 12000L) / 6000f;
            nightMult = Mth.lerp(t, 1.0f, 1.25f);
        } else if (dayTime >= 18000L) {
            // midnight to dawn
            float t = (dayTime - 18000L) / 6000f;
            nightMult = Mth.lerp(t, 1.15f, 1.0f);
        }

        float density = cir.getReturnValue();
        cir.setReturnValue(density * nightMult);
    }
}
