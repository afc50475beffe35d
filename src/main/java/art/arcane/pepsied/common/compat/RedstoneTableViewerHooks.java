/*
 * Holds fixed identifiers and geometry for recipe-viewer integrations: one shared category id, the
 * recipe type and icon ids, the screen area used for recipe transfer, and the input and player
 * slot ranges taken from RedstoneTableMenuLayout. Both records check their values in compact
 * constructors, so a bad constant throws while this class initializes.
 */
package art.arcane.pepsied.common.compat;

import art.arcane.pepsied.common.menu.RedstoneTableMenuLayout;
import art.arcane.pepsied.common.model.ResourceId;

public final class RedstoneTableViewerHooks {
    public static final ResourceId CATEGORY_ID = new ResourceId("redstone_table", "redstone_table");
    /**
     * The JEI, EMI and REI ids all refer to the same CATEGORY_ID instance.
     */
    public static final ResourceId JEI_CATEGORY_ID = CATEGORY_ID;
    public static final ResourceId EMI_CATEGORY_ID = CATEGORY_ID;
    public static final ResourceId REI_CATEGORY_ID = CATEGORY_ID;
    public static final ResourceId RECIPE_TYPE_ID = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId ICON_ITEM_ID = new ResourceId("redstone_table", "redstone_table");
    public static final ScreenArea RECIPE_TRANSFER_AREA = new ScreenArea(204, 22, 56, 12);
    public static final SlotRange INPUT_SLOT_RANGE = new SlotRange(RedstoneTableMenuLayout.TABLE_SLOT_START, RedstoneTableMenuLayout.TABLE_SLOT_COUNT);
    /**
     * The player range spans the main inventory count plus the hotbar count from
     * PLAYER_MAIN_START, taken as one contiguous block.
     */
    public static final SlotRange PLAYER_SLOT_RANGE = new SlotRange(RedstoneTableMenuLayout.PLAYER_MAIN_START, RedstoneTableMenuLayout.PLAYER_MAIN_COUNT + RedstoneTableMenuLayout.HOTBAR_COUNT);

    private RedstoneTableViewerHooks() {
    }

    public record ScreenArea(int x, int y, int width, int height) {
        /**
         * Rejects a negative origin and a zero or negative width or height.
         */
        public ScreenArea {
            if (x < 0 || y < 0) {
                throw new IllegalArgumentException("Screen area coordinates cannot be negative");
            }
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Screen area dimensions must be positive");
            }
        }
    }

    public record SlotRange(int startInclusive, int slotCount) {
        public SlotRange {
            if (startInclusive < 0) {
                throw new IllegalArgumentException("startInclusive cannot be negative");
            }
            if (slotCount <= 0) {
                throw new IllegalArgumentException("slotCount must be positive");
            }
        }

        /**
         * One past the last slot. For example, start 10 with count 9 gives 19.
         */
        public int endExclusive() {
            return startInclusive + slotCount;
        }
    }
}
