/*
 * Registers the redstoner villager profession and its workstation point of interest under one
 * shared identifier built from the common profession data. The profession's job-site predicates
 * test against a POI key with that same identifier. The workstation's POI must therefore be
 * registered through registerPoi for the profession to find it. Trades are supplied through the
 * profession's constructor rather than by a separate step.
 */
package art.arcane.pepsied.fabric.villager;

import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.common.villager.RedstonerTradeListingFactory;

import com.google.common.collect.ImmutableSet;

import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Block;

public final class FabricRedstonerProfessionRegistration {
    private FabricRedstonerProfessionRegistration() {
    }

    public static PoiType registerPoi(Block workstation) {
        // Ticket count and search distance come from the shared profession data.
        return PoiHelper.register(id(), RedstonerProfessionData.POI_TICKET_COUNT, RedstonerProfessionData.POI_SEARCH_DISTANCE, workstation);
    }

    public static VillagerProfession registerProfession() {
        return Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                id(),
                new VillagerProfession(
                        Component.translatable(RedstonerProfessionData.translationKey()),
                        heldJobSite -> heldJobSite.is(poiKey()),
                        acquirableJobSite -> RedstonerProfessionData.isEnabled() && acquirableJobSite.is(poiKey()),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_TOOLSMITH,
                        RedstonerTradeListingFactory.tradeSetsByLevel()
                )
        );
    }

    /**
     * Does nothing, because the trades are already set when registerProfession passes
     * tradeSetsByLevel to the constructor.
     */
    public static void registerTrades(VillagerProfession profession) {
    }

    private static Identifier id() {
        return Identifier.fromNamespaceAndPath(RedstonerProfessionData.ID.namespace(), RedstonerProfessionData.ID.path());
    }

    private static ResourceKey<PoiType> poiKey() {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id());
    }

    private static ResourceKey<VillagerProfession> professionKey() {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, id());
    }
}
