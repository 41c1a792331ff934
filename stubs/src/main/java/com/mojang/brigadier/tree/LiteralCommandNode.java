// Stand-in for the command library's LiteralCommandNode: a node matched by one exact word.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
        super(literal, requirement, command);
    }

    public String getLiteral() {
        return getName();
    }

    /**
     * A word that does not match gives false here, whereas the library's literal node throws an
     * incorrect-literal error.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getString().substring(start, reader.getCursor()).equals(getName())) {
            return true;
        }
        reader.setCursor(start);
        return false;
    }
}
