// Stand-in for the command library's CommandDispatcher: holds the command tree, parses typed lines and runs them.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds {@code command} and merges it into the tree; returns the (possibly merged) top node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    /**
     * Parses the whole line (no leading slash) against the nodes {@code source} may use and runs the command
     * of the last node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parseChildren(root, reader, source, new LinkedHashMap<>());
        return parsed.command().run(new CommandContext<>(source, parsed.arguments()));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** Continues after {@code node}'s token has been read. */
    private Parsed<S> parseAfter(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw reader.error(UNKNOWN, reader.getCursor());
            }
            return new Parsed<>(node.getCommand(), arguments);
        }
        if (reader.peek() != ' ') {
            throw reader.error(INCORRECT, reader.getCursor());
        }
        reader.skip();
        return parseChildren(node, reader, source, arguments);
    }

    /**
     * Tries the usable children of {@code node} at the cursor, literals first, then arguments in order,
     * backtracking on failure. If all fail, throws the error found furthest into the input.
     */
    private Parsed<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        // The first usable child that parses wins; Brigadier parses every relevant child and keeps
        // the best, and also follows redirects, which this stub lacks.
        for (CommandNode<S> child : candidates(node, source)) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (child.parse(reader, childArguments)) {
                    return parseAfter(child, reader, source, childArguments);
                }
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        if (best != null) {
            throw best;
        }
        throw reader.error(node == root ? UNKNOWN : INCORRECT, start);
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                (child instanceof LiteralCommandNode ? literals : others).add(child);
            }
        }
        literals.addAll(others);
        return literals;
    }
}
