/*
 * Replaces the double wind argument that Storm.doDamage receives with the magnitude of the full
 * wind vector sampled at the centre of blockPosTop, when ENHANCED_DAMAGE is on; otherwise the
 * value passes through unchanged.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.Config;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Storm.class)
public class DamageMixin {
    @Shadow
    public Level level;

    @ModifyVariable(
        method = "doDamage",
        at = @At("HEAD"),
        argsOnly = true,
        index = 3,
        remap = false
    )
    private double newDamage(double windEffect, LevelChunk chunk, BlockPos blockPosTop) {
        if (Config.ENHANCED_DAMAGE.get()) {
            // Passing false for ignoreStorms lets WindMixin add its storm-driven wind into this
            // magnitude.
            return WindEngine.getWind(Vec3.atCenterOf(blockPosTop), level, false, false,
                false, true).length();
        }
        return windEffect;
    }
}
