// Stand-in for the game's client: an integrated game (its own server, a client level and the
// local player), the client tick, a frame that posts the render events, screens and the chat.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.storage.WorldSave;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /**
     * What the last frame drew on the GUI, and the camera angles it used.
     */
    public GuiGraphics lastFrame;
    public ViewportEvent.ComputeCameraAngles lastCamera;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /**
     * Starts a server from the save with one operator player at the spawn, and joins it.
     */
    public ServerPlayer startIntegratedGame(WorldSave save, UUID playerId) {
        singleplayerServer = new MinecraftServer(save);
        singleplayerServer.start();
        ServerPlayer serverPlayer = new ServerPlayer(singleplayerServer, singleplayerServer.overworld(), playerId);
        serverPlayer.permissionLevel = 4;
        serverPlayer.connection = this;
        serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        singleplayerServer.getPlayerList().placeNewPlayer(serverPlayer);
        level = new ClientLevel(singleplayerServer.overworld());
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        player = new LocalPlayer(this, level);
        player.setUUID(playerId);
        player.setPos(serverPlayer.position());
        return serverPlayer;
    }

    public void stopIntegratedGame() {
        setScreen(null);
        singleplayerServer.stop();
        singleplayerServer = null;
        player = null;
        level = null;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // A fixed 427 by 240 size; the game uses the window's scaled size.
        if (screen != null) screen.init(this, 427, 240);
    }

    public void openMenuScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), new RegistryFriendlyByteBuf(data));
        player.containerMenu = menu;
        setScreen(MenuScreens.create(menu, player.getInventory(), title));
    }

    /**
     * One game tick: the integrated server, then the client's queued work, level and player.
     */
    public void tick() {
        // The server ticks on this thread, between client ticks; in the game it runs on its own
        // thread.
        singleplayerServer.tickServer();
        while (!tasks.isEmpty()) tasks.poll().run();
        level.tick();
        ServerPlayer serverPlayer = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer != null) player.setPos(serverPlayer.position());
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: the frame event, the camera angles, the GUI layers and the open screen.
     */
    public void renderFrame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        // Angles are always zero here; the game takes them from the camera.
        lastCamera = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0f, 0f, 0f));
        lastFrame = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(lastFrame));
        if (screen != null) screen.render(lastFrame, 0, 0, 0f);
    }
}
