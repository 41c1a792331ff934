// Stand-in for the game's Font: fixed-width text metrics.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Six per character; the game sums each glyph's own width.
        return text.length() * 6;
    }
}
