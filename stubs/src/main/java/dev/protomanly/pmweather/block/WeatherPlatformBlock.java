// Stand-in for the weather mod's weather platform block: placed, it gets a platform block entity.
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WeatherPlatformBlock extends Block {
    public WeatherPlatformBlock() {
        super("pmweather:weather_platform", true, false, Set.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherPlatformBlockEntity(pos, state);
    }
}
