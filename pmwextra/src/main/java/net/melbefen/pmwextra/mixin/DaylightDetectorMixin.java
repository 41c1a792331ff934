/*
 * Replaces the setBlock call inside the daylight detector's signal update so the power written to
 * the block is first dimmed by the cloud density above the detector. The density comes from the
 * weather manager of the detector's dimension, and with no manager the vanilla state is written
 * unchanged.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Clouds;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DaylightDetectorBlock.class)
public class DaylightDetectorMixin {
    @Redirect(method = "updateSignalStrength",
              at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private static boolean redirectSetBlock(Level level, BlockPos pos, BlockState state, int flags) {
        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());

        if (weatherHandler != null) {
            float cloudDensity = Clouds.getCloudDensity(weatherHandler, new Vector2f(pos.getX(), pos.getZ()), 0.0f);
            // A density of 0.1 or more gives full reduction and power 0; at density 0.05 the
            // reduction is 0.5, so vanilla power 15 becomes Math.round(7.5) = 8.
            float reduction = Math.min(cloudDensity / 0.1f, 1.0f);
            int vanillaPower = state.getValue(DaylightDetectorBlock.POWER);
            int newPower = Math.round(vanillaPower * (1.0f - reduction));

            state = state.setValue(DaylightDetectorBlock.POWER, newPower);
        }

        return level.setBlock(pos, state, flags);
    }
}
