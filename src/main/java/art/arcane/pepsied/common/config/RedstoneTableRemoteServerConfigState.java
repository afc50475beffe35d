/*
 * Holds the client's latest copy of the server config as one immutable Snapshot in a volatile
 * field. markLoading, clear and apply replace that whole object, so a reader sees one consistent
 * set of status and values. apply copies a network payload into a key-to-token map and marks it
 * loaded.
 */
package art.arcane.pepsied.common.config;

import art.arcane.pepsied.common.network.ServerConfigSnapshotPayload;
import art.arcane.pepsied.common.network.ServerConfigValuePayload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class RedstoneTableRemoteServerConfigState {
    private static final String DEFAULT_STATUS = "Remote server settings are unavailable.";
    /**
     * Starts unavailable and stays that way until markLoading or apply replaces it.
     */
    private static volatile Snapshot snapshot = Snapshot.unavailable(DEFAULT_STATUS);

    private RedstoneTableRemoteServerConfigState() {
    }

    public static Snapshot snapshot() {
        return snapshot;
    }

    public static void markLoading() {
        snapshot = Snapshot.loading("Loading remote server settings...");
    }

    public static void clear() {
        snapshot = Snapshot.unavailable(DEFAULT_STATUS);
    }

    public static void apply(ServerConfigSnapshotPayload payload) {
        Map<String, String> values = new LinkedHashMap<>();
        for (ServerConfigValuePayload value : payload.values()) {
            // If the payload repeats a key, the later token replaces the earlier one.
            values.put(value.key(), value.valueToken());
        }
        snapshot = new Snapshot(true, payload.editable(), payload.statusMessage(), values);
    }

    public record Snapshot(
            boolean loaded,
            boolean editable,
            String statusMessage,
            Map<String, String> values
    ) {
        /**
         * A null status becomes "". Map.copyOf makes the values unmodifiable and throws on a null
         * map, a null key or a null value.
         */
        public Snapshot {
            statusMessage = Objects.requireNonNullElse(statusMessage, "");
            values = Map.copyOf(values);
        }

        public static Snapshot loading(String statusMessage) {
            return new Snapshot(false, false, statusMessage, Map.of());
        }

        public static Snapshot unavailable(String statusMessage) {
            return new Snapshot(false, false, statusMessage, Map.of());
        }

        /**
         * Returns the fallback for any key the server did not send, which means every key while
         * the snapshot is loading or unavailable.
         */
        public String value(String key, String fallback) {
            return this.values.getOrDefault(key, fallback);
        }
    }
}
