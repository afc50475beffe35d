// Stand-in for Minecraft's Item (net.minecraft.world.item.Item): not the real class, only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final ResourceKey<Item> id;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    protected String descriptionPrefix() {
        return "item";
    }

    // The lang file's entry where one is loaded, else a name made from the id ("Redstone Torch" for minecraft:redstone_torch).
    public Component getName() {
        Identifier location = id.identifier();
        StringBuilder name = new StringBuilder();
        for (String word : location.getPath().split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.translatableWithFallback(descriptionPrefix() + "." + location.getNamespace() + "." + location.getPath().replace('/', '.'), name.toString());
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
