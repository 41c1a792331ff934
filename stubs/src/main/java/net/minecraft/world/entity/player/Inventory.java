// Stand-in for the game's player Inventory: 27 main slots after the 9 hotbar slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Puts the stack in the first empty slot; false when the inventory is full.
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) {
                items[i] = stack;
                return true;
            }
        }
        return false;
    }
}
