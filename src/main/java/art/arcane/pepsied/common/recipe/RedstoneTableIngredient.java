/*
 * A recipe ingredient that needs count units of either one item or any item in a tag; kind decides
 * which the id means. The item and tag factories set kind. itemId and tagId throw when the kind
 * does not match, so an id cannot be read as the wrong sort. displayName builds a label from the
 * id.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Objects;

public record RedstoneTableIngredient(Kind kind, ResourceId id, int count) {
    public enum Kind {
        ITEM,
        TAG
    }

    /**
     * Kind and id must be non-null and count must be at least 1.
     */
    public RedstoneTableIngredient {
        kind = Objects.requireNonNull(kind, "kind");
        id = Objects.requireNonNull(id, "id");
        if (count <= 0) {
            throw new IllegalArgumentException("Ingredient count must be greater than zero");
        }
    }

    public static RedstoneTableIngredient item(ResourceId itemId, int count) {
        return new RedstoneTableIngredient(Kind.ITEM, itemId, count);
    }

    public static RedstoneTableIngredient tag(ResourceId tagId, int count) {
        return new RedstoneTableIngredient(Kind.TAG, tagId, count);
    }

    public boolean isItem() {
        return kind == Kind.ITEM;
    }

    public boolean isTag() {
        return kind == Kind.TAG;
    }

    public ResourceId itemId() {
        if (!isItem()) {
            throw new IllegalStateException("Ingredient does not reference an item: " + id);
        }
        return id;
    }

    public ResourceId tagId() {
        if (!isTag()) {
            throw new IllegalStateException("Ingredient does not reference a tag: " + id);
        }
        return id;
    }

    /**
     * Tags show a humanized path, while items show the full namespaced id.
     */
    public String displayName() {
        return isTag() ? humanizePath(id.path()) : id.asString();
    }

    /**
     * Slashes and underscores become spaces, and each letter after a space is uppercased while
     * other characters are kept. For example, "stone_variants" gives "Stone Variants" and
     * "ores/iron_ore" gives "Ores Iron Ore". Doubled separators keep doubled spaces, and a path of
     * only separators gives "Ingredient".
     */
    private static String humanizePath(String path) {
        String normalized = path.replace('/', ' ').replace('_', ' ').trim();
        if (normalized.isEmpty()) {
            return "Ingredient";
        }

        StringBuilder builder = new StringBuilder(normalized.length());
        boolean capitalizeNext = true;
        for (int index = 0; index < normalized.length(); index++) {
            char character = normalized.charAt(index);
            if (character == ' ') {
                builder.append(character);
                capitalizeNext = true;
                continue;
            }

            builder.append(capitalizeNext ? Character.toUpperCase(character) : character);
            capitalizeNext = false;
        }
        return builder.toString();
    }

}
