// Stand-in for the game's single-value NBT tags (byte, int, long, float, double, string).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    public Number number() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            default -> out.writeUTF((String) value);
        }
    }

    @Override
    public Tag copy() {
        return this;
    }
}
