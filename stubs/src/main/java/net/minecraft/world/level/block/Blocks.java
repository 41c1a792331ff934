// Stand-in for the game's Blocks: the blocks the add-on, the weather mod and the world use.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public class Blocks {
    public static final Block AIR = new Block("minecraft:air", false, false, Set.of());
    public static final Block STONE = new Block("minecraft:stone", true, false, Set.of());
    public static final Block DIRT = new Block("minecraft:dirt", true, false, Set.of());
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block", true, false, Set.of());
    public static final Block PODZOL = new Block("minecraft:podzol", true, false, Set.of());
    public static final Block DIRT_PATH = new Block("minecraft:dirt_path", false, false, Set.of());
    public static final Block FARMLAND = new Block("minecraft:farmland", false, false, Set.of());
    public static final Block GLASS = new Block("minecraft:glass", false, false, Set.of());
    /**
     * Each block carries at most one tag here, while the game puts many blocks in several tags,
     * such as oak logs in logs that burn.
     */
    public static final Block OAK_LOG = new Block("minecraft:oak_log", true, true, Set.of(BlockTags.LOGS));
    public static final Block OAK_PLANKS = new Block("minecraft:oak_planks", true, true, Set.of(BlockTags.PLANKS));
    public static final Block OAK_LEAVES = new Block("minecraft:oak_leaves", false, true, Set.of(BlockTags.LEAVES));
    public static final Block WHITE_WOOL = new Block("minecraft:white_wool", true, true, Set.of(BlockTags.WOOL));
    public static final Block BAMBOO = new Block("minecraft:bamboo", false, true, Set.of());
    public static final Block OBSIDIAN = new Block("minecraft:obsidian", true, false, Set.of());
    public static final Block DAYLIGHT_DETECTOR = new DaylightDetectorBlock();
}
