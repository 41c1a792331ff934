// Stand-in for the game's MutableComponent: a text part, its style and its siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // This replaces any earlier format; the game merges each ChatFormatting into the style, so
        // bold and a colour can combine.
        style = formatting;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /**
     * The text with § colour codes before styled parts, as the chat shows it.
     */
    public String toFormattedString() {
        StringBuilder sb = new StringBuilder(style == null ? text : "§" + style.code + text + "§r");
        siblings.forEach(s -> sb.append(s instanceof MutableComponent m ? m.toFormattedString() : s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
