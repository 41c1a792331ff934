/*
 * Handles weather platform blocks on the server. A main-hand shift-right-click opens a menu whose
 * extra buffer carries the saved name and three launch flags. Breaking the block drops its slot
 * contents and deletes its record, and on server start each saved platform with a launch time has
 * its chunk forced. Settings arrive through handlePacket and go into the same per-level
 * DataManager record. Slot contents live in lazily built handlers keyed by level and position, and
 * each handler writes itself back into that record on every change.
 */
package net.melbefen.pmwextra.platform;

import dev.protomanly.pmweather.block.ModBlocks;

import java.util.HashMap;
import java.util.Map;

import net.melbefen.pmwextra.data.DataManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * An older copy of PlatformHandler, which is the one subscribed; subscribing both would open two
 * menus on two inventories.
 */
public class WeatherPlatformEventHandler {

    // Per-level, per-position platform inventories
    private static final Map<Map.Entry<ServerLevel, BlockPos>, ItemStackHandler> inventories = new HashMap<>();

    //   Open settings menu on shift+right-click
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().getBlockState(event.getPos())
                .is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (!event.getEntity().isShiftKeyDown()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The client returns here without cancelling, so only the server opens the menu and
        // cancels the click.
        if (event.getLevel().isClientSide()) return;

        BlockPos pos = event.getPos();
        ServerLevel level = (ServerLevel) event.getLevel();
        ServerPlayer player = (ServerPlayer) event.getEntity();

        // The record is created first, so a new platform sends an empty name and false flags.
        CompoundTag data = mgr(level).getOrCreate(pos);
        ItemStackHandler inv = getOrCreateInventory(pos, level);

        player.openMenu(
                new SimpleMenuProvider(
                        (id, pInv, p) -> new PlatformContainer(id, pInv, pos, inv),
                        Component.literal("Weather Platform")
                ),
                buf -> {
                    // The buffer holds the position, the name and the three flags in this order,
                    // and its reader must take them in the same order.
                    buf.writeBlockPos(pos);
                    buf.writeUtf(data.getString("name"));
                    buf.writeBoolean(data.getBoolean("morningLaunch"));
                    buf.writeBoolean(data.getBoolean("noonLaunch"));
                    buf.writeBoolean(data.getBoolean("eveningLaunch"));
                }
        );

        // Cancelling stops the block's and the held item's normal right-click handling.
        event.setCanceled(true);
    }

    // Clean up on break
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.getState().is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (event.getLevel().isClientSide()) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos pos = event.getPos();
        // Drop the slots' contents, and release a launch chunk no other platform in it needs
        ItemStackHandler inv = getOrCreateInventory(pos, level);
        for (int i = 0; i < inv.getSlots(); i++) Block.popResource(level, pos, inv.getStackInSlot(i));
        // launchInChunk is asked before the record is removed, to learn whether the chunk was
        // forced for launches. It is asked again afterwards, so the chunk stays forced only if
        // another platform there still has a launch time.
        boolean forced = PlatformHandler.launchInChunk(level, pos);
        mgr(level).remove(pos);
        if (forced) level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, PlatformHandler.launchInChunk(level, pos));
        // Dropping the cached handler makes a platform placed here later start with empty slots.
        inventories.remove(Map.entry(level, pos));
    }

    // Re-force all configured platform chunks after the server finishes starting
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            DataManager mgr = DataManager.get(level,
                    "pmwextra_weather_platforms", "Weather Platform");
            for (Map.Entry<BlockPos, CompoundTag> entry : mgr.getAll().entrySet()) {
                CompoundTag data = entry.getValue();
                if (!data.getBoolean("morningLaunch")
                        && !data.getBoolean("noonLaunch")
                        && !data.getBoolean("eveningLaunch")) continue;

                BlockPos pos = entry.getKey();
                // Shifting right by 4 gives the chunk coordinate and floors negatives: x = -17
                // gives -2.
                level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
            }
        }
    }

    private static DataManager mgr(ServerLevel level) {
        return DataManager.get(level, "pmwextra_weather_platforms", "Weather Platform");
    }

    // Returns the persistent 5-slot inventory for a position in a level, loading from saved NBT if needed
    public static ItemStackHandler getOrCreateInventory(BlockPos pos, ServerLevel level) {
        // The key is an entry of level and position, so equal positions in two levels get separate
        // handlers; the lambda uses the captured pos and level, not its argument.
        return inventories.computeIfAbsent(Map.entry(level, pos), p -> {
            // Create a 5-slot handler with onContentsChanged that saves to DataManager
            ItemStackHandler inv = new ItemStackHandler(PlatformContainer.PLATFORM_SLOTS) {
                @Override
                protected void onContentsChanged(int slot) {
                    // Each slot change writes the whole inventory into the record and marks it
                    // dirty so that it is saved.
                    CompoundTag d = mgr(level).getOrCreate(pos);
                    d.put("inventory", this.serializeNBT(level.registryAccess()));
                    mgr(level).markDirty();
                }
            };
            // Restore any previously saved inventory for this block
            CompoundTag d = mgr(level).get(pos);
            if (d != null && d.contains("inventory")) {
                inv.deserializeNBT(level.registryAccess(), d.getCompound("inventory"));
            }
            return inv;
        });
    }

    // Handle the saveSettings packet
    public static void handlePacket(CompoundTag tag, Player player) {
        if (!tag.getString("packetCommand").equals("WeatherPlatform")) return;
        // Tags for any other packet or command are ignored.
        if (!tag.getString("command").equals("saveSettings")) return;

        // A tag without a position throws here instead of returning.
        BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElseThrow();
        ServerLevel level = (ServerLevel) player.level();
        if (!level.isLoaded(pos)) return;
        if (!level.getBlockState(pos).is(ModBlocks.WEATHER_PLATFORM.get())) return;
        // The player must be within 8 blocks (64 squared distance) of the block's center, and the
        // chunk must be loaded and hold a platform.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return;
        CompoundTag d = mgr(level).getOrCreate(pos);
        d.putString("name", tag.getString("name"));
        d.putBoolean("morningLaunch", tag.getBoolean("morningLaunch"));
        d.putBoolean("noonLaunch",    tag.getBoolean("noonLaunch"));
        d.putBoolean("eveningLaunch", tag.getBoolean("eveningLaunch"));
        mgr(level).markDirty();

        // Re-apply chunk forcing whenever launch settings change; it stays while any platform in
        // the chunk has a launch time
        boolean anyLaunch = PlatformHandler.launchInChunk(level, pos);
        level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, anyLaunch);
    }
}
