// Stand-in for Minecraft's Font (net.minecraft.client.gui.Font): not the real class, only what this mod calls.
// Measures text with a fixed width per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Every code point counts as CHAR_WIDTH here, unlike Minecraft, which adds up each glyph's own
     * width, so "i" and "W" measure the same.
     */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.plainText());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, text.offsetByCodePoints(0, Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth / CHAR_WIDTH))));
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (width(joined) <= maxWidth || line.isEmpty()) {
                line = joined;
                continue;
            }
            String done = line;
            lines.add(() -> done);
            line = word;
        }
        String last = line;
        lines.add(() -> last);
        return lines;
    }
}
