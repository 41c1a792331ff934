// Stand-in for the game's launch: loads the mods as the loader does, starts an integrated game
// with one player, then runs each line typed on standard input as that player's chat command and
// lets the world tick a second between lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.WorldSave;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.ModLoader;

public class Main {
    public static void main(String[] args) throws IOException {
        // The arguments are ignored here, unlike the game's Main, which parses launch options from
        // them.
        ModLoader.load(Dist.CLIENT, Path.of("config"));
        if (MixinAgent.isActive()) MixinAgent.audit();
        Minecraft minecraft = new Minecraft();
        ServerPlayer player = minecraft.startIntegratedGame(new WorldSave(), UUID.nameUUIDFromBytes("Player".getBytes()));
        System.out.println("Game started; type commands, e.g. /storm clear all");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            minecraft.getSingleplayerServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.strip());
            for (int i = 0; i < 20; i++) minecraft.tick();
            minecraft.renderFrame();
        }
        minecraft.stopIntegratedGame();
    }
}
