// Stand-in for the weather mod's server weather handler: ticks its storms and syncs them to the
// client's handler. In this integrated stand-in the sync tags are handed to the client handler
// directly rather than sent in a packet.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.event.GameBusClientEvents;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class WeatherHandlerServer extends WeatherHandler {
    public WeatherHandlerServer(Level level) {
        super(level);
    }

    public void tick() {
        for (Storm storm : storms.stream().toList()) {
            storm.tick();
            if (storm.dead) {
                storms.remove(storm);
                client().ifPresent(c -> c.removeStorm(storm.ID));
            } else if (level.getGameTime() % 20 == 0) {
                syncStormUpdate(storm);
            }
        }
        if (level.getGameTime() % 20 == 0) {
            client().ifPresent(c -> {
                c.cloudCover = cloudCover;
                c.baseWind = baseWind;
            });
        }
    }

    public void addStorm(Storm storm) {
        storms.add(storm);
    }

    public void clearAllStorms() {
        storms.clear();
        client().ifPresent(c -> c.getStorms().clear());
    }

    public void syncStormNew(Storm storm) {
        client().ifPresent(c -> c.addStorm(syncTag(storm)));
    }

    public void syncStormUpdate(Storm storm) {
        client().ifPresent(c -> c.updateStorm(syncTag(storm)));
    }

    private static CompoundTag syncTag(Storm storm) {
        storm.nbtSyncForClient();
        return storm.getNBTCache().getNBT().copy();
    }

    private Optional<WeatherHandlerClient> client() {
        return GameBusClientEvents.weatherHandler instanceof WeatherHandlerClient c
                && c.getWorld().dimension().equals(level.dimension()) ? Optional.of(c) : Optional.empty();
    }
}
