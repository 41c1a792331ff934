/*
 * Checks the add-on's storm behaviour on live storms: each test spawns storms with the /storm
 * spawn command or StormTypes, ticks the game, and reads fields of the server Storm or of its
 * client copy found by ID. Config values are changed only inside with, which restores them even
 * when an assertion fails, so no test leaves settings changed for the next. PMWeather.RANDOM is
 * seeded where an outcome depends on random draws, and each test spawns its storms at its own
 * coordinates.
 */
package net.melbefen.pmwextra.storms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;
import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;
import dev.protomanly.pmweather.weather.storms.StormTypes;

import java.util.List;
import java.util.stream.IntStream;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.TestGame;
import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

/**
 * The add-on's changes to the weather mod's storms (StormMixin, MotionMixin, LightningMixin,
 * DamageMixin, SyncMixin, StormTypeMixin with EnhSupercell), on storms the game ticks.
 */
class StormChangesTest {
    static WeatherHandlerServer server() {
        // The overworld's weather manager, cast to the server handler that holds the storm list.
        return (WeatherHandlerServer) GameBusEvents.MANAGERS.get(Level.OVERWORLD);
    }

    static Storm spawn(TestGame game, String args) {
        game.run("/storm spawn " + args);
        // Relies on the command appending its storm to the end of the list.
        return server().getStorms().getLast();
    }

    static Storm client(Storm storm) {
        // Client copies are matched by ID; orElseThrow fails the test if the storm has not been
        // synced.
        return GameBusClientEvents.weatherHandler.getStorms().stream().filter(c -> c.ID == storm.ID).findFirst().orElseThrow();
    }

    static float rain(Storm storm) {
        // The storm is cast to IRainIntensity to read the rain level the add-on keeps.
        return ((IRainIntensity) storm).getRainIntensity();
    }

    static <T> void with(ModConfigSpec.ConfigValue<T> value, T v, Runnable run) {
        // The old value is saved before setting so finally can restore it even when run throws.
        T old = value.get();
        value.set(v);
        try {
            run.run();
        } finally {
            value.set(old);
        }
    }

    /**
     * A stage-2 supercell created at y 1700 reads 0 after one tick. With environmental cells off
     * and seed 3, six tornadoes spawned 200 apart along x each settle within 1e-6 of 0, 1 or 3,
     * and at least one is 0 or 3, so not every storm keeps level 1.
     */
    @Test
    void rainIntensityFollowsHumidityOrARandomLevel() {
        TestGame game = new TestGame();
        // High up the air is dry (relative humidity 0.55, above the rain threshold): level 0 at once.
        Storm high = StormTypes.SUPERCELL.create(new StormSpawnProperties(server(), game.level(), new Vec3(0, 1700, 0), null));
        high.stage = 2;
        server().addStorm(high);
        game.tick(1);
        assertEquals(0f, rain(high));

        // Otherwise each starts at a level drawn from 0, 1 and 3.
        with(Config.ENVIRONMENTAL_CELLS, false, () -> {
            PMWeather.RANDOM.setSeed(3);
            List<Storm> storms = IntStream.range(0, 6).mapToObj(i -> spawn(game, "tornado 100 20 " + i * 200 + " 500")).toList();
            game.tick(1);
            for (Storm s : storms) {
                assertTrue(IntStream.of(0, 1, 3).anyMatch(level -> Math.abs(rain(s) - level) < 1e-6), "rain " + rain(s));
            }
            assertTrue(storms.stream().anyMatch(s -> Math.abs(rain(s) - 1) > 0.5));
        });
    }

    /**
     * failed ticks once at chance 0 and stays dying. At chance 1 with seed 0, revived stops dying
     * and gets maxProgress 100 and a maxWindspeed between 55 and 55 + risk × 80, risk coming from
     * a sounding at its position. Marked dying again it stays dying, so each tornado gets one
     * attempt; failed, which already had its attempt, stays dying too.
     */
    @Test
    void dyingTornadoGetsOneRevivalAttemptSizedByRisk() {
        TestGame game = new TestGame();
        Storm failed = spawn(game, "tornado 60 30 300 0"), revived = spawn(game, "tornado 60 30 -300 0");
        failed.isDying = true;
        failed.windspeed = 55;
        with(Config.REVIVAL_CHANCE, 0d, () -> game.tick(1));
        with(Config.REVIVAL_CHANCE, 1d, () -> {
            revived.isDying = true;
            revived.windspeed = 55;
            PMWeather.RANDOM.setSeed(0);
            game.tick(1);
            assertTrue(failed.isDying);
            assertFalse(revived.isDying);
            assertEquals(100, revived.maxProgress);
            float risk = new Sounding(server(), revived.position, game.level(), 50, 15000).getRisk(0);
            assertTrue(revived.maxWindspeed >= 55 && revived.maxWindspeed <= 55 + risk * 80, revived.maxWindspeed + " " + risk);
            revived.isDying = true;
            game.tick(1);
            assertTrue(revived.isDying);
        });
    }

    /**
     * growthSpeed is (int) (30 + clamp(CAPE / 4000, 0, 1) × 50) from the surface-based parcel;
     * e.g. CAPE 2000 gives 30 + 0.5 × 50 = 55, and any CAPE of 4000 or more gives 80. Set to 5
     * afterwards, it stays 5 on the next tick, so it is computed only once.
     */
    @Test
    void growthSpeedComesOnceFromSurfaceCape() {
        TestGame game = new TestGame();
        Storm storm = spawn(game, "tornado 100 30 0 300");
        game.tick(1);
        Sounding sounding = new Sounding(server(), storm.position, game.level(), 50, 15000);
        float cape = sounding.getCAPE(sounding.getSBParcel()).CAPE();
        assertEquals((int) (30f + Math.clamp(cape / 4000f, 0f, 1f) * 50f), storm.growthSpeed, "CAPE " + cape);
        storm.growthSpeed = 5;
        game.tick(1);
        assertEquals(5, storm.growthSpeed);
    }

    /**
     * With variable widths off for 100 ticks the width stays 40; with them on for 400 ticks it
     * moves more than 1 away from 40 but stays within 20 to 60. A tornado 3 wide stays at 3 within
     * 0.01.
     */
    @Test
    void tornadoWidthWandersWithVariableWidths() {
        TestGame game = new TestGame();
        PMWeather.RANDOM.setSeed(1);
        Storm storm = spawn(game, "tornado 100 40 0 -300");
        with(Config.VARIABLE_TORNADO_WIDTHS, false, () -> game.tick(100));
        assertEquals(40f, storm.width);
        game.tick(400);
        assertTrue(Math.abs(storm.width - 40) > 1 && storm.width >= 20 && storm.width <= 60, "width " + storm.width);
        // One under 5 wide keeps to its natural width, its own maximum here.
        Storm narrow = spawn(game, "tornado 100 3 0 -600");
        game.tick(400);
        assertEquals(3f, narrow.width, 0.01);
    }

    /**
     * The part of v to the right of the default base wind (6, 0, 8).
     */
    static double sideways(Vec3 v) {
        // The wind direction (6, 0, 8) / 10 is (0.6, 0, 0.8); (0.8, 0, -0.6) is perpendicular to
        // it, and the dot product with that vector is the sideways part.
        return v.x * 0.8 - v.z * 0.6;
    }

    /**
     * With WOBBLE_FORCE 0.11 the tornado first moves only along the wind, by more than 0.5 blocks,
     * with no sideways part. Then a sideways push of about 0.00625 a tick appears; ticking until
     * the sideways velocity is gone must show a swing of more than 10 blocks off the spawn line,
     * and the velocity must then equal the pre-push steering velocity within 1e-9.
     */
    @Test
    void strongTornadoDriftsWithTheWindWobblesSidewaysThenGetsItsVelocityBack() {
        TestGame game = new TestGame();
        with(Config.WOBBLE_FORCE, 0.11d, () -> {
            Storm storm = spawn(game, "tornado 150 20 300 300");
            Vec3 spawned = storm.position;
            // Stops at the first tick with sideways velocity, capped at 3000 ticks so a missing
            // wobble fails the assert instead of looping on.
            for (int t = 0; Math.abs(sideways(storm.velocity)) < 1e-9 && t < 3000; t++) game.tick(1);
            Vec3 drift = storm.position.subtract(spawned);
            assertTrue(drift.x * 0.6 + drift.z * 0.8 > 0.5 && Math.abs(sideways(drift)) < 1e-9, "drift " + drift);
            // A force of 0.12 to 0.13 sideways, a twentieth of it added each tick.
            double push = sideways(storm.velocity);
            assertEquals(0.00625, Math.abs(push), 0.00025);
            // Removing the push along (0.8, 0, -0.6) leaves the velocity the wind steering gives.
            Vec3 steering = storm.velocity.subtract(new Vec3(0.8 * push, 0, -0.6 * push));
            double swing = 0;
            for (int t = 0; Math.abs(sideways(storm.velocity)) > 1e-9 && t < 3000; t++) {
                game.tick(1);
                swing = Math.max(swing, Math.abs(sideways(storm.position.subtract(spawned))));
            }
            assertTrue(swing > 10, "swing " + swing);
            assertEquals(0, storm.velocity.subtract(steering).length(), 1e-9);
        });
    }

    /**
     * 200 ticks with enhanced lightning and 200 without on the same tornado; at the stated chances
     * the expected counts are about 0.72 × 200 = 144 and 0.07 × 200 = 14, and the bounds 110 and
     * 35 leave room for chance.
     */
    @Test
    void lightningScalesWithWindspeed() {
        TestGame game = new TestGame();
        Storm storm = spawn(game, "tornado 200 20 0 600");
        game.tick(200);
        int enhanced = storm.lightningStrikes;
        // Reset so the second run counts only its own strikes.
        storm.lightningStrikes = 0;
        with(Config.ENHANCED_LIGHTNING, false, () -> game.tick(200));
        // A chance of 0.72 a tick at 200 mph against the weather mod's 0.07 at stage 3.
        assertTrue(enhanced > 110 && storm.lightningStrikes < 35, enhanced + " / " + storm.lightningStrikes);
    }

    /**
     * Counts air blocks at y 63 in a 51 by 51 square around (x, 0) whose distance from (x, 0) lies
     * in [from, to); dx + 0.5 and dz + 0.5 measure to a block's centre.
     */
    static int broken(TestGame game, int x, double from, double to) {
        int n = 0;
        for (int dx = -25; dx <= 25; dx++) {
            for (int dz = -25; dz <= 25; dz++) {
                double d = Math.hypot(dx + 0.5, dz + 0.5);
                if (d >= from && d < to && game.level().getBlockState(new BlockPos(x + dx, 63, dz)).isAir()) n++;
            }
        }
        return n;
    }

    /**
     * With enhanced damage, no block within 3 of the centre breaks but more than 10 break between
     * 16 and 20; with it off, more than 5 break near the centre and none in that ring. The funnels
     * stand 1000 blocks apart and the first is cleared before the second spawns.
     */
    @Test
    void enhancedDamageUsesTheLocalWindAtEachBlock() {
        TestGame game = new TestGame();
        // No base wind, so the funnels stay where they were spawned.
        server().baseWind = Vec3.ZERO;
        with(Config.VARIABLE_TORNADO_WIDTHS, false, () -> {
            // The funnel's own wind is calm at its centre and strongest at its edge.
            spawn(game, "tornado 180 40 1000 0");
            game.tick(300);
            assertEquals(0, broken(game, 1000, 0, 3));
            assertTrue(broken(game, 1000, 16, 20) > 10);
            game.run("/storm clear all");
            // The weather mod's own wind effect is strongest at the centre.
            with(Config.ENHANCED_DAMAGE, false, () -> {
                spawn(game, "tornado 180 40 2000 0");
                game.tick(300);
            });
            // Counted after with has restored ENHANCED_DAMAGE, since the blocks were already
            // broken inside it.
            assertTrue(broken(game, 2000, 0, 3) > 5);
            assertEquals(0, broken(game, 2000, 16, 20));
        });
    }

    /**
     * The value set after the first tick must reach the client copy within the next 39 ticks and
     * still be above 2 on the server.
     */
    @Test
    void rainIntensityReachesTheClientCopy() {
        TestGame game = new TestGame();
        Storm storm = spawn(game, "tornado 100 30 -600 0");
        game.tick(1);
        ((IRainIntensity) storm).setRainIntensity(2.5f);
        // Synced on every 20th game tick; the 40th is the last.
        game.tick(39);
        assertEquals(rain(storm), rain(client(storm)));
        assertTrue(rain(storm) > 2);
    }

    static double humidity(TestGame game, Vec3 at) {
        // Samples temperature and dewpoint at the point and turns them into the relative humidity
        // that is compared with the rain threshold.
        var air = ThermodynamicEngine.samplePoint(server(), at, game.level(), null, 0);
        return ThermodynamicEngine.getHumidity(air.temperature(), air.dewpoint());
    }

    /**
     * Both spawned supercells are EnhSupercell; the stage-0 one has a smaller sizeMult than the
     * stage-2 one, and the client copy carries the same sizeMult. Rain stays 1 while
     * RAIN_THRESHOLD sits just below the surface humidity and drops to 0 at a threshold of 1.
     */
    @Test
    void supercellsAreEnhSupercellsSizedByStageAndDryAirStopsTheirRain() {
        TestGame game = new TestGame();
        EnhSupercell young = assertInstanceOf(EnhSupercell.class, spawn(game, "supercell 0 10 0 -600"));
        EnhSupercell old = assertInstanceOf(EnhSupercell.class, spawn(game, "supercell 2 90 0 600"));
        game.tick(20);
        assertTrue(young.sizeMult < old.sizeMult, young.sizeMult + " " + old.sizeMult);
        assertEquals(old.sizeMult, assertInstanceOf(EnhSupercell.class, client(old)).sizeMult);
        assertEquals(1f, rain(old));
        // Spawned at coordinates, the storm stands at build height; the air 256 blocks below is
        // what counts.
        int ground = game.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(old.position.x, 0, old.position.z)).getY();
        double surface = humidity(game, new Vec3(old.position.x, ground, old.position.z));
        with(Config.RAIN_THRESHOLD, surface - 0.001, () -> game.tick(1));
        assertEquals(1f, rain(old));
        with(Config.RAIN_THRESHOLD, 1d, () -> game.tick(1));
        assertEquals(0f, rain(old));
    }
}
