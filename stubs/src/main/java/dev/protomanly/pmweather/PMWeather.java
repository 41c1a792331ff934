// Stand-in for the weather mod's main class: a weather handler for each level as it loads, ticking
// the server's handlers, and the volume shader each client frame.
package dev.protomanly.pmweather;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.protomanly.pmweather.weather.WeatherHandlerClient;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;

import java.util.Random;

import net.minecraft.world.level.Level;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("pmweather")
public class PMWeather {
    public static final Random RANDOM = new Random();

    public PMWeather() {
        NeoForge.EVENT_BUS.addListener(LevelEvent.Load.class, event -> {
            Level level = event.getLevel();
            if (level.isClientSide()) GameBusClientEvents.weatherHandler = new WeatherHandlerClient(level);
            else GameBusEvents.MANAGERS.put(level.dimension(), new WeatherHandlerServer(level));
        });
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> event.getServer().getAllLevels().forEach(level -> {
            WeatherHandler handler = GameBusEvents.MANAGERS.get(level.dimension());
            if (handler instanceof WeatherHandlerServer server && handler.getWorld() == level) server.tick();
        }));
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Pre.class, event -> GameBusClientEvents.onRenderFrame());
    }
}
