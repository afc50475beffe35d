/*
 * Immutable snapshot of server config entries, with an editable flag and a status message.
 */
package art.arcane.pepsied.common.network;

import java.util.List;
import java.util.Objects;

public record ServerConfigSnapshotPayload(boolean editable, String statusMessage, List<ServerConfigValuePayload> values) {
    public ServerConfigSnapshotPayload {
        // A null status becomes empty text, but a null values list throws inside List.copyOf.
        statusMessage = Objects.requireNonNullElse(statusMessage, "");
        values = List.copyOf(values);
    }
}
