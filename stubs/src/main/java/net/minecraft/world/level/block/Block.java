// Stand-in for the game's Block: an id, solidity, flammability, tags, a default state, and dropping
// a stack where a block stood.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solid;
    private final boolean flammable;
    private final Set<TagKey<Block>> tags;
    private BlockState defaultState;

    public Block(String id, boolean solid, boolean flammable, Set<TagKey<Block>> tags) {
        this.id = id;
        this.solid = solid;
        this.flammable = flammable;
        this.tags = tags;
        this.defaultState = new BlockState(this, Map.of());
    }

    /**
     * On the server, a non-empty stack drops as an item at the block's centre.
     */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The game also checks the doTileDrops game rule and offsets the drop randomly; here it
        // always lands at the block's centre.
        if (level.isClientSide() || stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(level, stack);
        item.setPos(pos.getCenter());
        level.addFreshEntity(item);
    }

    protected void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /**
     * The block entity a placed block of this kind gets on the server, or null.
     */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }

    public boolean isAir() {
        return id.equals("minecraft:air");
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isFlammable() {
        return flammable;
    }

    @Override
    public String toString() {
        return id;
    }
}
