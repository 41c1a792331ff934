/*
 * Defines the weather platform's container menu. Its two public constructors both feed one private
 * constructor, which lays out every slot. The server builds the menu over the platform's real
 * inventory. The client builds its copy from an open packet: it reads the position, name and three
 * time flags and starts from an empty five-slot handler, which the normal menu slot sync then
 * fills. Shift-click and the reach check work on that shared slot layout.
 */
package net.melbefen.pmwextra.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The weather platform's menu: its 5 balloon slots, then the player's inventory and hotbar, at the
 * frames PlatformScreen draws.
 */
public class PlatformContainer extends AbstractContainerMenu {
    /**
     * This must be assigned before any menu is built, because the private constructor passes it to
     * the superclass.
     */
    public static MenuType<PlatformContainer> TYPE;
    static final int PLATFORM_SLOTS = 5;
    public final BlockPos pos;
    public final String name;
    public final boolean morning;
    public final boolean noon;
    public final boolean evening;

    /**
     * The server's menu, over the platform's own inventory.
     */
    public PlatformContainer(int id, Inventory playerInventory, BlockPos pos, ItemStackHandler inventory) {
        // The server menu gets an empty name and false flags; the packet-built client copy carries
        // the real values.
        this(id, playerInventory, pos, inventory, "", false, false, false);
    }

    /**
     * The client's copy, from what PlatformHandler writes into the open packet.
     */
    public PlatformContainer(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The read order (block position, string, three booleans) must match the order
        // PlatformHandler writes them.
        this(id, playerInventory, buf.readBlockPos(), new ItemStackHandler(PLATFORM_SLOTS), buf.readUtf(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    private PlatformContainer(int id, Inventory playerInventory, BlockPos pos, ItemStackHandler inventory, String name,
                              boolean morning, boolean noon, boolean evening) {
        super(TYPE, id);
        this.pos = pos;
        this.name = name;
        this.morning = morning;
        this.noon = noon;
        this.evening = evening;
        // The slot order is fixed: menu slots 0-4 are the platform, 5-31 are the player's main
        // inventory (inventory indices 9-35) and 32-40 are the hotbar (indices 0-8). Platform x
        // positions are 44, 62, 80, 98 and 116, all at y 140.
        for (int i = 0; i < PLATFORM_SLOTS; i++) {
            addSlot(new SlotItemHandler(inventory, i, 44 + i * 18, 140));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 166 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 224));
        }
    }

    /**
     * Shift-click moves a stack from the platform to the player, or from the player to the
     * platform.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Works on a copy and then writes it back, so a partial move leaves the remainder in the
        // source slot.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem().copy();
        ItemStack original = stack.copy();
        // Platform stacks go to the player slots from the end backwards, which puts the hotbar
        // first. Player stacks fill platform slots 0-4 from the front.
        boolean moved = index < PLATFORM_SLOTS
                ? moveItemStackTo(stack, PLATFORM_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, PLATFORM_SLOTS, false);
        // Returning EMPTY when nothing moved stops the vanilla shift-click loop from retrying.
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
