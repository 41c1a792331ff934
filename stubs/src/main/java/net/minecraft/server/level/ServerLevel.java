// Stand-in for the game's ServerLevel: ticks time, daylight detectors, block entities, entities
// and players, and keeps saved data and forced chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldSave;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, WorldSave save) {
        super(dimension, false, save.blocks);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(save.savedData, registryAccess());
        this.forcedChunks = save.forcedChunks;
        this.dayTime = save.dayTime;
        this.gameTime = save.gameTime;
        // Block entities of blocks placed before the reload come back with the world.
        placed.forEach((pos, state) -> {
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) blockEntities.put(pos, blockEntity);
        });
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public boolean isChunkForced(int chunkX, int chunkZ) {
        return forcedChunks.contains(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    public void tick() {
        gameTime++;
        // Day time always advances here; in the game, the doDaylightCycle rule can stop it.
        dayTime++;
        if (gameTime % 20 == 0) {
            for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(placed.entrySet())) {
                if (e.getValue().getBlock() instanceof DaylightDetectorBlock) {
                    DaylightDetectorBlock.updateSignalStrength(e.getValue(), this, e.getKey());
                }
            }
        }
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(blockEntities.entrySet())) {
            e.getValue().tick(this, e.getKey(), getBlockState(e.getKey()));
        }
        for (Entity entity : new ArrayList<>(getEntities())) {
            entity.tick();
            // Only the Post events are posted; NeoForge also posts EntityTickEvent.Pre and
            // PlayerTickEvent.Pre.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (ServerPlayer player : players()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    public void save(WorldSave save) {
        dataStorage.save();
        save.dayTime = dayTime;
        save.gameTime = gameTime;
    }
}
