/*
 * Replaces the weather station's chat readout on the client with a colored report. The injected
 * handler reads the station readings from the tag and converts units to match the client's metric
 * setting. It then derives humidity, a fire-risk tier, scaled day risks and the time to the next
 * risk peak. It sends the assembled message to the local player and cancels the original method,
 * while the helpers turn tiers and angles into styled labels and compass points.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.block.WeatherStationBlock;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.util.Util;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WeatherStationBlock.class)
public class WeatherStationMixin {
    /**
     * Runs at the start of sendMessage; when the player or level is missing it returns without
     * cancelling, so the original method still runs.
     */
    @Inject(at = @At("HEAD"), method = "sendMessage", remap = false, cancellable = true)
    private static void coloredMetarMessage(CompoundTag data, CallbackInfo ci) {
        if (Minecraft.getInstance().player == null) return;
        Level level = Minecraft.getInstance().level;
        if (level == null) return;

        double windspeed = data.getDouble("windspeed");
        float windAngle = data.getFloat("windAngle");
        float temperature = data.getFloat("temp");
        float dew = data.getFloat("dew");
        float moisture = data.getFloat("moisture");
        // Humidity is derived here, before the Fahrenheit conversion below, so it always uses the
        // tag's raw temperature and dew; it stays a fraction until multiplied by 100 further down.
        float humidity = (float) ThermodynamicEngine.getHumidity(temperature, dew);

        // Unit conversion
        String windUnit = " MPH", tempUnit = "°F";
        if (ClientConfig.metric) {
            // The raw wind value is labelled MPH, so metric mode scales it by 1.609 to km/h and
            // shows temperatures unconverted as °C.
            windspeed *= 1.609;
            windUnit = " km/h";
            tempUnit = "°C";
        } else {
            temperature = Util.celsiusToFahrenheit(temperature);
            dew = Util.celsiusToFahrenheit(dew);
        }

        float risk1 = data.getFloat("day1");
        float risk2 = data.getFloat("day2");
        float risk3 = data.getFloat("day3");
        risk2 *= 0.925f;
        // Day 3 is scaled by 0.85 and capped at 1.4, e.g. 2.0 becomes 1.7 and then 1.4.
        risk3 = Math.min(risk3 * 0.85f, 1.4f);
        humidity *= 100;

        // The metric division undoes the km/h scaling, so fire risk always sees the raw wind
        // value.
        float fireRisk = calcFireRisk(ClientConfig.metric ? windspeed / 1.609 : windspeed, humidity, moisture);

        // Time until (or since) the next risk peak
        float peakRiskOffset = data.getFloat("peakOffset");
        int curTime = (int)((level.getDayTime() + 1000L) % 24000L);
        peakRiskOffset -= curTime;
        // The day time is first folded into one 24000-tick day, shifted by 1000 ticks; ticks then
        // become minutes at 20 per second, e.g. 1200 ticks ahead gives 1.0 and "In 1 minute",
        // while 600 ticks gives 0.5 and then "In 30 seconds".
        float minutes = peakRiskOffset / 20 / 60;
        int val = (int) Math.floor(minutes);
        String peakString = String.format(val == 1 ? "In %s minute" : "In %s minutes", val);
        if (minutes < 1) {
            val = (int) Math.floor(minutes * 60);
            peakString = String.format(val == 1 ? "In %s second" : "In %s seconds", val);
        }
        // Later checks override earlier ones: from zero down to just above minus one minute reads
        // "Now", and -2.5 reads "2 minutes ago".
        if (minutes <= 0) peakString = "Now";
        if (minutes <= -1) {
            val = (int) Math.floor(-minutes);
            peakString = String.format(val == 1 ? "%s minute ago" : "%s minutes ago", val);
        }

        Component message = Component.literal("Wind: " + (int)windspeed + windUnit + " " + angleToDir((int) windAngle) + "\n")
                .append("Temp: " + (int)temperature + tempUnit + "\n")
                .append("Dew: " + (int)dew + tempUnit + "\n")
                .append("Humidity: " + (int)humidity + "%\n")
                .append("Soil Moisture: " + (int)moisture + "%\n")
                .append("Fire Risk: ").append(fireRisk(fireRisk)).append("\n")
                .append("Day 1 Risk: ").append(colorRisk(risk1)).append("\n")
                .append("Day 2 Risk: ").append(colorRisk(risk2)).append("\n")
                .append("Day 3 Risk: ").append(colorRisk(risk3)).append("\n")
                .append("Next Risk Peak: " + peakString);

        Minecraft.getInstance().player.sendSystemMessage(message);
        ci.cancel();
    }

    @Unique
    private static float calcFireRisk(double windspeed, float humidity, float moisture) {
        // Humidity above 85% raises the effective soil moisture, doubled and capped at 25 points;
        // e.g. 95% gives (0.95 - 0.85) * 2 = 0.2, so moisture is at least 20.
        float roughHumidity = humidity / 100f - 0.85f;
        roughHumidity *= 2f;
        roughHumidity = Math.clamp(roughHumidity, 0f, 0.25f);
        roughHumidity *= 100f;
        moisture = Math.max(roughHumidity, moisture);

        int intensity = 0;
        // Each term is truncated before summing, then the sum is damped by dryness and clamped to
        // 1–10; e.g. wind 21 and moisture 10 give 9 + 1 = 10, times 0.9^0.85 ≈ 0.914, truncated to
        // 9, which returns tier 3.
        intensity += (int) Math.pow(windspeed / 7, 2);
        intensity += (int) (Math.pow((100.0 - moisture) / 100.0, 1.15) * 2);
        intensity = (int) Math.clamp(intensity * Math.pow((100.0 - moisture) / 100.0, 0.85), 1.0, 10.0);

        if (intensity >= 8) return 3f;
        if (intensity >= 5) return 2f;
        if (intensity >= 3) return 1f;
        return 0f;
    }

    private static Component fireRisk(float risk) {
        String riskStr;
        ChatFormatting color;
        if (risk >= 3) {
            riskStr = "EXTREME (3/3)";
            color = ChatFormatting.LIGHT_PURPLE;
        } else if (risk >= 2) {
            riskStr = "CRITICAL (2/3)";
            color = ChatFormatting.DARK_RED;
        } else if (risk >= 1) {
            riskStr = "ELEVATED (1/3)";
            color = ChatFormatting.GOLD;
        } else {
            riskStr = "NONE (0/3)";
            color = ChatFormatting.GRAY;
        }
        return Component.literal(riskStr).withStyle(color);
    }

    private static Component colorRisk(float risk) {
        String riskStr = Util.riskToString(risk);
        ChatFormatting color;
        // Colors follow the prefix of the label from Util.riskToString; a label matching none is
        // shown white.
        if (riskStr.startsWith("NONE")) color = ChatFormatting.GRAY;
        else if (riskStr.startsWith("TSTM")) color = ChatFormatting.GREEN;
        else if (riskStr.startsWith("MRGL")) color = ChatFormatting.DARK_GREEN;
        else if (riskStr.startsWith("SLGT")) color = ChatFormatting.YELLOW;
        else if (riskStr.startsWith("ENH")) color = ChatFormatting.GOLD;
        else if (riskStr.startsWith("MDT")) color = ChatFormatting.RED;
        else if (riskStr.startsWith("HIGH")) color = ChatFormatting.LIGHT_PURPLE;
        else color = ChatFormatting.WHITE;
        return Component.literal(riskStr).withStyle(color);
    }

    private static String angleToDir(float angle) {
        String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Adding 22.5 centres each 45-degree sector on its direction and the modulo folds the top
        // sector back to N; e.g. 350 gives 8 % 8 = 0, N, and 100 gives 2, E.
        int index = (int)((angle + 22.5f) / 45f) % 8;
        return dirs[index];
    }
}
