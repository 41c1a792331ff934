/*
 * Draws the in-game date on the HUD in a colour that shifts with the season, and every 100 calls
 * builds a weather sounding at the player's position. It is client-only and its handler is an
 * instance method, so register() must run before anything shows. The calendar option, a missing
 * level or player, and a hidden GUI each skip the drawing.
 */
package net.melbefen.pmwextra.event.client;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.seasons.SeasonHandler;
import dev.protomanly.pmweather.weather.Sounding;

import net.melbefen.pmwextra.Config;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

@OnlyIn(Dist.CLIENT)
public class HUDHandler {
    /**
     * Counts handler calls, not game ticks: the Post event fires after each GUI layer is rendered.
     */
    private static int debugTick = 0;

    public static void register() {
        NeoForge.EVENT_BUS.register(new HUDHandler());
    }

    @SubscribeEvent
    public void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        if (!Config.CALENDAR_UI.get()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;
        if (mc.options.hideGui) return;

        String month = SeasonHandler.getMonthName(SeasonHandler.getMonth(level));
        int day = SeasonHandler.getDayInMonth(level);
        String dateStr =  month + " " + day;

        float[][] stops = {
                {0.53333336F, 0.8F, 1F},
                {0.4F, 0.8666667F, 0.26666668F},
                {1F, 0.6666667F, 0.2F},
                {0.8F, 0.2F, 0.06666667F}
        };
        // Maps the smoothed month time, which starts at 1, onto 0 to 4 across the four colour
        // stops; a1 wraps so the last stop blends back into the first.
        float t = (SeasonHandler.getSmoothedMonthTime(level) - 1f) / 12f * 4f;
        int a0 = (int) t % 4, a1 = (a0 + 1) % 4;
        float f = t - (int) t;
        // For example, month time 4.0 gives t = 1, a0 = 1 and f = 0, so stop 1 is used unchanged
        // and the colour is 0xFF66DD44; the OR'd alpha byte keeps the text opaque.
        int color = 0xFF000000 |
                ((int) (Mth.lerp(f, stops[a0][0], stops[a1][0]) * 255) << 16) |
                ((int) (Mth.lerp(f, stops[a0][1], stops[a1][1]) * 255) << 8) |
                ((int) (Mth.lerp(f, stops[a0][2], stops[a1][2]) * 255));

        GuiGraphics graphics = event.getGuiGraphics();
        graphics.drawString(mc.font, dateStr, 5, 28, color);

        debugTick++;
        // Periodically sample a sounding at the player's position
        if (debugTick % 100 == 0 && mc.level != null && mc.player != null
                && GameBusClientEvents.weatherHandler != null) {
            Sounding sounding = new Sounding(GameBusClientEvents.weatherHandler,
                    mc.player.blockPosition().getCenter(), mc.level, 250, 16000);
            sounding.getCAPE(sounding.getSBParcel());
        }
    }
}
