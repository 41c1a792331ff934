/*
 * Gives tornado storms (stormType 0) at stage 3 or later that are not aimed at a player an
 * occasional sideways drift. The handler runs after each Vec3.add call inside Storm.tick, so the
 * push is applied once per matching call. A wobble saves the current velocity, picks a force
 * perpendicular to it, adds 5% of that force to velocity until wobbleEndTime, then restores the
 * saved velocity.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.weather.Storm;

import net.melbefen.pmwextra.Config;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Storm.class)
public class MotionMixin {
    @Shadow
    public int stormType;
    @Shadow
    public int stage;
    @Shadow
    public Vec3 velocity;
    @Shadow
    public boolean aimedAtPlayer;
    @Shadow
    public float width;
    @Shadow
    public int tickCount;
    /**
     * Velocity saved when a wobble starts; Vec3.ZERO means no restore is pending.
     */
    @Unique
    private Vec3 originalVelocity = Vec3.ZERO;
    @Unique
    private Vec3 wobbleForce = Vec3.ZERO;
    @Unique
    private int wobbleEndTime = 0;

    @Inject(method = "tick", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/world/phys/Vec3;add(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;",
        shift = At.Shift.AFTER)
    )
    private void addWobble(CallbackInfo ci) {
        if (stormType == 0 && stage >= 3 && !aimedAtPlayer) {
            // A new wobble can only start on ticks divisible by 100 after the previous one has
            // ended, with a 30% chance.
            if (tickCount % 100 == 0 && tickCount >= wobbleEndTime &&
                PMWeather.RANDOM.nextFloat() < 0.3f) {
                originalVelocity = velocity;

                if (velocity.length() > 0.01) {
                    Vec3 forward = velocity.normalize();

                    // Turns the horizontal heading by 90 degrees: forward (1,0,0) gives right
                    // (0,0,-1).
                    Vec3 right = new Vec3(forward.z, 0, -forward.x);
                    float wobbleStrength = PMWeather.RANDOM.nextFloat(
                        0.1f, Config.WOBBLE_FORCE.get().floatValue()) + 0.02f;
                    if (PMWeather.RANDOM.nextBoolean()) {
                        wobbleStrength = -wobbleStrength;
                    }
                    wobbleForce = right.multiply(
                        wobbleStrength, 0, wobbleStrength);
                }

                int baseDuration = 160;
                // Wider storms wobble longer: width 200 gives scale 2 and 320 ticks, while widths
                // of 5 or less stay at 160.
                float durationScale = 1f + (width - 5f) / 195f;
                durationScale = Math.max(durationScale, 1f);
                int wobbleDuration = (int) (baseDuration * durationScale);

                wobbleEndTime = tickCount + wobbleDuration;
            }

            if (tickCount < wobbleEndTime && wobbleForce.length() > 0.01) {
                velocity = velocity.add(wobbleForce.multiply(0.05, 0, 0.05));
            } else if (tickCount >= wobbleEndTime && !originalVelocity.equals(Vec3.ZERO)) {
                // Restoring the saved velocity also discards any other change made to velocity
                // during the window.
                velocity = originalVelocity;
                wobbleForce = Vec3.ZERO;
                originalVelocity = Vec3.ZERO;
            }
        }
    }
}
