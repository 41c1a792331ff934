// Stand-in for the game's IntegerProperty: a block state property with a range of ints.
package net.minecraft.world.level.block.state.properties;

public record IntegerProperty(String name, int min, int max) {
    /**
     * There is no range check here; the game rejects a min below 0 or a max not above min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
