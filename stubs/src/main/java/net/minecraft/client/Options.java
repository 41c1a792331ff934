// Stand-in for the game's client Options.
package net.minecraft.client;

public class Options {
    /**
     * Only hideGui; the game's Options holds many more settings.
     */
    public boolean hideGui;
}
