// Stand-in for net.minecraft.world.item.ItemStack: an item with a count and its enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    public void grow(int amount) {
        this.count += amount;
    }

    private int damage;

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        // Only floored at zero; the game also caps damage at the maximum damage.
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    /** Wears the item by the amount; at its maximum damage it breaks and the stack empties. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot) {
        if (!isDamageableItem() || entity.level().isClientSide
                || entity instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild) {
            return;
        }
        // The game first reduces the amount by Unbreaking and fires break effects when the item
        // breaks; here the full amount always applies.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) {
        return !isEmpty() && getItem().canPerformAction(this, ability);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        copy.components.putAll(components);
        return copy;
    }

    private final Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new HashMap<>();

    public boolean has(net.minecraft.core.component.DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @javax.annotation.Nullable
    public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(net.minecraft.core.component.DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    @javax.annotation.Nullable
    public <T> T set(net.minecraft.core.component.DataComponentType<? super T> type, @javax.annotation.Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @javax.annotation.Nullable
    public <T> T remove(net.minecraft.core.component.DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return getItem().useOn(context);
    }

    /** The custom name when one is set, otherwise the item's name. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component custom = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** Takes up to the amount off this stack into a new stack of the same item and data. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copy();
        if (!part.isEmpty()) {
            part.setCount(taken);
        }
        shrink(taken);
        return part;
    }

    /** Same item, damage, enchantments and components; counts may differ. */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && (first.isEmpty() && second.isEmpty()
                || first.damage == second.damage && first.enchantments.equals(second.enchantments)
                && first.components.equals(second.components));
    }

    /** NBT of the item id, count, damage and custom data (other components are not saved here). */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        // The game writes every component under a components key through its codec and throws on
        // an empty stack; this writes only these fields, so enchantments are lost.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        tag.putInt("Damage", damage);
        net.minecraft.world.item.component.CustomData data = get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (data != null) {
            tag.put("CustomData", data.copyTag());
        }
        return tag;
    }

    /** Reads what save wrote; an unknown id or an empty tag gives EMPTY. */
    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        stack.setDamageValue(tag.getInt("Damage"));
        if (tag.contains("CustomData")) {
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.of(tag.getCompound("CustomData")));
        }
        return stack;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        // Replaces any level already present, whereas the game keeps the higher of the old and new
        // levels.
        enchantments.put(enchantment, level);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }
}
