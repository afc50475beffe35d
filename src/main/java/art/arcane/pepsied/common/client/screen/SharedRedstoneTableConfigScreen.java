/*
 * Builds a scrollable two-section settings screen, client options above server options, where each
 * option is a BindingRow pairing a cycle button or text box with a wrapped label, a tooltip, a
 * callback that pulls the current value and a predicate that decides whether it is enabled. init
 * lays out every row once in unscrolled coordinates and records the total contentHeight, which all
 * scrollbar arithmetic depends on. Client edits are written straight through
 * RedstoneTableConfigManager. Server edits go to the same manager when no remote sync is in use;
 * otherwise they are sent over RedstoneTableNetworking, and displayed values come from the remote
 * snapshot, which is re-requested every 100 ticks. syncBindings re-applies scroll position,
 * visibility, values and enablement to every row, and runs after each tick and each scroll change.
 */
package art.arcane.pepsied.common.client.screen;

import art.arcane.pepsied.common.config.RedstoneTableClientConfig;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class SharedRedstoneTableConfigScreen extends Screen {
    private static final Component TITLE = Component.literal("Redstone Table Config");
    private static final Component CLIENT_HEADER = Component.literal("Client Settings");
    private static final Component SERVER_HEADER = Component.literal("Server Settings");

    /**
     * Horizontal layout is derived from these in init, e.g. a 400-wide screen gives contentLeft
     * (400-330)/2 = 35, buttonX 35+330-150-12 = 203 and a label width of 203-35-8 = 160, leaving a
     * 12-pixel lane right of the buttons for the scrollbar.
     */
    private static final int CONTENT_WIDTH = 330;
    private static final int BUTTON_WIDTH = 150;
    private static final int SCROLLBAR_LANE_WIDTH = 12;
    /**
     * A one-line label with the vanilla 9-pixel font height needs 9+2*6 = 21, so most rows are
     * this 28-pixel minimum and their widget sits (28-20)/2 = 4 pixels down.
     */
    private static final int MIN_ROW_HEIGHT = 28;
    private static final int LABEL_BUTTON_GAP = 8;
    private static final int LABEL_TOP_PADDING = 6;
    private static final int WIDGET_HEIGHT = 20;
    private static final int CONTENT_TOP_Y = 42;
    private static final int SECTION_GAP = 18;
    private static final int CLIENT_HEADER_CONTENT_GAP = 22;
    private static final int SERVER_HEADER_CONTENT_GAP = 30;
    private static final int DONE_BUTTON_BOTTOM_MARGIN = 28;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * The clickable track is twice as wide as the drawn bar so a 4-pixel target is easier to hit.
     */
    private static final int SCROLLBAR_HITBOX_WIDTH = SCROLLBAR_WIDTH * 2;
    private static final int SCROLLBAR_MIN_HEIGHT = 18;
    private static final int SCROLL_STEP = 16;
    /**
     * At the usual 20 ticks per second this re-requests the remote snapshot about every five
     * seconds while the screen is open.
     */
    private static final int REMOTE_REFRESH_INTERVAL_TICKS = 100;
    private static final int TEXT_MAX_LENGTH = 64;

    private final Screen parent;
    private final List<BindingRow> clientBindings = new ArrayList<>();
    private final List<BindingRow> serverBindings = new ArrayList<>();

    /**
     * Decided once per init; when true, server values are read from
     * RedstoneTableRemoteServerConfigState and changes are sent to the server instead of written
     * locally.
     */
    private boolean remoteServerConfig;
    private int remoteRefreshTicks;
    private int contentLeft;
    /**
     * Total height of both sections measured from CONTENT_TOP_Y, compared against the viewport
     * height to get the scroll range.
     */
    private int contentHeight;
    private int scrollOffset;
    /**
     * Header positions are stored unscrolled, like every row's baseRowY, and shifted by
     * scrollOffset only when drawn.
     */
    private int clientHeaderY;
    private int serverHeaderY;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb's top to the cursor at grab time, kept so dragging moves the thumb
     * without it jumping under the pointer.
     */
    private double scrollbarGrabOffset;
    private Button doneButton;

    public SharedRedstoneTableConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Everything is rebuilt from scratch each time init runs, so old widgets and rows must be
        // dropped first or they would be duplicated.
        this.clearWidgets();
        this.clientBindings.clear();
        this.serverBindings.clear();
        this.remoteServerConfig = this.usesRemoteServerSync();
        this.remoteRefreshTicks = 0;
        // Entering remote mode marks the snapshot as loading and asks for a fresh one at once;
        // local mode clears any snapshot left over from an earlier session.
        if (this.remoteServerConfig) {
            RedstoneTableRemoteServerConfigState.markLoading();
            RedstoneTableNetworking.requestServerConfigSnapshot();
        } else {
            RedstoneTableRemoteServerConfigState.clear();
        }

        this.contentLeft = (this.width - CONTENT_WIDTH) / 2;
        int labelX = this.contentLeft;
        int buttonX = this.contentLeft + CONTENT_WIDTH - BUTTON_WIDTH - SCROLLBAR_LANE_WIDTH;
        int labelMaxWidth = buttonX - labelX - LABEL_BUTTON_GAP;

        // Scroll and drag state reset because the layout below may give a different content
        // height.
        this.scrollOffset = 0;
        this.draggingScrollbar = false;
        int y = CONTENT_TOP_Y;
        this.clientHeaderY = y;
        y += CLIENT_HEADER_CONTENT_GAP;
        // Each add call returns the y just below the row it created, so rows stack in the order
        // the spec lists its options.
        for (RedstoneTableConfigSpec.Option<RedstoneTableClientConfig, ?> option : RedstoneTableConfigSpec.CLIENT.options()) {
            y = addClientOptionRow(option, labelX, labelMaxWidth, buttonX, y);
        }

        y += SECTION_GAP;
        this.serverHeaderY = y;
        y += SERVER_HEADER_CONTENT_GAP;
        for (RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> option : RedstoneTableConfigSpec.SERVER.options()) {
            y = addServerOptionRow(option, labelX, labelMaxWidth, buttonX, y);
        }

        // Measured before the Done button exists; the button is placed from the screen bottom and
        // does not scroll.
        this.contentHeight = y - CONTENT_TOP_Y;

        this.doneButton = this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
            .bounds(this.width / 2 - 100, this.height - DONE_BUTTON_BOTTOM_MARGIN, 200, WIDGET_HEIGHT)
            .build());

        // Must follow the Done button's creation, because scrollAreaBottom uses its y (height-38)
        // and otherwise falls back to height-36.
        this.clampScrollOffset();
        // Places every widget at its scrolled position and loads current values before the first
        // frame.
        this.syncBindings();
    }

    @Override
    public void tick() {
        super.tick();
        this.tickBindings(this.clientBindings);
        this.tickBindings(this.serverBindings);
        // The counter is only advanced in remote mode, so local editing never sends requests.
        if (this.remoteServerConfig) {
            this.remoteRefreshTicks++;
            if (this.remoteRefreshTicks >= REMOTE_REFRESH_INTERVAL_TICKS) {
                this.remoteRefreshTicks = 0;
                RedstoneTableNetworking.requestServerConfigSnapshot();
            }
        }
        // Running every tick lets values that change elsewhere, such as a newly arrived remote
        // snapshot, show up in the widgets and refreshes which server rows are editable.
        this.syncBindings();
    }

    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Inside a world the game stays visible behind a transparent backdrop; from the title
        // screen the menu background is drawn instead.
        if (this.minecraft != null && this.minecraft.level != null) {
            this.extractTransparentBackground(guiGraphics);
        } else {
            this.extractMenuBackground(guiGraphics);
        }
        // The superclass draws the widgets; labels, headers and scrollbar are drawn after them,
        // and the tooltip is queued last.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 16, 0xFFFFFFFF);
        this.renderSectionHeaders(guiGraphics);
        this.renderBindingLabels(guiGraphics, this.clientBindings);
        this.renderBindingLabels(guiGraphics, this.serverBindings);
        this.renderScrollbar(guiGraphics);
        this.renderBindingTooltip(guiGraphics, mouseX, mouseY);
    }

    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Only a left click on the track, which exists only when content overflows, starts a drag;
        // everything else goes to the widgets.
        if (event.button() == 0 && this.isHoveringScrollbarTrack(mouseX, mouseY)) {
            this.draggingScrollbar = true;
            // Clicking the thumb keeps the grab point, while clicking elsewhere on the track
            // centers the thumb on the cursor, e.g. a 64-pixel thumb gets offset 32.
            this.scrollbarGrabOffset = this.isHoveringScrollbarThumb(mouseX, mouseY)
                ? mouseY - this.scrollbarY()
                : this.scrollbarThumbHeight() / 2.0;
            // The scroll jumps immediately on press, not only once the mouse moves.
            this.updateScrollFromMouse(mouseY);
            this.syncBindings();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drag events keep moving the scroll after the cursor leaves the track, as long as the
        // drag began on it.
        if (this.draggingScrollbar && event.button() == 0) {
            this.updateScrollFromMouse(event.y());
            this.syncBindings();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll the event is left to the default handling.
        if (this.maxScrollOffset() <= 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Only the sign of the wheel delta is used, so each notch moves 16 pixels; scrolling up
        // (positive) lowers the offset and reveals earlier rows.
        this.scrollOffset -= (int) Math.signum(scrollY) * SCROLL_STEP;
        this.clampScrollOffset();
        this.syncBindings();
        return true;
    }

    private void renderSectionHeaders(GuiGraphicsExtractor guiGraphics) {
        int clientRenderY = this.scrolledY(this.clientHeaderY);
        // The header block is drawn whenever its 20-pixel band overlaps the viewport at all, so it
        // can show partly above the content top.
        if (this.isWithinScrollViewport(clientRenderY, clientRenderY + WIDGET_HEIGHT)) {
            guiGraphics.text(this.font, CLIENT_HEADER, this.contentLeft, clientRenderY, 0xFFFFFFFF, false);
            guiGraphics.text(
                this.font,
                Component.literal("Applies immediately on this client."),
                this.contentLeft,
                clientRenderY + 11,
                0xFFA0A0A0,
                false
            );
        }

        int serverRenderY = this.scrolledY(this.serverHeaderY);
        if (this.isWithinScrollViewport(serverRenderY, serverRenderY + WIDGET_HEIGHT)) {
            guiGraphics.text(this.font, SERVER_HEADER, this.contentLeft, serverRenderY, 0xFFFFFFFF, false);
            // Text and color are chosen separately: status text reflects load state and the remote
            // message, color reflects load state and editability.
            guiGraphics.text(this.font, Component.literal(this.serverStatusLine()), this.contentLeft, serverRenderY + 11, this.serverStatusColor(), false);
        }
    }

    private void renderBindingLabels(GuiGraphicsExtractor guiGraphics, List<BindingRow> bindings) {
        for (BindingRow binding : bindings) {
            if (!binding.visible) {
                continue;
            }
            // Rows whose widget is disabled, such as read-only server options, get grey labels.
            int color = binding.widget.active ? 0xFFFFFFFF : 0xFF808080;
            for (int lineIndex = 0; lineIndex < binding.labelLines.size(); lineIndex++) {
                // Wrapped lines are stacked one font line apart starting 6 pixels below the row
                // top, matching the padding used to size the row.
                guiGraphics.text(this.font, binding.labelLines.get(lineIndex), binding.labelX, binding.renderY + LABEL_TOP_PADDING + (lineIndex * this.font.lineHeight), color, false);
            }
        }
    }

    /**
     * Client rows are checked first and the first hovered row wins; only the label area counts as
     * hovered, not the widget.
     */
    private void renderBindingTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        for (BindingRow binding : this.clientBindings) {
            if (binding.isHovered(mouseX, mouseY)) {
                guiGraphics.setComponentTooltipForNextFrame(this.font, binding.tooltip, mouseX, mouseY);
                return;
            }
        }
        for (BindingRow binding : this.serverBindings) {
            if (binding.isHovered(mouseX, mouseY)) {
                guiGraphics.setComponentTooltipForNextFrame(this.font, binding.tooltip, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * The viewport bounds are computed once and passed to every row so they all use the same
     * visibility test.
     */
    private void syncBindings() {
        int viewportTop = this.scrollAreaTop();
        int viewportBottom = this.scrollAreaBottom();
        this.clientBindings.forEach(binding -> binding.sync(this.scrollOffset, viewportTop, viewportBottom));
        this.serverBindings.forEach(binding -> binding.sync(this.scrollOffset, viewportTop, viewportBottom));
    }

    private void tickBindings(List<BindingRow> bindings) {
        for (BindingRow binding : bindings) {
            binding.tick();
        }
    }

    /**
     * The track spans the whole viewport and the lighter thumb is drawn over it at the current
     * scroll position.
     */
    private void renderScrollbar(GuiGraphicsExtractor guiGraphics) {
        if (this.maxScrollOffset() <= 0) {
            return;
        }

        int x = this.scrollbarX();
        int y = this.scrollAreaTop();
        int trackHeight = this.scrollAreaHeight();
        guiGraphics.fill(x, y, x + SCROLLBAR_WIDTH, y + trackHeight, 0xFF2D2D2D);
        guiGraphics.fill(x, this.scrollbarY(), x + SCROLLBAR_WIDTH, this.scrollbarY() + this.scrollbarThumbHeight(), 0xFF8C8C8C);
    }

    private int scrollAreaTop() {
        return CONTENT_TOP_Y;
    }

    private int scrollAreaBottom() {
        // Ends 10 pixels above the Done button so scrolled rows never overlap it.
        return this.doneButton == null ? this.height - DONE_BUTTON_BOTTOM_MARGIN - 8 : this.doneButton.getY() - 10;
    }

    private int scrollAreaHeight() {
        // Never less than 1, which keeps the thumb ratio and travel math from dividing by zero on
        // very short screens.
        return Math.max(1, this.scrollAreaBottom() - this.scrollAreaTop());
    }

    private int maxScrollOffset() {
        // E.g. 400 pixels of content in a 160-pixel viewport gives a maximum offset of 240;
        // content that fits gives 0.
        return Math.max(0, this.contentHeight - this.scrollAreaHeight());
    }

    private void clampScrollOffset() {
        // Keeps the offset within 0..max; if content shrinks enough to fit, a drag in progress is
        // ended as well.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScrollOffset()));
        if (this.maxScrollOffset() <= 0) {
            this.draggingScrollbar = false;
        }
    }

    private int scrollbarX() {
        return this.contentLeft + CONTENT_WIDTH - SCROLLBAR_WIDTH;
    }

    private int scrollbarThumbHeight() {
        if (this.maxScrollOffset() <= 0) {
            return this.scrollAreaHeight();
        }
        // The thumb takes the viewport's share of the content, e.g. 160/400 = 0.4 of a 160-pixel
        // track gives 64 pixels, but never less than 18.
        double ratio = (double) this.scrollAreaHeight() / this.contentHeight;
        return Math.max(SCROLLBAR_MIN_HEIGHT, (int) Math.round(this.scrollAreaHeight() * ratio));
    }

    private int scrollbarTravelHeight() {
        // The thumb's top can move this far; with the example above it is 160-64 = 96.
        return Math.max(1, this.scrollAreaHeight() - this.scrollbarThumbHeight());
    }

    private int scrollbarY() {
        if (this.maxScrollOffset() <= 0) {
            return this.scrollAreaTop();
        }
        // Maps the offset linearly onto the travel, e.g. offset 120 of 240 places the thumb at 42
        // + round(96*0.5) = 90.
        return this.scrollAreaTop() + (int) Math.round(this.scrollbarTravelHeight() * ((double) this.scrollOffset / this.maxScrollOffset()));
    }

    private boolean isHoveringScrollbarTrack(double mouseX, double mouseY) {
        if (this.maxScrollOffset() <= 0) {
            return false;
        }
        // (8-4)/2 = 2, so the hit area spans from two pixels left of the bar to two pixels past
        // its right edge.
        int inset = (SCROLLBAR_HITBOX_WIDTH - SCROLLBAR_WIDTH) / 2;
        return mouseX >= this.scrollbarX() - inset
            && mouseX < this.scrollbarX() - inset + SCROLLBAR_HITBOX_WIDTH
            && mouseY >= this.scrollAreaTop()
            && mouseY < this.scrollAreaBottom();
    }

    private boolean isHoveringScrollbarThumb(double mouseX, double mouseY) {
        if (this.maxScrollOffset() <= 0) {
            return false;
        }
        // Uses the narrow drawn width, so a click on the widened hit area beside the thumb counts
        // as a track click and recenters the thumb.
        return mouseX >= this.scrollbarX()
            && mouseX < this.scrollbarX() + SCROLLBAR_WIDTH
            && mouseY >= this.scrollbarY()
            && mouseY < this.scrollbarY() + this.scrollbarThumbHeight();
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxOffset = this.maxScrollOffset();
        if (maxOffset <= 0) {
            this.scrollOffset = 0;
            return;
        }
        // Inverse of scrollbarY: the thumb top implied by the cursor is turned into a 0..1
        // fraction of the travel and then into an offset.
        double thumbTop = mouseY - this.scrollbarGrabOffset;
        double normalized = (thumbTop - this.scrollAreaTop()) / this.scrollbarTravelHeight();
        // Clamping lets the cursor go past either end of the track while the scroll stops at the
        // first or last position.
        normalized = Math.max(0.0, Math.min(1.0, normalized));
        this.scrollOffset = (int) Math.round(normalized * maxOffset);
        this.clampScrollOffset();
    }

    private int scrolledY(int baseY) {
        return baseY - this.scrollOffset;
    }

    private boolean isWithinScrollViewport(int top, int bottom) {
        // Both ends are exclusive, so an element merely touching an edge of the viewport counts as
        // outside.
        return bottom > this.scrollAreaTop() && top < this.scrollAreaBottom();
    }

    /**
     * The wildcard option is passed on unchanged so the typed method below can capture its value
     * type T.
     */
    private int addClientOptionRow(RedstoneTableConfigSpec.Option<RedstoneTableClientConfig, ?> rawOption, int labelX, int labelMaxWidth, int buttonX, int y) {
        return this.addClientOptionRowTyped(rawOption, labelX, labelMaxWidth, buttonX, y);
    }

    private <T> int addClientOptionRowTyped(RedstoneTableConfigSpec.Option<RedstoneTableClientConfig, T> option, int labelX, int labelMaxWidth, int buttonX, int y) {
        // This one option is matched by identity and gets a free-text box instead of a cycle
        // button; every other client option cycles through its choices.
        if (option == RedstoneTableConfigSpec.PERSISTED_RECIPE_SEARCH) {
            return this.addClientTextOptionRow(RedstoneTableConfigSpec.PERSISTED_RECIPE_SEARCH, labelX, labelMaxWidth, buttonX, y);
        }
        CycleButton<RedstoneTableConfigSpec.ValueChoice<T>> button = this.createChoiceButton(
            option,
            this.currentClientChoice(option),
            buttonX,
            y,
            (cycleButton, choice) -> RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.CLIENT, option, choice.value())
        );
        this.addRenderableWidget(button);
        BindingRow row = this.createBindingRow(
            Component.literal(humanizeKey(option.key())),
            button,
            labelX,
            labelMaxWidth,
            y,
            optionTooltip(option),
            () -> {
                // Sets the button only when it differs, so the value is not re-applied on every
                // sync when nothing has changed.
                RedstoneTableConfigSpec.ValueChoice<T> expectedValue = this.currentClientChoice(option);
                if (!button.getValue().equals(expectedValue)) {
                    button.setValue(expectedValue);
                }
            },
            () -> true
        );
        this.clientBindings.add(row);
        return y + row.rowHeight;
    }

    private int addServerOptionRow(RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> rawOption, int labelX, int labelMaxWidth, int buttonX, int y) {
        return this.addServerOptionRowTyped(rawOption, labelX, labelMaxWidth, buttonX, y);
    }

    private <T> int addServerOptionRowTyped(RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, T> option, int labelX, int labelMaxWidth, int buttonX, int y) {
        CycleButton<RedstoneTableConfigSpec.ValueChoice<T>> button = this.createChoiceButton(
            option,
            this.currentServerChoice(option),
            buttonX,
            y,
            (cycleButton, choice) -> {
                // The mode is read when the button is pressed, sending the choice's token string
                // by key in remote mode or the typed value to the local server config otherwise.
                if (this.remoteServerConfig) {
                    RedstoneTableNetworking.sendServerConfigUpdate(option.key(), choice.token());
                } else {
                    RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.SERVER, option, choice.value());
                }
            }
        );
        this.addRenderableWidget(button);
        BindingRow row = this.createBindingRow(
            Component.literal(humanizeKey(option.key())),
            button,
            labelX,
            labelMaxWidth,
            y,
            optionTooltip(option),
            () -> {
                // In remote mode this shows the snapshot's value, so a change sent to the server
                // appears on the button once a later sync reads it from the snapshot.
                RedstoneTableConfigSpec.ValueChoice<T> expectedValue = this.currentServerChoice(option);
                if (!button.getValue().equals(expectedValue)) {
                    button.setValue(expectedValue);
                }
            },
            () -> this.serverOptionEditable(option)
        );
        this.serverBindings.add(row);
        return y + row.rowHeight;
    }

    private int addClientTextOptionRow(RedstoneTableConfigSpec.Option<RedstoneTableClientConfig, String> option, int labelX, int labelMaxWidth, int buttonX, int y) {
        EditBox textBox = new EditBox(this.font, buttonX, y, BUTTON_WIDTH, WIDGET_HEIGHT, Component.literal(humanizeKey(option.key())));
        // Input is capped at 64 characters.
        textBox.setMaxLength(TEXT_MAX_LENGTH);
        textBox.setValue(option.get(RedstoneTableConfigManager.client()));
        // The responder stores every edit as it is typed, not only when focus leaves.
        textBox.setResponder(value -> RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.CLIENT, option, value));
        this.addRenderableWidget(textBox);
        BindingRow row = this.createBindingRow(
            Component.literal(humanizeKey(option.key())),
            textBox,
            labelX,
            labelMaxWidth,
            y,
            optionTooltip(option),
            () -> {
                String expectedValue = option.get(RedstoneTableConfigManager.client());
                // A focused box is left alone so syncing cannot overwrite text mid-edit; once
                // focus leaves, the stored value is shown again.
                if (!textBox.isFocused() && !textBox.getValue().equals(expectedValue)) {
                    textBox.setValue(expectedValue);
                }
            },
            () -> true
        );
        this.clientBindings.add(row);
        return y + row.rowHeight;
    }

    private BindingRow createBindingRow(Component label, AbstractWidget widget, int labelX, int labelMaxWidth, int rowY, List<Component> tooltip, Runnable syncAction, BooleanSupplier activeSupplier) {
        // Wrapping at labelMaxWidth lets long names take several lines, and the row grows to fit,
        // e.g. two lines give 2*9+12 = 30 pixels.
        List<FormattedCharSequence> labelLines = this.font.split(label, labelMaxWidth);
        // The widest wrapped line bounds the tooltip hover area; a label with no lines gets width
        // 0.
        int labelWidth = labelLines.stream().mapToInt(this.font::width).max().orElse(0);
        int rowHeight = Math.max(MIN_ROW_HEIGHT, labelLines.size() * this.font.lineHeight + LABEL_TOP_PADDING * 2);
        // This initial y is centered in the row and is replaced by the scrolled position on the
        // first sync.
        widget.setY(rowY + Math.max(0, (rowHeight - WIDGET_HEIGHT) / 2));
        return new BindingRow(labelLines, labelWidth, widget, labelX, rowY, rowHeight, tooltip, syncAction, activeSupplier);
    }

    private <T> CycleButton<RedstoneTableConfigSpec.ValueChoice<T>> createChoiceButton(RedstoneTableConfigSpec.Option<?, T> option, RedstoneTableConfigSpec.ValueChoice<T> initialChoice, int x, int y, CycleButton.OnValueChange<RedstoneTableConfigSpec.ValueChoice<T>> onValueChange) {
        // Buttons show only the humanized choice token, without the option name as a prefix; the
        // option name is still passed as the button's message.
        return CycleButton.builder((RedstoneTableConfigSpec.ValueChoice<T> choice) -> Component.literal(humanizeChoice(choice.token())), initialChoice)
            .withValues(option.valueType().choices())
            .displayOnlyValue()
            .create(x, y, BUTTON_WIDTH, WIDGET_HEIGHT, Component.literal(humanizeKey(option.key())), onValueChange);
    }

    private <T> RedstoneTableConfigSpec.ValueChoice<T> currentClientChoice(RedstoneTableConfigSpec.Option<RedstoneTableClientConfig, T> option) {
        RedstoneTableClientConfig config = RedstoneTableConfigManager.client();
        // If the stored value has no matching choice, the first listed choice is shown.
        return option.choiceForValue(option.get(config)).orElse(option.valueType().choices().get(0));
    }

    private <T> RedstoneTableConfigSpec.ValueChoice<T> currentServerChoice(RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, T> option) {
        // The local server config value is the fallback for the remote token lookup and is the
        // result itself in local mode.
        RedstoneTableConfigSpec.ValueChoice<T> fallback = option.choiceForValue(option.get(RedstoneTableConfigManager.server())).orElse(option.valueType().choices().get(0));
        if (!this.remoteServerConfig) {
            return fallback;
        }
        // An option missing from the snapshot, or a token that matches no choice, falls back to
        // the local value.
        String currentToken = RedstoneTableRemoteServerConfigState.snapshot().value(option.key(), fallback.token());
        return option.choiceForToken(currentToken).orElse(fallback);
    }

    private boolean serverBindingsEditable() {
        if (!this.remoteServerConfig) {
            return true;
        }
        // Remote server rows stay disabled until a snapshot has loaded and it grants editing.
        return RedstoneTableRemoteServerConfigState.snapshot().loaded() && RedstoneTableRemoteServerConfigState.snapshot().editable();
    }

    private boolean serverOptionEditable(RedstoneTableConfigSpec.Option<RedstoneTableServerConfig, ?> option) {
        if (!this.serverBindingsEditable()) {
            return false;
        }
        // The profession toggle is locked while profession loading is disabled.
        if (option == RedstoneTableConfigSpec.ENABLE_REDSTONER_PROFESSION) {
            // This reads the current, possibly remote, value of the other option, so the toggle
            // unlocks on the next sync after that option is switched off.
            return !currentServerChoice(RedstoneTableConfigSpec.DISABLE_REDSTONER_PROFESSION_LOADING).value();
        }
        return true;
    }

    private String serverStatusLine() {
        if (!this.remoteServerConfig) {
            return "Editing the local server config file.";
        }
        RedstoneTableRemoteServerConfigState.Snapshot snapshot = RedstoneTableRemoteServerConfigState.snapshot();
        // Until a snapshot loads, or whenever it carries a non-blank message, that message is
        // shown in place of the connection summary.
        if (!snapshot.loaded() || !snapshot.statusMessage().isBlank()) {
            return snapshot.statusMessage();
        }
        return snapshot.editable()
            ? "Connected to remote server. Server settings are editable."
            : "Connected to remote server. Server settings are read-only.";
    }

    private int serverStatusColor() {
        if (!this.remoteServerConfig) {
            return 0xFFA0A0A0;
        }
        RedstoneTableRemoteServerConfigState.Snapshot snapshot = RedstoneTableRemoteServerConfigState.snapshot();
        if (!snapshot.loaded()) {
            return 0xFFA0A0A0;
        }
        // Green means editable and amber read-only; grey is used locally and while loading.
        return snapshot.editable() ? 0xFF80FF80 : 0xFFFFC860;
    }

    private boolean usesRemoteServerSync() {
        // Remote sync applies only when a player exists and there is no integrated server, which
        // separates a connection to another server from singleplayer and from the main menu.
        return this.minecraft != null
            && this.minecraft.player != null
            && this.minecraft.getSingleplayerServer() == null;
    }

    private static String humanizeKey(String key) {
        // E.g. a key show_recipe_ui becomes "Show Recipe Ui" and then "Show Recipe UI"; every
        // occurrence of "Ui" is replaced, not just whole words.
        return humanizeToken(key).replace("Ui", "UI");
    }

    private static String humanizeChoice(String token) {
        // Boolean tokens are matched case-insensitively and shown as On/Off; others are humanized,
        // e.g. craft_then_place becomes "Craft > Place".
        return switch (token.toLowerCase(Locale.ROOT)) {
            case "true" -> "On";
            case "false" -> "Off";
            default -> humanizeToken(token)
                .replace(" Then ", " > ")
                .replace(" Ui", " UI");
        };
    }

    private static String humanizeToken(String token) {
        // Splits on underscores, drops blank parts such as those from doubled underscores, and
        // title-cases each part, so MAX__RANGE becomes "Max Range"; if every part is blank the
        // token is returned unchanged.
        return Arrays.stream(token.split("_"))
            .filter(part -> !part.isBlank())
            .map(part -> part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1).toLowerCase(Locale.ROOT))
            .reduce((left, right) -> left + " " + right)
            .orElse(token);
    }

    /**
     * Tooltip layout: the name, the description lines, an optional restart note, a blank line,
     * then one " - Choice: description" entry per choice.
     */
    private static List<Component> optionTooltip(RedstoneTableConfigSpec.Option<?, ?> option) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(humanizeKey(option.key())));
        for (String descriptionLine : option.descriptionLines()) {
            lines.add(Component.literal(descriptionLine));
        }
        if (option.requiresRestart()) {
            lines.add(Component.literal("Requires restart to take effect."));
        }
        lines.add(Component.empty());
        lines.add(Component.literal("Options:"));
        // Options with no listed choices show the value type's own explanation in place of a
        // choice list.
        if (option.valueType().choices().isEmpty()) {
            lines.add(Component.literal(" - " + option.valueType().emptyOptionsDescription()));
            return lines;
        }
        for (RedstoneTableConfigSpec.ValueChoice<?> choice : option.valueType().choices()) {
            lines.add(Component.literal(" - " + humanizeChoice(choice.token()) + ": " + choice.description()));
        }
        return lines;
    }

    /**
     * Holds a row's unscrolled position and height with its widget, and recomputes where it is
     * drawn and whether it is usable on each sync.
     */
    private static final class BindingRow {
        private final List<FormattedCharSequence> labelLines;
        private final int labelWidth;
        private final AbstractWidget widget;
        private final int labelX;
        private final int baseRowY;
        private final int rowHeight;
        /**
         * Computed with the same formula as createBindingRow, so the widget stays vertically
         * centered at every scroll position.
         */
        private final int widgetOffsetY;
        private final List<Component> tooltip;
        private final Runnable syncAction;
        private final BooleanSupplier activeSupplier;
        /**
         * Row top after scrolling, refreshed by sync and used for labels and hover tests.
         */
        private int renderY;
        private boolean visible;

        private BindingRow(
            List<FormattedCharSequence> labelLines,
            int labelWidth,
            AbstractWidget widget,
            int labelX,
            int baseRowY,
            int rowHeight,
            List<Component> tooltip,
            Runnable syncAction,
            BooleanSupplier activeSupplier
        ) {
            // Copied, so later changes to the lists passed in do not alter the row.
            this.labelLines = List.copyOf(labelLines);
            this.labelWidth = labelWidth;
            this.widget = widget;
            this.labelX = labelX;
            this.baseRowY = baseRowY;
            this.rowHeight = rowHeight;
            this.widgetOffsetY = Math.max(0, (rowHeight - WIDGET_HEIGHT) / 2);
            this.tooltip = List.copyOf(tooltip);
            this.syncAction = syncAction;
            this.activeSupplier = activeSupplier;
        }

        private void sync(int scrollOffset, int viewportTop, int viewportBottom) {
            this.renderY = this.baseRowY - scrollOffset;
            // A row counts as visible while any part overlaps the viewport, so partly clipped rows
            // are still drawn and clickable.
            this.visible = this.renderY + this.rowHeight > viewportTop && this.renderY < viewportBottom;
            this.widget.setY(this.renderY + this.widgetOffsetY);
            this.widget.visible = this.visible;
            // The value is pulled even for hidden rows, so a row scrolled back into view already
            // shows the current setting.
            this.syncAction.run();
            // Set after the value sync, and off whenever the row is hidden, so a widget scrolled
            // out of view cannot react to input.
            this.widget.active = this.visible && this.activeSupplier.getAsBoolean();
        }

        private void tick() {
        }

        private boolean isHovered(double mouseX, double mouseY) {
            if (!this.visible) {
                return false;
            }
            // The hover area is the label's width and the full row height, reaching 2 pixels above
            // the row top.
            return mouseX >= this.labelX
                && mouseX <= this.labelX + this.labelWidth
                && mouseY >= this.renderY - 2
                && mouseY <= this.renderY + this.rowHeight;
        }
    }
}
