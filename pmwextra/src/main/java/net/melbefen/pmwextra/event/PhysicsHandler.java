/*
 * Pushes airborne projectiles along the local wind after each entity tick. The push is the wind
 * vector times a factor from calcWind, which grows with the projectile-force option, a per-type
 * multiplier and the wind's own speed, so the push grows with the square of wind speed; the
 * vertical part is weighted at 0.3.
 */
package net.melbefen.pmwextra.event;

import dev.protomanly.pmweather.weather.WindEngine;

import net.melbefen.pmwextra.Config;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "pmwextra")
public class PhysicsHandler {

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Projectile projectile)) return;
        // A setting of 0 would make the factor 0 anyway; returning here also skips the wind
        // lookup.
        if (Config.WIND_EFFECT.get() == 0) return;

        if (projectile.onGround() || projectile.isInWater()) return;

        Vec3 wind = WindEngine.getWind(projectile.position(), projectile.level(), false, false, true, false);

        float windEffect = calcWind(projectile, wind);
        // Weak pushes are dropped: with the setting at 4, multiplier 1 and wind speed 100, the
        // factor is 4*1*0.5*0.0003 = 0.0006, below the cutoff.
        if (windEffect > 0.001f) {
            Vec3 currentMotion = projectile.getDeltaMovement();

            Vec3 windForce = wind.multiply(windEffect, windEffect * 0.3, windEffect);

            projectile.setDeltaMovement(currentMotion.add(windForce));
        }
    }

    private static float calcWind(Projectile projectile, Vec3 wind) {
        float configStrength = Config.WIND_EFFECT.get();

        String entityName = projectile.getType().toString();
        float typeMultiplier = 1f;

        // Tested in order against the entity type's string, and the first match wins; an arrow at
        // setting 4 in wind of speed 100 gets 4*13*0.5*0.0003 = 0.0078, a push of length 0.78 when
        // the wind is horizontal.
        if (entityName.contains("arrow"))
            typeMultiplier = 13;
        else if (entityName.contains("ender_pearl")) typeMultiplier = 4;
        else if (entityName.contains("snowball") || entityName.contains("egg")) typeMultiplier = 10;
        else if (entityName.contains("fireball")) typeMultiplier = 10;
        else if (entityName.contains("trident")) typeMultiplier = 10;

        float windStrength = (float) wind.length();
        float scaledWindForce = windStrength / 200f;


        return configStrength * typeMultiplier * scaledWindForce * 0.0003f;
    }
}
