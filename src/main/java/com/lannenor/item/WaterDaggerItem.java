/*
 * Defines a stone-tier dagger with its own attack modifiers and a right-click ability that works
 * only while the player is in water or a bubble column. use checks the water, the item cooldown
 * and, through canPayHydrodynamicCost, the remaining durability. The server then applies
 * Hydrodynamic, starts the cooldown, charges durability, plays a sound and awards an advancement.
 * Each melee hit costs one durability through hurtEnemy. Crocodile teeth repair the dagger, along
 * with whatever the superclass accepts.
 */
package com.lannenor.item;

import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Dagger that grants Hydrodynamic on right-click while in water, at a durability cost.
 */
public class WaterDaggerItem extends Item {
    /**
     * This is the intended total melee damage. The modifier built below subtracts 1 because a
     * player's base attack damage is 1, giving 4 + 1 = 5.
     */
    private static final float STONE_SWORD_DAMAGE = 5.0F;
    public static final float WATER_DAMAGE_BONUS = 2.0F;
    /**
     * Shortens melee reach by half a block while the dagger is held in the main hand: the default
     * player entity range of 3.0 becomes 2.5.
     */
    private static final double ENTITY_REACH_REDUCTION = -0.5;
    private static final ResourceLocation WATER_DAGGER_ENTITY_REACH_ID =
        ResourceLocation.fromNamespaceAndPath("animalia", "water_dagger_entity_reach");
    /**
     * At 20 ticks per second this is 30 s of effect and a 60 s cooldown, and each activation costs
     * 15 durability.
     */
    private static final int HYDRODYNAMIC_DURATION_TICKS = 600;
    private static final int HYDRODYNAMIC_COOLDOWN_TICKS = 1200;
    private static final int HYDRODYNAMIC_DURABILITY_COST = 15;

    public WaterDaggerItem(Properties properties) {
        super(properties.durability(Tiers.STONE.getUses()).attributes(createDefaultModifiers()));
    }

    private static ItemAttributeModifiers createDefaultModifiers() {
        // All modifiers apply to the main hand only. The attack speed modifier takes the player's
        // base speed of 4.0 down to 2.6.
        return ItemAttributeModifiers.builder()
            .add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, STONE_SWORD_DAMAGE - 1.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND)
            .add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(BASE_ATTACK_SPEED_ID, -1.4, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND)
            .add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(WATER_DAGGER_ENTITY_REACH_ID, ENTITY_REACH_REDUCTION, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND)
            .build();
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return repairCandidate.is(ModItems.CROCODILE_TOOTH.get()) || super.isValidRepairItem(stack, repairCandidate);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All three checks run on both sides, so the client and the server agree on failure.
        if (!player.isInWaterOrBubble() || player.getCooldowns().isOnCooldown(this) || !canPayHydrodynamicCost(stack, player)) {
            return InteractionResultHolder.fail(stack);
        }

        if (!level.isClientSide) {
            player.addEffect(new MobEffectInstance(ModMobEffects.HYDRODYNAMIC, HYDRODYNAMIC_DURATION_TICKS, 0, true, true, true));
            player.getCooldowns().addCooldown(this, HYDRODYNAMIC_COOLDOWN_TICKS);
            // Creative players skip the durability charge, which matches canPayHydrodynamicCost
            // letting them through regardless of damage.
            if (!player.getAbilities().instabuild) {
                stack.hurtAndBreak(HYDRODYNAMIC_DURABILITY_COST, player, LivingEntity.getSlotForHand(hand));
            }
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.WATER_DAGGER_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

            if (player instanceof ServerPlayer serverPlayer) {
                ForgeEventBusEvents.awardAnimaliaAdvancement(
                    serverPlayer,
                    ForgeEventBusEvents.HYDRODYNAMIC_ADVANCEMENT,
                    "used_water_dagger_in_water");
            }
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private boolean canPayHydrodynamicCost(ItemStack stack, Player player) {
        // Remaining durability must be at least the cost. With a maximum of 131 and damage 120,
        // only 11 remain and use fails; at damage 116 exactly 15 remain and it succeeds.
        return player.getAbilities().instabuild || stack.getMaxDamage() - stack.getDamageValue() >= HYDRODYNAMIC_DURABILITY_COST;
    }
}
