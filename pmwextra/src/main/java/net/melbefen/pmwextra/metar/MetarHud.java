/*
 * Shows the client-side settings screen for one weather station, opened when the server sends an
 * openScreen packet. The screen starts from the name and subscription state in that packet. It
 * lets the player edit the name and toggle the morning report. Nothing is sent until Confirm,
 * which posts a save packet for the same block position and closes the screen. Closing any other
 * way discards the edits.
 */
package net.melbefen.pmwextra.metar;

import net.melbefen.pmwextra.networking.ModNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MetarHud extends Screen {

    private final BlockPos pos;
    private final String initName;
    /**
     * Not final, because the toggle button flips it locally. The server only learns the new value
     * through save().
     */
    private boolean subscribed;
    private EditBox nameField;

    public MetarHud(BlockPos pos, String name, boolean subscribed) {
        super(Component.literal("Weather Station Settings"));
        this.pos = pos;
        this.initName = name;
        this.subscribed = subscribed;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;

        nameField = new EditBox(this.font, cx - 100, cy - 40, 200, 20, Component.literal("Station Name"));
        // This matches the server's 64-character cap, so names typed here are never cut short on
        // save.
        nameField.setMaxLength(64);
        nameField.setValue(initName);
        addRenderableWidget(nameField);

        addRenderableWidget(Button.builder(
                Component.literal("Morning Report: " + (subscribed ? "ON" : "OFF")),
                btn -> {
                    // The button label is rebuilt by hand because it does not follow the field by
                    // itself.
                    subscribed = !subscribed;
                    btn.setMessage(Component.literal("Morning Report: " + (subscribed ? "ON" : "OFF")));
                }
        ).pos(cx - 100, cy).size(200, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Confirm"),
                btn -> save()
        ).pos(cx - 50, cy + 40).size(100, 20).build());
    }

    private void save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("packetCommand", "MetarStation");
        tag.putString("command", "save");
        tag.put("pos", NbtUtils.writeBlockPos(this.pos));
        // A blank or whitespace-only name is replaced with "Weather Station" before sending. Other
        // names are sent exactly as typed, including spaces at either end.
        tag.putString("name", nameField.getValue().isBlank() ? "Weather Station" : nameField.getValue());
        tag.putBoolean("subscribed", subscribed);
        ModNetworking.sendToServer(tag);
        this.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the label appears above the widgets. At 55 pixels above
        // centre it sits just above the name field, which starts at 40 above.
        graphics.drawCenteredString(this.font, "Station Name:", this.width / 2, this.height / 2 - 55, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }

    public static void handleOpenScreen(CompoundTag tag) {
        // The packet is read here, before the screen task is queued, so a missing position throws
        // at this point.
        BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElseThrow();
        String name = tag.getString("name");
        boolean subscribed = tag.getBoolean("subscribed");
        // execute queues the screen change on the client's main thread, since screens may only be
        // set there.
        Minecraft.getInstance().execute(() ->
                Minecraft.getInstance().setScreen(new MetarHud(pos, name, subscribed))
        );
    }
}
