// Stand-in for the game's EntityType: an entity kind, named by its id as in the game.
package net.minecraft.world.entity;

/**
 * Compared by id here as a record; the game's types are single registered objects compared by
 * identity.
 */
public record EntityType<T extends Entity>(String id) {
    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player");
    public static final EntityType<Entity> ARROW = new EntityType<>("minecraft:arrow");
    public static final EntityType<Entity> ENDER_PEARL = new EntityType<>("minecraft:ender_pearl");
    public static final EntityType<Entity> SNOWBALL = new EntityType<>("minecraft:snowball");
    public static final EntityType<Entity> EGG = new EntityType<>("minecraft:egg");
    public static final EntityType<Entity> FIREBALL = new EntityType<>("minecraft:fireball");
    public static final EntityType<Entity> TRIDENT = new EntityType<>("minecraft:trident");
    public static final EntityType<Entity> POTION = new EntityType<>("minecraft:potion");
    public static final EntityType<Entity> BOAT = new EntityType<>("minecraft:boat");
    public static final EntityType<Entity> MINECART = new EntityType<>("minecraft:minecart");
    public static final EntityType<Entity> HORSE = new EntityType<>("minecraft:horse");
    public static final EntityType<Entity> ITEM = new EntityType<>("minecraft:item");

    @Override
    public String toString() {
        return id;
    }
}
