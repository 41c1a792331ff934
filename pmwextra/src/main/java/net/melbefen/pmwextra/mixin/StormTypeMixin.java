/*
 * Makes the supercell storm type build the mod's enhanced supercell instead of its own storm,
 * while other storm types keep their normal create.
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
public class StormTypeMixin {
    @Inject(method = "create", at = @At("HEAD"), cancellable = true, remap = false)
    private void createEnhSupercell(StormSpawnProperties properties, CallbackInfoReturnable<Storm> cir) {
        // The cast to Object lets this mixed-in instance be compared with the registered type;
        // setting the return value at HEAD cancels the original body.
        if ((Object) this == StormTypes.SUPERCELL) {
            cir.setReturnValue(PMWExtra.ENH_SUPERCELL.create(properties));
        }
    }
}
