/*
 * Adds weather-related block facts to the tooltip of any block item: the wind speed the block
 * withstands, coloured by rating band, and whether it can burn or, being solid and unable to burn,
 * scorches instead. The checks use the block's default state at BlockPos.ZERO in the client level
 * rather than a placed block, so the results reflect only that default state.
 */
package net.melbefen.pmwextra.event.client;

import dev.protomanly.pmweather.block.PMWFireBlock;
import dev.protomanly.pmweather.tags.ModTags;
import dev.protomanly.pmweather.weather.Storm;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "pmwextra", value = Dist.CLIENT)
public class TooltipHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().getItem() instanceof BlockItem blockItem)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Block block = blockItem.getBlock();
        BlockState state = block.defaultBlockState();

        float windResistance = Storm.getBlockStrength(block, mc.level, null);
        String colorCode = getEFScaleColor(windResistance);

        // %.0f rounds to whole mph; a strength of 150 shows as "150" in gold, since it is at least
        // 136 but below 166.
        event.getToolTip().add(Component.literal(
                String.format("§7Wind Strength: %s%.0f mph", colorCode, windResistance)
        ));

        if (PMWFireBlock.canBurnOn(mc.level, state, BlockPos.ZERO, 10))
            event.getToolTip().add(Component.literal("§cFlammable"));

        // The repeated canBurnOn check makes Flammable and Scorches mutually exclusive; blocks
        // that are not solid-rendering can only ever get Flammable.
        if (!state.isAir() && state.isSolidRender(mc.level, BlockPos.ZERO) &&
                !PMWFireBlock.canBurnOn(mc.level, state, BlockPos.ZERO, 10)) {
            event.getToolTip().add(Component.literal("§6Scorches"));
        }
    }

    /**
     * Thresholds are tested from the top down, so the first match is the highest band the speed
     * reaches.
     */
    private static String getEFScaleColor(float windSpeed) {
        if (windSpeed >= 200) return "§d";  // EF5 - Magenta/Purple
        if (windSpeed >= 166) return "§c";  // EF4 - Red
        if (windSpeed >= 136) return "§6";  // EF3 - Gold
        if (windSpeed >= 111) return "§e";  // EF2 - Yellow
        if (windSpeed >= 86) return "§a";   // EF1 - Green
        if (windSpeed >= 65) return "§b";   // EF0 - Aqua
        return "§f";                        // Below EF0 - White
    }

    private static String getFlammabilityLevel(BlockState state) {
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.WOOL) ||
                state.is(Blocks.BAMBOO) || state.is(Blocks.FARMLAND)) {
            return "§cFlammability: §4Extreme";
        }

        if (state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) ||
                state.is(ModTags.Blocks.BURNS_GENERICALLY)) {
            return "§cFlammability: §6High";
        }

        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL) ||
                state.is(Blocks.DIRT_PATH)) {
            return "§cFlammability: §eLow (Smolders)";
        }

        if (state.isFlammable(null, null, Direction.UP)) {
            return "§cFlammability: §6Moderate";
        }

        return "§cFlammability: §aNone";
    }
}
