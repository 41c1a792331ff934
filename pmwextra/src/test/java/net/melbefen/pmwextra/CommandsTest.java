/*
 * Drives the storm commands through an integrated game and checks the server's overworld storm
 * list against the client handler's copy. It covers clearing all storms, every spawn form with and
 * without coordinates, and the refusals: a console sender, a missing dimension handler,
 * out-of-range arguments and too low a permission level.
 */
package net.melbefen.pmwextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.melbefen.pmwextra.storms.EnhSupercell;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * The order matters: index % 4 gives the expected stormType, so supercell is 0, squall 1,
     * cyclone 2, firewhirl 3, and tornado wraps round to 0.
     */
    private static final List<String> KINDS = List.of("supercell", "squall", "cyclone", "firewhirl", "tornado");

    private static List<Storm> serverStorms() {
        return GameBusEvents.MANAGERS.get(Level.OVERWORLD).getStorms();
    }

    /**
     * Four decimals let positions and velocities be compared as plain strings.
     */
    private static String xyz(Vec3 v) {
        return String.format("%.4f %.4f %.4f", v.x, v.y, v.z);
    }

    /** Runs a line as the console does and returns what it printed. */
    private static String console(MinecraftServer server, String line) {
        // System.out is swapped for a buffer to catch the console's reply and restored in finally,
        // so a throwing command never leaves output redirected. strip drops the trailing newline.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        } finally {
            System.setOut(out);
        }
        return printed.toString().strip();
    }

    @Test
    void clearAllRemovesEveryStormOnServerAndClient() {
        TestGame game = new TestGame();
        game.run("/storm spawn tornado 150 80");
        game.run("/storm spawn squall 2 40 50 50");
        game.run("/storm spawn firewhirl 30 10 9 9");
        // Three storms on the client show that the spawns were synced before the clear is checked.
        assertEquals(3, GameBusClientEvents.weatherHandler.getStorms().size());
        assertEquals("Successfully cleared all storms", game.run("/storm clear all"));
        assertEquals(0, serverStorms().size());
        assertEquals(0, GameBusClientEvents.weatherHandler.getStorms().size());
    }

    @Test
    void eachSpawnFormMakesSetsUpAddsAndSyncsItsStorm() {
        TestGame game = new TestGame();
        // A three-block tower on column (-4, 5): its ground is y 67, the flat world's is 64.
        for (int y = 64; y < 67; y++) game.level().setBlock(new BlockPos(-4, y, 5), Blocks.STONE.defaultBlockState(), 3);
        String player = "0.5000 64.0000 0.5000";
        // Squalls drift at a tenth of the wind at build height + 1: the base wind (6, 0, 8) scaled
        // by 1 + (321 - 64) / 64.
        String drift = " (3.0094 0.0000 4.0125)";
        // Each row holds the command, the chat reply, the expected position and the setup string
        // built below. Worked drift: 1 + 257 / 64 = 5.0156, times (6, 0, 8) gives (30.094, 0,
        // 40.125), and a tenth of that is the drift. Tornadoes, cyclones and fire whirls given
        // coordinates stand on the ground (67 on the tower), while supercells and squalls given
        // coordinates are placed at y 320.
        String[][] forms = {
                {"/storm spawn tornado 150 80", "Spawned 80 block wide tornado with 150 mph winds",
                        player, "3 3 150 150 0 80.0 80"},
                {"/storm spawn tornado 150 80 -3.7 5.5", "Spawned 80 block wide tornado with 150 mph winds at (-3.7, 67.0, 5.5)",
                        "-3.7000 67.0000 5.5000", "3 3 150 150 0 80.0 80"},
                {"/storm spawn cyclone 100 300", "Spawned 300 block wide cyclone with 100 mph winds",
                        player, "0 3 100 100 100 300.0 300"},
                {"/storm spawn cyclone 100 300 -3.1 5", "Spawned 300 block wide cyclone with 100 mph winds at (-3.1, 67.0, 5.0)",
                        "-3.1000 67.0000 5.0000", "0 3 100 100 100 300.0 300"},
                {"/storm spawn firewhirl 30 10", "Spawned 10 block wide fire whirl with 30 mph winds",
                        player, "0 0 30 30 0 10.0 10"},
                {"/storm spawn firewhirl 0 10 -3.9 5.2", "Spawned 10 block fire whirl with 0 mph winds at (-3.9, 67.0, 5.2)",
                        "-3.9000 67.0000 5.2000", "0 0 0 0 0 10.0 10"},
                {"/storm spawn supercell 2 50", "Spawned stage 2 supercell with 50% energy", player, "2 50 true"},
                {"/storm spawn supercell 1 60 100 -200", "Spawned stage 1 supercell with 60% energy at (100.0, 320.0, -200.0)",
                        "100.0000 320.0000 -200.0000", "1 60 true"},
                {"/storm spawn squall 3 70", "Spawned stage 3 squall line with 70% energy", player, "0 0 3 70" + drift},
                {"/storm spawn squall 2 40 50 50", "Successfully spawned squall line at (50.0, 320.0, 50.0) at stage 2 and 40% energy",
                        "50.0000 320.0000 50.0000", "0 0 2 40" + drift},
        };
        for (String[] form : forms) {
            // The storm kind is the third word of the command.
            String kind = form[0].split(" ")[2];
            assertEquals(form[1], game.run(form[0]));
            // The newest storm on each side is the one just spawned; the matching ID shows the
            // client copy belongs to that storm.
            Storm s = serverStorms().getLast();
            Storm c = GameBusClientEvents.weatherHandler.getStorms().getLast();
            int type = KINDS.indexOf(kind) % 4;
            assertEquals(type, s.stormType, form[0]);
            // Because tornado also maps to type 0, tornadoes are expected to be EnhSupercell
            // instances too.
            assertEquals(type == 0, s instanceof EnhSupercell, form[0]);
            assertEquals(form[2], xyz(s.position), form[0]);
            assertEquals(s.ID, c.ID, form[0]);
            assertEquals(form[2], xyz(c.position), form[0]);
            String setup = switch (kind) {
                // For supercells the setup only requires the max stage and max progress to be at
                // least the spawned stage and energy.
                case "supercell" -> s.stage + " " + s.energy + " " + (s.maxStage >= s.stage && s.maxProgress >= s.energy);
                case "squall" -> s.stage + " " + s.energy + " " + s.maxStage + " " + s.maxProgress + " (" + xyz(s.velocity) + ")";
                default -> s.stage + " " + s.maxStage + " " + s.windspeed + " " + s.maxWindspeed + " "
                        + s.cycloneWindspeed + " " + s.width + " " + s.maxWidth;
            };
            assertEquals(form[3], setup, form[0]);
        }
        // Each form must have added exactly one storm.
        assertEquals(forms.length, serverStorms().size());

        // Wind weaker than 10 there keeps its direction at length 10.
        GameBusEvents.MANAGERS.get(Level.OVERWORLD).baseWind = new Vec3(0.3, 0, 0.4);
        game.run("/storm spawn squall 1 40 5 5");
        // The scaled wind (2.51, 0, 3.34) has length 4.18, under 10, so it is stretched to (6, 0,
        // 8); a tenth of that is the velocity.
        assertEquals("0.6000 0.0000 0.8000", xyz(serverStorms().getLast().velocity));
    }

    @Test
    void consoleMissingHandlerPermissionAndRangeAreRefused() {
        TestGame game = new TestGame();
        MinecraftServer server = game.minecraft.getSingleplayerServer();
        for (String kind : KINDS) {
            // The console has no player, so forms without coordinates are refused. The coordinate
            // form below spawns on the flat ground at y 64.
            assertEquals("[Server] §cThis command must be run by a player", console(server, "/storm spawn " + kind + " 2 50"));
        }
        assertEquals("[Server] Spawned 50 block wide tornado with 2 mph winds at (7.0, 64.0, 7.0)",
                console(server, "/storm spawn tornado 2 50 7 7"));
        assertEquals(1, serverStorms().size());

        // The handler is put back in finally, so a failed assertion doesn't leave the overworld
        // without a handler for the checks that follow.
        WeatherHandler handler = GameBusEvents.MANAGERS.remove(Level.OVERWORLD);
        try {
            for (String kind : KINDS) {
                for (String pos : List.of("", " 7 7")) {
                    assertEquals("§cNo weather handler found for this dimension", game.run("/storm spawn " + kind + " 2 50" + pos));
                }
            }
        } finally {
            GameBusEvents.MANAGERS.put(Level.OVERWORLD, handler);
        }

        // Each line has one argument just outside its range (squall stage 4, supercell stage 3, 0
        // mph, width 0, energy 101), which Brigadier's integer bounds reject before any storm is
        // made.
        for (String line : List.of("/storm spawn squall 4 50", "/storm spawn supercell 3 50", "/storm spawn tornado 0 50",
                "/storm spawn cyclone 5 0 7 7", "/storm spawn squall 2 101")) {
            assertTrue(game.run(line).startsWith("§cInteger must not be"), line);
        }
        assertEquals(1, serverStorms().size());

        // Brigadier hides a command whose requirement fails, so level 1 sees it as unknown; level
        // 2 is enough.
        game.player.permissionLevel = 1;
        assertEquals("§cUnknown or incomplete command", game.run("/storm clear all"));
        assertEquals(1, serverStorms().size());
        game.player.permissionLevel = 2;
        assertEquals("Successfully cleared all storms", game.run("/storm clear all"));
        assertEquals(0, serverStorms().size());
    }
}
