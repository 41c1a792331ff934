/*
 * Adds tornado behaviour to the weather mod's Storm, acting only on storms with stormType 0. The
 * constructor tail may seed a random rain intensity. The tail of every tick then runs, in order, a
 * one-time revival check for a dying storm, a slow drift of rain intensity toward a randomly
 * chosen level and, when variable widths are on, width steering. Under the same setting, a
 * redirect swaps the first float lerp in tick for the current width, so the stock interpolation
 * does not overwrite the width set here. Rain intensity is exposed through IRainIntensity, which
 * ShaderMixin reads per storm.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.event.IRainIntensity;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Storm.class)
@SuppressWarnings("unused")
public class StormMixin implements IRainIntensity {
    @Shadow public WeatherHandler weatherHandler;
    @Shadow public Vec3 position;
    @Shadow public Level level;
    @Shadow public int stormType;
    @Shadow public int stage;
    @Shadow public int windspeed;
    @Shadow public int maxWindspeed;
    @Shadow public int ticksSinceDying;
    @Shadow public float width;
    @Shadow public int maxWidth;
    /**
     * Treated as unset while it is 0; the wide-storm branch then seeds it from the natural width.
     */
    @Unique private float targetWidth = width;
    @Shadow public int maxStage;
    @Shadow public int maxProgress;

    @Shadow public boolean isDying;
    @Shadow public int energy;
    /**
     * Set as soon as the revival conditions are first met, before the random roll, so each storm
     * gets at most one chance to revive.
     */
    @Unique public boolean hasRevived = false;
    @Shadow public int growthSpeed;
    @Shadow public int touchdownSpeed;
    @Shadow public float occlusion;
    @Unique public boolean targetWasReached = false;

    @Unique private int lastRainChangeTime = 0;
    /**
     * Negative means no target has been picked yet; the first call at stage 2 or above draws one.
     */
    @Unique private float targetRainIntensity = -1.0f;
    @Unique private float rainIntensity = 1.0f;
    @Unique private static final float[] RAIN_TYPES = {0.0f, 1.0f, 3.0f};

    @Override
    public float getRainIntensity() {
        return this.rainIntensity;
    }

    @Override
    public void setRainIntensity(float intensity) {
        this.rainIntensity = intensity;
    }

    /**
     * A new target is drawn every 2800 ticks, and the intensity closes 0.3% of the remaining gap
     * each tick, so halving the gap takes about 230 ticks; from 1.0 toward 3.0 the first step
     * lands at 1.006.
     */
    @Unique
    public void newRainIntensity() {
        if (stage >= 2) {
            if (targetRainIntensity < 0) {
                targetRainIntensity = RAIN_TYPES[PMWeather.RANDOM.nextInt(RAIN_TYPES.length)];
                lastRainChangeTime = this.tickCount;
            }

            if (this.tickCount - lastRainChangeTime >= 2800) {
                targetRainIntensity = RAIN_TYPES[PMWeather.RANDOM.nextInt(RAIN_TYPES.length)];
                lastRainChangeTime = this.tickCount;
            }

            rainIntensity = Mth.lerp(0.003f, rainIntensity, targetRainIntensity);
        }
    }

    @Shadow public int tickCount;

    @Unique
    private void reviveStorm() {
        // Eligible once a stormType 0 storm at stage 3 or higher is dying with windspeed at or
        // below 55 and has not been checked before.
        if (stormType == 0 && stage >= 3 && isDying && windspeed <= 55 && !hasRevived) {
            hasRevived = true;
            if (PMWeather.RANDOM.nextFloat() < Config.REVIVAL_CHANCE.get()) {
                Float risk = null;
                try {
                    // If the sounding throws, risk stays null and the fixed base below is used.
                    Sounding sounding = new Sounding(weatherHandler, position, level, 50, 15000);
                    risk = sounding.getRisk(0);
                    PMWeather.LOGGER.info("Calculated revival risk: {} at position {}", risk, position);
                } catch (Exception e) {
                    PMWeather.LOGGER.warn("Failed to calculate revival, using base values: {}", e.getMessage());
                }

                maxStage = 3;
                isDying = false;
                energy = 0;
                occlusion = 0;
                ticksSinceDying = 0;
                this.maxProgress = PMWeather.RANDOM.nextInt(25, 99);
                if (maxStage == 3 && stormType == 0) {
                    maxProgress = 100;

                    float mW;
                    // The windspeed ceiling is risk × 80 + 55 when a risk exists and the
                    // environment system is on, otherwise 180; with 180 and a draw of 0.5,
                    // maxWindspeed becomes 117, capped at 220.
                    if (risk != null && ServerConfig.environmentSystem) {
                        mW = risk * 80f;
                    } else {
                        mW = 125f;
                    }
                    mW += 55f;

                    maxWindspeed = (int) Math.min(Mth.lerp(PMWeather.RANDOM.nextFloat(), 55, mW), 220);
                    // Continuing with 117, touchdown speed is drawn from 75 up to 25 + 128 = 153
                    // exclusive, and the floor of 100 keeps that bound above 75.
                    touchdownSpeed = PMWeather.RANDOM.nextInt(75, Math.max(25 + (int)(maxWindspeed * 1.1f), 100));
                    growthSpeed = PMWeather.RANDOM.nextInt(30, 80);
                    maxWidth = PMWeather.RANDOM.nextInt(15, 25 + (int)(Math.pow(maxWindspeed / 220f,1.75) * (ServerConfig.maxTornadoWidth - 25)));
                }
                PMWeather.LOGGER.debug("Max Stage: {}, Max Energy: {}, Max Windspeed: {}, Max Width: {}, Touchdown Speed: {}",
                        maxStage, maxProgress , maxWindspeed, maxWidth, touchdownSpeed);
            }
        }
    }


    @Inject(method = "<init>", at = @At("TAIL"))
    private void startingRainIntensity(CallbackInfo ci) {
        if (stormType == 0 && stage >= 2) {
            // Only storms already at stage 2 when built start at a random level; the others keep
            // 1.0 until ticking picks a target.
            this.rainIntensity = RAIN_TYPES[PMWeather.RANDOM.nextInt(3)];
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void stormChanges(CallbackInfo ci) {
        if (stormType == 0) {
            reviveStorm();
            newRainIntensity();
            if(Config.VARIABLE_TORNADO_WIDTHS.get())
            {
                // Storms under 70 wide ease to their natural width; wider ones wander around it.
                float naturalWidth = Mth.clamp(windspeed / (float)maxWindspeed, 0.1f, 1.0f) * maxWidth;
                // Example: windspeed 100 of a maximum 200 with maxWidth 300 gives 150, so the
                // wandering branch runs. Narrow storms close 2.5% of the gap per tick and keep
                // targetWidth equal to naturalWidth, so a storm that grows past 70 starts
                // wandering from its natural width.
                if (naturalWidth < 70) {
                    width = Mth.lerp(0.025f, width, naturalWidth);
                    targetWidth = naturalWidth;
                } else {
                    if (targetWidth == 0) {
                        targetWidth = naturalWidth;
                    }

                    // Being within 2% of the target counts as reached, so a target of 150 allows 3
                    // either way. A new target is then drawn as naturalWidth times a factor in
                    // [0.5, 1.5), never below 70.
                    float range = targetWidth * 0.02f;
                    boolean targetReached = Math.abs(width - targetWidth) <= range;
                    if (targetReached && !targetWasReached) {
                        targetWasReached = true;
                        float randomWidth = 0.5f + PMWeather.RANDOM.nextFloat();
                        targetWidth = Math.max(70, naturalWidth * randomWidth);
                        targetWasReached = false;
                    }

                    // Wide storms move 0.5% of the gap per tick, five times slower than narrow
                    // ones.
                    width = Mth.lerp(0.005f, width, targetWidth);
                }
            }
        }
    }

    /**
     * With the setting on for stormType 0, the call returns the current width and ignores delta,
     * start and end; otherwise it performs the original lerp.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;lerp(FFF)F", ordinal = 0))
    private float widthLerp(float delta, float start, float end) {
        if (stormType == 0 && Config.VARIABLE_TORNADO_WIDTHS.get()) {
            return width;
        }
        return Mth.lerp(delta, start, end);
    }
}
