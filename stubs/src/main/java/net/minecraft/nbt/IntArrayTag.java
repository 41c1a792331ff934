// Stand-in for the game's NBT int array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Record equality compares the arrays by identity; the game's IntArrayTag compares their contents.
 */
public record IntArrayTag(int[] values) implements Tag {
    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(values.clone());
    }
}
