// Stand-in for Fabric API's PoiHelper (net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper): not the real class, only what this mod calls.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;

public final class PoiHelper {
    private PoiHelper() {
    }

    // Registers a point of interest matching every state of the given blocks.
    public static PoiType register(Identifier id, int ticketCount, int searchDistance, Block... blocks) {
        return Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, id, new PoiType(
                Arrays.stream(blocks).flatMap(block -> block.getStateDefinition().getPossibleStates().stream()).collect(Collectors.toUnmodifiableSet()),
                ticketCount,
                searchDistance));
    }
}
