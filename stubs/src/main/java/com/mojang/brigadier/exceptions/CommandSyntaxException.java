// Stand-in for the command library's CommandSyntaxException: a parse or command error with its position in the input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_LENGTH = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** An error that is not tied to a position in the input. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error found at {@code cursor} while reading {@code input}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The position in the input where the error was found, or -1 if unknown. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        int at = input == null ? -1 : Math.min(cursor, input.length());
        // At position 0 this gives the bare message; Brigadier still appends position and marker.
        if (at <= 0) {
            return rawMessage;
        }
        int start = Math.max(0, at - CONTEXT_LENGTH);
        String excerpt = (start > 0 ? "..." : "") + input.substring(start, at);
        return rawMessage + " at position " + at + ": " + excerpt + "<--[HERE]";
    }
}
