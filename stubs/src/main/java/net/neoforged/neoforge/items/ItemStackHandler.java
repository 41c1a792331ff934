// Stand-in for the mod loader's ItemStackHandler: numbered item slots that report changes and save
// to a tag.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler {
    protected ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    /**
     * Takes up to amount items from the slot and returns them; simulate leaves the slot as it is.
     */
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack there = stacks[slot];
        // The mod loader also caps the amount at the stack's max stack size. This stub takes up to
        // the slot's whole count.
        int taken = Math.min(amount, there.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) {
            stacks[slot] = there.copyWithCount(there.getCount() - taken);
            onContentsChanged(slot);
        }
        return there.copyWithCount(taken);
    }

    protected void onContentsChanged(int slot) {
    }

    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        // The mod loader saves Items as a list of tags, each with a Slot number, not a compound
        // keyed by index.
        CompoundTag items = new CompoundTag();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) items.put(String.valueOf(i), stacks[i].save());
        }
        CompoundTag tag = new CompoundTag();
        tag.putInt("Size", stacks.length);
        tag.put("Items", items);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        stacks = new ItemStack[tag.contains("Size") ? tag.getInt("Size") : stacks.length];
        Arrays.fill(stacks, ItemStack.EMPTY);
        CompoundTag items = tag.getCompound("Items");
        for (String key : items.getAllKeys()) {
            stacks[Integer.parseInt(key)] = ItemStack.parseOptional(items.getCompound(key));
        }
    }
}
