package art.arcane.pepsied.fabric.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.fabric.FabricTestGame;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class FabricNetworkBridgeTest {
    @Test
    void payloadsArriveDecodedOnTheOtherSide() {
        FabricTestGame.join(true);
        SharedRedstoneTableMenu serverMenu = FabricGameRegistries.REDSTONE_TABLE_MENU.create(7, FabricTestGame.PLAYER.getInventory());
        FabricTestGame.PLAYER.initMenu(serverMenu);
        ResourceId comparator = ResourceId.parse("redstone_table:comparator");

        RedstoneTableNetworking.sendSelectRecipe(comparator, 0);
        assertEquals(Optional.of(comparator), serverMenu.selectedRecipeId());

        List<RedstoneTableRecipe> recipes = serverMenu.availableRecipes();
        assertFalse(recipes.isEmpty());
        RedstoneTableNetworking.sendRecipeCatalogSnapshot(FabricTestGame.PLAYER, recipes);
        List<RedstoneTableRecipe> received = RedstoneTableRemoteRecipeCatalogState.snapshot().recipes();
        assertEquals(recipes, received);
        assertNotSame(recipes.get(0), received.get(0));
    }
}
