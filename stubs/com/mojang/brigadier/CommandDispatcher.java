// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): not the real library.
// register() adds a literal tree; execute(line, source) matches the line word by word against it (literals by
// exact word, arguments through their ArgumentType), skips nodes whose requires() refuses the source, and runs
// the executes() of the deepest node reached at the end of the line. Any failure throws CommandSyntaxException
// whose message says what failed (unknown/incorrect argument, permission refused, incomplete command).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node != root && !reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Incomplete command: " + reader.getString());
            }
            return node.getCommand();
        }
        int start = node == root ? 0 : reader.getCursor() + 1;
        String rest = reader.getString().substring(start);
        CommandSyntaxException failure = new CommandSyntaxException(
                (node == root ? "Unknown command: " : "Incorrect argument for command at position " + start + ": ") + rest);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            reader.setCursor(start);
            if (!child.parse(reader, arguments)) {
                continue;
            }
            if (!child.getRequirement().test(source)) {
                failure = new CommandSyntaxException("Permission refused for: " + reader.getString().substring(0, reader.getCursor()));
                continue;
            }
            try {
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
        }
        throw failure;
    }
}
