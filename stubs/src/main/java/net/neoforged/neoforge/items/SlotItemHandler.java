// Stand-in for the mod loader's SlotItemHandler: a menu slot over an ItemStackHandler slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler handler;
    private final int index;

    public SlotItemHandler(ItemStackHandler handler, int index, int x, int y) {
        // The mod loader's slot also checks placing and removing through the handler.
        super(null, index, x, y);
        this.handler = handler;
        this.index = index;
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(index);
    }

    @Override
    public void set(ItemStack stack) {
        handler.setStackInSlot(index, stack);
    }
}
