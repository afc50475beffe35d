/*
 * Adds the redstoner profession's trades to villagers when Forge posts its trade event. register()
 * must run first so that onVillagerTrades is on the event bus; the handler then ignores every
 * other profession. For the matching profession, it appends the factory's listings to the event's
 * list for each level.
 */
package art.arcane.pepsied.forge.villager;

import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.common.villager.RedstonerTradeListingFactory;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraftforge.event.village.VillagerTradesEvent;

public final class ForgeRedstonerProfessionRegistration {
    private ForgeRedstonerProfessionRegistration() {
    }

    public static void register() {
        VillagerTradesEvent.BUS.addListener(ForgeRedstonerProfessionRegistration::onVillagerTrades);
    }

    private static void onVillagerTrades(VillagerTradesEvent event) {
        if (!event.getType().equals(professionKey())) {
            return;
        }

        for (Map.Entry<Integer, List<VillagerTrades.ItemListing>> entry : RedstonerTradeListingFactory.tradesByLevel().entrySet()) {
            // Adds to the event's list for that level, so any listings already there stay. Each
            // level key that the factory returns is looked up directly in the event's map.
            event.getTrades().get(entry.getKey()).addAll(entry.getValue());
        }
    }

    private static ResourceKey<VillagerProfession> professionKey() {
        // Rebuilds the key from the namespace and path of the shared profession ID, so the
        // comparison uses an identifier equal to the one registered for the profession.
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.fromNamespaceAndPath(RedstonerProfessionData.ID.namespace(), RedstonerProfessionData.ID.path()));
    }
}
