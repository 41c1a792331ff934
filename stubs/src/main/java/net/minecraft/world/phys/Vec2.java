// Stand-in for the game's Vec2: a pair of floats (x and the second horizontal axis, y).
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
