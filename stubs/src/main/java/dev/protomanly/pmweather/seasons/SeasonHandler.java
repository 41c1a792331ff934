// Stand-in for the weather mod's seasons: a year of twelve months of eight days each.
package dev.protomanly.pmweather.seasons;

import net.minecraft.world.level.Level;

public class SeasonHandler {
    public static final int DAYS_PER_MONTH = 8;
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    private static double daysIntoYear(Level level) {
        return (level.getDayTime() / 24000.0) % (12 * DAYS_PER_MONTH);
    }

    /**
     * 1 for January to 12 for December.
     */
    public static int getMonth(Level level) {
        return (int) (daysIntoYear(level) / DAYS_PER_MONTH) + 1;
    }

    public static String getMonthName(int month) {
        return MONTHS[month - 1];
    }

    public static int getDayInMonth(Level level) {
        return (int) (daysIntoYear(level) % DAYS_PER_MONTH) + 1;
    }

    /**
     * The month with its elapsed fraction: 1.0 at the start of January, just under 13.0 at the end
     * of December.
     */
    public static float getSmoothedMonthTime(Level level) {
        return (float) (daysIntoYear(level) / DAYS_PER_MONTH) + 1f;
    }
}
