// Stand-in for the game's ItemStack: an item and a count, saved as a tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxStackSize() {
        return 64;
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() || count <= 0 ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.getId());
        tag.putInt("count", count);
        return tag;
    }

    public static ItemStack parseOptional(CompoundTag tag) {
        Item item = Item.byId(tag.getString("id"));
        return item == null ? EMPTY : new ItemStack(item, tag.getInt("count"));
    }

    @Override
    public String toString() {
        return getCount() + " " + item;
    }
}
