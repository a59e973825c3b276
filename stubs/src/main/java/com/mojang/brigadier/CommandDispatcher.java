// Stand-in for Brigadier's CommandDispatcher: only what FrameGuard and the host example use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * This stub just appends the builder, whereas Brigadier builds a node, merges it into the root
     * and returns it. Here a repeated root literal is shadowed by the first one registered.
     */
    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /**
     * Follows one literal per space-separated word and runs the last node's command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> candidates = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split(" +")) {
            node = find(candidates, word);
            if (node == null) {
                break;
            }
            candidates = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }

    private static <S> LiteralArgumentBuilder<S> find(List<LiteralArgumentBuilder<S>> nodes, String word) {
        for (LiteralArgumentBuilder<S> candidate : nodes) {
            if (candidate.getLiteral().equals(word)) {
                return candidate;
            }
        }
        return null;
    }
}
