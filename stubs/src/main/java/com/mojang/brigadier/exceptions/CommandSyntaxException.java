// Stand-in for Brigadier's CommandSyntaxException: only what FrameGuard and the host example use.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
