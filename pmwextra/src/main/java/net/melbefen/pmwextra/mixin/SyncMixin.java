/*
 * Carries Storm's rainIntensity field across client sync: it is written into the storm's NBT cache
 * after nbtSyncForClient and read back after nbtSyncFromServer.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.util.CachedNBTTagCompound;
import dev.protomanly.pmweather.weather.Storm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Storm.class)
public abstract class SyncMixin {
    @Shadow public float rainIntensity;

    @Inject(method = "nbtSyncForClient", at = @At("TAIL"))
    private void writeRainIntensity(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not statically a Storm.
        CachedNBTTagCompound nbt = ((Storm)(Object) this).getNBTCache();
        nbt.putFloat("rainIntensity", this.rainIntensity);
    }

    @Inject(method = "nbtSyncFromServer", at = @At("TAIL"))
    private void readRainIntensity(CallbackInfo ci) {
        CachedNBTTagCompound nbt = ((Storm)(Object) this).getNBTCache();
        // If the key is absent, the field keeps its current value.
        if (nbt.contains("rainIntensity")) {
            this.rainIntensity = nbt.getFloat("rainIntensity");
        }
    }
}
