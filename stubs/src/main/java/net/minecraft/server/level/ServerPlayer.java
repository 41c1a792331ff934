// Stand-in for the game's ServerPlayer: the server's side of a player, with its client connection,
// permission level, menus and the block actions that post the loader's events.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    public int permissionLevel;
    /**
     * The client this player plays on, or null for a player with no client here.
     */
    public Minecraft connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(level);
        this.server = server;
        setUUID(uuid);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) connection.gui.getChat().addMessage(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(serverLevel(), this, permissionLevel, this::sendSystemMessage);
    }

    /**
     * Builds the menu on the server and sends the open packet with the extra data; the client
     * builds its copy of the menu from that data and shows the screen registered for its type.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        // The id counts up without limit here, while the game wraps its container id to stay
        // within 1 to 100.
        closeContainer();
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(data);
        if (connection != null) connection.openMenuScreen(menu.getType(), id, provider.getDisplayName(), data);
        return OptionalInt.of(id);
    }

    /**
     * Places a block as this player; a cancelled place event puts the old block back.
     */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        BlockState old = level.getBlockState(pos);
        level.setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, this)).isCanceled()) {
            level.setBlock(pos, old, 3);
            return false;
        }
        return true;
    }

    /**
     * A right click on a block with a hand; false when the event was cancelled.
     */
    public boolean useBlock(BlockPos pos, InteractionHand hand) {
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos)).isCanceled();
    }

    /**
     * Breaks a block as this player, unless the break event is cancelled.
     */
    public boolean breakBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), this)).isCanceled()) {
            return false;
        }
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
