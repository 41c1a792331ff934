// Stand-in for the game's NbtUtils: block positions as int array tags.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class NbtUtils {
    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        if (tag.get(key) instanceof IntArrayTag a && a.values().length == 3) {
            return Optional.of(new BlockPos(a.values()[0], a.values()[1], a.values()[2]));
        }
        return Optional.empty();
    }
}
