/*
 * Hooks the start of the cloud density lookup and, depending on a config flag checked on each
 * call, either returns zero at once or lets the normal computation run.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.weather.Clouds;

import net.melbefen.pmwextra.Config;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Clouds.class)
public class RainMixin {
    // Reports zero cloud density when overcast precipitation is disabled in the config
    @Inject(method = "getCloudDensity(Ldev/protomanly/pmweather/weather/WeatherHandler;Lorg/joml/Vector2f;F)F", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableCloudRain(CallbackInfoReturnable<Float> cir) {
    // When the flag is true the callback is left untouched, so the original method runs unchanged.
    if (!Config.OVERCAST_PRECIP.get()) {
        // Setting a return value on this cancellable callback skips the original method body.
        cir.setReturnValue(0.0F);

     }
  }
}
