// Stand-in for Minecraft's FormattedCharSequence (net.minecraft.util.FormattedCharSequence): not the real class, only what this mod calls.
// A line of text as the stand-in Font splits it; the plain text is all the recording renderer needs.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String plainText();
}
