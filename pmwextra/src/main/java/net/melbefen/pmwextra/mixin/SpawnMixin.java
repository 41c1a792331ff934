/*
 * Redirects storm creation: when StormType.create runs on StormTypes.SUPERCELL, the storm comes
 * from PMWExtra.ENH_SUPERCELL with the same spawn properties, and other types fall through to
 * their own create.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;
import dev.protomanly.pmweather.weather.storms.StormType;
import dev.protomanly.pmweather.weather.storms.StormTypes;

import net.melbefen.pmwextra.PMWExtra;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StormType.class, remap = false)
public class SpawnMixin {
    // Replaces the stock supercell with the enhanced one when it is created
    @Inject(method = "create", at = @At("HEAD"), cancellable = true, remap = false)
    private void createEnhSupercell(StormSpawnProperties spawnProperties, CallbackInfoReturnable<Storm> cir) {
        // Casting through Object lets this mixin instance be identity-compared with the StormType
        // constant.
        if ((Object) this == StormTypes.SUPERCELL) {
            // setReturnValue on a cancellable callback skips the original create body.
            cir.setReturnValue(PMWExtra.ENH_SUPERCELL.create(spawnProperties));
        }
    }

}
