/*
 * Holds the screen coordinates and sizes for the redstone table screen. Many are derived from a
 * few base values, so moving a panel also moves its contents.
 */
package art.arcane.pepsied.common.menu;

public final class RedstoneTableScreenLayout {
    public static final int SLOT_SIZE = 18;
    public static final int TABLE_COLUMNS = 5;
    public static final int TABLE_ROWS = 4;

    public static final int LEFT_PANEL_X = 8;
    public static final int LEFT_PANEL_Y = 18;
    public static final int LEFT_PANEL_WIDTH = 178;
    public static final int LEFT_PANEL_HEIGHT = 196;

    public static final int TABLE_WIDTH = TABLE_COLUMNS * SLOT_SIZE;
    /**
     * Centres the 5-column table grid in the left panel. The width is 5 × 18 = 90, so x is 8 +
     * (178 − 90) / 2 = 52, and y is 34.
     */
    public static final int TABLE_X = LEFT_PANEL_X + ((LEFT_PANEL_WIDTH - TABLE_WIDTH) / 2);
    public static final int TABLE_Y = LEFT_PANEL_Y + 16;

    public static final int PLAYER_MAIN_X = LEFT_PANEL_X + 8;
    /**
     * The main inventory starts at (16, 122) and the hotbar at (16, 180), 58 units lower.
     */
    public static final int PLAYER_MAIN_Y = LEFT_PANEL_Y + 104;
    public static final int HOTBAR_X = LEFT_PANEL_X + 8;
    public static final int HOTBAR_Y = LEFT_PANEL_Y + 162;

    public static final int BACKGROUND_WIDTH = 376;
    public static final int BACKGROUND_HEIGHT = 222;

    /**
     * Aligned to the right: 376 − 180 puts the recipe panel at x 196, which leaves a margin of 8
     * units past its 172 width.
     */
    public static final int RECIPE_PANEL_X = BACKGROUND_WIDTH - 180;
    public static final int RECIPE_PANEL_Y = 18;
    public static final int RECIPE_PANEL_WIDTH = 172;
    public static final int RECIPE_PANEL_HEIGHT = 146;

    public static final int RECIPE_FILTER_X = RECIPE_PANEL_X + 96;
    public static final int RECIPE_FILTER_Y = RECIPE_PANEL_Y + 5;
    public static final int RECIPE_FILTER_SIZE = 10;
    public static final int RECIPE_FILTER_LABEL_X = RECIPE_FILTER_X + 14;
    public static final int RECIPE_FILTER_LABEL_Y = RECIPE_FILTER_Y + 2;

    public static final int RECIPE_SEARCH_X = RECIPE_PANEL_X + 8;
    public static final int RECIPE_SEARCH_Y = RECIPE_PANEL_Y + 18;
    public static final int RECIPE_SEARCH_WIDTH = RECIPE_PANEL_WIDTH - 16;
    public static final int RECIPE_SEARCH_HEIGHT = 12;

    public static final int RECIPE_ENTRY_X = RECIPE_PANEL_X + 8;
    public static final int RECIPE_ENTRY_Y = RECIPE_PANEL_Y + 34;
    public static final int RECIPE_ENTRY_WIDTH = RECIPE_PANEL_WIDTH - 16;
    public static final int RECIPE_ENTRY_HEIGHT = 20;
    /**
     * Five entries 20 high, starting at y 52, reach down to 152, which is inside the panel's
     * bottom edge at 18 + 146 = 164.
     */
    public static final int RECIPE_VISIBLE_COUNT = 5;

    public static final int RESULT_PANEL_X = RECIPE_PANEL_X;
    /**
     * The result panel shares the recipe panel's x and width and spans y 170 to 214, inside the
     * 222-high background.
     */
    public static final int RESULT_PANEL_Y = 170;
    public static final int RESULT_PANEL_WIDTH = RECIPE_PANEL_WIDTH;
    public static final int RESULT_PANEL_HEIGHT = 44;
    public static final int RESULT_SLOT_X = RESULT_PANEL_X + 8;
    public static final int RESULT_SLOT_Y = RESULT_PANEL_Y + 14;
    public static final int RESULT_NAME_Y = RESULT_PANEL_Y + 16;
    public static final int RESULT_STATUS_Y = RESULT_PANEL_Y + 28;
    public static final int RESULT_HINT_Y = RESULT_PANEL_Y + 36;

    private RedstoneTableScreenLayout() {
    }
}
