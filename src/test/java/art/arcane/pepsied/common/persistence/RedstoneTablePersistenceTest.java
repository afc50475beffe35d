/*
 * Tests loadMetadata, which turns a stored recipe id, index and max count into persistence data. A
 * bare path is trimmed and given the redstone_table namespace. An alias map swaps an old id for
 * its replacement. A negative max count becomes 0. Blank or malformed ids give no id and an index
 * of -1.
 */
package art.arcane.pepsied.common.persistence;

import art.arcane.pepsied.common.model.ResourceId;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RedstoneTablePersistenceTest {
    @Test
    void loadsBareAliasedBlankAndMalformedRecipeIds() {
        // " repeater " is trimmed and takes the redstone_table namespace, and the stored index of
        // 3 is kept.
        RedstoneTablePersistenceData bare = RedstoneTablePersistence.loadMetadata(" repeater ", 3, 5);
        assertEquals(Optional.of(ResourceId.parse("redstone_table:repeater")), bare.selectedRecipeId());
        assertEquals(3, bare.selectedRecipeIndex());

        RedstoneTablePersistenceData aliased = RedstoneTablePersistence.loadMetadata("redstone_table:old_torch", 1, -4,
                Map.of(ResourceId.parse("redstone_table:old_torch"), ResourceId.parse("redstone_table:redstone_torch")));
        assertEquals(Optional.of(ResourceId.parse("redstone_table:redstone_torch")), aliased.selectedRecipeId());
        // The stored max count of -4 comes back as 0.
        assertEquals(0, aliased.maxCraftCount());

        // Neither string yields a usable id, so the index is reset to -1 even though 2 was stored.
        for (String unusable : new String[]{"  ", "Bad:Id"}) {
            RedstoneTablePersistenceData none = RedstoneTablePersistence.loadMetadata(unusable, 2, 1);
            assertEquals(Optional.empty(), none.selectedRecipeId());
            assertEquals(-1, none.selectedRecipeIndex());
        }
    }
}
