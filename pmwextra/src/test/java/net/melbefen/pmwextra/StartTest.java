/*
 * Starts the add-on once and checks, through a typed command, that config values loaded, that
 * commands reach the add-on's handler and that spawned storms carry the rain-intensity interface.
 */
package net.melbefen.pmwextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;

import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.MixinAgent;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startAppliesMixinsSubscribesHandlersAndLoadsConfig() {
        TestGame game = new TestGame();
        MixinAgent.audit();
        // windDamage comes from the test config file.
        assertEquals(7, Config.WIND_DAMAGE.get());
        // The file's out-of-range projectileForce of 99 is not kept; the expected value is 4.
        assertEquals(4, Config.WIND_EFFECT.get());

        // A typed command reaches the add-on's subscribed Commands handler, and its storms carry
        // StormMixin's interface.
        assertEquals("Spawned 50 block wide tornado with 120 mph winds", game.run("/storm spawn tornado 120 50"));
        WeatherHandlerServer handler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(Level.OVERWORLD);
        assertInstanceOf(IRainIntensity.class, handler.getStorms().getFirst());
        // Without the leading slash the command still runs, since performPrefixedCommand accepts
        // the line either way.
        assertEquals("Successfully cleared all storms", game.run("storm clear all"));
        assertEquals(0, handler.getStorms().size());
    }
}
