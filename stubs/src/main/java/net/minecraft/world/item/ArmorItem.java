// Stand-in for net.minecraft.world.item.ArmorItem: an item worn in one armour slot, made of a material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public int getDefense() {
        return material.value().defense().getOrDefault(type, 0);
    }

    /** The item's own modifiers and, for its slot, its material's defence as armour. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // Only the armour value is added here; the game's ArmorItem also gives its material's
        // toughness and knockback resistance as attribute modifiers.
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers().forEach(entry -> builder.add(entry.attribute(), entry.modifier(), entry.slot()));
        return builder.add(Attributes.ARMOR, new AttributeModifier(ResourceLocation.withDefaultNamespace("armor." + type.name().toLowerCase()),
                getDefense(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.valueOf(getEquipmentSlot().name())).build();
    }

    /** Right-click puts the stack on its armour slot and hands back what was worn there. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // The game refuses to swap off a worn piece cursed with Binding unless the player is in
        // creative; this stub swaps regardless.
        ItemStack stack = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        player.setItemSlot(getEquipmentSlot(), stack.copy());
        player.setItemInHand(hand, worn.copy());
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(worn.copy(), level.isClientSide());
    }

    /** The texture worn on the body; null means the material's own layer texture. */
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        return null;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13),
        BODY(EquipmentSlot.BODY, 16);

        private final EquipmentSlot slot;
        private final int baseDurability;

        Type(EquipmentSlot slot, int baseDurability) {
            this.slot = slot;
            this.baseDurability = baseDurability;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int multiplier) {
            return baseDurability * multiplier;
        }
    }
}
