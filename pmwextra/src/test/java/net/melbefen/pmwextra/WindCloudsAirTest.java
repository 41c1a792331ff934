package net.melbefen.pmwextra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Clouds;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.ThermodynamicEngine.AtmosphericDataPoint;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

class WindCloudsAirTest {
    private static WeatherHandler server() {
        return GameBusEvents.MANAGERS.get(Level.OVERWORLD);
    }

    /**
     * The wind the add-on adds at p: the lookup minus the same lookup with the storm visual only.
     */
    private static Vec3 added(Storm storm, Vec3 p) {
        // The storm is marked visual-only for the second lookup, then put back, so only the
        // add-on's part is left in the difference.
        Vec3 wind = WindEngine.getWind(p, storm.level);
        storm.visualOnly = true;
        Vec3 plain = WindEngine.getWind(p, storm.level);
        storm.visualOnly = false;
        return wind.subtract(plain);
    }

    private static void assertVec(double x, double z, Vec3 v) {
        assertEquals(x, v.x, 0.01);
        assertEquals(z, v.z, 0.01);
    }

    @Test
    void rearFlankWindJoinsWindLookupsNearGrownSupercells() {
        TestGame game = new TestGame();
        game.run("/storm spawn supercell 2 50 0 0");
        Storm storm = server().getStorms().getFirst();
        // The rear-flank point, 908.4 south of the storm at build height: 10 mph toward it, less
        // its upward part.
        Vec3 rfd = new Vec3(0, 64, 908.4);
        assertVec(0, -9.63, added(storm, rfd));
        assertVec(6.04, -1.56, WindEngine.getWind(new BlockPos(0, 64, 908), game.level()));
        assertVec(0, -9.63, added(GameBusClientEvents.weatherHandler.getStorms().getFirst(), rfd));
        // This form of the lookup returns the bare base wind (6, 0, 8), without the rear-flank
        // part.
        assertVec(6, 8, WindEngine.getWind(rfd, game.level(), true, false, false));

        // Heavy rain away from the core stills the pocket; a windless day gets no gust.
        ((IRainIntensity) storm).setRainIntensity(3f);
        assertVec(0, 0, added(storm, rfd));
        ((IRainIntensity) storm).setRainIntensity(1f);
        server().baseWind = Vec3.ZERO;
        assertVec(0, 0, WindEngine.getWind(rfd, game.level()));
        server().baseWind = new Vec3(6, 0, 8);

        // Full grown, the curtain halfway to the storm blows a quarter of its windspeed.
        storm.energy = 100;
        storm.windspeed = 100;
        // 454.2 is half of 908.4, so with windspeed 100 the gust is 25.
        assertVec(0, -25, added(storm, new Vec3(0, 64, 454.2)));
        storm.stage = 1;
        // At stage 1 the storm gives no rear-flank wind at all.
        assertVec(0, 0, added(storm, rfd));
    }

    @Test
    void cloudsThickenAtNightAndCapWithoutOvercastPrecip() {
        TestGame game = new TestGame();
        WeatherHandler handler = server();
        handler.cloudCover = 1f;
        Vector2f at = new Vector2f(0, 0);
        game.level().setDayTime(6000);
        float day = Clouds.getCloudDensity(handler, at, 0);
        // 24000 + 15000 is time 15000 on the next day, where density is 1.125 times the day value.
        game.level().setDayTime(24000 + 15000);
        assertEquals(day * 1.125f, Clouds.getCloudDensity(handler, at, 0), 1e-4);
        game.level().setDayTime(21000);
        assertEquals(day * 1.075f, Clouds.getCloudDensity(handler, at, 0), 1e-4);
        Config.OVERCAST_PRECIP.set(false);
        try {
            // The cap's cancelling return comes first and skips the night boost.
            assertEquals(0.14f, Clouds.getCloudDensity(handler, at, 0));
        } finally {
            Config.OVERCAST_PRECIP.set(true);
        }
    }

    @Test
    void daylightDetectorsDimUnderCloud() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(3, 64, 3);
        game.level().setBlock(pos, Blocks.DAYLIGHT_DETECTOR.defaultBlockState(), 3);
        game.level().setDayTime(6000);
        // Clouds first: the game sets the block only when the sun's power differs from the
        // stored one. Density 0.015 (cover 0.02 at three quarters here) takes 15%: 12.7 is 13.
        StringBuilder powers = new StringBuilder();
        // Cover goes from full cloud to clear, so each step changes the sun's power from the
        // stored one.
        for (float cover : new float[] {1f, 0.02f, 0f}) {
            server().cloudCover = cover;
            game.tick(20);
            powers.append(game.level().getBlockState(pos).getValue(DaylightDetectorBlock.POWER)).append(' ');
        }
        assertEquals("0 13 15 ", powers.toString());
    }

    @Test
    void humidBiomesNarrowTheDewpointDepression() {
        TestGame game = new TestGame();
        Level level = game.level();
        Vec3 p = new Vec3(-300.5, 64, 0.5);
        level.setBiome(new Biome(0.8f, 0.9f));
        // ThermoMixin hooks the six-argument form, which the five-argument one goes through.
        AtmosphericDataPoint plain = ThermodynamicEngine.samplePoint(server(), p, level, null, 0, null, true, true);
        AtmosphericDataPoint humid = ThermodynamicEngine.samplePoint(server(), p, level, null, 0);
        assertEquals(plain.temperature(), humid.temperature());
        // The humid biome keeps the temperature and narrows the dewpoint depression to 0.36 of its
        // plain value.
        assertEquals(0.36f * (plain.temperature() - plain.dewpoint()), humid.temperature() - humid.dewpoint(), 1e-4);
        assertEquals(ThermodynamicEngine.calcVTemp(humid.temperature(), humid.dewpoint(), humid.pressure()),
                humid.virtualTemperature());
        // This second biome leaves the sample exactly as the plain one.
        level.setBiome(new Biome(0.8f, 0.6f));
        assertEquals(ThermodynamicEngine.samplePoint(server(), p, level, null, 0, null, true, true),
                ThermodynamicEngine.samplePoint(server(), p, level, null, 0));
    }

    @Test
    void cloudsMoistenTheAirAndTurnSunshineIntoInversion() {
        TestGame game = new TestGame();
        Level level = game.level();
        level.setDayTime(6000);
        // Columns of their own: the add-on keeps the last column's cloud density.
        AtmosphericDataPoint clear = ThermodynamicEngine.samplePoint(server(), new Vec3(-500.5, 64, 0.5), level, null, 0);
        // Clear-sky humidity here is 0.4^0.6, about 0.577. Full cloud raises it by 1.25, to about
        // 0.721.
        assertEquals(Math.pow(0.4, 0.6), ThermodynamicEngine.getHumidity(clear.temperature(), clear.dewpoint()), 1e-3);
        server().cloudCover = 1f;
        Vec3 p = new Vec3(-700.5, 64, 0.5);
        AtmosphericDataPoint noon = ThermodynamicEngine.samplePoint(server(), p, level, null, 0);
        assertEquals(1.25 * Math.pow(0.4, 0.6), ThermodynamicEngine.getHumidity(noon.temperature(), noon.dewpoint()), 1e-3);
        // Clear noon is 14 degrees warmer than midnight (diurnal 8, sun 6); under cloud the sun's
        // 6 turns into -9.
        level.setDayTime(18000);
        AtmosphericDataPoint midnight = ThermodynamicEngine.samplePoint(server(), p, level, null, 0);
        // 8 - 9 = -1: under full cloud, noon ends up 1 degree colder than midnight.
        assertEquals(-1f, noon.temperature() - midnight.temperature(), 0.05);
    }
}
