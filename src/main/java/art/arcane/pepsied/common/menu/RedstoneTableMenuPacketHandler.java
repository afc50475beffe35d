/*
 * Takes in the two menu network payloads, recipe selection and craft requests, and each handler
 * returns a boolean result.
 */
package art.arcane.pepsied.common.menu;

import art.arcane.pepsied.common.network.CraftRequestPayload;
import art.arcane.pepsied.common.network.SelectRecipePayload;

public interface RedstoneTableMenuPacketHandler {
    boolean handleSelectRecipePayload(SelectRecipePayload payload);

    boolean handleCraftRequestPayload(CraftRequestPayload payload);
}
