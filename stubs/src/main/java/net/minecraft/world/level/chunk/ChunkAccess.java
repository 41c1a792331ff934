// Stand-in for the game's ChunkAccess: a 16x16 column with data attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.attachment.AttachmentType;

public class ChunkAccess {
    private final Map<AttachmentType<?>, Object> data = new HashMap<>();
    public final int x;
    public final int z;

    public ChunkAccess(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public boolean hasData(AttachmentType<?> type) {
        return data.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) data.computeIfAbsent(type, t -> t.defaultValue().get());
    }

    /**
     * Returns nothing here; NeoForge's setData returns the previous value.
     */
    public <T> void setData(AttachmentType<T> type, T value) {
        data.put(type, value);
    }
}
