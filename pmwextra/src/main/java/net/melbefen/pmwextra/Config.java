/*
 * Builds three NeoForge config specs (server, client and debug), each from its own builder in its
 * own static block, and exposes every option as a public static value handle that other classes
 * read with get(). Options are grouped under named sections with push and pop. Each define call
 * fixes the saved key, the default and, for ranged values, the accepted bounds. Each spec is
 * complete only after build(), which has to be the last step of its block.
 */
package net.melbefen.pmwextra;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Static initializers run in textual order, so each builder field must be declared above the
     * static block that uses it; CLIENT_BUILDER and DEBUG_BUILDER follow the same layout further
     * down.
     */
    private static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec.IntValue WIND_DAMAGE;
    public static final ModConfigSpec.IntValue WIND_EFFECT;
    public static final ModConfigSpec.DoubleValue WOBBLE_FORCE;
    public static final ModConfigSpec.DoubleValue REVIVAL_CHANCE;
    public static final ModConfigSpec.BooleanValue OVERCAST_PRECIP;
    public static final ModConfigSpec.BooleanValue ENVIRONMENTAL_CELLS;
    public static final ModConfigSpec.BooleanValue LCL_CLOUDS;
    public static final ModConfigSpec.DoubleValue RAIN_THRESHOLD;
    public static final ModConfigSpec.BooleanValue ENHANCED_DAMAGE;
    public static final ModConfigSpec.BooleanValue VARIABLE_TORNADO_WIDTHS;
    public static final ModConfigSpec.BooleanValue ENHANCED_LIGHTNING;


    static {
        // Every define between this push and the next pop is stored under this section name; a
        // push without its matching pop would nest the following section inside this one.
        SERVER_BUILDER.push("Server Features");

        OVERCAST_PRECIP = SERVER_BUILDER.comment("Enables PMW non-storm precipitation")
                .define("overcastPrecip", true);
        LCL_CLOUDS = SERVER_BUILDER.comment("Makes cloud heights change based on the in game LCL")
                .define("lclClouds", true);
        // Integer option in 0 to 10, default 3; the file stores the key string, not the field
        // name.
        WIND_DAMAGE = SERVER_BUILDER.comment("How much damage wind does to players").defineInRange("windDamage", 3, 0, 10);
        // Stored under "projectileForce"; the projectile wind code returns early when this reads 0
        // and otherwise scales linearly with it.
        WIND_EFFECT = SERVER_BUILDER.comment("How much wind affects projectiles")
                .defineInRange("projectileForce", 4, 0, 10);

        SERVER_BUILDER.pop();
        SERVER_BUILDER.push("Storm Features");

        // Changing the key string "environmentalCells" resets players' saved setting.
        ENVIRONMENTAL_CELLS = SERVER_BUILDER.comment("Makes Supercell rain intensity change throughout its" +
                " lifetime based on humidity").define("environmentalCells", true);
        // The lower bound is 0.11 rather than 0, so the config can weaken the wobble but never
        // switch it off.
        WOBBLE_FORCE = SERVER_BUILDER.comment("Tornado wobble strength (High values may cause tornadoes to move unrealistically)")
                .defineInRange("wobblestrength", 0.55d, 0.11d, 1d);
        // Fraction in 0 to 1, default 0.2.
        REVIVAL_CHANCE = SERVER_BUILDER.comment("Chance for tornado to be revived (0=never, 1=always)").defineInRange("stormRevivalChance", 0.2d, 0d, 1d);
        RAIN_THRESHOLD = SERVER_BUILDER.comment("The relative humidity needed for rain to occur in supercells").defineInRange("rainthreshold", 0.5d, 0d, 1d);
        ENHANCED_DAMAGE = SERVER_BUILDER.comment("Enables new damage method that makes storm damage more accurate but also more destructive")
                .define("enhancedDamage", true);
        VARIABLE_TORNADO_WIDTHS = SERVER_BUILDER.comment("Enable tornado widths randomly changing throughout the storm’s lifetime")
                .define("variableTornadoWidths", true);
        ENHANCED_LIGHTNING = SERVER_BUILDER.comment("Makes lightning frequency scale with tornado strength")
                .define("enhancedLightning", true);

        SERVER_BUILDER.pop();
        // Every define has to come before build(); the returned spec is what SERVER_SPEC exposes.
        SERVER_SPEC = SERVER_BUILDER.build();
    }

    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.BooleanValue CALENDAR_UI;
    public static final ModConfigSpec.DoubleValue SHAKE_INTENSITY;
    public static final ModConfigSpec.BooleanValue MORNING_FOG;


    static {
        CLIENT_BUILDER.push("Client Features");

        CALENDAR_UI = CLIENT_BUILDER.comment("Enables Calendar HUD").define("calendarUi", true);
        // Default 1.5 within 0 to 8; the shake code divides it by 100, so the maximum 8 gives a
        // factor of 0.08.
        SHAKE_INTENSITY = CLIENT_BUILDER.comment("How much your screen shakes").defineInRange("shakeIntensity", 1.5d, 0, 8d);
        MORNING_FOG = CLIENT_BUILDER.comment("Enables morning fog").define("morningFog", true);

        CLIENT_BUILDER.pop();
        CLIENT_BUILDER.push("Experimental Features");

        CLIENT_BUILDER.pop();
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }

    private static final ModConfigSpec.Builder DEBUG_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec DEBUG_SPEC;
    public static final ModConfigSpec.BooleanValue LIVE_SOUNDING;

    static {
        DEBUG_BUILDER.push("Debug tools");

        LIVE_SOUNDING = DEBUG_BUILDER.comment("Makes the sounding viewer display a live snapshot of the atmosphere " +
                "(When connected to platform").define("liveSounding", false);

        DEBUG_BUILDER.pop();

        DEBUG_SPEC = DEBUG_BUILDER.build();
    }
}
