/*
 * Server-config switches that can gate recipes. Each constant pairs a lowercase token with a
 * predicate that reads one boolean from RedstoneTableServerConfig. tryParse maps text to a
 * constant, and RedstoneTableRecipe.enabledFor calls isEnabled on the recipe's gate.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.config.RedstoneTableServerConfig;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public enum RecipeConfigGate {
    ALLOW_QUARTZ_BLOCK_UNCRAFTING(
        "allow_quartz_block_uncrafting",
        RedstoneTableServerConfig::allowQuartzBlockUncrafting
    ),
    ALLOW_WOOL_TO_STRING_CONVERSION(
        "allow_wool_to_string_conversion",
        RedstoneTableServerConfig::allowWoolToStringConversion
    ),
    ALLOW_UNKNOWN_LOGS_TO_OAK_PLANKS(
        "allow_unknown_logs_to_oak_planks",
        RedstoneTableServerConfig::allowUnknownLogsToOakPlanks
    ),
    ALLOW_STONE_TO_COBBLESTONE_CONVERSION(
        "allow_stone_to_cobblestone_conversion",
        RedstoneTableServerConfig::allowStoneToCobblestoneConversion
    );

    /**
     * The token is the only text tryParse accepts for this constant.
     */
    private final String token;
    private final Predicate<RedstoneTableServerConfig> enabledPredicate;

    RecipeConfigGate(String token, Predicate<RedstoneTableServerConfig> enabledPredicate) {
        this.token = Objects.requireNonNull(token, "token");
        this.enabledPredicate = Objects.requireNonNull(enabledPredicate, "enabledPredicate");
    }

    public String token() {
        return token;
    }

    /**
     * A null config throws NullPointerException from the method reference.
     */
    public boolean isEnabled(RedstoneTableServerConfig config) {
        return enabledPredicate.test(config);
    }

    /**
     * Null or blank input gives empty. Otherwise the text is trimmed and lowercased with
     * Locale.ROOT, so " Allow_Wool_To_String_Conversion " matches, and unknown text gives empty.
     */
    public static Optional<RecipeConfigGate> tryParse(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return Optional.empty();
        }

        String normalized = rawValue.trim().toLowerCase(Locale.ROOT);
        return Arrays.stream(values())
            .filter(value -> value.token.equals(normalized))
            .findFirst();
    }
}
