// Stand-in for the weather mod's Util: risk labels and unit conversion.
package dev.protomanly.pmweather.util;

public class Util {
    private static final String[] LABELS = {"NONE", "TSTM", "MRGL (1/5)", "SLGT (2/5)", "ENH (3/5)", "MDT (4/5)", "HIGH (5/5)"};
    private static final float[] THRESHOLDS = {0.05f, 0.2f, 0.4f, 0.7f, 1.0f, 1.4f};

    /**
     * Risk runs from 0 upwards; each threshold passed moves one label up.
     */
    public static String riskToString(float risk) {
        int i = 0;
        while (i < THRESHOLDS.length && risk >= THRESHOLDS[i]) i++;
        return LABELS[i];
    }

    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }
}
