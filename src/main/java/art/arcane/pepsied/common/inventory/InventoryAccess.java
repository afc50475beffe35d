/*
 * Reads item counts from a snapshot map keyed by id, and an absent id counts as zero.
 */
package art.arcane.pepsied.common.inventory;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Map;

public interface InventoryAccess {
    Map<ResourceId, Integer> snapshot();

    default int count(ResourceId itemId) {
        return snapshot().getOrDefault(itemId, 0);
    }
}
