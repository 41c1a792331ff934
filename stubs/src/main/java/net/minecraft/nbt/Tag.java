// Stand-in for the game's NBT Tag: a typed value that writes itself to a binary stream.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> new ValueTag(id, in.readByte());
            case 3 -> new ValueTag(id, in.readInt());
            case 4 -> new ValueTag(id, in.readLong());
            case 5 -> new ValueTag(id, in.readFloat());
            case 6 -> new ValueTag(id, in.readDouble());
            case 8 -> new ValueTag(id, in.readUTF());
            case 10 -> CompoundTag.read(in);
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new IntArrayTag(a);
            }
            // Short, byte array, list and long array ids (2, 7, 9, 12) land here; the game reads
            // them as tags.
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
