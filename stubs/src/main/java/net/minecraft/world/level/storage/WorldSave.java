// Stand-in for a world's save on disk: the placed blocks, the saved data tags, the forced chunks and
// the times, so a new server started from it is a reload of the world.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class WorldSave {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<String, CompoundTag> savedData = new HashMap<>();
    public final Set<Long> forcedChunks = new HashSet<>();
    public long dayTime;
    public long gameTime;
}
