// Stand-in for the game's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public int getValue(IntegerProperty property) {
        // A missing property fails unboxing here with NullPointerException, not the game's
        // IllegalArgumentException.
        return values.get(property);
    }

    public BlockState setValue(IntegerProperty property, int value) {
        if (value < property.min() || value > property.max()) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " to " + value);
        }
        Map<IntegerProperty, Integer> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        // Ignores level and pos; only the block's flag counts.
        return block.isSolid();
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
        return block.isFlammable();
    }

    @Override
    public boolean equals(Object o) {
        // Compared by value here; the game shares one instance per state.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
