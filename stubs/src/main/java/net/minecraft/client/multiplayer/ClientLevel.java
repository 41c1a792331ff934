// Stand-in for the game's ClientLevel: the client's copy of a level, showing the server's blocks
// and following its time.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.getPlacedBlocks());
        this.server = server;
        setBiome(server.getBiome(null).value());
    }

    public void tick() {
        dayTime = server.getDayTime();
        gameTime = server.getGameTime();
    }
}
