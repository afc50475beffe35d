// Stand-in for Forge's GameData (net.minecraftforge.registries.GameData): not the real class, only the POI state map.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.state.BlockState;

public final class GameData {
    private GameData() {
    }

    public static final class PoiTypeCallbacks {
        // Which point of interest each block state is (the game's villagers find their workstations by it).
        private static final Map<BlockState, Holder<PoiType>> STATE_TO_POI = new HashMap<>();

        private PoiTypeCallbacks() {
        }

        public static Map<BlockState, Holder<PoiType>> getStateToPoi() {
            return STATE_TO_POI;
        }
    }
}
