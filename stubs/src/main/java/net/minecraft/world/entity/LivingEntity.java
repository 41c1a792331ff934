// Stand-in for the game's LivingEntity: health that damage lowers.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20f;
    private boolean fallFlying;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Damage is dealt on the server; a client's copy of an entity is not hurt.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level.isClientSide() || amount <= 0 || health <= 0) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    public float getHealth() {
        return health;
    }

    /**
     * Not clamped here, while the game clamps health to 0 through max health.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }
}
