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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

@EventBusSubscriber(modid = "pmwextra")
public class PlatformHandler {

    /**
     * Inventories are cached per block position for the whole server run, keyed by position only,
     * not by level. The same position in two dimensions shares one handler.
     */
    private static final Map<BlockPos, ItemStackHandler> inventories = new HashMap<>();

    // ── Sneak + right click → open GUI ────────────────────────────────────────

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Every guard must pass before anything runs. Returning without cancelling leaves vanilla
        // handling in place for plain clicks, off-hand clicks and other blocks.
        if (!event.getLevel().getBlockState(event.getPos())
                .is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (!event.getEntity().isShiftKeyDown()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The client-side check comes before the casts below, because the client level is not a
        // ServerLevel.
        if (event.getLevel().isClientSide()) return;

        BlockPos pos = event.getPos();
        ServerLevel level = (ServerLevel) event.getLevel();
        ServerPlayer player = (ServerPlayer) event.getEntity();

        CompoundTag data = mgr(level).getOrCreate(pos);
        ItemStackHandler inv = getOrCreateInventory(pos, level);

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
        // Cancelling stops the sneak-click from also placing the held item or using the block
        // normally.
        event.setCanceled(true);
    }

    // ── Block broken → clean up ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.getState().is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (event.getLevel().isClientSide()) return;
        mgr((ServerLevel) event.getLevel()).remove(event.getPos());
        // The chunk stays forced after a break. Only the stored data and the cached inventory are
        // dropped.
        inventories.remove(event.getPos());
    }

    // ── Server start → re-force chunks ───────────────────────────────────────

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Forced chunks are re-applied at startup for any platform with at least one launch time
        // enabled. The same rule is used in handlePacket.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            DataManager mgr = DataManager.get(level, "pmwextra_weather_platforms", "Weather Platform");
            for (Map.Entry<BlockPos, CompoundTag> entry : mgr.getAll().entrySet()) {
                CompoundTag data = entry.getValue();
                if (data.getBoolean("morningLaunch") ||
                        data.getBoolean("noonLaunch") ||
                        data.getBoolean("eveningLaunch")) {
                    BlockPos pos = entry.getKey();
                    // A shift right by 4 turns a block coordinate into a chunk coordinate. For
                    // example, x = 37 gives chunk 2, and x = -1 gives chunk -1.
                    level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static DataManager mgr(ServerLevel level) {
        return DataManager.get(level, "pmwextra_weather_platforms", "Weather Platform");
    }

    public static ItemStackHandler getOrCreateInventory(BlockPos pos, ServerLevel level) {
        return inventories.computeIfAbsent(pos, k -> {
            // The handler has five slots, which must match the five slot frames drawn by the
            // screen. Every change rewrites the whole inventory into the saved data and marks it
            // dirty.
            ItemStackHandler inv = new ItemStackHandler(5) {
                @Override
                protected void onContentsChanged(int slot) {
                    CompoundTag d = mgr(level).getOrCreate(pos);
                    d.put("inventory", serializeNBT(level.registryAccess()));
                    mgr(level).markDirty();
                }
            };
            // Saved contents are loaded only once, on the first request after startup. After that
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
        // A tag with a missing or bad "pos" throws here instead of returning quietly.
        BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElseThrow();
        ServerLevel level = (ServerLevel) player.level();
        // These checks reject settings for unloaded chunks, for positions that are not platforms,
        // and for players more than 8 blocks away (64 is 8 squared).
        if (!level.isLoaded(pos)) return;
        if (!level.getBlockState(pos).is(ModBlocks.WEATHER_PLATFORM.get())) return;
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return;
        CompoundTag d = mgr(level).getOrCreate(pos);

        d.putString("name", tag.getString("name"));
        d.putBoolean("morningLaunch", tag.getBoolean("morningLaunch"));
        d.putBoolean("noonLaunch", tag.getBoolean("noonLaunch"));
        d.putBoolean("eveningLaunch", tag.getBoolean("eveningLaunch"));
        mgr(level).markDirty();

        boolean anyLaunch = tag.getBoolean("morningLaunch") ||
                tag.getBoolean("noonLaunch") ||
                tag.getBoolean("eveningLaunch");
        // With no launch flags set, this releases the forced chunk.
        level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, anyLaunch);
    }
}
