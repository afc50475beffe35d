/*
 * Carries no data; its type alone asks for the server config snapshot.
 */
package art.arcane.pepsied.common.network;

public record ServerConfigSnapshotRequestPayload() {
}
