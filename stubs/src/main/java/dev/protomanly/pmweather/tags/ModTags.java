// Stand-in for the weather mod's block tags.
package dev.protomanly.pmweather.tags;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class ModTags {
    public static class Blocks {
        public static final TagKey<Block> BURNS_GENERICALLY = TagKey.create("pmweather", "burns_generically");
    }
}
