// Stand-in for Minecraft's GuiGraphicsExtractor (net.minecraft.client.gui.GuiGraphicsExtractor): not the real class, only what this mod calls.
// Draws no pixels: it records each text, fill and item (at the position the pose gives) and the tooltip set for the frame.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public List<Component> tooltip = List.of();
    private final Pose pose = new Pose();

    public Pose pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, pose.x(x), pose.y(y), color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.plainText(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(pose.x(x1), pose.y(y1), pose.x(x2), pose.y(y2), color));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack.copy(), pose.x(x), pose.y(y)));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    // The count text, drawn at the slot's lower right as Minecraft does: the given text, else the count when it is not 1.
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        String count = countText != null ? countText : stack.isEmpty() || stack.getCount() == 1 ? null : Integer.toString(stack.getCount());
        if (count != null) {
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    // Stands in for the 2D matrix stack: translation and scale only.
    public static final class Pose {
        private final Deque<float[]> stack = new ArrayDeque<>(List.of(new float[] {0, 0, 1, 1}));

        public void pushMatrix() {
            stack.push(stack.peek().clone());
        }

        public void popMatrix() {
            stack.pop();
        }

        public void translate(float x, float y) {
            float[] top = stack.peek();
            top[0] += x * top[2];
            top[1] += y * top[3];
        }

        public void scale(float x, float y) {
            stack.peek()[2] *= x;
            stack.peek()[3] *= y;
        }

        private int x(int x) {
            return Math.round(stack.peek()[0] + x * stack.peek()[2]);
        }

        private int y(int y) {
            return Math.round(stack.peek()[1] + y * stack.peek()[3]);
        }
    }
}
