// Stand-in for Minecraft's ContainerHelper (net.minecraft.world.ContainerHelper): not the real class, only what this mod calls.
// Items are saved as a JSON list of {"Slot", "id", "count"}, the plain save form of this stand-in.
package net.minecraft.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        // A slot outside the list throws here, while the game returns an empty stack.
        ItemStack stack = items.get(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(amount, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        // The game returns an empty stack for an out-of-range slot instead of throwing.
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public static JsonObject saveAllItems(JsonObject tag, List<ItemStack> items) {
        JsonArray list = new JsonArray();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("Slot", slot);
                entry.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                entry.addProperty("count", stack.getCount());
                list.add(entry);
            }
        }
        tag.add("Items", list);
        return tag;
    }

    public static void loadAllItems(JsonObject tag, List<ItemStack> items) {
        if (!tag.has("Items")) {
            return;
        }
        for (JsonElement element : tag.getAsJsonArray("Items")) {
            JsonObject entry = element.getAsJsonObject();
            int slot = entry.get("Slot").getAsInt();
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("id").getAsString())), entry.get("count").getAsInt()));
            }
        }
    }
}
