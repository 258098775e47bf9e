// Stand-in for net.minecraft.world.item.crafting.Ingredient: a test for stacks of some items or of an item tag.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final Predicate<ItemStack> test;

    private Ingredient(Predicate<ItemStack> test) {
        this.test = test;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> accepted = java.util.Arrays.stream(items).map(ItemLike::asItem).toList();
        // With no items this never matches; vanilla's empty ingredient matches an empty stack
        // instead.
        return new Ingredient(stack -> !stack.isEmpty() && accepted.contains(stack.getItem()));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(stack -> !stack.isEmpty() && stack.is(tag));
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && test.test(stack);
    }
}
