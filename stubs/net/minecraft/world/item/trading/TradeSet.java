// Stand-in for Minecraft's TradeSet (net.minecraft.world.item.trading.TradeSet): not the real class; the mod only names
// trade sets by key (their contents are data the datagen writes).
package net.minecraft.world.item.trading;

public final class TradeSet {
    private TradeSet() {
    }
}
