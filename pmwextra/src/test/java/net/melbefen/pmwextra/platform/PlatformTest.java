/*
 * Tests the weather platform block through a TestGame: the placement hint, sneak-clicking to open
 * a PlatformScreen over a PlatformContainer, the name and three launch toggles saved by Confirm,
 * balloon slots kept per world, launches at fixed times of day, chunk forcing while a launch is
 * on, and the sounding reaching the client. Widgets are found by the start of their label rather
 * than by index, and toggles are pressed through onPress instead of mouse events. Balloons are
 * loaded by shift-clicking from the first hotbar slot, and counts are read from the menu's first
 * slot.
 */
package net.melbefen.pmwextra.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.block.ModBlocks;
import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.item.ModItems;

import java.util.List;

import net.melbefen.pmwextra.TestGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Each test uses its own positions: SoundingCache is static and keyed by position.
 */
class PlatformTest {
    /**
     * The player stands at the block centre so a later Confirm is within the 8-block range that
     * saving settings needs.
     */
    private static void place(TestGame game, BlockPos pos) {
        game.player.setPos(pos.getCenter());
        game.player.placeBlock(pos, ModBlocks.WEATHER_PLATFORM.get().defaultBlockState());
    }

    private static PlatformScreen open(TestGame game, BlockPos pos) {
        game.player.setShiftKeyDown(true);
        // The opening click is expected to return false; the screen is read at once, without a
        // tick.
        assertFalse(game.player.useBlock(pos, InteractionHand.MAIN_HAND));
        return (PlatformScreen) game.minecraft.screen;
    }

    private static AbstractWidget widget(PlatformScreen screen, String message) {
        // Prefix matching lets "Noon" find "Noon Launch: OFF"; orElseThrow fails the test when no
        // label matches. The name box is matched by its message, not its text.
        return screen.children().stream().filter(w -> w.getMessage().getString().startsWith(message)).findFirst().orElseThrow();
    }

    /**
     * Opens the menu, sets the name, presses the named launch toggles and then Confirm.
     */
    private static void confirm(TestGame game, BlockPos pos, String name, String... toggles) {
        // Confirm applies the name and the toggles pressed before it; a second press of a toggle
        // that is on turns it off, as the chunk test shows.
        PlatformScreen screen = open(game, pos);
        ((EditBox) widget(screen, "Platform Name")).setValue(name);
        for (String toggle : toggles) ((Button) widget(screen, toggle)).onPress();
        ((Button) widget(screen, "Confirm")).onPress();
    }

    /**
     * Opens the menu and shift-clicks the stack from the first hotbar slot into the platform.
     */
    private static void load(TestGame game, BlockPos pos, int balloons) {
        open(game, pos);
        // The stack is put into inventory slot 0 only after opening, while the menu is already
        // live.
        game.player.getInventory().setItem(0, new ItemStack(ModItems.WEATHER_BALLOON.get(), balloons));
        // Menu index 32 is the first hotbar slot: the 5 platform slots come first, then 27
        // inventory slots (5 + 27 = 32), then the hotbar.
        game.player.containerMenu.quickMoveStack(game.player, 32);
    }

    private static int balloons(TestGame game) {
        // Menu slot 0 is the first platform slot, where the shift-clicked balloons land.
        return game.player.containerMenu.getSlot(0).getItem().getCount();
    }

    private static void tickTo(TestGame game, long dayTime) {
        // Setting the time one below and ticking once makes the tick land exactly on dayTime; the
        // value may be lower than the current time, as with 13000 after 25000 in the launch test.
        game.level().setDayTime(dayTime - 1);
        game.tick(1);
    }

    /**
     * Placing sends the platform hint as the last chat line.
     */
    @Test
    void placingPlatformGivesHint() {
        TestGame game = new TestGame();
        place(game, new BlockPos(3, 64, 0));
        assertEquals("§bWeather Platform placed! §7- shift + right click to open platform menu",
                game.minecraft.gui.getChat().getMessages().getLast().getString());
    }

    /**
     * Only a sneaking main-hand click on the platform itself opens it. Once open, the server and
     * client menus both point to pos; the children are the name box, three toggles and Confirm in
     * that order, and the menu has 41 slots: 5 of its own, 27 inventory and 9 hotbar.
     */
    @Test
    void sneakClickOpensMenuWithNameTogglesAndSlotsInDrawnFrames() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(2, 64, 2);
        place(game, pos);
        // A plain click, an off-hand click and a sneak-click on another block open nothing.
        assertTrue(game.player.useBlock(pos, InteractionHand.MAIN_HAND));
        game.player.setShiftKeyDown(true);
        assertTrue(game.player.useBlock(pos, InteractionHand.OFF_HAND));
        assertTrue(game.player.useBlock(pos.below(), InteractionHand.MAIN_HAND));
        assertNull(game.minecraft.screen);

        PlatformScreen screen = open(game, pos);
        PlatformContainer menu = screen.getMenu();
        assertEquals(pos, assertInstanceOf(PlatformContainer.class, game.player.containerMenu).pos);
        assertEquals(pos, menu.pos);
        assertEquals(List.of("Weather Platform 1", "Morning Launch: OFF", "Noon Launch: OFF", "Evening Launch: OFF", "Confirm"),
                screen.children().stream().map(w -> w instanceof EditBox e ? e.getValue() : w.getMessage().getString()).toList());
        assertEquals(5 + 27 + 9, menu.slots.size());
        game.minecraft.renderFrame();
        // The frame's draw calls are recorded with position, colour and a "fill WxH" text.
        List<GuiGraphics.Drawn> drawn = game.minecraft.lastFrame.drawn();
        // The 176x250 fill is the panel, and slot positions are relative to its corner.
        GuiGraphics.Drawn panel = drawn.stream().filter(d -> d.text().equals("fill 176x250")).findFirst().orElseThrow();
        for (Slot slot : menu.slots) {
            // Turns the slot's relative offset into screen coordinates.
            int x = panel.x() + slot.x, y = panel.y() + slot.y;
            assertTrue(drawn.stream().anyMatch(d -> {
                String[] size = d.text().replace("fill ", "").split("x");
                // A slot counts as framed when one fill of the frame colour covers its whole 16x16
                // area.
                return d.color() == 0xFF373737 && d.x() <= x && d.y() <= y
                        && d.x() + Integer.parseInt(size[0]) >= x + 16 && d.y() + Integer.parseInt(size[1]) >= y + 16;
            }), "no frame under slot at " + slot.x + "," + slot.y);
        }
    }

    /**
     * Three balloons move from the hotbar into the platform and are still there after stopping and
     * reloading the save. A new world with a platform at the same pos shows 0, so slot contents
     * belong to the world, not to the position alone.
     */
    @Test
    void slotContentsAreSavedAndComeBackAfterReload() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(2, 64, -3);
        place(game, pos);
        load(game, pos, 3);
        assertEquals(3, balloons(game));
        assertTrue(game.player.getInventory().getItem(0).isEmpty());
        game.minecraft.stopIntegratedGame();

        TestGame reloaded = new TestGame(game.save);
        // The player is put back at the platform before opening in the reloaded game.
        reloaded.player.setPos(pos.getCenter());
        open(reloaded, pos);
        assertEquals(3, balloons(reloaded));
        reloaded.minecraft.stopIntegratedGame();

        // Another world's platform at the same position has slots of its own.
        TestGame other = new TestGame();
        place(other, pos);
        open(other, pos);
        assertEquals(0, balloons(other));
    }

    /**
     * pos lies in chunk (-2, 2), since -20 >> 4 is -2 and 37 >> 4 is 2. Turning Noon on forces
     * that chunk, and the reopened menu shows the saved name and toggles; pressing Noon again
     * leaves no launch on and releases the chunk.
     */
    @Test
    void confirmSavesNearbySettingsAndForcesChunkWhileAnyLaunchIsOn() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(-20, 64, 37);
        place(game, pos);
        confirm(game, pos, "North Pad", "Noon");
        assertNull(game.minecraft.screen);
        assertTrue(game.level().isChunkForced(-2, 2));

        PlatformScreen screen = open(game, pos);
        assertEquals("North Pad", screen.getMenu().name);
        assertTrue(screen.getMenu().noon && !screen.getMenu().morning && !screen.getMenu().evening);
        confirm(game, pos, "North Pad", "Noon");
        assertFalse(game.level().isChunkForced(-2, 2));

        // Farther than 8 blocks the settings are ignored.
        screen = open(game, pos);
        ((EditBox) widget(screen, "Platform Name")).setValue("Far");
        ((Button) widget(screen, "Evening")).onPress();
        // Nine blocks east puts the player past the 8-block range, so this Confirm changes neither
        // name nor toggles.
        game.player.setPos(pos.getCenter().add(new Vec3(9, 0, 0)));
        ((Button) widget(screen, "Confirm")).onPress();
        assertFalse(game.level().isChunkForced(-2, 2));
        game.player.setPos(pos.getCenter());
        screen = open(game, pos);
        assertEquals("North Pad", screen.getMenu().name);
        assertFalse(screen.getMenu().evening);
    }

    /**
     * The platform sits in chunk (2, 0) with Morning and Evening on and two balloons. Nothing
     * launches at 7000; at 1000 on the next day it launches with one balloon and forces its chunk
     * again, and while active it is not launched again at 13000. Stone three blocks above stops
     * the evening launch and keeps the balloon; with air back it launches with the last one, and
     * with no balloons left it stays idle.
     */
    @Test
    void scheduledLaunchUsesOneBalloonUnderOpenSky() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(40, 64, 3);
        place(game, pos);
        confirm(game, pos, "", "Morning", "Evening");
        load(game, pos, 2);
        var platform = (WeatherPlatformBlockEntity) game.level().getBlockEntity(pos);
        // Releasing the chunk first lets the launch show that it forces the chunk again.
        game.level().setChunkForced(2, 0, false);

        tickTo(game, 7000);
        assertFalse(platform.active);
        tickTo(game, 24000 + 1000);
        assertTrue(platform.active);
        assertEquals(1, balloons(game));
        assertTrue(game.level().isChunkForced(2, 0));
        // An active platform is not launched again.
        tickTo(game, 13000);
        assertEquals(1, balloons(game));

        // Sixty ticks are enough for the flight to end, as the next assert shows.
        game.tick(60);
        assertFalse(platform.active);
        game.level().setBlock(pos.offset(0, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        tickTo(game, 13000);
        assertFalse(platform.active);
        assertEquals(1, balloons(game));
        game.level().setBlock(pos.offset(0, 3, 0), Blocks.AIR.defaultBlockState(), 3);
        tickTo(game, 13000);
        assertTrue(platform.active);
        assertEquals(0, balloons(game));

        game.tick(60);
        tickTo(game, 13000);
        assertFalse(platform.active);
    }

    /**
     * After a morning launch and 60 ticks, the client cache at pos holds the same sounding as the
     * block entity, compared as NBT text, and the platform's name.
     */
    @Test
    void soundingReachesClientCacheWithPlatformName() {
        TestGame game = new TestGame();
        BlockPos pos = new BlockPos(3, 64, 40);
        place(game, pos);
        confirm(game, pos, "Pad Six", "Morning");
        load(game, pos, 1);
        tickTo(game, 1000);
        game.tick(60);
        var platform = (WeatherPlatformBlockEntity) game.level().getBlockEntity(pos);
        assertEquals(platform.sounding.serializeNBT().toString(), SoundingCache.get(pos).serializeNBT().toString());
        assertEquals("Pad Six", SoundingCache.getName(pos));
    }

    /**
     * kept lies in chunk (0, -1) and broken in (-1, 0). Breaking drops the 4 balloons as one item
     * at the block centre and removes the settings; the re-placed platform is number 3, so numbers
     * are not reused, and its slot is empty. After a reload the kept platform's chunk is forced
     * again though it was released before stopping, while broken's chunk stays free.
     */
    @Test
    void breakingRemovesDataAndSlotsAndServerStartReforcesLaunchChunks() {
        TestGame game = new TestGame();
        BlockPos kept = new BlockPos(5, 64, -5), broken = new BlockPos(-6, 64, 5);
        place(game, kept);
        confirm(game, kept, "Kept", "Evening");
        place(game, broken);
        confirm(game, broken, "Broken", "Morning");
        load(game, broken, 4);
        game.player.breakBlock(broken);
        // The balloons drop where the platform stood.
        ItemEntity drop = (ItemEntity) game.level().getEntities().getLast();
        assertEquals(broken.getCenter(), drop.position());
        assertTrue(drop.getItem().is(ModItems.WEATHER_BALLOON.get()) && drop.getItem().getCount() == 4);
        place(game, broken);
        PlatformScreen screen = open(game, broken);
        assertEquals("Weather Platform 3", screen.getMenu().name);
        assertEquals(0, balloons(game));
        // Forced chunks are saved with the world; the start forces the kept platform's again.
        game.level().setChunkForced(0, -1, false);
        game.minecraft.stopIntegratedGame();

        TestGame reloaded = new TestGame(game.save);
        assertTrue(reloaded.level().isChunkForced(0, -1));
        assertFalse(reloaded.level().isChunkForced(-1, 0));
    }
}
