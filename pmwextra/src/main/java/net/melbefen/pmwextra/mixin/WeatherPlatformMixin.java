/*
 * Adds scheduled balloon launches to weather platforms on the server and sends each synced
 * sounding to all players along with the platform's stored name. Per-platform settings live in a
 * saved data store keyed by block position. A launch reads its morning, noon and evening flags
 * from that store and takes a balloon from the platform's own inventory.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.item.ModItems;

import net.melbefen.pmwextra.data.DataManager;
import net.melbefen.pmwextra.networking.ModNetworking;
import net.melbefen.pmwextra.platform.PlatformHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeatherPlatformBlockEntity.class)
public class WeatherPlatformMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(Level level, BlockPos blockPos, BlockState blockState, CallbackInfo ci) {
        if (level.isClientSide()) return;

        WeatherPlatformBlockEntity self = (WeatherPlatformBlockEntity)(Object) this;
        // A platform whose active flag is set is skipped, so activate is not called again while
        // the flag stays set.
        if (self.active) return;

        long dayTime = level.getDayTime() % 24000L;
        CompoundTag data = DataManager.get((ServerLevel) level, "pmwextra_weather_platforms", "Weather Platform").getOrCreate(blockPos);

        // Each flag matches one exact tick of the day (1000, 7000 or 13000), so a launch is
        // checked only on that tick.
        boolean shouldLaunch =
                (data.getBoolean("morningLaunch") && dayTime == 1000L) ||
                (data.getBoolean("noonLaunch") && dayTime == 7000L) ||
                (data.getBoolean("eveningLaunch") && dayTime == 13000L);

        if (!shouldLaunch) return;
        // The block above the platform must see the sky; otherwise no balloon is used.
        if (!level.canSeeSky(blockPos.above())) return;

        ItemStackHandler inv = PlatformHandler.getOrCreateInventory(blockPos, (ServerLevel) level);

        // Slots are scanned in order and the first weather balloon found is used; with none
        // present, nothing happens.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (stack.is(ModItems.WEATHER_BALLOON.get())) {
                inv.extractItem(i, 1, false);

                // keep the platform's chunk loaded
                ((ServerLevel) level).setChunkForced(blockPos.getX() >> 4, blockPos.getZ() >> 4, true);

                self.activate(level, blockPos, blockState);

                // consume only one balloon per launch
                break;
            }
        }
    }

    /**
     * This runs at the start of syncSounding, so the packet goes out before the original sync
     * logic, and only when a sounding exists.
     */
    @Inject(method = "syncSounding", at = @At("HEAD"))
    private void onSyncSounding(Level level, BlockPos blockPos, CallbackInfo ci) {
        if (level.isClientSide()) return;

        WeatherPlatformBlockEntity self = (WeatherPlatformBlockEntity)(Object) this;
        if (self.sounding == null) return;

        String platformName = DataManager.get(
                (ServerLevel) level, "pmwextra_weather_platforms", "Weather Platform"
        ).getOrCreate(blockPos).getString("name");

        CompoundTag data = new CompoundTag();
        // The tag bundles the platform position, the serialized sounding and the platform name
        // with two command strings that mark the message type.
        data.putString("packetCommand", "WeatherPlatform");
        data.putString("command", "soundingForViewer");
        data.put("padPos", NbtUtils.writeBlockPos(blockPos));
        data.put("data", self.sounding.serializeNBT());
        data.putString("platformName", platformName);
        ModNetworking.sendToAll(data);
    }
}
