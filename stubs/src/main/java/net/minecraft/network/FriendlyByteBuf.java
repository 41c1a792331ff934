// Stand-in for the game's FriendlyByteBuf: a byte buffer with the game's value encodings.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public FriendlyByteBuf() {
    }

    /**
     * A buffer to read what another buffer wrote.
     */
    public FriendlyByteBuf(FriendlyByteBuf written) {
        in = new DataInputStream(new ByteArrayInputStream(written.bytes.toByteArray()));
    }

    private interface Write {
        void run() throws IOException;
    }

    private interface Read<T> {
        T run() throws IOException;
    }

    private FriendlyByteBuf write(Write w) {
        try {
            w.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(Read<T> r) {
        try {
            return r.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * This writes only the entries and the end byte; the game writes a type id byte first and also
     * accepts null.
     */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        return write(() -> tag.write(out));
    }

    public CompoundTag readNbt() {
        return read(() -> CompoundTag.read(in));
    }

    /**
     * This writes three ints; the game packs the position into one long.
     */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return write(() -> {
            out.writeInt(pos.getX());
            out.writeInt(pos.getY());
            out.writeInt(pos.getZ());
        });
    }

    public BlockPos readBlockPos() {
        return read(() -> new BlockPos(in.readInt(), in.readInt(), in.readInt()));
    }

    /**
     * This uses Java's writeUTF with a two-byte length; the game writes a VarInt length and UTF-8
     * bytes.
     */
    public FriendlyByteBuf writeUtf(String s) {
        return write(() -> out.writeUTF(s));
    }

    public String readUtf() {
        return read(in::readUTF);
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        return write(() -> out.writeBoolean(b));
    }

    public boolean readBoolean() {
        return read(in::readBoolean);
    }
}
