/*
 * Keeps the server-side state for weather platform blocks. A sneaking main-hand right click opens
 * a menu backed by a cached item handler and seeded with the saved name and launch flags. The
 * settings packet writes those flags back, and breaking the block drops its items and removes its
 * record. Any platform with a launch flag keeps its chunk forced; this is recomputed per chunk
 * after each save or break and restored for every level at server start.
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
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

@EventBusSubscriber(modid = "pmwextra")
public class PlatformHandler {

    /**
     * Inventories are cached per level and block position, so each dimension and each world opened
     * in the game has handlers of its own.
     */
    private static final Map<Map.Entry<ServerLevel, BlockPos>, ItemStackHandler> inventories = new HashMap<>();

    // ── Sneak + right click → open GUI ────────────────────────────────────────

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The casts to server types below hold only after the client-side check returns.
        if (!event.getLevel().getBlockState(event.getPos())
                .is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (!event.getEntity().isShiftKeyDown()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getLevel().isClientSide()) return;

        BlockPos pos = event.getPos();
        ServerLevel level = (ServerLevel) event.getLevel();
        ServerPlayer player = (ServerPlayer) event.getEntity();

        CompoundTag data = mgr(level).getOrCreate(pos);
        ItemStackHandler inv = getOrCreateInventory(pos, level);

        // The extra data goes to the client with the menu, and the client must read the position,
        // name and three flags in this same order. An absent name is written as an empty string,
        // and absent flags as false.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, playerInventory, menuPlayer) ->
                                new PlatformContainer(id, playerInventory, pos, inv),
                        Component.literal("Weather Platform")
                ),
                buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeUtf(data.getString("name"));
                    buf.writeBoolean(data.getBoolean("morningLaunch"));
                    buf.writeBoolean(data.getBoolean("noonLaunch"));
                    buf.writeBoolean(data.getBoolean("eveningLaunch"));
                }
        );
        // Cancelling stops the normal right-click handling once the menu is open.
        event.setCanceled(true);
    }

    // ── Block broken → clean up ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.getState().is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (event.getLevel().isClientSide()) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos pos = event.getPos();
        // The balloons in the slots drop where the platform stood.
        ItemStackHandler inv = getOrCreateInventory(pos, level);
        for (int i = 0; i < inv.getSlots(); i++) Block.popResource(level, pos, inv.getStackInSlot(i));
        // This is checked before the record is removed, so a chunk with no launch times is left as
        // it is. For example, if two platforms share a chunk and only the broken one has a noon
        // flag, this is true, the check after removal is false, and the chunk is unforced.
        boolean forced = launchInChunk(level, pos);
        mgr(level).remove(pos);
        // A chunk forced for launches is released once no platform left in it has a launch time.
        if (forced) level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, launchInChunk(level, pos));
        // Dropping the cache entry means a platform placed here later starts with an empty
        // handler.
        inventories.remove(Map.entry(level, pos));
    }

    // ── Server start → re-force chunks ───────────────────────────────────────

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            DataManager mgr = DataManager.get(level, "pmwextra_weather_platforms", "Weather Platform");
            for (Map.Entry<BlockPos, CompoundTag> entry : mgr.getAll().entrySet()) {
                CompoundTag data = entry.getValue();
                if (data.getBoolean("morningLaunch") ||
                        data.getBoolean("noonLaunch") ||
                        data.getBoolean("eveningLaunch")) {
                    BlockPos pos = entry.getKey();
                    // Shifting by 4 gives chunk coordinates, also for negative values: x = -1 maps
                    // to chunk -1 and x = 17 maps to chunk 1.
                    level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static DataManager mgr(ServerLevel level) {
        return DataManager.get(level, "pmwextra_weather_platforms", "Weather Platform");
    }

    // Whether any platform stored in the chunk holding pos has a launch time enabled
    static boolean launchInChunk(ServerLevel level, BlockPos pos) {
        // This scans every stored platform in the level and returns on the first match.
        for (Map.Entry<BlockPos, CompoundTag> entry : mgr(level).getAll().entrySet()) {
            CompoundTag data = entry.getValue();
            if (entry.getKey().getX() >> 4 == pos.getX() >> 4 && entry.getKey().getZ() >> 4 == pos.getZ() >> 4
                    && (data.getBoolean("morningLaunch") || data.getBoolean("noonLaunch") || data.getBoolean("eveningLaunch"))) {
                return true;
            }
        }
        return false;
    }

    public static ItemStackHandler getOrCreateInventory(BlockPos pos, ServerLevel level) {
        return inventories.computeIfAbsent(Map.entry(level, pos), k -> {
            // Each change writes the full contents into the platform's record and marks it dirty,
            // so the items are saved with the world data.
            ItemStackHandler inv = new ItemStackHandler(PlatformContainer.PLATFORM_SLOTS) {
                @Override
                protected void onContentsChanged(int slot) {
                    CompoundTag d = mgr(level).getOrCreate(pos);
                    d.put("inventory", serializeNBT(level.registryAccess()));
                    mgr(level).markDirty();
                }
            };
            // Saved contents are loaded only once, on the first request for the level. After that
            // the cached handler is the only source.
            CompoundTag d = mgr(level).get(pos);
            if (d != null && d.contains("inventory"))
                inv.deserializeNBT(level.registryAccess(), d.getCompound("inventory"));
            return inv;
        });
    }

    public static void handlePacket(CompoundTag tag, Player player) {
        if (!tag.getString("packetCommand").equals("WeatherPlatform")) return;
        if (!tag.getString("command").equals("saveSettings")) return;
        BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElseThrow();
        ServerLevel level = (ServerLevel) player.level();
        // Rejects unloaded positions, blocks that are no longer platforms, and players whose
        // squared distance to the block centre is over 64, that is, more than 8 blocks away. A
        // player 9 blocks off gives 81 and is refused.
        if (!level.isLoaded(pos)) return;
        if (!level.getBlockState(pos).is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return;
        CompoundTag d = mgr(level).getOrCreate(pos);

        d.putString("name", tag.getString("name"));
        d.putBoolean("morningLaunch", tag.getBoolean("morningLaunch"));
        d.putBoolean("noonLaunch", tag.getBoolean("noonLaunch"));
        d.putBoolean("eveningLaunch", tag.getBoolean("eveningLaunch"));
        mgr(level).markDirty();

        // The whole chunk is checked, so clearing the flags here keeps the chunk forced while
        // another platform in it still launches.
        boolean anyLaunch = launchInChunk(level, pos);
        // With no launch flags set on any platform in the chunk, this releases the forced chunk.
        level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, anyLaunch);
    }
}
