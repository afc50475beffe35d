/*
 * Builds Brigadier command trees that view and change one config section, driven by the options
 * declared in RedstoneTableConfigSpec. Running the root literal alone prints the section's option
 * keys, and each option becomes a child literal that prints its current value when run bare.
 * Options that declare value choices get one literal per choice token; options with none take a
 * greedy string that the option's value type parses. Every write goes through
 * RedstoneTableConfigManager.setValue, and messages reach the sender through the caller-supplied
 * Feedback, so the same tree can be registered on client and server.
 */
package art.arcane.pepsied.common.command;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;
import java.util.function.Predicate;

public final class RedstoneTableConfigCommands {
    private RedstoneTableConfigCommands() {
    }

    /**
     * The client tree accepts every source, since the predicate always returns true.
     */
    public static <S> LiteralArgumentBuilder<S> clientRoot(Feedback<S> feedback) {
        return buildRoot(RedstoneTableConfigSpec.CLIENT, feedback, source -> true);
    }

    /**
     * The server tree is gated by the caller's predicate.
     */
    public static <S> LiteralArgumentBuilder<S> serverRoot(Predicate<S> permission, Feedback<S> feedback) {
        return buildRoot(RedstoneTableConfigSpec.SERVER, feedback, permission);
    }

    private static <S, C> LiteralArgumentBuilder<S> buildRoot(
            RedstoneTableConfigSpec.Section<C> section,
            Feedback<S> feedback,
            Predicate<S> permission
    ) {
        // The permission sits on the root node, and every option node hangs beneath it, so the
        // predicate gates the whole tree.
        LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.<S>literal(section.commandRoot())
                .requires(permission)
                .executes(context -> showSectionSummary(context, section, feedback));

        // One child literal per option, added in the order section.options() yields them.
        for (RedstoneTableConfigSpec.Option<C, ?> option : section.options()) {
            root.then(buildOptionLiteral(section, option, feedback));
        }

        return root;
    }

    private static <S, C, T> LiteralArgumentBuilder<S> buildOptionLiteral(
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option,
            Feedback<S> feedback
    ) {
        LiteralArgumentBuilder<S> optionLiteral = LiteralArgumentBuilder.<S>literal(option.key())
                .executes(context -> showOptionValue(context, section, option, feedback));

        // An option with no choices takes free text. greedyString consumes the rest of the input,
        // spaces included, so "key some text" passes "some text" as the value.
        if (option.valueType().choices().isEmpty()) {
            optionLiteral.then(RequiredArgumentBuilder.<S, String>argument("value", StringArgumentType.greedyString())
                    .executes(context -> setFreeformOptionValue(
                            context,
                            section,
                            option,
                            StringArgumentType.getString(context, "value"),
                            feedback
                    )));
            return optionLiteral;
        }

        // Each choice token is its own literal, so Brigadier rejects any other token before any
        // code here runs.
        for (RedstoneTableConfigSpec.ValueChoice<T> choice : option.valueType().choices()) {
            optionLiteral.then(LiteralArgumentBuilder.<S>literal(choice.token())
                    .executes(context -> setOptionValue(context, section, option, choice, feedback)));
        }

        return optionLiteral;
    }

    private static <S, C> int showSectionSummary(
            CommandContext<S> context,
            RedstoneTableConfigSpec.Section<C> section,
            Feedback<S> feedback
    ) {
        // Joins keys with ", " (keys a and b give "a, b"). With no options, reduce yields an empty
        // Optional and the text becomes "none".
        String options = section.options().stream()
                .map(RedstoneTableConfigSpec.Option::key)
                .reduce((left, right) -> left + ", " + right)
                .orElse("none");

        feedback.info(
                context.getSource(),
                "Available " + section.name() + " config options: " + options + ". Use " + usagePrefix(section) + " <option> to view or set a value."
                        + (section == RedstoneTableConfigSpec.CLIENT ? " Use " + usagePrefix(section) + " open to open the config screen." : "")
        );
        // The command result is the number of options, so a section with none reports 0.
        return section.options().size();
    }

    private static <C> String usagePrefix(RedstoneTableConfigSpec.Section<C> section) {
        return "/" + section.commandRoot();
    }

    private static <S, C, T> int showOptionValue(
            CommandContext<S> context,
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option,
            Feedback<S> feedback
    ) {
        // Reads the live value through the manager and formats it with the option's value type.
        T currentValue = RedstoneTableConfigManager.getValue(section, option);
        feedback.info(
                context.getSource(),
                option.key() + " = " + option.valueType().display(currentValue)
                        + " (options: " + option.optionsSummary() + ")"
        );
        return 1;
    }

    private static <S, C, T> int setOptionValue(
            CommandContext<S> context,
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option,
            RedstoneTableConfigSpec.ValueChoice<T> choice,
            Feedback<S> feedback
    ) {
        // setValue changes the in-memory value even when it returns false. False means the file
        // write failed, so the message goes out as an error instead of as info.
        boolean persisted = RedstoneTableConfigManager.setValue(section, option, choice.value());
        String message = "Set " + option.key() + " = " + option.valueType().display(choice.value()) + " in " + section.fileName() + ".";
        // Options marked requiresRestart get this note whether or not the write succeeded.
        if (option.requiresRestart()) {
            message += " Restart required to apply.";
        }
        if (persisted) {
            feedback.info(context.getSource(), message);
        } else {
            feedback.error(context.getSource(), message + " The in-memory value changed, but the file could not be written.");
        }
        return 1;
    }

    private static <S, C, T> int setFreeformOptionValue(
            CommandContext<S> context,
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option,
            String rawValue,
            Feedback<S> feedback
    ) {
        // An empty result means the text did not parse. The method then returns 0 and leaves the
        // config untouched.
        Optional<T> parsed = option.valueType().parseToml(rawValue);
        if (parsed.isEmpty()) {
            feedback.error(context.getSource(), "Invalid value for " + option.key() + ".");
            return 0;
        }

        boolean persisted = RedstoneTableConfigManager.setValue(section, option, parsed.get());
        String message = "Set " + option.key() + " = " + option.valueType().display(parsed.get()) + " in " + section.fileName() + ".";
        if (option.requiresRestart()) {
            message += " Restart required to apply.";
        }
        if (persisted) {
            feedback.info(context.getSource(), message);
        } else {
            feedback.error(context.getSource(), message + " The in-memory value changed, but the file could not be written.");
        }
        return 1;
    }

    /**
     * Callback through which the tree sends text to a command source of type S, keeping this class
     * independent of any platform's chat API.
     */
    public interface Feedback<S> {
        void info(S source, String message);

        void error(S source, String message);
    }
}
