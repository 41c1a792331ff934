/*
 * Replaces a METAR block's chat report on the client with a colored one. The injected handler
 * reads wind, temperature, dew point, soil moisture, the day 1 to 3 risk values and a peak offset
 * from the tag. It converts units by the client's metric setting, sends the message, and then
 * cancels the original method. calcFireRisk turns wind, humidity and moisture into a tier from 0
 * to 3, which fireRisk labels; colorRisk colors the text from Util.riskToString, and angleToDir
 * names the wind direction.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.block.MetarBlock;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.util.Util;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MetarBlock.class)
public class MetarMixin {
    @Inject(method = "sendMessage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coloredMetarMessage(CompoundTag data, CallbackInfo ci) {
        // Without a local player it returns before ci.cancel(), so the original sendMessage runs
        // instead.
        if (Minecraft.getInstance().player == null) return;

        double windspeed = data.getDouble("windspeed");
        float windAngle = data.getFloat("windAngle");
        float temperature = data.getFloat("temp");
        float dew = data.getFloat("dew");
        float moisture = data.getFloat("moisture");
        // Humidity is taken from the Celsius values, before the Fahrenheit conversion below
        // changes temperature and dew.
        float humidity = (float) ThermodynamicEngine.getHumidity(temperature, dew);

        String windUnit = " MPH";
        String tempUnit = "°F";
        if (ClientConfig.metric) {
            // The stored speed is in miles per hour and the temperatures in Celsius, so metric
            // mode only rescales the wind.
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
        float peakRiskOffset = data.getFloat("peakOffset");
        // Scaled to a percentage for display; calcFireRisk divides it by 100 again, and it gets
        // windspeed already in km/h when metric mode is on.
        humidity *= 100;

        float fireRisk = calcFireRisk(windspeed, humidity, moisture);

        // The offset counts ticks at 20 per second: anything below 1200 (one minute) shows Now,
        // and 36000 gives 36000 / 20 / 60 = 30 minutes, floored.
        String peakTime = peakRiskOffset < 1200
                ? "Now"
                : String.format("In %s minutes", (int) Math.floor(peakRiskOffset / 20f / 60f));

        Component message = Component.literal("Wind: " + (int) windspeed + windUnit + " " + angleToDir((int) windAngle) + "\n")
                .append("Temp: " + (int) temperature + tempUnit + "\n")
                .append("Dew: " + (int) dew + tempUnit + "\n")
                .append("Humidity: " + (int) humidity + "%\n")
                .append("Soil Moisture: " + (int) moisture + "%\n")
                .append("Fire Risk: ").append(fireRisk(fireRisk)).append("\n")
                .append("Day 1 Risk: ").append(colorRisk(risk1)).append("\n")
                .append("Day 2 Risk: ").append(colorRisk(risk2)).append("\n")
                .append("Day 3 Risk: ").append(colorRisk(risk3)).append("\n")
                .append("Next Risk Peak: " + peakTime);

        Minecraft.getInstance().player.sendSystemMessage(message);
        ci.cancel();
    }

    /**
     * Humidity above 85% sets a moisture floor of (h - 0.85) * 2 * 100, capped at 25. Squared wind
     * over 7 and a dryness term are then added, each truncated, and the sum is scaled by
     * dryness^0.85 and clamped to 1..10. Example: humidity 95, moisture 10 and wind 21 give floor
     * 20, so moisture 20; 9 + (int)(0.8^1.15 * 2 = 1.55) = 10; 10 * 0.8^0.85 = 8.27, truncated to
     * 8, which is tier 3.
     */
    @Unique
    private static float calcFireRisk(double windspeed, float humidity, float moisture) {
        float roughHumidity = humidity / 100f;

        roughHumidity -= .85f;
        roughHumidity *= 2f;
        roughHumidity = Math.clamp(roughHumidity, 0f, 0.25f);
        roughHumidity *= 100f;

        moisture = Math.max(roughHumidity, moisture);

        int intensity = 0;

        intensity += (int) Math.pow(windspeed / 7, 2);
        intensity += (int) (Math.pow((100.0 - moisture) / 100, 1.15) * 2);

        // The lower bound of 1 keeps intensity above 0, yet full moisture (factor 0) still ends at
        // tier 0.
        intensity = (int) Math.clamp(intensity * Math.pow((100.0 - moisture) / 100, .85), 1, 10);


        if (intensity >= 8) return 3; // extreme
        if (intensity >= 5) return 2; // critical
        if (intensity >= 3) return 1; // elevated
        return 0;
    }

    /**
     * The tiers use >= thresholds, so a fractional value falls to the band below it.
     */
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

    /**
     * Picks the color from the prefix of the text Util.riskToString returns; any other text is
     * white.
     */
    private static Component colorRisk(float risk) {
        String riskStr = Util.riskToString(risk);
        ChatFormatting color;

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
        // Adding 22.5 centers each 45-degree sector on its direction: 350 gives 372.5 / 45 = 8,
        // and 8 % 8 = 0, which is N; 100 gives 2, which is E.
        int index = (int) ((angle + 22.5f) / 45f) % 8;
        return dirs[index];
    }
}
