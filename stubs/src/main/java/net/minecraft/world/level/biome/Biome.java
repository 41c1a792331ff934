// Stand-in for the game's Biome: only its climate settings.
package net.minecraft.world.level.biome;

public class Biome {
    private final ClimateSettings climate;

    public Biome(float temperature, float downfall) {
        this.climate = new ClimateSettings(temperature, downfall);
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climate;
    }

    public record ClimateSettings(float temperature, float downfall) {
    }
}
