/*
 * Sets up the weather platform menu and its client screen, registers network payloads through
 * ModNetworking, and on the server sends the placing player a hint when a weather platform or
 * weather station block is placed. Only onBlockPlace carries @SubscribeEvent, and the class
 * annotation attaches only annotated methods, so the other three run only where they are added to
 * a bus explicitly. registerScreens reads PlatformContainer.TYPE, which onRegister assigns, so
 * menu registration has to run first.
 */
package net.melbefen.pmwextra.event;

import dev.protomanly.pmweather.block.ModBlocks;

import net.melbefen.pmwextra.networking.ModNetworking;
import net.melbefen.pmwextra.platform.PlatformContainer;
import net.melbefen.pmwextra.platform.PlatformScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Listens to NeoForge events for this mod: block placement on the game bus, and the registration
 * events, which PMWExtra adds to the mod bus (the menu screens on the client only).
 */
@EventBusSubscriber(modid = "pmwextra")
public class ModBusEvents {

    public static void registerPayloads(RegisterPayloadHandlersEvent event){
        // Every payload ModNetworking registers through this registrar shares the version "1".
        ModNetworking.register(event.registrar("1"));
    }

    public static void onRegister(RegisterEvent e) {
        // RegisterEvent fires once per registry; this callback only runs for the menu registry,
        // which is also where TYPE gets its value.
        e.register(Registries.MENU, helper -> {
            PlatformContainer.TYPE = IMenuTypeExtension.create(PlatformContainer::new);
            helper.register(ResourceLocation.fromNamespaceAndPath("pmwextra", "weather_platform"), PlatformContainer.TYPE);
        });
    }

    public static void registerScreens(RegisterMenuScreensEvent e) {
        e.register(PlatformContainer.TYPE, PlatformScreen::new);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placement events fire on both sides; skipping the client means the server alone sends
        // each message.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockState state = event.getPlacedBlock();

        if (state.is(ModBlocks.WEATHER_PLATFORM.get())) {
            player.sendSystemMessage(Component.literal("§bWeather Platform placed! §7- shift + right click to open platform menu"));
        } else if (state.is(ModBlocks.WEATHER_STATION.get())) {
            player.sendSystemMessage(Component.literal("§bWeather Station placed! §7- shift + right click to open station menu"));
        }
    }
}
