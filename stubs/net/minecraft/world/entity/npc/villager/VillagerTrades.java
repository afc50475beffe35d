// Stand-in for Minecraft's VillagerTrades (net.minecraft.world.entity.npc.villager.VillagerTrades): not the real class, only what this mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    private VillagerTrades() {
    }

    // One trade a villager of a level may offer.
    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer();
    }
}
