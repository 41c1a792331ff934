package net.melbefen.pmwextra.storms;

import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The supercell every supercell spawn becomes (see StormTypeMixin).
 */
public class EnhSupercell extends Storm {
    /**
     * Scales the storm's cloud in the volume shader: it grows from half size at stage 0 to full
     * size at stage 3, and shrinks back towards half as the dying storm occludes.
     */
    public float sizeMult;

    public EnhSupercell(StormSpawnProperties properties) {
        super(properties, 0);
        // This is set here so sizeMult is valid before the first tick or sync.
        updateSizeMult();
    }

    /**
     * On the server, rain stops while the relative humidity of the surface air below the storm is
     * under rainthreshold; above it, StormMixin's intensity stands.
     */
    @Override
    public void tick() {
        super.tick();
        updateSizeMult();
        // The client returns after updating the size. Only the server samples the air and changes
        // rain.
        if (level.isClientSide()) return;
        BlockPos column = BlockPos.containing(position.x, 0, position.z);
        // The sample is taken at the top motion-blocking block of the storm's column, not at the
        // storm's own height.
        Vec3 ground = new Vec3(position.x, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).getY(), position.z);
        var surface = ThermodynamicEngine.samplePoint(weatherHandler, ground, level, null, 0);
        if (ThermodynamicEngine.getHumidity(surface.temperature(), surface.dewpoint()) < Config.RAIN_THRESHOLD.get()) {
            ((IRainIntensity) this).setRainIntensity(0f);
        }
    }

    /**
     * Client copies don't tick, so they work out their size from each sync.
     */
    @Override
    public void nbtSyncFromServer() {
        super.nbtSyncFromServer();
        updateSizeMult();
    }

    private void updateSizeMult() {
        // With stage 1 and energy 50, growth is 1.5 / 3 = 0.5, so the size is 0.75. From stage 3
        // on, growth clamps to 1. At occlusion 1 the size is halved, to between 0.25 and 0.5.
        float growth = Mth.clamp((stage + energy / 100f) / 3f, 0f, 1f);
        sizeMult = (0.5f + 0.5f * growth) * (1f - 0.5f * occlusion);
    }
}
