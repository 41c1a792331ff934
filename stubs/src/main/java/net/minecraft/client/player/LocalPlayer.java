// Stand-in for the game's LocalPlayer: the client's player; its messages go to the chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level);
        this.minecraft = minecraft;
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    /**
     * Closing the screen closes the menu on the server too.
     */
    @Override
    public void closeContainer() {
        super.closeContainer();
        var server = minecraft.getSingleplayerServer().getPlayerList().getPlayer(getUUID());
        if (server != null) server.closeContainer();
    }
}
