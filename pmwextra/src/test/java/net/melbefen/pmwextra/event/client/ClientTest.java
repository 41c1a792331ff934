/*
 * Checks client-side effects through ticks and rendered frames. It covers camera shake that eases
 * in and out with the wind above the player and the calendar HUD with its season colour. It also
 * covers block tooltips, and the volume shader's uniforms: the eased LCL height, per-storm size
 * multipliers and time-of-day fog and overcast values. The server and client weather handlers are
 * separate, so wind is set on both.
 */
package net.melbefen.pmwextra.event.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.item.ModItems;
import dev.protomanly.pmweather.weather.Sounding;

import java.util.List;

import net.melbefen.pmwextra.Config;
import net.melbefen.pmwextra.TestGame;
import net.melbefen.pmwextra.storms.EnhSupercell;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.WorldSave;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * The single tick moves the day time on by one, so 24 × 24000 - 1 lands on the start of day 24
     * and 999 becomes 1000.
     */
    private static TestGame startAt(long gameTime, long dayTime) {
        WorldSave save = new WorldSave();
        save.gameTime = gameTime;
        save.dayTime = dayTime;
        TestGame game = new TestGame(save);
        game.tick(1);
        return game;
    }

    /**
     * The shake is the largest absolute camera angle in the frame rendered after one tick.
     */
    private static float shake(TestGame game) {
        game.tick(1);
        game.minecraft.renderFrame();
        var camera = game.minecraft.lastCamera;
        return Math.max(Math.abs(camera.getPitch()), Math.max(Math.abs(camera.getYaw()), Math.abs(camera.getRoll())));
    }

    /**
     * Both sides read their own handler, so the wind is set on each.
     */
    private static void wind(double x) {
        GameBusEvents.MANAGERS.get(Level.OVERWORLD).baseWind = new Vec3(x, 0, 0);
        GameBusClientEvents.weatherHandler.baseWind = new Vec3(x, 0, 0);
    }

    @Test
    void cameraShakesInStrongWindAloftEasingInAndOut() {
        TestGame game = new TestGame();
        // Calm air: any shake left from before eases out and the camera stays still.
        for (int i = 0; i < 100; i++) shake(game);
        assertEquals(0, shake(game));
        // A roof over the player: the shake reads the wind 8 blocks up, 100 * 1.125 mph.
        game.level().setBlock(new BlockPos(0, 66, 0), Blocks.STONE.defaultBlockState(), 3);
        wind(100);
        // It eases a tenth of the way a tick to (112.5 - 40) * 1.5 / 100 * 0.1 (shakeIntensity 1.5).
        float target = 72.5f * 0.015f * 0.1f, first = 0;
        // Waits up to 20 ticks for the first nonzero shake, which must stay within half of the
        // target.
        for (int i = 0; i < 20 && first == 0; i++) first = shake(game);
        assertTrue(first > 0 && first <= 5 * 0.1f * target, "first " + first);
        float most = 0;
        for (int i = 0; i < 40; i++) most = Math.max(most, shake(game));
        assertTrue(most > 5 * 0.1f * target && most <= 5 * target, "most " + most);
        // 10 × 1.125 = 11.25 mph is below the 40 mph start, so the shake eases back to 0.
        wind(10);
        for (int i = 0; i < 100; i++) shake(game);
        assertEquals(0, shake(game));
    }

    @Test
    void calendarDrawsTheSeasonsDateInItsColourWhenShown() {
        // Day 24 of the year is April 1, where the colour is the second stop (0.4, 0.867, 0.267).
        TestGame game = startAt(0, 24 * 24000 - 1);
        game.minecraft.renderFrame();
        // 0.4, 0.867 and 0.267 of 255 give the 0x66, 0xDD and 0x44 channels, drawn opaque at (5,
        // 28).
        assertEquals(List.of(new GuiGraphics.Drawn("April 1", 5, 28, 0xFF66DD44)), game.minecraft.lastFrame.drawn());
        game.minecraft.options.hideGui = true;
        game.minecraft.renderFrame();
        assertEquals(List.of(), game.minecraft.lastFrame.drawn());
        game.minecraft.options.hideGui = false;
        // The calendar setting is restored in finally because config values outlive this game.
        Config.CALENDAR_UI.set(false);
        try {
            game.minecraft.renderFrame();
            assertEquals(List.of(), game.minecraft.lastFrame.drawn());
        } finally {
            Config.CALENDAR_UI.set(true);
        }
    }

    @Test
    void blockTooltipsShowWindStrengthByEfBandAndFire() {
        TestGame game = new TestGame();
        assertEquals(List.of("§7Wind Strength: §e115 mph", "§cFlammable"), tooltip(game, Blocks.OAK_PLANKS));
        assertEquals(List.of("§7Wind Strength: §6140 mph", "§cFlammable"), tooltip(game, Blocks.OAK_LOG));
        assertEquals(List.of("§7Wind Strength: §b70 mph", "§cFlammable"), tooltip(game, Blocks.WHITE_WOOL));
        assertEquals(List.of("§7Wind Strength: §f60 mph", "§cFlammable"), tooltip(game, Blocks.OAK_LEAVES));
        assertEquals(List.of("§7Wind Strength: §d210 mph", "§6Scorches"), tooltip(game, Blocks.STONE));
        assertEquals(List.of("§7Wind Strength: §a90 mph"), tooltip(game, Blocks.GLASS));
        assertEquals(List.of(), tooltip(game, ModItems.WEATHER_BALLOON.get()));
    }

    /**
     * A block is wrapped in a BlockItem; subList(1) drops the item name, leaving only the lines
     * the add-on adds.
     */
    private static List<String> tooltip(TestGame game, Object blockOrItem) {
        Item item = blockOrItem instanceof Block block ? new BlockItem(block) : (Item) blockOrItem;
        List<Component> lines = new ItemStack(item, 1).getTooltipLines(game.minecraft.player);
        return lines.subList(1, lines.size()).stream().map(Component::getString).toList();
    }

    @Test
    void volumeShaderGetsTheAddOnsUniformsEachFrame() {
        // Day time 1000 (after a tick): morning fog half gone, overcast 1.15 - 0.15 * 7000 / 9000.
        // Only the first 16 storms count: the 17th, a supercell, has no slot.
        TestGame game = startAt(1_000_000_000L, 999);
        // Eighteen storms with supercells at list indices 1 and 17. The uniform has 16 slots, so
        // only index 1 gets a size and cyclones leave 0.
        game.run("/storm spawn cyclone 100 20 3000 3000");
        game.run("/storm spawn supercell 1 50 3000 3000");
        for (int i = 0; i < 15; i++) game.run("/storm spawn cyclone 100 20 3000 3000");
        game.run("/storm spawn supercell 1 50 3000 3000");
        float[] lcl = frames(game);
        // The first frame samples the air at the player; each frame closes 0.8% of the gap.
        assertEquals(lclAtPlayer(game), lcl[0] + (lcl[1] - lcl[0]) / 0.008f, 0.05);
        // The next step is 0.992 of the one before.
        assertEquals(0.992f * (lcl[1] - lcl[0]), lcl[2] - lcl[1], 1e-4);
        float[] sizeMult = new float[16];
        sizeMult[1] = ((EnhSupercell) GameBusClientEvents.weatherHandler.getStorms().get(1)).sizeMult;
        assertTrue(sizeMult[1] > 0);
        assertArrayEquals(sizeMult, uniform("sizeMult"));
        assertEquals(1f, uniform("overcastPrecip")[0]);
        assertEquals(0.5f, uniform("morningFogStrength")[0], 1e-4);
        assertEquals(1.15f - 0.15f * 7 / 9, uniform("overcastMult")[0], 1e-4);

        // A world with an earlier game time, joined next, samples its own air on its first frame.
        game.minecraft.stopIntegratedGame();
        game = startAt(5000, 12999);
        lcl = frames(game);
        assertEquals(lclAtPlayer(game), lcl[0] + (lcl[1] - lcl[0]) / 0.008f, 0.05);
    }

    /**
     * Renders three frames and records lclHeight after each.
     */
    private static float[] frames(TestGame game) {
        float[] lcl = new float[3];
        for (int i = 0; i < 3; i++) {
            game.minecraft.renderFrame();
            lcl[i] = uniform("lclHeight")[0];
        }
        return lcl;
    }

    private static float lclAtPlayer(TestGame game) {
        Sounding sounding = new Sounding(GameBusClientEvents.weatherHandler, game.minecraft.player.position(),
                game.minecraft.level, 200, 8000);
        // The height is 1.2 per pressure unit below 960.5: an LCL pressure of 900.5 gives 72.
        return (960.5f - sounding.getSBParcel().lclP) * 1.2f;
    }

    private static float[] uniform(String name) {
        return GameBusClientEvents.PIPELINE.getUniformSafe(name).getFloats();
    }
}
