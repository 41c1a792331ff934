// Stand-in for the game's Level: flat ground with placed blocks on top, day and game time, chunks,
// one biome, entities and registries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace("overworld"));
    /**
     * Blocks below this height are stone, with grass on top, unless a block was placed there.
     */
    public static final int GROUND = 64;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> placed;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private Holder<Biome> biome = Holder.direct(new Biome(0.8f, 0.4f));
    protected long dayTime;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Map<BlockPos, BlockState> placed) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.placed = placed;
        registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).register(DamageTypes.FLY_INTO_WALL, new DamageType("flyIntoWall"));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) return state;
        if (pos.getY() == GROUND - 1) return Blocks.GRASS_BLOCK.defaultBlockState();
        return (pos.getY() < GROUND - 1 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * The flags argument is ignored and true is always returned; the game uses flags for neighbour
     * and client updates and can return false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        placed.put(pos, state);
        if (!clientSide && old.getBlock() != state.getBlock()) {
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) blockEntities.put(pos, blockEntity);
            else blockEntities.remove(pos);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockState> getPlacedBlocks() {
        return placed;
    }

    /**
     * The first free block above the highest solid or placed non-air block of the column.
     */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The type is ignored and the ground counts as height 64 in every column; any placed
        // non-air block raises it, even one floating in the air.
        int top = GROUND;
        for (Map.Entry<BlockPos, BlockState> e : placed.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && !e.getValue().isAir()) top = Math.max(top, p.getY() + 1);
        }
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY();
    }

    public int getMaxBuildHeight() {
        // Fixed at 320 for every dimension here.
        return 320;
    }

    public boolean isLoaded(BlockPos pos) {
        // Every position is loaded here, even outside the build height.
        return true;
    }

    public LevelChunk getChunk(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> new LevelChunk(this, cx, cz));
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // The one biome is returned for every position.
        return biome;
    }

    public void setBiome(Biome biome) {
        this.biome = Holder.direct(biome);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
