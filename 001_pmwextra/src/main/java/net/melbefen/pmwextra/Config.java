/*
 * Declares two NeoForge config specs, one for the server and one for the client, by filling a
 * builder for each in the static block and then building it. Every public handle is assigned there
 * before its spec is built. The server entries sit under one "Server Features" section. The client
 * entries are split into "Client Features" and "Experimental Features" by push/pop pairs, and each
 * push is popped before build. Other code reads the current setting through get() on these
 * handles, among them the storm and shader mixins and the screen shake handler.
 */
package net.melbefen.pmwextra;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration class for PMWExtra mod.
 * Handles both server and client configurations with validation and defaults.
 *
 * Server Features:
 * - Wind damage settings
 * - Enhanced damage system
 * - Tornado width variation
 * - Lightning effects
 *
 * Client Features:
 * - Screen shake intensity
 * - Dust cloud rendering
 * - Fog effects
 * - Experimental features
 */
public class Config {
    // Server configuration
    private static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
    /**
     * Built from SERVER_BUILDER only after all seven server entries are defined, so it covers
     * every server handle declared below.
     */
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec.IntValue WIND_DAMAGE;
    public static final ModConfigSpec.IntValue WIND_EFFECT;
    public static final ModConfigSpec.BooleanValue ENHANCED_DAMAGE;
    public static final ModConfigSpec.DoubleValue WOBBLE_FORCE;
    public static final ModConfigSpec.BooleanValue VARIABLE_TORNADO_WIDTHS;
    public static final ModConfigSpec.DoubleValue REVIVAL_CHANCE;
    public static final ModConfigSpec.BooleanValue ENHANCED_LIGHTNING;

    // Client configuration
    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
    /**
     * Built after both client sections are popped, so it holds all five client entries.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.DoubleValue SHAKE_INTENSITY;
    public static final ModConfigSpec.BooleanValue RENDER_SUBVORTS;
    public static final ModConfigSpec.BooleanValue WONKY_TORNADOES;
    public static final ModConfigSpec.BooleanValue DUST_CLOUDS;
    public static final ModConfigSpec.BooleanValue MORNING_FOG;

    static {
        // Server features with descriptive comments
        SERVER_BUILDER.push("Server Features");

        WIND_DAMAGE = SERVER_BUILDER
                .comment("How much damage wind does to players")
                .defineInRange("windDamage", 3, 0, 10);

        WIND_EFFECT  = SERVER_BUILDER
                .comment("How much wind affects projectiles")
                .defineInRange("projectileForce", 4, 0, 10);

        ENHANCED_DAMAGE = SERVER_BUILDER
                .comment("Enables new damage method that makes storm damage more accurate but also more destructive")
                .define("enhancedDamage", true);

        WOBBLE_FORCE = SERVER_BUILDER
                .comment("Tornado wobble strength (High values may cause tornadoes to move unrealistically)")
                .defineInRange("wobblestrength", 0.55, 0d, 1d);

        // When true, StormMixin steers storm width itself each tick, and its redirect replaces the
        // stock interpolation with the current width.
        VARIABLE_TORNADO_WIDTHS = SERVER_BUILDER
                .comment("Enable tornado widths randomly changing throughout the storm’s lifetime")
                .define("variableTornadoWidths", true);

        // StormMixin compares one nextFloat() draw against this per dying tornado, so the default
        // 0.2 revives about one eligible storm in five.
        REVIVAL_CHANCE = SERVER_BUILDER
                .comment("Chance for tornado to be revived (0=never, 1=always)")
                .defineInRange("stormRevivalChance", 0.2, 0.0, 1.0);

        ENHANCED_LIGHTNING = SERVER_BUILDER
                .comment("Makes lightning frequency scale with tornado strength")
                .define("enhancedLightning", true);

        SERVER_BUILDER.pop();
        SERVER_SPEC = SERVER_BUILDER.build();

        // Client features
        CLIENT_BUILDER.push("Client Features");
        // ScreenHandler divides this by 100 and multiplies wind above 40 km/h by it times 0.1: at
        // 1.5, a 90 km/h wind gives 50 × 0.015 × 0.1 = 0.075.
        SHAKE_INTENSITY = CLIENT_BUILDER
                .comment("How much your screen shakes")
                .defineInRange("shakeIntensity", 1.5, 0, 8.0);

        DUST_CLOUDS = CLIENT_BUILDER
                .comment("Renders tornado dust clouds")
                .define("dustClouds", true);

        // When false, ShaderMixin's fog curve returns 0 at every time of day.
        MORNING_FOG = CLIENT_BUILDER
                .comment("Enables morning fog")
                .define("morningFog", true);

        CLIENT_BUILDER.pop();

        // Experimental client features
        CLIENT_BUILDER.push("Experimental Features");
        // When false, ShaderMixin leaves every subvortex count at zero, so no vortex data reaches
        // the shader.
        RENDER_SUBVORTS = CLIENT_BUILDER
                .comment("Renders tornado subvorticies (Can only see them if wonky tornadoes is on")
                .define("renderSubvorts", false);

        WONKY_TORNADOES = CLIENT_BUILDER
                .comment("Makes it so the tornado can go transparent at times")
                .define("wonkyTornadoes", false);

        CLIENT_BUILDER.pop();
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }

}
