/*
 * Targets GameBusClientEvents as an unremapped Mixin, yet declares no injections or fields.
 */
package net.melbefen.pmwextra.mixin;

import dev.protomanly.pmweather.event.GameBusClientEvents;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = GameBusClientEvents.class, remap = false)
public class HailMixin {
}
