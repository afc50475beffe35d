/*
 * Lists the ways a crafted result can be delivered and converts between them and stored forms.
 * Config text is parsed loosely, and fromConfigValue falls back to CONTEXTUAL on null or unknown
 * text. Numeric ids are ordinals, with out-of-range ids also falling back. Each mode maps to a
 * CraftingResolver output target.
 */
package art.arcane.pepsied.common.config;

import art.arcane.pepsied.common.crafting.CraftingResolver;

import java.util.Locale;
import java.util.Optional;

public enum CraftResultDeliveryMode {
    CONTEXTUAL,
    CURSOR,
    INVENTORY;

    public static CraftResultDeliveryMode defaultMode() {
        return CONTEXTUAL;
    }

    public static CraftResultDeliveryMode fromConfigValue(String rawValue) {
        return tryParseConfigValue(rawValue).orElseGet(CraftResultDeliveryMode::defaultMode);
    }

    public static Optional<CraftResultDeliveryMode> tryParseConfigValue(String rawValue) {
        if (rawValue == null) {
            return Optional.empty();
        }

        // Trimming and lower-casing make " Cursor " match "cursor". "mixed" is accepted as another
        // spelling of CONTEXTUAL.
        CraftResultDeliveryMode mode = switch (rawValue.trim().toLowerCase(Locale.ROOT)) {
            case "contextual", "mixed" -> CONTEXTUAL;
            case "cursor" -> CURSOR;
            case "inventory" -> INVENTORY;
            default -> null;
        };
        return Optional.ofNullable(mode);
    }

    /**
     * Ids are ordinals, so reordering the constants changes what stored ids mean. Negative or
     * too-large ids return CONTEXTUAL rather than throwing.
     */
    public static CraftResultDeliveryMode fromId(int id) {
        CraftResultDeliveryMode[] values = values();
        if (id < 0 || id >= values.length) {
            return defaultMode();
        }
        return values[id];
    }

    public int id() {
        return ordinal();
    }

    /**
     * The lower-cased name always parses back to the same mode through tryParseConfigValue.
     */
    public String configValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String description() {
        return switch (this) {
            case CONTEXTUAL ->
                    "Chooses the best destination for the full crafted result based on hopper routing, cursor space, and inventory space.";
            case CURSOR -> "Places the crafted result directly onto the player's cursor for manual handling.";
            case INVENTORY -> "Places the crafted result directly into the player's inventory.";
        };
    }

    public CraftingResolver.OutputTarget outputTarget() {
        return switch (this) {
            // CONTEXTUAL maps to the same CURSOR target as CURSOR mode.
            case CONTEXTUAL -> CraftingResolver.OutputTarget.CURSOR;
            case CURSOR -> CraftingResolver.OutputTarget.CURSOR;
            case INVENTORY -> CraftingResolver.OutputTarget.PLAYER_INVENTORY;
        };
    }
}
