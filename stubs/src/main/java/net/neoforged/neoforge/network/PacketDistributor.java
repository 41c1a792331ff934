// Stand-in for the mod loader's PacketDistributor: each payload is written with its codec, read
// back from the bytes, and handed to the handler registered for its direction.
package net.neoforged.neoforge.network;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = player.connection;
        // A player with no client connected has nowhere to receive it.
        if (client != null && client.player != null) deliver(PayloadRegistrar.TO_CLIENT, payload, client.player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        deliver(PayloadRegistrar.TO_SERVER, payload, sender);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            Map<ResourceLocation, PayloadRegistrar.Registration<?>> registry, CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registry.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        registration.codec().encode(out, (T) payload);
        // The mod loader sends these bytes over the connection, while this stub decodes them in
        // the same process and calls the handler at once.
        T received = registration.codec().decode(new RegistryFriendlyByteBuf(out));
        registration.handler().handle(received, () -> receiver);
    }
}
