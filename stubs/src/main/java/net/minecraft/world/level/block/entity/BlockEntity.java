// Stand-in for the game's BlockEntity: data of a placed block that ticks on the server.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;

    /**
     * The state is ignored, while the game's BlockEntity keeps it.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
    }
}
