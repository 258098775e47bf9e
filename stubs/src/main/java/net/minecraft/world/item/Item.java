// Stand-in for net.minecraft.world.item.Item: an item kind with its properties and use hooks.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item implements net.minecraft.world.level.ItemLike {
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.HashMap<>();
    private final int maxStackSize;
    private final int maxDamage;
    private final net.minecraft.world.item.component.ItemAttributeModifiers attributeModifiers;
    /** Attribute modifier ids every weapon uses for its base damage and speed. */
    protected static final net.minecraft.resources.ResourceLocation BASE_ATTACK_DAMAGE_ID = net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final net.minecraft.resources.ResourceLocation BASE_ATTACK_SPEED_ID = net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_speed");

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.attributeModifiers = properties.attributeModifiers;
    }

    public net.minecraft.world.item.component.ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributeModifiers;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Whether a stack of this item can do a tool action (tools override this). */
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return false;
    }

    /** Called after this item hit a target; true when the hit counts as an item use. */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static Item byBlock(net.minecraft.world.level.block.Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    /** The item used on a block; a plain item does nothing there. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** The item used on a living entity; a plain item does nothing there. */
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** item.<namespace>.<path>, from the item's registry id. */
    public String getDescriptionId() {
        // Unlike the game, a '/' in the path is kept rather than turned into '.'.
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /**
     * Food is ignored here and in the three use hooks below, unlike the game's Item, which starts
     * eating an edible stack.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        net.minecraft.world.item.component.ItemAttributeModifiers attributeModifiers = net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY;

        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
