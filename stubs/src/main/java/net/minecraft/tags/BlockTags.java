// Stand-in for the game's block tags that the add-on reads.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create("minecraft", "leaves");
    public static final TagKey<Block> WOOL = TagKey.create("minecraft", "wool");
    public static final TagKey<Block> LOGS = TagKey.create("minecraft", "logs");
    public static final TagKey<Block> PLANKS = TagKey.create("minecraft", "planks");
}
