/*
 * Carries CompoundTag messages between client and server in two custom payloads and routes them by
 * string fields in the tag. Each payload's codec writes the whole tag as NBT, and the send helpers
 * wrap a tag in the matching payload. Received work is queued onto the main thread. There,
 * server-bound tags go to MetarHandler and PlatformHandler, and client-bound tags open a screen,
 * print a morning report or cache a platform sounding.
 */
package net.melbefen.pmwextra.networking;

import dev.protomanly.pmweather.block.WeatherStationBlock;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.melbefen.pmwextra.PMWExtra;
import net.melbefen.pmwextra.metar.MetarHandler;
import net.melbefen.pmwextra.metar.MetarHud;
import net.melbefen.pmwextra.platform.PlatformHandler;
import net.melbefen.pmwextra.platform.SoundingCache;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * A class that handles client-server network transmissions
 */
public class ModNetworking {

    public static void register(PayloadRegistrar registrar) {
        PMWExtra.LOGGER.info("[ModNetworkingExtra] Registering payloads...");
        // On a dedicated server the client-bound handler is a no-op, so the client-only handleS2C
        // is never invoked there.
        registrar.playToClient(S2CPayload.TYPE, S2CPayload.CODEC,
                FMLEnvironment.dist == Dist.CLIENT ? ModNetworking::handleS2C : (p, c) -> {});
        registrar.playToServer(C2SPayload.TYPE, C2SPayload.CODEC,
                ModNetworking::handleC2S);
        PMWExtra.LOGGER.info("[ModNetworkingExtra] Payloads registered.");
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleS2C(S2CPayload payload, IPayloadContext context) {
        // enqueueWork defers the body to the main thread, where the player and client caches are
        // touched.
        context.enqueueWork(() -> {
            var tag = payload.tag;
            var command = tag.getString("command");
            var packetCommand = tag.getString("packetCommand");
            // Tags whose command and packetCommand match no branch are ignored.
            if (command.equals("openScreen") && packetCommand.equals("MetarStation")) {
                MetarHud.handleOpenScreen(tag);
            } else if (command.equals("morningReport")) {
                var stationName = tag.getString("stationName");
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§e=== " + stationName + "  Morning Conditions ==="));
                // The body comes from WeatherStationBlock.sendMessage, which the weather station
                // mixin replaces with its colored readout; the header is then repeated as a
                // footer.
                WeatherStationBlock.sendMessage(tag);
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§e=== " + stationName + "  Morning Conditions ==="));
            } else if (command.equals("soundingForViewer") && packetCommand.equals("WeatherPlatform")) {
                // A tag without padPos makes orElseThrow throw inside the queued task.
                BlockPos padPos = NbtUtils.readBlockPos(tag, "padPos").orElseThrow();
                WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;
                // With no client weather handler the sounding is dropped and nothing is cached.
                if (weatherHandler == null) return;
                // The sounding is rebuilt from the data compound around the pad's block centre,
                // then stored with the platform name under the same position key.
                Sounding sounding = new Sounding(weatherHandler, tag.getCompound("data"), padPos.getCenter());
                SoundingCache.store(padPos, sounding);
                SoundingCache.storeName(padPos, tag.getString("platformName"));
            }
        });
    }

    private static void handleC2S(C2SPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var player = context.player();
            // Every server-bound tag goes to both handlers in this order, along with the sending
            // player from the context.
            MetarHandler.handlePacket(payload.tag, player);
            PlatformHandler.handlePacket(payload.tag, player);
        });
    }

    public static void sendToClient(CompoundTag tag, Player player) {
        // The cast requires a server-side player, so this helper only works on the server.
        PacketDistributor.sendToPlayer(
                (ServerPlayer) player,
                new S2CPayload(tag));
    }

    public static void sendToServer(CompoundTag tag) {
        PacketDistributor.sendToServer(new C2SPayload(tag));
    }

    public static void sendToAll(CompoundTag tag) {
        PacketDistributor.sendToAllPlayers(new S2CPayload(tag));
    }

    /**
     * Wraps one tag; the codec writes it with writeNbt and reads it back with readNbt under the
     * pmwextra:s2c id.
     */
    public record S2CPayload(CompoundTag tag) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwextra", "s2c"));
        public static final StreamCodec<FriendlyByteBuf, S2CPayload> CODEC =
                StreamCodec.of(
                        (buf, p) -> buf.writeNbt(p.tag),
                        buf -> new S2CPayload(buf.readNbt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same layout as S2CPayload, under the pmwextra:c2s id for client-to-server traffic.
     */
    public record C2SPayload(CompoundTag tag) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwextra", "c2s"));
        public static final StreamCodec<FriendlyByteBuf, C2SPayload> CODEC =
                StreamCodec.of(
                        (buf, p) -> buf.writeNbt(p.tag),
                        buf -> new C2SPayload(buf.readNbt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
