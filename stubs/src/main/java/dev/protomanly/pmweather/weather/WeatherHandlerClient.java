// Stand-in for the weather mod's client weather handler: copies of the server's storms, made
// through their storm type and kept up to date from the sync tags.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;
import dev.protomanly.pmweather.weather.storms.StormTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WeatherHandlerClient extends WeatherHandler {
    public WeatherHandlerClient(Level level) {
        super(level);
    }

    public void addStorm(CompoundTag tag) {
        Storm storm = StormTypes.ALL.get(tag.getInt("stormType"))
                .create(new StormSpawnProperties(this, level, new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")), null));
        storm.getNBTCache().setNBT(tag);
        storm.nbtSyncFromServer();
        storms.add(storm);
    }

    public void updateStorm(CompoundTag tag) {
        for (Storm storm : storms) {
            if (storm.ID == tag.getLong("id")) {
                storm.getNBTCache().setNBT(tag);
                storm.nbtSyncFromServer();
                return;
            }
        }
        addStorm(tag);
    }

    public void removeStorm(long id) {
        storms.removeIf(storm -> storm.ID == id);
    }
}
