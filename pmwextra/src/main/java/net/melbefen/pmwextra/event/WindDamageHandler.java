/*
 * Hurts survival-mode players on the server at random when the wind speed at their position
 * reaches 90 or more. The chance of a hit rises linearly with speed, and the amount scales with
 * the configured damage level. A per-player record of the last hit's game tick limits hits to one
 * every 5 ticks, and the record is dropped on logout.
 */
package net.melbefen.pmwextra.event;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.weather.WindEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.melbefen.pmwextra.Config;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * An older copy of event/server/DamageHandler, which is the one subscribed; subscribing both would hurt
 * players twice.
 */
public class WindDamageHandler {
    /**
     * Maps each player's UUID to the game tick of their last wind hit; an entry is added on the
     * first hit and removed only on logout.
     */
    private static final Map<UUID, Long> lastDamageTime = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) return;
        if (player.isCreative() || player.isSpectator()) return;
        if (player.isInWater()) return;
        if (player.isFallFlying()) return;
        if (Config.WIND_DAMAGE.get() == 0) return;

        final long currentTime = player.level().getGameTime();
        final UUID playerId = player.getUUID();

        double windSpeed = WindEngine.getWind(player.position(), player.level()).length();

        if (windSpeed >= 90.0) {
            final Long lastDamage = lastDamageTime.get(playerId);
            // Chance is 0 at speed 90 and 0.15 at 200, and keeps rising above 200; e.g. speed 145
            // gives (55/110)*0.15 = 0.075.
            float damageChance = (float) Math.max(0, ((windSpeed - 90.0) / 110.0) * 0.15);

            if (PMWeather.RANDOM.nextFloat() < damageChance && (lastDamage == null || (currentTime - lastDamage) >= 5L)) {
                float damageAmount = calcDamage(Config.WIND_DAMAGE.get());

                DamageSource windDamage = new DamageSource(
                        player.level().registryAccess()
                                .registryOrThrow(Registries.DAMAGE_TYPE)
                                .getHolderOrThrow(DamageTypes.FLY_INTO_WALL)
                );

                player.hurt(windDamage, damageAmount);
                lastDamageTime.put(playerId, currentTime);
            }
        }
    }

    private static float calcDamage(int configValue) {
        if (configValue <= 0) return 0F;
        // Each level above 1 adds 1.0667; level 1 gives 0.4, and level 4 gives 0.4 + 3*1.0667 ≈
        // 3.6.
        return 0.4F + ((configValue - 1) * 1.0667F);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry stops a stale tick from carrying over to the next session.
        lastDamageTime.remove(event.getEntity().getUUID());
    }
}
