// Stand-in for the game's MinecraftServer: an overworld from a world save, the players, the
// commands, the tick loop and saving.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldSave;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final WorldSave save;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(WorldSave save) {
        this.save = save;
        // Only the overworld exists here; the game also loads the Nether and the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, save));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void start() {
        levels.values().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * The console's source: operator level 4, no player, replies printed.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld(), null, 4, c -> System.out.println("[Server] " + c.getString()));
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        levels.values().forEach(ServerLevel::tick);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        levels.values().forEach(level -> level.save(save));
    }

    public void stop() {
        saveAll();
        playerList.getPlayers().stream().toList().forEach(playerList::remove);
    }

    public void sendSystemMessage(Component message) {
        // This prints to standard output; the game writes it to the server log.
        System.out.println("[Server] " + message.getString());
    }
}
