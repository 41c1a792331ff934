// Stand-in for the game's chat: keeps the messages and prints each one.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // Unbounded here; the game keeps only the last hundred messages.
        messages.add(message);
        System.out.println("[Chat] " + message.getString());
    }

    public List<Component> getMessages() {
        return messages;
    }
}
