// Stand-in for the game's AbstractContainerMenu: a menu's slots and moving stacks between them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive), merging
     * with equal items first and then into empty slots; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (pass == 0 && there.is(stack.getItem()) && there.getCount() < there.getMaxStackSize()) {
                    int take = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                    slot.set(there.copyWithCount(there.getCount() + take));
                    stack.setCount(stack.getCount() - take);
                    moved = true;
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    // An empty slot takes the whole stack here, past any limit, while the game
                    // puts in at most the slot's limit.
                    slot.set(stack.copy());
                    stack.setCount(0);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
