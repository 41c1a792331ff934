/*
 * Mod entry point: the constructor registers the add-on's three config specs and adds its mod-bus
 * listeners. The screen listener and the HUD handler are set up only when the loader reports the
 * client distribution.
 */
package net.melbefen.pmwextra;

import dev.protomanly.pmweather.weather.storms.StormType;

import net.melbefen.pmwextra.event.ModBusEvents;
import net.melbefen.pmwextra.event.client.HUDHandler;
import net.melbefen.pmwextra.storms.EnhSupercell;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The add-on's entry point, constructed by the mod loader.
 */
@Mod("pmwextra")
public class PMWExtra {
    public static final Logger LOGGER = LoggerFactory.getLogger("pmwextra");
    /**
     * StormTypeMixin hands every supercell the weather mod creates to this type.
     */
    public static final StormType ENH_SUPERCELL = new StormType(EnhSupercell::new);

    public PMWExtra(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        // The debug spec is a second CLIENT config, so it needs a file name of its own apart from
        // the default one the first CLIENT spec takes.
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.DEBUG_SPEC, "pmwextra-debug.toml");
        modEventBus.addListener(ModBusEvents::registerPayloads);
        modEventBus.addListener(ModBusEvents::onRegister);
        // Screens and the HUD are client-side, so this branch stays off on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(ModBusEvents::registerScreens);
            HUDHandler.register();
        }
    }
}
