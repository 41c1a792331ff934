/*
 * Checks wind effects on entities through server ticks: player damage gated by a five-tick
 * cooldown, game mode, water, elytra flight, mount type and the windDamage setting. It also checks
 * projectile drift scaled per entity type and the windEffect setting. Config values are static and
 * shared by every game in the JVM, so each change is undone in finally.
 */
package net.melbefen.pmwextra.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;

import java.util.HashMap;
import java.util.Map;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.TestGame;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WindOnEntitiesTest {
    /**
     * 6 × 1.0667 + 0.4 = 6.8 health per hit.
     */
    private static final float HIT = 6 * 1.0667f + 0.4f; // windDamage 7 in the test config

    private static TestGame windy(TestGame game, double wind) {
        GameBusEvents.MANAGERS.get(Level.OVERWORLD).baseWind = new Vec3(wind, 0, 0);
        return game;
    }

    /**
     * Health is reset to 1000 so no hit can kill the player; lost health divided by HIT gives the
     * hit count.
     */
    private static int hits(TestGame game, int ticks) {
        game.player.setHealth(1000);
        game.tick(ticks);
        return Math.round((1000 - game.player.getHealth()) / HIT);
    }

    /**
     * Logging out and back in on the same save gives a new game with the same player UUID.
     */
    private static TestGame relog(TestGame game) {
        game.minecraft.stopIntegratedGame();
        return new TestGame(game.save);
    }

    @Test
    void strongWindHurtsEligiblePlayersAtMostEveryFiveTicks() {
        // Logging out first drops any cooldown an earlier test left for this player.
        TestGame game = windy(relog(new TestGame()), 1000);
        game.player.setHealth(1000);
        game.tick(17);
        // In 17 ticks, hits land at ticks 1, 6, 11 and 16: 4 × 6.8 = 27.2 health.
        assertEquals(1000 - 4 * HIT, game.player.getHealth(), 1e-3);
        // Hit at tick 16; after logging out and in, the next tick hits again.
        game = windy(relog(game), 1000);
        assertEquals(1, hits(game, 1));

        // Creative and spectator players take no wind damage.
        for (GameType mode : new GameType[]{GameType.CREATIVE, GameType.SPECTATOR}) {
            game.player.setGameMode(mode);
            assertEquals(0, hits(game, 5), mode.name());
        }
        game.player.setGameMode(GameType.SURVIVAL);
        game.player.setInWater(true);
        assertEquals(0, hits(game, 5));
        game.player.setInWater(false);
        game.player.setFallFlying(true);
        assertEquals(0, hits(game, 5));
        game.player.setFallFlying(false);
        // Riding a horse shields the player; boats and minecarts don't, and their single hit in 5
        // ticks is the cooldown's cap.
        game.player.startRiding(new Entity(EntityType.HORSE, game.level()));
        assertEquals(0, hits(game, 5));
        game.player.startRiding(new Boat(game.level()));
        assertEquals(1, hits(game, 5));
        game.player.startRiding(new Minecart(game.level()));
        assertEquals(1, hits(game, 5));
        Config.WIND_DAMAGE.set(0);
        try {
            assertEquals(0, hits(game, 5));
        } finally {
            Config.WIND_DAMAGE.set(7);
        }
        // At 200 mph a hit comes with a 15% chance per tick.
        PMWeather.RANDOM.setSeed(8);
        int hits = hits(windy(game, 200), 100);
        assertTrue(hits > 3 && hits < 20, "hits " + hits);
        // The client's copy of the player feels the same wind, but only the server's rolls and
        // stamps the cooldown: at 500 mph (56% a tick) a hit comes every 4 + 1 / 0.56 ticks.
        GameBusClientEvents.weatherHandler.baseWind = new Vec3(500, 0, 0);
        PMWeather.RANDOM.setSeed(8);
        // 200 / (4 + 1 / 0.56) ≈ 34.6 hits. The cooldown caps it at 200 / 5 = 40, which would be
        // reached if the client also rolled.
        hits = hits(windy(game, 500), 200);
        assertTrue(hits > 30 && hits <= 40, "hits " + hits);
    }

    @Test
    void flyingProjectilesDriftWithTheWindByType() {
        // Every projectile spawns at one point, so each feels the same wind and only the type
        // multiplier differs.
        TestGame game = windy(new TestGame(), 200);
        // Pushed by projectileForce 4 * type multiplier * 200 mph / 200 * 0.0003 of the wind.
        Map<EntityType<?>, Double> push = Map.of(EntityType.ARROW, 3.12, EntityType.ENDER_PEARL, 0.96,
                EntityType.SNOWBALL, 2.4, EntityType.EGG, 2.4, EntityType.FIREBALL, 2.4, EntityType.TRIDENT, 2.4,
                EntityType.POTION, 0.24);
        Map<EntityType<?>, Projectile> flying = new HashMap<>();
        push.keySet().forEach(type -> flying.put(type, spawn(game, type)));
        Projectile landed = spawn(game, EntityType.ARROW), swimming = spawn(game, EntityType.ARROW);
        landed.setOnGround(true);
        landed.setDeltaMovement(new Vec3(0.1, 0, 0));
        swimming.setInWater(true);
        game.tick(1);
        push.forEach((type, x) -> assertEquals(x, flying.get(type).getDeltaMovement().x, 1e-4, type.id()));
        // A grounded arrow keeps its own motion, and one in water gets no push.
        assertEquals(new Vec3(0.1, 0, 0), landed.getDeltaMovement());
        assertEquals(0, swimming.getDeltaMovement().x);

        // windEffect 0 switches the drift off.
        Config.WIND_EFFECT.set(0);
        try {
            Projectile arrow = spawn(game, EntityType.ARROW);
            game.tick(1);
            assertEquals(0, arrow.getDeltaMovement().x);
        } finally {
            Config.WIND_EFFECT.set(4);
        }
    }

    private static Projectile spawn(TestGame game, EntityType<?> type) {
        Projectile projectile = new Projectile(type, game.level());
        projectile.setPos(new Vec3(0.5, 64, 0.5));
        game.level().addFreshEntity(projectile);
        return projectile;
    }
}
