/*
 * Immutable key and value-token pair for one server config entry, as held in snapshot lists, with
 * the same trimming and non-blank rules as updates.
 */
package art.arcane.pepsied.common.network;

import java.util.Objects;

public record ServerConfigValuePayload(String key, String valueToken) {
    public ServerConfigValuePayload {
        key = Objects.requireNonNull(key, "key").trim();
        valueToken = Objects.requireNonNull(valueToken, "valueToken").trim();
        // For example, " speed " is stored as "speed", while a token of only spaces throws.
        if (key.isEmpty()) {
            throw new IllegalArgumentException("key cannot be blank");
        }
        if (valueToken.isEmpty()) {
            throw new IllegalArgumentException("valueToken cannot be blank");
        }
    }
}
