/*
 * Sorts menu slot indexes into the table, player main and hotbar groups, using the inclusive
 * bounds in RedstoneTableMenuLayout.
 */
package art.arcane.pepsied.common.menu;

public final class QuickMoveHelper {
    private QuickMoveHelper() {
    }

    public static SlotGroup classifySlot(int slotIndex) {
        if (slotIndex >= RedstoneTableMenuLayout.TABLE_SLOT_START && slotIndex <= RedstoneTableMenuLayout.TABLE_SLOT_END) {
            return SlotGroup.TABLE;
        }
        if (slotIndex >= RedstoneTableMenuLayout.PLAYER_MAIN_START && slotIndex <= RedstoneTableMenuLayout.PLAYER_MAIN_END) {
            return SlotGroup.PLAYER_MAIN;
        }
        if (slotIndex >= RedstoneTableMenuLayout.HOTBAR_START && slotIndex <= RedstoneTableMenuLayout.HOTBAR_END) {
            return SlotGroup.HOTBAR;
        }
        // Any index outside all three ranges, such as -1 or 56, is OUTSIDE. isValidSlotIndex
        // accepts exactly 0 to 55.
        return SlotGroup.OUTSIDE;
    }

    public static boolean isValidSlotIndex(int slotIndex) {
        return slotIndex >= 0 && slotIndex < RedstoneTableMenuLayout.TOTAL_SLOT_COUNT;
    }

    public enum SlotGroup {
        TABLE,
        PLAYER_MAIN,
        HOTBAR,
        OUTSIDE
    }
}
