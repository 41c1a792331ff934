// Stand-in for the game's EditBox: a text field that takes typed characters while focused, up to
// its maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Appends at the end with no cursor; the game also refuses § and DEL.
        if (!isFocused() || c < ' ') return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    /**
     * Backspace deletes the last character; a focused box takes every other key as well, so it
     * never reaches the screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) return false;
        if (keyCode == KEY_BACKSPACE && !value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }
}
