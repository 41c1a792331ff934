// Stand-in for the game's daylight detector: its power follows the sun where it sees the sky.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class DaylightDetectorBlock extends Block {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);

    public DaylightDetectorBlock() {
        super("minecraft:daylight_detector", false, true, Set.of());
        registerDefaultState(new BlockState(this, Map.of(POWER, 0)));
    }

    /**
     * Called every second for each placed detector: power rises with the sun's height, and is 0
     * at night or under a roof.
     */
    public static void updateSignalStrength(BlockState state, Level level, BlockPos pos) {
        // Power comes from the sun angle alone; the game reads sky light and also has an inverted
        // mode.
        double sunAngle = ((level.getDayTime() % 24000L) - 6000L) / 24000.0 * 2 * Math.PI;
        int power = level.canSeeSky(pos.above()) ? (int) Math.round(15 * Math.max(0, Math.cos(sunAngle))) : 0;
        if (state.getValue(POWER) != power) {
            level.setBlock(pos, state.setValue(POWER, power), 3);
        }
    }
}
