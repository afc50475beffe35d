// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components.EditBox): not the real class, only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private int cursorPos;
    private int highlightPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorUneditable(int textColorUneditable) {
        this.textColorUneditable = textColorUneditable;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(pos, value.length()));
    }

    public void moveCursorToEnd(boolean extendSelection) {
        cursorPos = value.length();
        if (!extendSelection) {
            highlightPos = cursorPos;
        }
    }

    // Replaces the selection (or inserts at the cursor), keeping within the max length.
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        value = value.substring(0, start) + inserted + value.substring(end);
        cursorPos = highlightPos = start + inserted.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cursor always goes to the end, unlike Minecraft, which places it at the clicked
        // character.
        moveCursorToEnd(false);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only backspace (GLFW key 259) is handled; Minecraft's EditBox also handles delete,
        // arrows, home, end, select-all, copy, cut and paste.
        if (!isFocused() || event.key() != 259) {
            return false;
        }
        if (cursorPos == highlightPos && cursorPos > 0) {
            highlightPos = cursorPos - 1;
        }
        insertText("");
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !visible) {
            return false;
        }
        // Every code point is inserted, unlike Minecraft, which drops characters not allowed in
        // chat, such as control characters.
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.text(font, hint, getX() + 4, textY, textColorUneditable, false);
        } else {
            // No cursor, selection highlight or horizontal scrolling is drawn here, unlike
            // Minecraft.
            guiGraphics.text(font, value, getX() + 4, textY, active ? textColor : textColorUneditable, false);
        }
    }
}
