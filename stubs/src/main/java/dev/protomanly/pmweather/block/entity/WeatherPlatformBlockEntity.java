// Stand-in for the weather mod's weather platform: once activated, its balloon rises and the
// platform takes a sounding of the air above it, then syncs it.
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WeatherPlatformBlockEntity extends BlockEntity {
    /**
     * Blocks the balloon climbs each tick, up to the sounding's top.
     */
    private static final int CLIMB = 400;
    private static final int TOP = 16000;
    public boolean active;
    public Sounding sounding;
    private int balloonHeight;

    public WeatherPlatformBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void activate(Level level, BlockPos pos, BlockState state) {
        active = true;
        balloonHeight = 0;
    }

    /**
     * Ends in one return, so what is injected at its tail runs on every tick, active or not.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (!level.isClientSide() && active) {
            balloonHeight += CLIMB;
            if (balloonHeight >= TOP) {
                WeatherHandler weatherHandler = GameBusEvents.MANAGERS.get(level.dimension());
                if (weatherHandler != null) {
                    sounding = new Sounding(weatherHandler, pos.getCenter(), level, 250, TOP);
                    syncSounding(level, pos);
                }
                active = false;
            }
        }
    }

    /**
     * Sends the sounding to the weather mod's own viewers, which are not part of this stand-in.
     */
    public void syncSounding(Level level, BlockPos pos) {
    }
}
