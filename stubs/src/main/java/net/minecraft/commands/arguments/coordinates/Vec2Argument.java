// Stand-in for the game's Vec2Argument: a column position typed as two numbers "x z".
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.phys.Vec2;

public class Vec2Argument implements ArgumentType<Vec2> {
    private static final String INCOMPLETE = "Incomplete (expected 2 coordinates)";

    public static Vec2Argument vec2() {
        return new Vec2Argument();
    }

    public static Vec2 getVec2(CommandContext<?> context, String name) {
        return context.getArgument(name, Vec2.class);
    }

    /** Reads "x z": two decimal numbers separated by one space. */
    @Override
    public Vec2 parse(StringReader reader) throws CommandSyntaxException {
        // Takes plain numbers only; the game also accepts ~ relative coordinates.
        int start = reader.getCursor();
        float x = reader.readFloat();
        if (!reader.canRead() || reader.peek() != ' ') {
            throw reader.error(INCOMPLETE, start);
        }
        reader.skip();
        if (!reader.canRead()) {
            throw reader.error(INCOMPLETE, start);
        }
        float z = reader.readFloat();
        return new Vec2(x, z);
    }
}
