// Stand-in for Minecraft's AbstractContainerScreen (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen): not the real class, only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatableWithFallback("container.inventory", "Inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(leftPos, topPos);
        extractLabels(guiGraphics, mouseX, mouseY);
        // Only slot items and their counts are drawn; the carried stack at the cursor and the
        // hovered-slot highlight that Minecraft draws are absent.
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                guiGraphics.item(slot.getItem(), slot.x, slot.y);
                guiGraphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
            }
        }
        guiGraphics.pose().popMatrix();
    }

    public abstract void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick);

    protected abstract void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY);

    protected void extractTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (menu.getCarried().isEmpty() && slot != null && slot.hasItem()) {
            // Only the hover name is shown, unlike Minecraft, which lists the stack's full tooltip
            // lines.
            guiGraphics.setComponentTooltipForNextFrame(font, List.of(slot.getItem().getHoverName()), mouseX, mouseY);
        }
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        // A click off every slot does nothing here, unlike Minecraft, which drops the carried
        // stack when the click lands outside the window; drag splitting, double-click collecting
        // and middle-click cloning are also absent.
        if (slot == null) {
            return false;
        }
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, event.button(),
            event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
        return true;
    }

    // As the close packet does: the server closes the player's menu, then the screen closes.
    @Override
    public void onClose() {
        minecraft.gameMode.serverPlayer().closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }
}
