// Stand-in for the weather mod's fire block: whether fire can burn on a block.
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.tags.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PMWFireBlock {
    /**
     * Fire burns on flammable blocks and on those tagged to burn; the chance is not used here.
     */
    public static boolean canBurnOn(Level level, BlockState state, BlockPos pos, int chance) {
        return state.isFlammable(level, pos, Direction.UP) || state.is(ModTags.Blocks.BURNS_GENERICALLY);
    }
}
