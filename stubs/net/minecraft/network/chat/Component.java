// Stand-in for Minecraft's Component (net.minecraft.network.chat.Component): not the real class, only what this mod calls.
// Literal or translatable text with appended parts; getString() resolves keys through Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final boolean translatable;
    private final String fallback;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, boolean translatable, String fallback) {
        this.text = text;
        this.translatable = translatable;
        this.fallback = fallback;
    }

    public static Component literal(String text) {
        return new Component(text, false, null);
    }

    public static Component translatable(String key) {
        return new Component(key, true, key);
    }

    public static Component translatableWithFallback(String key, String fallback) {
        return new Component(key, true, fallback);
    }

    public static Component empty() {
        return literal("");
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // Formatting changes only colours, which the stand-in's renderer takes from its own arguments.
    public Component withStyle(ChatFormatting formatting) {
        return this;
    }

    public Component copy() {
        Component copy = new Component(text, translatable, fallback);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public String getString() {
        StringBuilder builder = new StringBuilder(translatable ? Language.getInstance().getOrDefault(text, fallback) : text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component component && text.equals(component.text) && translatable == component.translatable
                && Objects.equals(fallback, component.fallback) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translatable, fallback, siblings);
    }

    /**
     * Gives the resolved plain text, where Minecraft's toString describes the component's
     * contents, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
