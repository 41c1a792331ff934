/*
 * Keeps the server side of the weather station blocks. Each station's record lives in a per-level
 * DataManager keyed by block position and holds a name and a compound of subscriber UUIDs.
 * Shift-right-clicking a station sends its settings to the clicking player, who sends back a save
 * packet that handlePacket applies. Breaking the block drops its record. Once per day cycle, every
 * station that still exists and has subscribers builds a morning report from the wind, surface
 * sounding, chunk moisture and three days of forecast risk. That report is sent to each subscriber
 * who is online.
 */
package net.melbefen.pmwextra.metar;

import dev.protomanly.pmweather.block.ModBlocks;
import dev.protomanly.pmweather.data.DataAttachments;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;
import dev.protomanly.pmweather.weather.WindEngine;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.melbefen.pmwextra.data.DataManager;
import net.melbefen.pmwextra.networking.ModNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pmwextra")
public class MetarHandler {

    /**
     * Every handler goes through this lookup, so all of them share the same per-level store of
     * station records.
     */
    private static DataManager mgr(ServerLevel level) {
        return DataManager.get(level, "pmwextra_metar_stations", "Weather Station");
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!event.getState().is(ModBlocks.WEATHER_STATION.get())) return;
        if (event.getLevel().isClientSide()) return;
        // Only the record is removed. Subscribers lose their reports for that spot even if a
        // station is placed there again.
        mgr((ServerLevel) event.getLevel()).remove(event.getPos());
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().getBlockState(event.getPos()).is(ModBlocks.WEATHER_STATION.get())) return;
        if (!event.getEntity().isShiftKeyDown()) return;
        // Without this check the off-hand interaction would open the screen a second time.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getLevel().isClientSide()) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        sendOpenScreen(event.getEntity(), event.getPos(), mgr(level).getOrCreate(event.getPos()));
        // Cancelling stops the block's normal right-click action from also running.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Day time wraps every 24000 ticks, so this matches once per day at time 100. A time
            // skip that jumps past that tick sends no report that day.
            if (level.getDayTime() % 24000L != 100L) continue;

            DataManager m = mgr(level);
            for (Map.Entry<BlockPos, CompoundTag> entry : m.getAll().entrySet()) {
                BlockPos pos = entry.getKey();
                // A record whose block is gone, or lies in an unloaded area that reads as a
                // different state, is skipped but kept.
                if (!level.getBlockState(pos).is(ModBlocks.WEATHER_STATION.get())) continue;

                Set<UUID> subs = subscribers(entry.getValue());
                if (subs.isEmpty()) continue;

                CompoundTag report = buildMorningReport(level, pos, entry.getValue().getString("name"));
                // Null means the dimension has no weather handler.
                if (report == null) continue;

                for (UUID uuid : subs) {
                    ServerPlayer player =
                            event.getServer().getPlayerList().getPlayer(uuid);
                    // Subscribers who are offline are skipped and get no queued report.
                    if (player != null) {
                        ModNetworking.sendToClient(report, player);
                    }
                }
            }
        }
    }

    public static void handlePacket(CompoundTag tag, Player player) {
        if (!tag.getString("packetCommand").equals("MetarStation")) return;
        if (!tag.getString("command").equals("save")) return;

        // A packet without a readable position throws here rather than returning quietly.
        BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElseThrow();
        ServerLevel level = (ServerLevel) player.level();
        // The loaded check comes first so that reading the block state never loads a chunk for a
        // client-supplied position.
        if (!level.isLoaded(pos)) return;
        if (!level.getBlockState(pos).is(ModBlocks.WEATHER_STATION.get())) return;
        DataManager m = mgr(level);

        String name = tag.getString("name");
        // This caps the name at 64 characters on the server too, the same length the screen's text
        // field allows.
        if (name.length() > 64) {
            name = name.substring(0, 64);
        }
        m.getOrCreate(pos).putString("name", name);
        // Only the sender's own subscription changes. Other players' entries in the compound are
        // left as they are.
        setSubscribed(m, pos, player.getUUID(), tag.getBoolean("subscribed"));
    }

    private static Set<UUID> subscribers(CompoundTag data) {
        Set<UUID> result = new HashSet<>();
        CompoundTag subs = data.getCompound("subscribers");
        for (String k : subs.getAllKeys()) {
            // Keys are written by setSubscribed from UUID.toString(), so they parse back. A key in
            // any other form would make fromString throw.
            result.add(UUID.fromString(k));
        }
        return result;
    }

    private static boolean isSubscribed(CompoundTag data, UUID uuid) {
        return data.getCompound("subscribers").contains(uuid.toString());
    }

    /**
     * When the "subscribers" key is absent, getCompound returns a fresh detached compound, so it
     * is put back explicitly. markDirty then makes sure the change gets saved.
     */
    private static void setSubscribed(DataManager m, BlockPos pos, UUID uuid, boolean sub) {
        CompoundTag data = m.getOrCreate(pos);
        CompoundTag subs = data.getCompound("subscribers");
        if (sub) {
            subs.putBoolean(uuid.toString(), true);
        } else {
            subs.remove(uuid.toString());
        }
        data.put("subscribers", subs);
        m.markDirty();
    }

    private static void sendOpenScreen(Player player, BlockPos pos, CompoundTag data) {
        CompoundTag tag = new CompoundTag();
        tag.putString("packetCommand", "MetarStation");
        tag.putString("command", "openScreen");
        tag.put("pos", NbtUtils.writeBlockPos(pos));
        tag.putString("name", data.getString("name"));
        tag.putBoolean("subscribed", isSubscribed(data, player.getUUID()));
        ModNetworking.sendToClient(tag, player);
    }

    /**
     * The reported wind speed is the length of the wind vector, in the same units the damage
     * threshold uses.
     */
    private static CompoundTag buildMorningReport(ServerLevel level, BlockPos pos, String stationName) {
        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) return null;

        Vec3 metarPos = pos.getCenter();

        Vec3 wind = WindEngine.getWind(pos, level);
        // Worked example: wind (0, 0, 1) gives atan2(-0, 1) = 0°, and wind (-1, 0, 0) gives
        // atan2(1, 0) = 90°. floorMod folds negative results into 0 to 359, so -90 becomes 270.
        int windAngle = Math.floorMod((int) Math.toDegrees(Math.atan2(-wind.x, wind.z)), 360);
        double windspeed = wind.length();

        // Current surface conditions
        ThermodynamicEngine.AtmosphericDataPoint sfc = ThermodynamicEngine.samplePoint(
                weatherHandler, metarPos, level, null, 0);

        // Peak risk over each of the next three 24000-tick days, sampled more coarsely further out
        int peakRiskOffset = 0;
        // The peaks start at 0, so a day whose risk never rises above 0 reports 0. In that case
        // peakRiskOffset also stays 0.
        float risk1 = 0.0F;
        float risk2 = 0.0F;
        float risk3 = 0.0F;
        // Day 1 takes 120 samples, one every 200 ticks. Day 2 takes 60 and day 3 takes 30. Each
        // sounding is built for the same tick offset that getRisk is asked about.
        for (int i = 0; i < 24000; i += 200) {
            float r = new Sounding(weatherHandler, metarPos, level, 250, 16000, i).getRisk(i);
            // A strict greater-than keeps the earliest offset when several samples tie for the
            // peak. The offset is tracked for day 1 only.
            if (r > risk1) {risk1 = r; peakRiskOffset = i;}
        }
        for (int i = 24000; i < 48000; i += 400) {
            float r = new Sounding(weatherHandler, metarPos, level, 250, 16000, i).getRisk(i);
            if (r > risk2) risk2 = r;
        }
        for (int i = 48000; i < 72000; i += 800) {
            float r = new Sounding(weatherHandler, metarPos, level, 250, 16000, i).getRisk(i);
            if (r > risk3) risk3 = r;
        }

        float moisture = 0f;
        // getChunk fetches the station's chunk even if it is not loaded. A chunk with no moisture
        // attachment reports 0.
        ChunkAccess chunk = level.getChunk(pos);
        if (chunk.hasData(DataAttachments.MOISTURE)) {
            moisture = chunk.getData(DataAttachments.MOISTURE);
        }

        CompoundTag tag = new CompoundTag();
        tag.putString("packetCommand", "MetarStation");
        tag.putString("command", "morningReport");
        tag.putString("stationName", stationName);
        tag.putFloat("temp", sfc.temperature());
        tag.putFloat("dew", sfc.dewpoint());
        tag.putFloat("moisture", moisture);
        tag.putFloat("day1", risk1);
        tag.putFloat("day2", risk2);
        tag.putFloat("day3", risk3);
        // The offset and the angle are whole numbers but go out as floats, so the client has to
        // read them with getFloat.
        tag.putFloat("peakOffset", peakRiskOffset);
        tag.putFloat("windAngle", windAngle);
        tag.putDouble("windspeed", windspeed);

        return tag;
    }
}
