// Stand-in for the weather mod's Sounding: the air sampled at steps above a point, with the
// surface parcel's lifting condensation level, its CAPE, and the storm risk that follows.
package dev.protomanly.pmweather.weather;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class Sounding {
    /**
     * Points keyed by their height in blocks above the ground.
     */
    private final TreeMap<Integer, ThermodynamicEngine.AtmosphericDataPoint> data = new TreeMap<>();

    public Sounding(WeatherHandler weatherHandler, Vec3 pos, Level level, int step, int top) {
        this(weatherHandler, pos, level, step, top, 0);
    }

    public Sounding(WeatherHandler weatherHandler, Vec3 pos, Level level, int step, int top, int advance) {
        int ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(pos.x, pos.y, pos.z)).getY();
        for (int height = 0; height <= top; height += step) {
            data.put(height, ThermodynamicEngine.samplePoint(weatherHandler, new Vec3(pos.x, ground + height, pos.z), level,
                    null, advance, ground));
        }
    }

    public Sounding(WeatherHandler weatherHandler, CompoundTag tag, Vec3 pos) {
        for (String key : tag.getAllKeys()) {
            CompoundTag p = tag.getCompound(key);
            data.put(Integer.parseInt(key), new ThermodynamicEngine.AtmosphericDataPoint(
                    p.getFloat("t"), p.getFloat("d"), p.getFloat("p"), p.getFloat("v")));
        }
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Integer, ThermodynamicEngine.AtmosphericDataPoint> e : data.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.putFloat("t", e.getValue().temperature());
            p.putFloat("d", e.getValue().dewpoint());
            p.putFloat("p", e.getValue().pressure());
            p.putFloat("v", e.getValue().virtualTemperature());
            tag.put(String.valueOf(e.getKey()), p);
        }
        return tag;
    }

    /**
     * The point at or just below the height, or null above no point.
     */
    public ThermodynamicEngine.AtmosphericDataPoint getFromHeight(int height) {
        Map.Entry<Integer, ThermodynamicEngine.AtmosphericDataPoint> e = data.floorEntry(height);
        return e == null ? null : e.getValue();
    }

    /**
     * The surface-based parcel, or null for an empty sounding.
     */
    public Parcel getSBParcel() {
        ThermodynamicEngine.AtmosphericDataPoint sfc = getFromHeight(0);
        return sfc == null ? null : new Parcel(sfc);
    }

    /**
     * Buoyancy energy of the parcel over the sounding (J/kg): CAPE where it is warmer than the air
     * around it, CIN (negative) where it is colder below its level of free convection.
     */
    public CAPE getCAPE(Parcel parcel) {
        float cape = 0f, cin = 0f;
        Integer previous = null;
        for (Map.Entry<Integer, ThermodynamicEngine.AtmosphericDataPoint> e : data.entrySet()) {
            if (previous != null) {
                float env = e.getValue().virtualTemperature();
                float buoyancy = 9.81f * (parcel.temperatureAt(e.getKey()) - env) / (env + 273.15f) * (e.getKey() - previous);
                if (buoyancy > 0) cape += buoyancy;
                else if (cape == 0f) cin += buoyancy;
            }
            previous = e.getKey();
        }
        return new CAPE(cape, cin);
    }

    /**
     * Severe storm risk, growing with the surface parcel's CAPE: 0 with none, 1 at 2000 J/kg, at
     * most 2.
     */
    public float getRisk(int advance) {
        Parcel parcel = getSBParcel();
        return parcel == null ? 0f : Math.clamp(getCAPE(parcel).CAPE() / 2000f, 0f, 2f);
    }

    public record CAPE(float CAPE, float CIN) {
    }

    /**
     * Air lifted from the surface: it cools 9.8 °C per km up to its lifting condensation level,
     * then 6 °C per km.
     */
    public static class Parcel {
        public final float temperature;
        public final float lclHeight;
        public final float lclP;

        public Parcel(ThermodynamicEngine.AtmosphericDataPoint surface) {
            temperature = surface.virtualTemperature();
            lclHeight = Math.max(0f, 125f * (surface.temperature() - surface.dewpoint()));
            lclP = (float) (surface.pressure() * Math.exp(-lclHeight / 8400.0));
        }

        public float temperatureAt(int height) {
            if (height <= lclHeight) return temperature - 9.8f * height / 1000f;
            return temperature - 9.8f * lclHeight / 1000f - 6f * (height - lclHeight) / 1000f;
        }
    }
}
