package net.melbefen.pmwextra;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.WorldSave;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;

/**
 * Starts the add-on as the start command does, once per test JVM, with a config folder whose
 * server file sets windDamage to 7 and an out-of-range projectileForce; then a new integrated game
 * for each test.
 */
public final class TestGame {
    /**
     * A name-based UUID, so the player has the same id on every run.
     */
    public static final UUID PLAYER = UUID.nameUUIDFromBytes("Player".getBytes());

    static {
        try {
            // The path is relative to the working directory the tests run in.
            Path config = Files.createDirectories(Path.of("test-config"));
            Files.writeString(config.resolve("pmwextra-server.toml"),
                    "[\"Server Features\"]\n    windDamage = 7\n    projectileForce = 99\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This runs in the static block, so the add-on loads once per test JVM however many games
        // are made.
        ModLoader.load(Dist.CLIENT, Path.of("test-config"));
    }

    public final Minecraft minecraft = new Minecraft();
    public final WorldSave save;
    public final ServerPlayer player;

    public TestGame() {
        this(new WorldSave());
    }

    public TestGame(WorldSave save) {
        this.save = save;
        this.player = minecraft.startIntegratedGame(save, PLAYER);
    }

    public ServerLevel level() {
        return player.serverLevel();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) minecraft.tick();
    }

    /**
     * Runs a line as the player typed it in chat and returns the chat line it added last.
     */
    public String run(String command) {
        minecraft.getSingleplayerServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        var messages = minecraft.gui.getChat().getMessages();
        // Returns "" only when chat is empty. A command that adds no line returns the previous
        // last line.
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }
}
