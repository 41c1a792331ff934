// Stand-in for the weather mod's server settings.
package dev.protomanly.pmweather.config;

public class ServerConfig {
    public static double stormSize = 2048;
    public static boolean environmentSystem = true;
    public static double maxTornadoWidth = 300;
}
