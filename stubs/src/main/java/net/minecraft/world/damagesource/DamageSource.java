// Stand-in for the game's DamageSource: the type of a hit.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    public DamageType type() {
        return type.value();
    }
}
