// Stand-in for Minecraft's MerchantOffer (net.minecraft.world.item.trading.MerchantOffer): not the real class, only what this mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public record MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
}
