// Stand-in for the game's ChatFormatting colours, with their § codes.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only nine of the game's sixteen colours, and none of its styles.
     */
    DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f');

    public final char code;

    ChatFormatting(char code) {
        this.code = code;
    }
}
