// Stand-in for Minecraft's ItemStack (net.minecraft.world.item.ItemStack): not the real class, only what this mod calls.
// Plain: an item and a count; stacks carry no data components.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.get(tag).map(set -> set.contents().stream().anyMatch(holder -> holder.value() == getItem())).orElse(false);
    }

    public Component getHoverName() {
        return getItem().getName();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return System.identityHashCode(stack.getItem());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
