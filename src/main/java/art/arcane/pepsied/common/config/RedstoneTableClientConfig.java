/*
 * Holds the client-side settings for the table screen as an immutable value. Each with-method
 * returns a copy that differs in exactly one field, so callers must keep the returned instance.
 */
package art.arcane.pepsied.common.config;

public record RedstoneTableClientConfig(
        boolean vanillaUiStyle,
        boolean onlyCraftableFilter,
        boolean autoFocusSearchBox,
        String persistedRecipeSearch
) {
    public static RedstoneTableClientConfig defaults() {
        // The defaults are vanilla UI style on, the craftable filter off, search autofocus off,
        // and an empty saved search.
        return new RedstoneTableClientConfig(true, false, false, "");
    }

    public RedstoneTableClientConfig withVanillaUiStyle(boolean value) {
        return new RedstoneTableClientConfig(value, onlyCraftableFilter, autoFocusSearchBox, persistedRecipeSearch);
    }

    public RedstoneTableClientConfig withOnlyCraftableFilter(boolean value) {
        return new RedstoneTableClientConfig(vanillaUiStyle, value, autoFocusSearchBox, persistedRecipeSearch);
    }

    public RedstoneTableClientConfig withAutoFocusSearchBox(boolean value) {
        return new RedstoneTableClientConfig(vanillaUiStyle, onlyCraftableFilter, value, persistedRecipeSearch);
    }

    public RedstoneTableClientConfig withPersistedRecipeSearch(String value) {
        return new RedstoneTableClientConfig(
                vanillaUiStyle,
                onlyCraftableFilter,
                autoFocusSearchBox,
                value == null ? "" : value
        );
    }
}
