/*
 * Extends tornado storms (stormType 0) with a rain intensity, a one-time revival roll, a
 * CAPE-based growth speed and wandering widths. calcCAPE runs at the head of tick and sets
 * growthSpeed once per storm on the server; stormChanges runs at the tail and calls reviveStorm,
 * newRainIntensity and the width update in that order. widthLerp makes the first Mth.lerp in tick
 * return the current width when width variation is on. WindMixin reads the rain value through
 * IRainIntensity.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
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
public class StormMixin implements IRainIntensity {
    @Shadow
    public WeatherHandler weatherHandler;
    @Shadow
    public Vec3 position;
    @Shadow
    public Level level;
    @Shadow
    public int stormType;
    @Shadow
    public int stage;
    @Shadow
    public int windspeed;
    @Shadow
    public int maxWindspeed;
    @Shadow
    public int ticksSinceDying;
    @Shadow
    public float width;
    @Shadow
    public int maxWidth;
    /**
     * A zero value counts as unset and is seeded from naturalWidth by the width update.
     */
    @Unique
    private float targetWidth = width;
    @Shadow
    public int maxStage;
    @Shadow
    public int maxProgress;
    @Shadow
    public boolean isDying;
    @Shadow
    public int energy;
    /**
     * Set on the first tick the revival conditions hold, whether or not the roll succeeds, so each
     * storm rolls at most once.
     */
    @Unique
    public boolean hasRevived = false;
    @Shadow
    public int growthSpeed;
    @Shadow
    public int touchdownSpeed;
    @Shadow
    public float occlusion;
    @Unique
    public boolean targetWasReached = false;
    @Unique
    private int lastRainChangeTime = 0;
    /**
     * Negative means no target yet; the first update then sets target and current intensity at
     * once.
     */
    @Unique
    private float targetRainIntensity = -1F;
    @Unique
    private float rainIntensity = 1F;
    @Unique
    private static final float[] RAIN_TYPES = {0F, 1F, 3F};

    @Shadow
    public int tickCount;

    @Override
    public float getRainIntensity() {
        return rainIntensity;
    }

    @Override
    public void setRainIntensity(float intensity) {
        this.rainIntensity = intensity;
    }

    /**
     * For stage 2 and later, eases rainIntensity toward a target level. With ENVIRONMENTAL_CELLS
     * on, the target follows relative humidity at the storm and may change every 200 ticks;
     * otherwise a random RAIN_TYPES level is redrawn every 2400 ticks.
     */
    @Unique
    public void newRainIntensity() {
        if (stage >= 2) {
            if (Config.ENVIRONMENTAL_CELLS.get()) {
                try {
                    var dataPoint = ThermodynamicEngine.samplePoint(
                        weatherHandler, position, level, null, 0);
                    float temp = dataPoint.temperature();
                    float dewpoint = dataPoint.dewpoint();

                    // Magnus-form vapour pressure terms whose shared prefactor cancels in the
                    // ratio: temp 25 and dewpoint 20 give rh about 0.738, so target 1.
                    float es = (float) Math.exp(17.625 * temp / (243.04 + temp));
                    float e = (float) Math.exp(17.625 * dewpoint / (243.04 + dewpoint));
                    float rh = Math.clamp(e / es, 0f, 1f);

                    float newTarget;
                    if (rh < 0.60f) {
                        newTarget = 0f;
                    } else if (rh < 0.75f) {
                        newTarget = 1f;
                    } else if (rh < 0.82f) {
                        newTarget = 2f;
                    } else {
                        newTarget = 3f;
                    }

                    if (targetRainIntensity < 0f) {
                        targetRainIntensity = newTarget;
                        rainIntensity = newTarget;
                        lastRainChangeTime = tickCount;
                    }

                    if (tickCount - lastRainChangeTime >= 200) {
                        targetRainIntensity = newTarget;
                        lastRainChangeTime = tickCount;
                    }

                    // A 0.003 step per tick covers about 45% of a change in 200 ticks.
                    rainIntensity = Mth.lerp(0.003f, rainIntensity, targetRainIntensity);
                } catch (Exception e) {
                    // If sampling fails before any target exists, a random RAIN_TYPES level is
                    // used; later failures keep the current values.
                    if (targetRainIntensity < 0f) {
                        targetRainIntensity = RAIN_TYPES[
                            PMWeather.RANDOM.nextInt(RAIN_TYPES.length)];
                        rainIntensity = targetRainIntensity;
                    }
                }
            } else {
                if (targetRainIntensity < 0f) {
                    targetRainIntensity = RAIN_TYPES[
                        PMWeather.RANDOM.nextInt(RAIN_TYPES.length)];
                    rainIntensity = targetRainIntensity;
                    lastRainChangeTime = tickCount;
                }

                // After 2400 ticks of 0.003 steps under 0.1% of the gap remains, so each random
                // level is nearly reached before the next draw.
                if (tickCount - lastRainChangeTime >= 2400) {
                    targetRainIntensity = RAIN_TYPES[
                        PMWeather.RANDOM.nextInt(RAIN_TYPES.length)];
                    lastRainChangeTime = tickCount;
                }

                rainIntensity = Mth.lerp(0.003f, rainIntensity, targetRainIntensity);
            }
        }
    }

    /**
     * Gives a dying stage 3+ tornado whose windspeed has fallen to 55 or below one roll against
     * REVIVAL_CHANCE to restart as stage 3, with energy, occlusion and dying time reset and new
     * wind, touchdown, growth and width limits.
     */
    @Unique
    private void reviveStorm() {
        if (stormType == 0 && stage >= 3 && isDying && windspeed <= 55 && !hasRevived) {
            hasRevived = true;
            if (PMWeather.RANDOM.nextFloat()
                < Config.REVIVAL_CHANCE.get()) {
                // Stays null if the sounding throws, which selects the fixed 125 base below.
                Float risk = null;

                try {
                    Sounding sounding = new Sounding(
                        weatherHandler, position, level, 50, 15000);
                    risk = sounding.getRisk(0);
                } catch (Exception e) {
                    // noop
                }

                maxStage = 3;
                isDying = false;
                energy = 0;
                occlusion = 0f;
                ticksSinceDying = 0;
                maxProgress = PMWeather.RANDOM.nextInt(25, 99);

                if (maxStage == 3 && stormType == 0) {
                    maxProgress = 100;

                    float mw;
                    // With risk 1.5 the ceiling is 120 + 55 = 175; without risk it is 180, and
                    // maxWindspeed is capped at 220.
                    if (risk != null && ServerConfig.environmentSystem) {
                        mw = risk * 80;
                    } else {
                        mw = 125f;
                    }

                    mw += 55f;

                    maxWindspeed = Math.min(
                        (int) Mth.lerp(PMWeather.RANDOM.nextFloat(), 55f, mw), 220);
                    // The bound follows maxWindspeed with a floor of 100: maxWindspeed 115 gives
                    // 25 + 126 = 151.
                    touchdownSpeed = PMWeather.RANDOM.nextInt(75,
                        Math.max(25 + (int) (maxWindspeed * 1.1f), 100));
                    growthSpeed = PMWeather.RANDOM.nextInt(30, 80);

                    // The width bound scales with (maxWindspeed/220)^1.75, reaching
                    // ServerConfig.maxTornadoWidth at 220.
                    maxWidth = PMWeather.RANDOM.nextInt(15,
                        25 + (int) (Math.pow(
                            maxWindspeed / 220f, 1.75) *
                            (ServerConfig.maxTornadoWidth - 25.0)));
                }
            }
        }
    }

    /**
     * Set after the single CAPE attempt, even a failed one.
     */
    private boolean capeCalculated = false;

    /**
     * Samples a surface-based parcel once per storm on the server and maps its CAPE to growthSpeed
     * from 30 to 80: CAPE 2000 gives 55, and 4000 or more gives 80.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void calcCAPE(CallbackInfo ci) {
        if (!capeCalculated && !level.isClientSide() && stormType == 0 &&
            maxStage >= 3 && position != null) {
            try {
                Sounding sounding = new Sounding(weatherHandler,
                    position, level, 50, 15000);
                Sounding.Parcel parcel = sounding.getSBParcel();
                if (parcel != null) {
                    Sounding.CAPE capeData = sounding.getCAPE(parcel);
                    float cape = capeData.CAPE();
                    growthSpeed = (int) (30f + (Math.clamp(
                        cape / 4000f, 0f, 1f) * 50f));
                }
            } catch (Exception e) {
                System.out.println("ERROR: " + e.getMessage());
                e.printStackTrace();
            }

            capeCalculated = true;
        }
    }

    /**
     * Revival runs first so a revived storm's new maxWidth feeds the width update in the same
     * tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void stormChanges(CallbackInfo ci) {
        if (stormType == 0) {
            reviveStorm();
            newRainIntensity();

            if (Config.VARIABLE_TORNADO_WIDTHS.get()) {
                // Storms under 5 wide ease to their natural width; wider ones wander around it.
                float naturalWidth = Mth.clamp(
                    (float) windspeed / maxWindspeed, 0.1f, 1f) * maxWidth;

                // naturalWidth is maxWidth scaled by the windspeed fraction, at least 10%:
                // windspeed 100 of 200 with maxWidth 300 gives 150.
                if (naturalWidth < 5f) {
                    width = Mth.lerp(0.025f, width, naturalWidth);
                    targetWidth = naturalWidth;
                } else {
                    if (targetWidth == 0f) {
                        targetWidth = naturalWidth;
                    }

                    // A new target is drawn once width is within 2% of it: with target 150 that is
                    // 3 blocks, and a draw of 0.7 gives 105, never below 5.
                    float range = targetWidth * 0.02f;
                    boolean targetReached = Math.abs(width - targetWidth) <= range;

                    if (targetReached && !targetWasReached) {
                        targetWasReached = true;
                        float randomWidth = 0.5f + PMWeather.RANDOM.nextFloat();
                        targetWidth = Math.max(5f, naturalWidth * randomWidth);
                        targetWasReached = false;
                    }

                    // Steps of 0.005 per tick close about 39% of the gap in 100 ticks.
                    width = Mth.lerp(0.005f, width, targetWidth);
                }
            }
        }
    }

    @Redirect(
        method = "tick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;lerp(FFF)F", ordinal = 0)
    )
    private float widthLerp(float delta, float start, float end) {
        // For tornado storms with width variation on, the call yields the current width instead of
        // interpolating.
        if (stormType == 0 && Config.VARIABLE_TORNADO_WIDTHS.get()) {
            return width;
        }
        return Mth.lerp(delta, start, end);
    }
}
