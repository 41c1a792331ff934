// Stand-in for the game's Projectile: flies with its motion and gravity until it lands.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Projectile extends Entity {
    public Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        if (onGround()) return;
        Vec3 next = position().add(getDeltaMovement());
        // Only non-air blocks stop it here; unlike the game, entities are never hit.
        if (!level.getBlockState(net.minecraft.core.BlockPos.containing(next.x, next.y, next.z)).isAir()) {
            setOnGround(true);
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        setPos(next);
        setDeltaMovement(getDeltaMovement().multiply(0.99, 0.99, 0.99).add(0, -0.05, 0));
    }
}
