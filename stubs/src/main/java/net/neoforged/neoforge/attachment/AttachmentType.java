// Stand-in for the mod loader's AttachmentType: a kind of data kept on chunks, with a default.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public record AttachmentType<T>(Supplier<T> defaultValue) {
    /**
     * This stub returns the type itself, while NeoForge's builder returns a Builder that build()
     * finishes.
     */
    public static <T> AttachmentType<T> builder(Supplier<T> defaultValue) {
        return new AttachmentType<>(defaultValue);
    }
}
