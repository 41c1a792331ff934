// Stand-in for the command library's CommandNode: one node of the command tree, with children merged by name.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement == null ? s -> true : requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /**
     * Adds {@code node} as a child, or merges it into the existing child of the same name: the command is
     * replaced if the new node has one, both requirements must then hold, and grandchildren merge recursively.
     *
     * @return the child now in the tree
     */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return node;
        }
        // Brigadier itself neither checks kinds nor combines requirements; it keeps the existing
        // child's requirement. This stub throws on differing kinds and requires both.
        if (existing.getClass() != node.getClass()) {
            throw new IllegalArgumentException("Cannot merge nodes of different kinds named '" + node.getName() + "'");
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        if (node.requirement != existing.requirement) {
            existing.requirement = existing.requirement.and(node.requirement);
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
        return existing;
    }

    /**
     * Tries to read this node's token at the reader's cursor, storing any argument value in {@code arguments}.
     *
     * @return false if the token is not this node's (cursor left where it was)
     * @throws CommandSyntaxException if the token should be this node's but is malformed
     */
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}
