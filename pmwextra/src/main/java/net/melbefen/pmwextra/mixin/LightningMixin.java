/*
 * Replaces the result of the first Math.min(float, float) call in Storm.tick with a stage-based
 * lightning chance multiplied by 0.035.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.weather.Storm;

import net.melbefen.pmwextra.Config;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Storm.class)
public class LightningMixin {
    @Shadow
    public int stormType;
    @Shadow
    public int windspeed;
    @Shadow
    public int stage;
    @Shadow
    public int energy;

    @Redirect(
        method = "tick",
        at = @At(value = "INVOKE", target = "Ljava/lang/Math;min(FF)F", ordinal = 0)
    )
    private float lightningScale(float lightningChance, float cap) {
        if (stormType == 0 && windspeed > 0 && Config.ENHANCED_LIGHTNING.get()) {
            // The chance rises linearly with windspeed and stays 0 up to about 11: windspeed 100
            // gives 9.686, returned as 0.339.
            lightningChance = Math.max(0.1098f * (float) windspeed - 1.294f, 0f);
        } else if (stage == 1) {
            lightningChance = energy / 100f;
        } else if (stage == 2) {
            // Stage 2 with energy 50 gives 1.5, returned as 0.0525; stages above 2 give 0.07.
            lightningChance = 1f + energy / 100f;
        } else if (stage > 2) {
            lightningChance = 2f;
        }
        return lightningChance * 0.035f;
    }
}
