/*
 * Declares the mod's settings as two NeoForge config specs, one for the server and one for the
 * client, each built in its own static block from a builder. Each defined value is kept in a
 * public static handle. The server spec groups wind, damage, tornado and lightning options under
 * one section, and the client spec holds only screen-shake intensity.
 */
package net.melbefen.pmwextra;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec.IntValue WIND_DAMAGE;
    public static final ModConfigSpec.IntValue WIND_EFFECT;
    public static final ModConfigSpec.BooleanValue ENHANCED_DAMAGE;
    public static final ModConfigSpec.DoubleValue WOBBLE_FORCE;
    public static final ModConfigSpec.BooleanValue VARIABLE_TORNADO_WIDTHS;
    public static final ModConfigSpec.DoubleValue REVIVAL_CHANCE;
    public static final ModConfigSpec.BooleanValue ENHANCED_LIGHTNING;

    static {
        // Every value defined between this push and the pop below is nested under this section
        // name in the config file.
        SERVER_BUILDER.push("Server Features");

        WIND_DAMAGE = SERVER_BUILDER
                .comment("How much damage wind does to players")
                .defineInRange("windDamage", 3, 0, 10);

        WIND_EFFECT = SERVER_BUILDER
                .comment("How much wind affects projectiles")
                .defineInRange("projectileForce", 4, 0, 10);

        ENHANCED_DAMAGE = SERVER_BUILDER
                .comment("Enables new damage method that makes storm damage more accurate but also more destructive")
                .define("enhancedDamage", true);

        WOBBLE_FORCE = SERVER_BUILDER
                .comment("Tornado wobble strength (High values may cause tornadoes to move unrealistically)")
                .defineInRange("wobblestrength", 0.55, 0.0, 1.0);



        VARIABLE_TORNADO_WIDTHS = SERVER_BUILDER
                .comment("Enable tornado widths randomly changing throughout the storm’s lifetime")
                .define("variableTornadoWidths", true);

        REVIVAL_CHANCE = SERVER_BUILDER
                .comment("Chance for tornado to be revived (0=never, 1=always)")
                .defineInRange("stormRevivalChance", 0.2, 0.0, 1);

        ENHANCED_LIGHTNING = SERVER_BUILDER
                .comment("Makes lightning frequency scale with tornado strength")
                .define("enhancedLightning", true);


        SERVER_BUILDER.pop();
        // Building comes after pop so the section is closed before the spec is fixed.
        SERVER_SPEC = SERVER_BUILDER.build();
    }

    /**
     * Must stay above the second static block: static initializers run in textual order, so
     * placing this below it would leave the builder null when that block runs.
     */
    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.DoubleValue SHAKE_INTENSITY;

    static {
        CLIENT_BUILDER.push("Client Features");

        SHAKE_INTENSITY = CLIENT_BUILDER
        .comment("How much your screen shakes")
                .defineInRange("shakeIntensity", 1.5, 0.0, 8.0);

        CLIENT_BUILDER.pop();
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }
}
