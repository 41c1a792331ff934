// Stand-in for the weather mod's client settings.
package dev.protomanly.pmweather.config;

public class ClientConfig {
    public static boolean metric = false;
}
