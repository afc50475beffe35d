/*
 * Chooses which inventories supply ingredients, and in which order they are drawn from.
 */
package art.arcane.pepsied.common.inventory;

public enum SourcePolicy {
    TABLE_FIRST_THEN_PLAYER,
    PLAYER_FIRST_THEN_TABLE,
    TABLE_ONLY,
    PLAYER_ONLY
}
