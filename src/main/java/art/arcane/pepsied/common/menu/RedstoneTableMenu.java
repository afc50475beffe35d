/*
 * Holds the redstone table menu's selected recipe, a maximum craft count and an access check,
 * together with the shift-click routing rules. quickMovePlan turns a slot index into an ordered
 * list of target ranges built from RedstoneTableMenuLayout. moveShiftClickStack passes those
 * ranges one at a time to a mover that the caller supplies, and stops at the first one that
 * succeeds.
 */
package art.arcane.pepsied.common.menu;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RecipeSelectionState;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;

public final class RedstoneTableMenu {
    private final RecipeSelectionState selectionState = new RecipeSelectionState();
    private final BooleanSupplier accessValidator;
    /**
     * Starts at zero and only changes through setMaxCraftCount, which rejects negative values.
     */
    private int maxCraftCount;

    /**
     * The default validator grants access every time.
     */
    public RedstoneTableMenu() {
        this(() -> true);
    }

    public RedstoneTableMenu(BooleanSupplier accessValidator) {
        this.accessValidator = Objects.requireNonNull(accessValidator, "accessValidator");
    }

    public boolean hasSlot(int slotIndex) {
        return QuickMoveHelper.isValidSlotIndex(slotIndex);
    }

    public QuickMoveHelper.SlotGroup slotGroup(int slotIndex) {
        return QuickMoveHelper.classifySlot(slotIndex);
    }

    /**
     * The layout's END constants are inclusive, hence the + 1 to turn them into exclusive bounds.
     * Example: a table slot such as 5 targets main slots 20 to 46 first, then hotbar slots 47 to
     * 55.
     */
    public QuickMovePlan quickMovePlan(int slotIndex) {
        if (!hasSlot(slotIndex)) {
            return QuickMovePlan.none();
        }

        QuickMoveHelper.SlotGroup sourceGroup = slotGroup(slotIndex);
        return switch (sourceGroup) {
            case TABLE -> new QuickMovePlan(
                    sourceGroup,
                    List.of(
                            new SlotRange(RedstoneTableMenuLayout.PLAYER_MAIN_START, RedstoneTableMenuLayout.PLAYER_MAIN_END + 1),
                            new SlotRange(RedstoneTableMenuLayout.HOTBAR_START, RedstoneTableMenuLayout.TOTAL_SLOT_COUNT)
                    )
            );
            case PLAYER_MAIN -> new QuickMovePlan(
                    sourceGroup,
                    List.of(
                            new SlotRange(RedstoneTableMenuLayout.TABLE_SLOT_START, RedstoneTableMenuLayout.TABLE_SLOT_END + 1),
                            new SlotRange(RedstoneTableMenuLayout.HOTBAR_START, RedstoneTableMenuLayout.TOTAL_SLOT_COUNT)
                    )
            );
            case HOTBAR -> new QuickMovePlan(
                    sourceGroup,
                    List.of(
                            new SlotRange(RedstoneTableMenuLayout.TABLE_SLOT_START, RedstoneTableMenuLayout.TABLE_SLOT_END + 1),
                            new SlotRange(RedstoneTableMenuLayout.PLAYER_MAIN_START, RedstoneTableMenuLayout.PLAYER_MAIN_END + 1)
                    )
            );
            // A valid index never reaches this case, because the three groups cover every index
            // hasSlot accepts, but a switch expression must cover every constant.
            case OUTSIDE -> QuickMovePlan.none();
        };
    }

    public boolean moveShiftClickStack(int sourceSlotIndex, ShiftClickMover mover) {
        Objects.requireNonNull(mover, "mover");
        QuickMovePlan plan = quickMovePlan(sourceSlotIndex);
        if (!plan.canMove()) {
            return false;
        }

        // Ranges are tried in plan order. The first range for which the mover returns true ends
        // the move, so later ranges only serve as fallbacks.
        for (SlotRange range : plan.targetRanges()) {
            if (mover.move(sourceSlotIndex, range.startInclusive(), range.endExclusive())) {
                return true;
            }
        }

        return false;
    }

    public void selectRecipe(ResourceId recipeId, int selectedIndex) {
        selectionState.select(recipeId, selectedIndex);
    }

    public void clearSelectedRecipe() {
        selectionState.clear();
    }

    public Optional<ResourceId> selectedRecipeId() {
        return selectionState.selectedRecipeId();
    }

    public int selectedRecipeIndex() {
        return selectionState.selectedIndex();
    }

    public boolean hasSelectedRecipe() {
        return selectionState.hasSelection();
    }

    public void setMaxCraftCount(int maxCraftCount) {
        if (maxCraftCount < 0) {
            throw new IllegalArgumentException("maxCraftCount cannot be negative");
        }
        this.maxCraftCount = maxCraftCount;
    }

    public int maxCraftCount() {
        return maxCraftCount;
    }

    public boolean canAccess() {
        return accessValidator.getAsBoolean();
    }

    /**
     * Receives a half-open target range. A true result stops any further ranges from being tried.
     */
    @FunctionalInterface
    public interface ShiftClickMover {
        boolean move(int sourceSlotIndex, int targetStartInclusive, int targetEndExclusive);
    }

    /**
     * A half-open range. The constructor rejects a negative start and any empty or reversed range,
     * so every range covers at least one slot.
     */
    public record SlotRange(int startInclusive, int endExclusive) {
        public SlotRange {
            if (startInclusive < 0) {
                throw new IllegalArgumentException("startInclusive cannot be negative");
            }
            if (endExclusive <= startInclusive) {
                throw new IllegalArgumentException("endExclusive must be greater than startInclusive");
            }
        }
    }

    /**
     * The range list is copied into an unmodifiable list, so later changes to the caller's list do
     * not affect the plan.
     */
    public record QuickMovePlan(QuickMoveHelper.SlotGroup sourceGroup, List<SlotRange> targetRanges) {
        public QuickMovePlan {
            sourceGroup = Objects.requireNonNull(sourceGroup, "sourceGroup");
            targetRanges = List.copyOf(Objects.requireNonNull(targetRanges, "targetRanges"));
        }

        public static QuickMovePlan none() {
            return new QuickMovePlan(QuickMoveHelper.SlotGroup.OUTSIDE, List.of());
        }

        /**
         * An empty range list, as in none(), means no shift-click move is possible.
         */
        public boolean canMove() {
            return !targetRanges.isEmpty();
        }
    }
}
