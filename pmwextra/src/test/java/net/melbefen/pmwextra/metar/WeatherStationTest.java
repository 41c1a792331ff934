/*
 * Tests the weather-station block end to end through a TestGame: placing it, sneak-clicking it
 * open into a MetarHud screen, editing the name and the morning-report toggle, and checking what
 * the server stored. The screen helpers address widgets by child index as the tests use them: 0 is
 * the name box, 1 the report toggle and 2 the button that saves and closes. Stored state is read
 * back with data, one tag per block position, so each test checks both the screen and the saved
 * entry. saveAs skips the client and calls the registered server handler directly, so a second
 * player with no screen can send saves.
 */
package net.melbefen.pmwextra.metar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.protomanly.pmweather.block.ModBlocks;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.data.DataAttachments;
import dev.protomanly.pmweather.event.GameBusEvents;

import java.util.List;
import java.util.UUID;

import net.melbefen.pmwextra.TestGame;
import net.melbefen.pmwextra.data.DataManager;
import net.melbefen.pmwextra.networking.ModNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class WeatherStationTest {
    /**
     * Two positions two blocks apart on the same row, used where a test needs two stations.
     */
    static final BlockPos A = new BlockPos(2, 64, 2), B = new BlockPos(4, 64, 2);
    /**
     * The exact chat line expected after a player places a station, formatting codes included.
     */
    static final String HINT = "§bWeather Station placed! §7- shift + right click to open station menu";

    static List<Component> chat(TestGame g) {
        return g.minecraft.gui.getChat().getMessages();
    }

    static void place(TestGame g, BlockPos pos) {
        // Asserting the placement result means a later failure cannot come from a block that was
        // never placed.
        assertTrue(g.player.placeBlock(pos, ModBlocks.WEATHER_STATION.get().defaultBlockState()));
    }

    static Screen open(TestGame g, BlockPos pos) {
        // Sneaking stays on after this call, so any later useBlock in the same test is also a
        // sneak-click.
        g.player.setShiftKeyDown(true);
        // The opening click is expected to return false, while the clicks that open nothing return
        // true.
        assertFalse(g.player.useBlock(pos, InteractionHand.MAIN_HAND));
        // One tick lets the screen appear before minecraft.screen is read.
        g.tick(1);
        return g.minecraft.screen;
    }

    static void click(Screen s, int widget) {
        // widget is an index into the screen's children; the press lands one pixel inside the
        // widget's top-left corner with mouse button 0.
        var w = s.children().get(widget);
        s.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    /** Clears the name field and types text into it. */
    static void type(Screen s, String text) {
        // Clicking child 0 focuses the name box so the key and character events reach it.
        click(s, 0);
        // Eighty backspaces clear any text of up to 80 characters; the longest text typed here is
        // 70.
        for (int i = 0; i < 80; i++) s.keyPressed(EditBox.KEY_BACKSPACE, 0, 0);
        // Each character is sent as its own typed event, as a keyboard would send it.
        text.chars().forEach(c -> s.charTyped((char) c, 0));
    }

    static String name(Screen s) {
        // The box's current text, which need not have been saved yet.
        return ((EditBox) s.children().get(0)).getValue();
    }

    static String report(Screen s) {
        // The toggle's label, such as "Morning Report: ON", stands for the subscription shown on
        // screen.
        return s.children().get(1).getMessage().getString();
    }

    static CompoundTag data(TestGame g, BlockPos pos) {
        // Returns null when no entry exists for pos, which the tests use to show that a save or a
        // break left nothing behind.
        return DataManager.get(g.level(), "pmwextra_metar_stations", "Weather Station").get(pos);
    }

    /** A save payload from a player without a client here, handed to the registered handler. */
    static void saveAs(ServerPlayer p, BlockPos pos, String name, boolean sub) {
        CompoundTag tag = new CompoundTag();
        // packetCommand routes the payload to station handling and command selects the save
        // action; the other fields carry what the screen would send.
        tag.putString("packetCommand", "MetarStation");
        tag.putString("command", "save");
        tag.put("pos", NbtUtils.writeBlockPos(pos));
        tag.putString("name", name);
        tag.putBoolean("subscribed", sub);
        // The registration is looked up by the payload type's id in the server-bound table and
        // cast to the payload type, hence the unchecked warning.
        @SuppressWarnings("unchecked")
        var reg = (PayloadRegistrar.Registration<ModNetworking.C2SPayload>)
                PayloadRegistrar.TO_SERVER.get(ModNetworking.C2SPayload.TYPE.id());
        // The context lambda supplies p, so the handler treats p as the sender.
        reg.handler().handle(new ModNetworking.C2SPayload(tag), () -> p);
    }

    /**
     * A player placing a station gets the hint; a place event posted for a horse at B adds
     * nothing, so chat still holds only one line.
     */
    @Test
    void placingStationHintsPlayersOnly() {
        TestGame g = new TestGame();
        place(g, A);
        assertEquals(HINT, chat(g).getLast().getString());
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(g.level(), B,
                ModBlocks.WEATHER_STATION.get().defaultBlockState(), new Entity(EntityType.HORSE, g.level())));
        assertEquals(1, chat(g).size());
    }

    /**
     * A plain main-hand click and a sneaking off-hand click open nothing. Numbers follow the order
     * of first opening, not of placement: B, opened first, becomes "Weather Station 1", and A,
     * placed first but opened second, becomes 2.
     */
    @Test
    void sneakMainHandClickOpensScreenWithNumberedName() {
        TestGame g = new TestGame();
        place(g, A);
        place(g, B);
        assertTrue(g.player.useBlock(A, InteractionHand.MAIN_HAND));
        g.player.setShiftKeyDown(true);
        assertTrue(g.player.useBlock(A, InteractionHand.OFF_HAND));
        g.tick(1);
        assertNull(g.minecraft.screen);
        Screen s = open(g, B);
        assertTrue(s instanceof MetarHud);
        assertEquals("Weather Station 1", name(s));
        assertEquals("Morning Report: OFF", report(s));
        assertEquals("Weather Station 2", name(open(g, A)));
    }

    /**
     * Button 2 saves both the typed name and the toggled report; Escape throws away the typed
     * "Other" and the second toggle press, so the reopened screen still shows Home and ON.
     */
    @Test
    void confirmSavesNameAndSubscriptionCloseDiscards() {
        TestGame g = new TestGame();
        place(g, A);
        Screen s = open(g, A);
        type(s, "Home");
        click(s, 1);
        assertEquals("Morning Report: ON", report(s));
        click(s, 2);
        assertNull(g.minecraft.screen);
        s = open(g, A);
        assertEquals("Home", name(s));
        assertEquals("Morning Report: ON", report(s));
        type(s, "Other");
        click(s, 1);
        s.keyPressed(Screen.KEY_ESCAPE, 0, 0);
        assertNull(g.minecraft.screen);
        s = open(g, A);
        assertEquals("Home", name(s));
        assertEquals("Morning Report: ON", report(s));
    }

    /**
     * A blank name saves as the plain base name without a number, and 70 characters are cut to 64.
     * p2's 65-character rename is cut the same way, so a player other than the opener can rename.
     * p2 subscribing and then unsubscribing leaves only the test player's key, since each save
     * changes the sender's own entry. A save at B, where no station stands, creates no entry.
     */
    @Test
    void saveRulesBlankLongAndSenderOnly() {
        TestGame g = new TestGame();
        place(g, A);
        Screen s = open(g, A);
        type(s, " ");
        click(s, 2);
        assertEquals("Weather Station", data(g, A).getString("name"));
        s = open(g, A);
        type(s, "x".repeat(70));
        click(s, 1);
        click(s, 2);
        assertEquals("x".repeat(64), data(g, A).getString("name"));
        ServerPlayer p2 = new ServerPlayer(g.minecraft.getSingleplayerServer(), g.level(), UUID.randomUUID());
        g.minecraft.getSingleplayerServer().getPlayerList().placeNewPlayer(p2);
        saveAs(p2, A, "y".repeat(65), true);
        assertEquals("y".repeat(64), data(g, A).getString("name"));
        saveAs(p2, A, "z", false);
        saveAs(p2, B, "gone", true);
        assertNull(data(g, B));
        assertEquals(List.of(TestGame.PLAYER.toString()),
                List.copyOf(data(g, A).getCompound("subscribers").getAllKeys()));
    }

    /**
     * The soil moisture set on A's chunk comes back in the report as 30%. p2 subscribes and then
     * leaves, so the first report time yields no chat while p2's subscription is kept. Once the
     * test player subscribes, the next day's report time yields three lines: header, readout,
     * header.
     */
    @Test
    void morningReportReachesOnlineSubscribers() {
        TestGame g = new TestGame();
        place(g, A);
        g.level().getChunk(A).setData(DataAttachments.MOISTURE, 30f);
        GameBusEvents.MANAGERS.get(g.level().dimension()).baseWind = new Vec3(0, 0, 10);
        var players = g.minecraft.getSingleplayerServer().getPlayerList();
        ServerPlayer p2 = new ServerPlayer(g.minecraft.getSingleplayerServer(), g.level(), UUID.randomUUID());
        players.placeNewPlayer(p2);
        saveAs(p2, A, "Home", true);
        players.remove(p2);
        chat(g).clear();
        // The same time of day, 99 and then 24099, is used for both checks, so only the online
        // subscribers differ between them.
        g.level().setDayTime(99);
        g.tick(2);
        assertEquals(List.of(), chat(g));
        assertTrue(data(g, A).getCompound("subscribers").contains(p2.getUUID().toString()));
        Screen s = open(g, A);
        click(s, 1);
        click(s, 2);
        g.level().setDayTime(24099);
        g.tick(2);
        String header = "§e=== Home  Morning Conditions ===";
        assertEquals(3, chat(g).size());
        assertEquals(header, chat(g).get(0).getString());
        assertEquals(header, chat(g).get(2).getString());
        // toFormattedString keeps the formatting codes, which the regex matches as § followed by
        // any character.
        String readout = ((MutableComponent) chat(g).get(1)).toFormattedString();
        assertTrue(readout.matches("Wind: \\d+ MPH N\nTemp: -?\\d+°F\nDew: -?\\d+°F\nHumidity: \\d+%\nSoil Moisture: 30%\n"
                + "Fire Risk: §.\\w+ \\(\\d/3\\)§r\n(Day \\d Risk: §.[A-Z]+.*§r\n){3}Next Risk Peak: .+"), readout);
    }

    /**
     * Client-side formatting of a report payload in metric units: wind 14 shows as 22 km/h and
     * angle 90 as E, temperatures 20 and 10 show unchanged in °C with humidity 52%, day risks 0.5,
     * 1 and 2 map to SLGT (2/5), ENH (3/5) and HIGH (5/5), and a peak offset of 4600 reads "In 3
     * minutes".
     */
    @Test
    void readoutConvertsUnitsAndColoursRisks() {
        TestGame g = new TestGame();
        CompoundTag tag = new CompoundTag();
        tag.putString("command", "morningReport");
        tag.putString("stationName", "S");
        tag.putDouble("windspeed", 14);
        tag.putFloat("windAngle", 90);
        tag.putFloat("temp", 20);
        tag.putFloat("dew", 10);
        tag.putFloat("moisture", 40);
        tag.putFloat("day1", 0.5f);
        tag.putFloat("day2", 1f);
        tag.putFloat("day3", 2f);
        tag.putFloat("peakOffset", 4600);
        ClientConfig.metric = true;
        try {
            ModNetworking.sendToClient(tag, g.player);
        } finally {
            // metric is a static setting, so it is put back in finally for the other tests, whose
            // readout expects MPH and °F.
            ClientConfig.metric = false;
        }
        // Index 1 is the readout; the lines around it are headers.
        assertEquals("Wind: 22 km/h E\nTemp: 20°C\nDew: 10°C\nHumidity: 52%\nSoil Moisture: 40%\n"
                + "Fire Risk: §6ELEVATED (1/3)§r\nDay 1 Risk: §eSLGT (2/5)§r\nDay 2 Risk: §6ENH (3/5)§r\n"
                + "Day 3 Risk: §dHIGH (5/5)§r\nNext Risk Peak: In 3 minutes",
                ((MutableComponent) chat(g).get(1)).toFormattedString());
    }

    /**
     * Breaking clears the stored entry but does not rewind the name counter: the re-placed station
     * opens as "Weather Station 2" with the report OFF.
     */
    @Test
    void breakingStationRemovesNameAndSubscribers() {
        TestGame g = new TestGame();
        place(g, A);
        Screen s = open(g, A);
        click(s, 1);
        click(s, 2);
        assertTrue(g.player.breakBlock(A));
        assertNull(data(g, A));
        place(g, A);
        s = open(g, A);
        assertEquals("Weather Station 2", name(s));
        assertEquals("Morning Report: OFF", report(s));
    }

    /**
     * Name, subscription and the name counter all survive stopping the game and loading its save:
     * a new station at B becomes number 2, not 1.
     */
    @Test
    void namesSubscriptionsAndCounterSurviveReload() {
        TestGame g = new TestGame();
        place(g, A);
        Screen s = open(g, A);
        type(s, "Home");
        click(s, 1);
        click(s, 2);
        g.minecraft.stopIntegratedGame();
        g = new TestGame(g.save);
        s = open(g, A);
        assertEquals("Home", name(s));
        assertEquals("Morning Report: ON", report(s));
        place(g, B);
        assertEquals("Weather Station 2", name(open(g, B)));
    }
}
