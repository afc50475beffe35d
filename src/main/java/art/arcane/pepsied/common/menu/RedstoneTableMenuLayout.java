/*
 * Fixes the menu slot indexes: table 0 to 19, player main 20 to 46 and hotbar 47 to 55, 56 slots
 * in all. The END values are inclusive.
 */
package art.arcane.pepsied.common.menu;

public final class RedstoneTableMenuLayout {
    public static final int TABLE_SLOT_START = 0;
    public static final int TABLE_SLOT_COUNT = 20;
    public static final int TABLE_SLOT_END = TABLE_SLOT_START + TABLE_SLOT_COUNT - 1;

    /**
     * Each literal start must stay right after the previous group's end, or slot classification
     * will leave gaps or overlaps.
     */
    public static final int PLAYER_MAIN_START = 20;
    public static final int PLAYER_MAIN_COUNT = 27;
    public static final int PLAYER_MAIN_END = PLAYER_MAIN_START + PLAYER_MAIN_COUNT - 1;

    public static final int HOTBAR_START = 47;
    public static final int HOTBAR_COUNT = 9;
    public static final int HOTBAR_END = HOTBAR_START + HOTBAR_COUNT - 1;

    public static final int TOTAL_SLOT_COUNT = HOTBAR_END + 1;

    private RedstoneTableMenuLayout() {
    }
}
