// Stand-in for the game's RegistryFriendlyByteBuf: a FriendlyByteBuf that may carry registry values.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * This buffer carries no registry access, unlike the game's buffer.
     */
    public RegistryFriendlyByteBuf() {
    }

    public RegistryFriendlyByteBuf(FriendlyByteBuf written) {
        super(written);
    }
}
