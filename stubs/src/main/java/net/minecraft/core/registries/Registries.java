// Stand-in for the game's Registries: keys of the registries the add-on uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.inventory.MenuType;

public class Registries {
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.createRegistryKey("damage_type");
    public static final ResourceKey<Registry<MenuType<?>>> MENU = ResourceKey.createRegistryKey("menu");
}
