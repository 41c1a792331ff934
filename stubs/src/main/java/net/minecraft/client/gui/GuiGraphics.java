// Stand-in for the game's GuiGraphics: records what a frame draws instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Drawn(String text, int x, int y, int color) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    /**
     * Records a fill as text instead of painting it; for example, a fill from 0,0 to 427,240
     * becomes "fill 427x240".
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill " + (x2 - x1) + "x" + (y2 - y1), x1, y1, color));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn(text, x, y, color));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }
}
