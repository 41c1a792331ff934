/*
 * Client screen for the platform menu, with a name field and three launch toggles. It takes the
 * name and launch flags from the menu and lets the player edit local copies. On Confirm it sends a
 * saveSettings tag carrying the menu's position to the server and closes. The background, slot
 * frames and inventory areas are filled by hand, and the default labels are suppressed.
 */
package net.melbefen.pmwextra.platform;

import net.melbefen.pmwextra.networking.ModNetworking;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WeatherPlatformSettingsScreen extends AbstractContainerScreen<PlatformContainer> {

    private EditBox nameField;
    /**
     * Local copies that the toggle buttons flip; they reach the server only on Confirm.
     */
    private boolean morningLaunch;
    private boolean noonLaunch;
    private boolean eveningLaunch;

    public WeatherPlatformSettingsScreen(PlatformContainer menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.morningLaunch = menu.morning;
        this.noonLaunch = menu.noon;
        this.eveningLaunch = menu.evening;
        // AbstractContainerScreen centers leftPos and topPos from this size in init, so every
        // offset below is relative to a 176 by 250 panel.
        this.imageWidth  = 176;
        this.imageHeight = 250;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the field has focus, every key goes to it and super.keyPressed is skipped, so
        // typed letters never trigger the container's key shortcuts.
        if (nameField.isFocused()) return nameField.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void init() {
        super.init();
        // cx is the panel's horizontal center; with leftPos 100, cx is 188 and the 160-wide
        // controls span 108 to 268.
        int cx   = leftPos + imageWidth / 2;
        int topY = topPos + 10;

        // Platform name field
        nameField = new EditBox(font, cx - 80, topY + 15, 160, 20, Component.literal("Platform Name"));
        nameField.setMaxLength(64);
        // Set after setMaxLength, so a longer saved name is cut to 64 characters.
        nameField.setValue(menu.name);
        // Each toggle below flips its flag and rebuilds its label, since a button's text is fixed
        // when it is built.
        addRenderableWidget(nameField);

        // Morning Launch toggle
        addRenderableWidget(Button.builder(
                Component.literal("Morning Launch: " + (morningLaunch ? "ON" : "OFF")),
                btn -> { morningLaunch = !morningLaunch; btn.setMessage(Component.literal("Morning Launch: " + (morningLaunch ? "ON" : "OFF"))); }
        ).pos(cx - 80, topY + 42).size(160, 18).build());

        // Noon Launch toggle
        addRenderableWidget(Button.builder(
                Component.literal("Noon Launch: " + (noonLaunch ? "ON" : "OFF")),
                btn -> { noonLaunch = !noonLaunch; btn.setMessage(Component.literal("Noon Launch: " + (noonLaunch ? "ON" : "OFF"))); }
        ).pos(cx - 80, topY + 63).size(160, 18).build());

        // Evening Launch toggle
        addRenderableWidget(Button.builder(
                Component.literal("Evening Launch: " + (eveningLaunch ? "ON" : "OFF")),
                btn -> { eveningLaunch = !eveningLaunch; btn.setMessage(Component.literal("Evening Launch: " + (eveningLaunch ? "ON" : "OFF"))); }
        ).pos(cx - 80, topY + 84).size(160, 18).build());

        // Confirm button
        addRenderableWidget(Button.builder(Component.literal("Confirm"), btn -> save())
                .pos(cx - 40, topY + 107).size(80, 18).build());
    }

    private void save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("packetCommand", "WeatherPlatform");
        tag.putString("command", "saveSettings");
        tag.put("pos", NbtUtils.writeBlockPos(menu.pos));
        // A blank or whitespace-only name is sent as "Weather Platform".
        tag.putString("name", nameField.getValue().isBlank() ? "Weather Platform" : nameField.getValue());
        tag.putBoolean("morningLaunch", morningLaunch);
        tag.putBoolean("noonLaunch",    noonLaunch);
        tag.putBoolean("eveningLaunch", eveningLaunch);
        ModNetworking.sendToServer(tag);
        // The screen closes right after sending; nothing here waits for a reply.
        onClose();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Dark semi-transparent background panel
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);

        // 5 platform slot outlines
        for (int i = 0; i < PlatformContainer.PLATFORM_SLOTS; i++) {
            // The -1 makes the 18-pixel frame enclose a 16-pixel inner square starting at (44 +
            // 18i, 140) in panel coordinates, so slot 0 is framed from x = 43 and slot 4 from x =
            // 115.
            int x = leftPos + 44 + i * 18 - 1;
            int y = topPos  + 140 - 1;
            graphics.fill(x,     y,      x + 18, y + 18, 0xFF8B8B8B);
            graphics.fill(x + 1, y + 1,  x + 17, y + 17, 0xFF373737);
        }

        // Upper player inventory slot region (3 rows)
        graphics.fill(leftPos + 7, topPos + 165, leftPos + 169, topPos + 223, 0xFF8B8B8B);
        graphics.fill(leftPos + 8, topPos + 166, leftPos + 168, topPos + 222, 0xFF373737);

        // Hotbar slot region
        graphics.fill(leftPos + 7, topPos + 223, leftPos + 169, topPos + 241, 0xFF8B8B8B);
        graphics.fill(leftPos + 8, topPos + 224, leftPos + 168, topPos + 240, 0xFF373737);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) { }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed backdrop is drawn first and the tooltips last, so the tooltips sit above the
        // panel and slots.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Centered on the whole screen width, which matches the panel's center because the panel
        // itself is centered.
        graphics.drawCenteredString(font, "Platform Name:", width / 2, topPos + 12, 0xFFFFFF);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
