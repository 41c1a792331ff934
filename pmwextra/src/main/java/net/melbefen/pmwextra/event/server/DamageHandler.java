/*
 * Hurts survival-mode players caught in strong wind, checked once per server-side player tick. The
 * wind at the player's position is read from the weather engine, and a random roll whose odds grow
 * with wind speed decides whether damage is applied. The damage amount comes from the configured
 * level through calcDamage. A per-player map of the last hit's game time enforces a short
 * cooldown, and the logout handler removes a player's entry so the map does not keep players who
 * have left.
 */
package net.melbefen.pmwextra.event.server;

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
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pmwextra")
public class DamageHandler {

    // 玩家最后受伤时间记录
    private static final Map<UUID, Long> lastDamageTime = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only the server's player is hurt; the client's copy would share the cooldown map from
        // another thread.
        if (player.level().isClientSide()) return;

        // 资格判定：不在载具上（船和矿车除外）、未鞘翅飞行、不在水中、非创造模式、非旁观模式，且未关闭伤害功能
        // Eligibility: no vehicle (boats and minecarts allowed), not fall-flying, not in water, not creative, not spectator, damage not disabled
        if (((player.getVehicle() == null || player.getVehicle() instanceof Boat || player.getVehicle() instanceof Minecart) && !player.isFallFlying() && !player.isInWater()) && !player.isCreative() && !player.isSpectator() && Config.WIND_DAMAGE.get() != 0) {
            // Game time is used rather than day time, so the cooldown still counts forward when
            // the time of day is set or skipped.
            long currentTime = player.level().getGameTime();
            UUID playerId = player.getUUID();

            // 获取当前风速（风向量模长）
            double windSpeed = WindEngine.getWind(player.position(), player.level()).length();

            // 风速阈值：仅当风速达到 90 时激活
            if (windSpeed >= 90.0) {
                // Null means this player has not been hurt by wind since joining, so the cooldown
                // does not block the first hit.
                Long lastDamage = lastDamageTime.get(playerId);

                // 伤害概率公式：超过 90 后随风速线性增长（200 时为 15%）
                float damageChance = (float) Math.max(0.0, (windSpeed - 90.0) / 110.0 * 0.15);
                // 概率伤害判定 + 冷却判定（5游戏刻）
                if (PMWeather.RANDOM.nextFloat() < damageChance && (lastDamage == null || currentTime - lastDamage >= 5)) {
                    // 根据配置值计算伤害
                    float damageAmount = calcDamage(Config.WIND_DAMAGE.get());

                    // 创建伤害源（使用撞击伤害类型）
                    DamageSource windDamage = new DamageSource(
                            player.level().registryAccess()
                                    .registryOrThrow(Registries.DAMAGE_TYPE)
                                    .getHolderOrThrow(DamageTypes.FLY_INTO_WALL)
                    );

                    // 施加伤害并记录时间
                    player.hurt(windDamage, damageAmount);
                    // The time is stored only when damage is actually dealt, so a failed roll does
                    // not start a cooldown.
                    lastDamageTime.put(playerId, currentTime);
                }
            }
        }
    }

    /**
     * Maps the configured level to hit points in steps of about 1.07. Level 1 gives 0.4 and level
     * 4 gives 3 * 1.0667 + 0.4 ≈ 3.6. Zero or negative gives 0, although onPlayerTick already
     * skips a setting of 0.
     */
    private static float calcDamage(int configValue) {
        if (configValue <= 0) return 0;
        return (configValue - 1) * 1.0667F + 0.4F;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastDamageTime.remove(event.getEntity().getUUID());
    }

}
