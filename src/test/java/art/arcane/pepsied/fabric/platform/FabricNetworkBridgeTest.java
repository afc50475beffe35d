/*
 * Checks that a select-recipe message sent from the client arrives at the server side of the
 * Fabric network bridge and reaches the menu the player has open there, with the recipe id decoded
 * intact.
 */
package art.arcane.pepsied.fabric.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.fabric.FabricTestGame;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class FabricNetworkBridgeTest {
    @Test
    void selectRecipeArrivesDecodedAtTheServerMenu() {
        FabricTestGame.join(true);
        SharedRedstoneTableMenu serverMenu = FabricGameRegistries.REDSTONE_TABLE_MENU.create(7, FabricTestGame.PLAYER.getInventory());
        // The menu made with container id 7 is made the player's open menu, so it is the menu the
        // test reads the selection back from.
        FabricTestGame.PLAYER.initMenu(serverMenu);
        ResourceId comparator = ResourceId.parse("redstone_table:comparator");

        RedstoneTableNetworking.sendSelectRecipe(comparator, 0);
        // The selection is read from the server-side menu object itself, so the id must have
        // crossed the bridge.
        assertEquals(Optional.of(comparator), serverMenu.selectedRecipeId());

        // The catalog snapshot takes the same bridge back to the client: RecipeCatalogSnapshotPayloadTest.
    }
}
