// Stand-in for the weather mod's Storm: grows through its stages, becomes a tornado at stage 3
// (supercells), moves with the base wind, strikes lightning, damages blocks under strong wind,
// dies down, and syncs to the client. Its stormType is its index in StormTypes (0 supercell,
// 1 squall, 2 cyclone, 3 fire whirl).
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.util.CachedNBTTagCompound;
import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class Storm {
    public long ID = PMWeather.RANDOM.nextLong();
    public WeatherHandler weatherHandler;
    public Level level;
    public Vec3 position;
    public Vec3 velocity = Vec3.ZERO;
    public int stormType;
    public int stage;
    public int energy;
    public int maxStage;
    public int maxProgress;
    public int windspeed;
    public int maxWindspeed;
    public int cycloneWindspeed;
    public float width;
    public int maxWidth;
    public int growthSpeed = 50;
    public int touchdownSpeed = 50;
    public float occlusion;
    public boolean isDying;
    public int ticksSinceDying;
    public int tickCount;
    public boolean aimedAtPlayer;
    public boolean visualOnly;
    public boolean dead;
    public float rain;
    public int lightningStrikes;
    public int blocksDamaged;
    private final CachedNBTTagCompound nbtCache = new CachedNBTTagCompound();

    public Storm(StormSpawnProperties properties, int stormType) {
        this.weatherHandler = properties.weatherHandler();
        this.level = properties.level();
        this.position = properties.position();
        this.stormType = stormType;
        this.aimedAtPlayer = properties.target() != null;
    }

    /**
     * Picks the limits a new storm grows to; supercells get random ones, other kinds keep what
     * they were given.
     */
    public void initFirstTime() {
        if (stormType == 0) {
            maxStage = PMWeather.RANDOM.nextInt(1, 4);
            maxProgress = PMWeather.RANDOM.nextInt(25, 100);
        }
        if (maxWindspeed == 0) maxWindspeed = Math.max(windspeed, PMWeather.RANDOM.nextInt(65, 220));
        if (maxWidth == 0) {
            maxWidth = PMWeather.RANDOM.nextInt(15, 26 + (int) (Math.pow(maxWindspeed / 220f, 1.75) * (ServerConfig.maxTornadoWidth - 25.0)));
        }
        growthSpeed = PMWeather.RANDOM.nextInt(30, 80);
        touchdownSpeed = PMWeather.RANDOM.nextInt(30, 80);
    }

    /**
     * Rain rate from the storm's stage and energy; fire whirls bring none.
     */
    public void calcRain() {
        rain = stormType == 3 ? 0f : Math.max(0f, stage * 0.3f + energy / 300f);
    }

    public void tick() {
        tickCount++;
        if (!level.isClientSide()) {
            if (!isDying) {
                // Energy builds faster with a higher growth speed; each full 100 is a new stage.
                if (tickCount % Math.max(1, 100 - growthSpeed) == 0) energy++;
                if (energy >= 100 && stage < maxStage) {
                    stage++;
                    energy = 0;
                } else if (stage >= maxStage && energy >= maxProgress) {
                    isDying = true;
                }
                if (stormType == 0 && stage >= 3 && windspeed < maxWindspeed && tickCount % Math.max(1, 100 - touchdownSpeed) == 0) {
                    windspeed++;
                }
            } else {
                ticksSinceDying++;
                if (windspeed > 0 && tickCount % 5 == 0) windspeed--;
                if (tickCount % 20 == 0 && energy > 0) energy--;
                occlusion = Mth.clamp(ticksSinceDying / 2400f, 0f, 1f);
                if (windspeed <= 0 && energy <= 0) dead = true;
            }
        }

        float naturalWidth = maxWindspeed > 0 ? maxWidth * Mth.clamp((float) windspeed / maxWindspeed, 0.1f, 1f) : width;
        width = Mth.lerp(0.05f, width, naturalWidth);

        float lightningChance = Math.min(stage * 0.03f, 0.07f);
        if (stage >= 1 && PMWeather.RANDOM.nextFloat() < lightningChance) lightningStrikes++;

        if (!level.isClientSide()) {
            // Storms steer with the weather's base wind: the velocity eases toward 0.003 blocks a
            // tick per mph of it.
            Vec3 steering = weatherHandler.baseWind.scale(0.003);
            velocity = velocity.subtract(velocity.subtract(steering).scale(0.01));
        }
        // The tick's only Vec3.add(Vec3), right after the velocity update: what runs after it may
        // change the velocity without the update overwriting that.
        position = position.add(velocity);

        if (!level.isClientSide() && stage >= 3 && windspeed > 0 && tickCount % 10 == 0) damageBlocks();
    }

    /**
     * Tries a few ground columns inside the funnel; the wind there falls off from the centre.
     */
    private void damageBlocks() {
        double radius = Math.max(width / 2.0, 3.0);
        for (int i = 0; i < 16; i++) {
            double angle = PMWeather.RANDOM.nextDouble() * Math.PI * 2;
            double dist = PMWeather.RANDOM.nextDouble() * radius;
            BlockPos column = BlockPos.containing(position.x + Math.cos(angle) * dist, 0, position.z + Math.sin(angle) * dist);
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).below();
            doDamage(level.getChunk(top), top, windspeed * (1.0 - dist / radius * 0.5));
        }
    }

    /**
     * Breaks the block when the wind beats its strength.
     */
    public void doDamage(LevelChunk chunk, BlockPos blockPosTop, double windEffect) {
        BlockState state = level.getBlockState(blockPosTop);
        if (!state.isAir() && windEffect > getBlockStrength(state.getBlock(), level, blockPosTop)) {
            level.setBlock(blockPosTop, Blocks.AIR.defaultBlockState(), 3);
            blocksDamaged++;
        }
    }

    /**
     * The wind in mph a block withstands.
     */
    public static float getBlockStrength(Block block, Level level, BlockPos pos) {
        BlockState state = block.defaultBlockState();
        if (state.isAir()) return 0f;
        if (state.is(BlockTags.LEAVES)) return 60f;
        if (state.is(BlockTags.WOOL) || block == Blocks.BAMBOO) return 70f;
        if (block == Blocks.GLASS) return 90f;
        if (state.is(BlockTags.PLANKS)) return 115f;
        if (state.is(BlockTags.LOGS)) return 140f;
        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.PODZOL || block == Blocks.DIRT_PATH
                || block == Blocks.FARMLAND) return 150f;
        if (block == Blocks.STONE) return 210f;
        if (block == Blocks.OBSIDIAN) return 300f;
        return 100f;
    }

    public CachedNBTTagCompound getNBTCache() {
        return nbtCache;
    }

    public void nbtSyncForClient() {
        CompoundTag nbt = nbtCache.getNBT();
        nbt.putLong("id", ID);
        nbt.putInt("stormType", stormType);
        nbt.putDouble("x", position.x);
        nbt.putDouble("y", position.y);
        nbt.putDouble("z", position.z);
        nbt.putDouble("vx", velocity.x);
        nbt.putDouble("vz", velocity.z);
        nbt.putInt("stage", stage);
        nbt.putInt("energy", energy);
        nbt.putInt("maxStage", maxStage);
        nbt.putInt("windspeed", windspeed);
        nbt.putInt("maxWindspeed", maxWindspeed);
        nbt.putInt("cycloneWindspeed", cycloneWindspeed);
        nbt.putFloat("width", width);
        nbt.putInt("maxWidth", maxWidth);
        nbt.putFloat("occlusion", occlusion);
        nbt.putBoolean("isDying", isDying);
        nbt.putBoolean("visualOnly", visualOnly);
    }

    public void nbtSyncFromServer() {
        CompoundTag nbt = nbtCache.getNBT();
        ID = nbt.getLong("id");
        stormType = nbt.getInt("stormType");
        position = new Vec3(nbt.getDouble("x"), nbt.getDouble("y"), nbt.getDouble("z"));
        velocity = new Vec3(nbt.getDouble("vx"), 0, nbt.getDouble("vz"));
        stage = nbt.getInt("stage");
        energy = nbt.getInt("energy");
        maxStage = nbt.getInt("maxStage");
        windspeed = nbt.getInt("windspeed");
        maxWindspeed = nbt.getInt("maxWindspeed");
        cycloneWindspeed = nbt.getInt("cycloneWindspeed");
        width = nbt.getFloat("width");
        maxWidth = nbt.getInt("maxWidth");
        occlusion = nbt.getFloat("occlusion");
        isDying = nbt.getBoolean("isDying");
        visualOnly = nbt.getBoolean("visualOnly");
    }
}
