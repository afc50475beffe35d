/*
 * Two fixed colour sets for the table's screen, each exposed through a static accessor that
 * returns one shared instance.
 */
package art.arcane.pepsied.common.ui;

/**
 * Every colour value in both palettes has 0xFF as its top byte. vanillaSlots is false in the
 * default palette and true in the vanilla one.
 */
public record RedstoneTableUiPalette(
        int background,
        int panel,
        int panelBorder,
        int slot,
        int slotInner,
        int entry,
        int entryHover,
        int entrySelected,
        int entrySelectedBorder,
        int text,
        int mutedText,
        int disabledText,
        int scrollbar,
        int checkboxFill,
        int checkboxMark,
        boolean vanillaSlots
) {

    private static final RedstoneTableUiPalette DEFAULT = new RedstoneTableUiPalette(
            0xFF171311,
            0xFF2D2621,
            0xFF675B4F,
            0xFF8B8B8B,
            0xFF373737,
            0xFF3A312B,
            0xFF51453C,
            0xFF7A3418,
            0xFFE07A2D,
            0xFFF1E7D7,
            0xFFC0B3A1,
            0xFF7D7368,
            0xFF7E6D5B,
            0xFF221C18,
            0xFFE07A2D,
            false
    );

    private static final RedstoneTableUiPalette VANILLA = new RedstoneTableUiPalette(
            0xFF8B8B8B,
            0xFFB8B8B8,
            0xFF555555,
            0xFFC6C6C6,
            0xFF8B8B8B,
            0xFFB9AA8A,
            0xFFC7B89A,
            0xFFA89673,
            0xFF51493A,
            0xFF404040,
            0xFF555555,
            0xFF7A7A7A,
            0xFF6F6658,
            0xFF8B8B8B,
            0xFF51493A,
            true
    );

    /**
     * Each call returns the same instance; because record components are final, a variant palette
     * has to be a new record.
     */
    public static RedstoneTableUiPalette defaultPalette() {
        return DEFAULT;
    }

    public static RedstoneTableUiPalette vanillaPalette() {
        return VANILLA;
    }
}
