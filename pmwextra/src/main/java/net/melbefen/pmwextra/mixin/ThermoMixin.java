/*
 * Makes air in wet biomes more humid: after ThermodynamicEngine.samplePoint returns, if the biome
 * at the sampled position has downfall above 0.6, the dewpoint depression is cut to 36% and
 * virtual temperature is recomputed from the new dewpoint. Other samples are returned unchanged.
 * The raised dewpoint feeds the humidity bands behind StormMixin's rain intensity.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ThermodynamicEngine.class, remap = false)
public class ThermoMixin {
    @Inject(method = "samplePoint(Ldev/protomanly/pmweather/weather/WeatherHandler;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;Ldev/protomanly/pmweather/block/entity/RadarBlockEntity;ILjava/lang/Integer;)Ldev/protomanly/pmweather/weather/ThermodynamicEngine$AtmosphericDataPoint;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private static void addDew(
            WeatherHandler weatherHandler, Vec3 pos, Level level, RadarBlockEntity radarBlockEntity, int advance, Integer groundHeight,
            CallbackInfoReturnable<ThermodynamicEngine.AtmosphericDataPoint> cir) {
        // The casts truncate toward zero, so x = -0.5 maps to block 0 rather than -1.
        BlockPos blockPos = new BlockPos((int) pos.x, (int) pos.y, (int) pos.z);
        Holder<Biome> biome = level.getBiome(blockPos);
        float downfall = biome.value().getModifiedClimateSettings().downfall();

        if (downfall > 0.6f) {
            ThermodynamicEngine.AtmosphericDataPoint original = cir.getReturnValue();

            float temp = original.temperature();
            float dewpoint = original.dewpoint();

            float depression = temp - dewpoint;

            // With temp 30 and dewpoint 20, depression 10 becomes 3.6 and the dewpoint rises to
            // 26.4.
            float newDepression = depression * 0.36f;
            float newDewpoint = temp - newDepression;

            // Pressure is kept, while virtual temperature is recalculated so it matches the new
            // dewpoint.
            var modified = new ThermodynamicEngine.AtmosphericDataPoint(
                    temp,
                    newDewpoint,
                    original.pressure(),
                    ThermodynamicEngine.calcVTemp(temp, newDewpoint, original.pressure())
            );

            cir.setReturnValue(modified);
        }
    }
}
