/*
 * Decides when a player wearing these boots may walk along the floor of water, and how fast they
 * move while doing so. canUseBottomWalking checks the boots, the movement state, the headroom and
 * the ground below; shouldWalkOnWaterBottom also honours a temporary release exposed through
 * BottomWalkingState. getBottomWalkingSpeedMultiplier combines swim speed, Dolphin's Grace and a
 * Depth Strider ratio taken from steady-state water speeds. Each factor's distance from 1.0 is
 * scaled by one third before the factors are multiplied. The item also fixes its armor texture and
 * adds one grey tooltip line.
 */
package com.lannenor.item;

import com.lannenor.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForgeMod;

/// Boots made from hippopotamus pelt that let a player walk along the bottom of water. Water speed effects
/// (swim speed, Dolphin's Grace, Depth Strider) apply only partly while bottom walking.
public class HippopotamusPeltBootsItem extends ArmorItem {
    /**
     * How far below the feet the ground probe reaches.
     */
    private static final double BOTTOM_PROBE_DEPTH = 0.65;
    /**
     * Shrinks the probe on each horizontal side, so it tests ground under the player's footprint
     * instead of blocks just beside it.
     */
    private static final double PROBE_INSET = 0.04;
    private static final double VANILLA_SPRINT_WATER_DRAG = 0.9;
    private static final double VANILLA_DOLPHINS_GRACE_WATER_DRAG = 0.96;
    private static final double VANILLA_WATER_ACCELERATION = 0.02;
    private static final double VANILLA_DEPTH_STRIDER_TARGET_DRAG = 0.54600006;
    /**
     * Depth Strider levels above this are clamped to it.
     */
    private static final int MAX_DEPTH_STRIDER_LEVEL = 3;

    /// Share of each water speed effect that applies while bottom walking.
    private static final double BOTTOM_WALKING_WATER_EFFECT_SHARE = 0.3333333333333333;
    /**
     * Through the one-third share this becomes 1.5, so Dolphin's Grace adds about half again to
     * speed while bottom walking.
     */
    private static final double DOLPHINS_GRACE_SPRINT_MULTIPLIER = 2.4999999999999973;
    private static final ResourceLocation ARMOR_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "animalia",
            "textures/armor/hippopotamus_pelt_boots.png"
    );

    public HippopotamusPeltBootsItem(Properties properties) {
        // Maximum durability is the boot type's base value times the material's multiplier of 15.
        super(
                HippopotamusPeltArmorMaterial.INSTANCE,
                ArmorItem.Type.BOOTS,
                properties.durability(ArmorItem.Type.BOOTS.getDurability(
                        HippopotamusPeltArmorMaterial.DURABILITY_MULTIPLIER
                ))
        );
    }

    @Override
    public ResourceLocation getArmorTexture(
            ItemStack stack,
            Entity entity,
            EquipmentSlot slot,
            ArmorMaterial.Layer layer,
            boolean innerModel
    ) {
        return ARMOR_TEXTURE;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.add(Component.translatable("item.animalia.hippopotamus_pelt_boots.effect")
                .withStyle(ChatFormatting.GRAY));
    }

    /// Unlike [#canUseBottomWalking], this respects an active temporary release.
    public static boolean shouldWalkOnWaterBottom(LivingEntity livingEntity) {
        // Entities that do not implement BottomWalkingState are never treated as released.
        return canUseBottomWalking(livingEntity)
                && !(livingEntity instanceof BottomWalkingState bottomWalkingState
                && bottomWalkingState.animalia$isBottomWalkingTemporarilyReleased());
    }

    /// Requires a player wearing the boots in water, not riding, gliding or flying, with room to stand upright and
    /// solid ground just below.
    public static boolean canUseBottomWalking(LivingEntity livingEntity) {
        // Only players qualify; every other living entity gets false.
        if (!(livingEntity instanceof Player player)) {
            return false;
        }
        if (!(player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get()))
                || !player.isInWater()
                || player.isPassenger()
                || player.isFallFlying()
                || player.getAbilities().flying) {
            return false;
        }

        // The upright box starts at the current feet position. A player in a lower swimming pose
        // is therefore still rejected when standing up would hit a block.
        AABB bounds = player.getBoundingBox();
        double standingHeight = player.getDimensions(Pose.STANDING).height();
        AABB standingBounds = new AABB(
                bounds.minX,
                bounds.minY,
                bounds.minZ,
                bounds.maxX,
                bounds.minY + standingHeight,
                bounds.maxZ
        );
        if (!player.level().noCollision(player, standingBounds)) {
            return false;
        }

        // Spans from 0.65 below the feet to 0.01 above them, so ground already touching the feet
        // counts, as well as ground a little below.
        AABB bottomProbe = new AABB(
                bounds.minX + PROBE_INSET,
                bounds.minY - BOTTOM_PROBE_DEPTH,
                bounds.minZ + PROBE_INSET,
                bounds.maxX - PROBE_INSET,
                bounds.minY + 0.01,
                bounds.maxZ - PROBE_INSET
        );
        // A single block collision shape inside the probe is enough.
        return player.level().getBlockCollisions(player, bottomProbe).iterator().hasNext();
    }

    /// Speed multiplier while bottom walking, combining the attenuated swim speed, Dolphin's Grace and Depth Strider
    /// effects.
    public static double getBottomWalkingSpeedMultiplier(LivingEntity livingEntity, float waterSlowDown) {
        AttributeInstance swimSpeed = livingEntity.getAttribute(NeoForgeMod.SWIM_SPEED);
        // A missing swim-speed attribute counts as 1.0, which attenuates to no change; a swim
        // speed of 1.3 gives 1 + 0.3 / 3 = 1.1.
        double multiplier = attenuateWaterMultiplier(swimSpeed == null ? 1.0 : swimSpeed.getValue());
        if (livingEntity.hasEffect(MobEffects.DOLPHINS_GRACE)) {
            multiplier *= attenuateWaterMultiplier(DOLPHINS_GRACE_SPRINT_MULTIPLIER);
        }

        // The factors are multiplied, so each effect's attenuated gain compounds with the others.
        return multiplier * attenuateWaterMultiplier(getDepthStriderRelativeMultiplier(livingEntity, waterSlowDown));
    }

    private static double attenuateWaterMultiplier(double multiplier) {
        // Keeps 1.0 fixed and scales the distance from it, so slowdowns are softened too: 0.7
        // becomes 0.9.
        return 1.0 + ((multiplier - 1.0) * BOTTOM_WALKING_WATER_EFFECT_SHARE);
    }

    private static double getDepthStriderRelativeMultiplier(LivingEntity livingEntity, float waterSlowDown) {
        HolderLookup.RegistryLookup<Enchantment> enchantments = livingEntity.level().registryAccess().lookupOrThrow(
                Registries.ENCHANTMENT
        );
        int depthStrider = livingEntity.getItemBySlot(EquipmentSlot.FEET).getEnchantmentLevel(enchantments.getOrThrow(
                Enchantments.DEPTH_STRIDER));
        // Level 5 is clamped to 3, and level 0 or no enchantment returns 1.0 below.
        double depthStriderLevel = Math.min(depthStrider, MAX_DEPTH_STRIDER_LEVEL);
        if (depthStriderLevel <= 0.0) {
            return 1.0;
        }

        // Off the ground the effective level is halved; level 3 then interpolates as 1.5 / 3 =
        // 0.5.
        if (!livingEntity.onGround()) {
            depthStriderLevel *= 0.5;
        }

        double interpolation = depthStriderLevel / MAX_DEPTH_STRIDER_LEVEL;
        // Sprinting uses the fixed sprint drag; otherwise the caller's waterSlowDown is the
        // baseline drag.
        double ordinaryDrag = livingEntity.isSprinting() ? VANILLA_SPRINT_WATER_DRAG : waterSlowDown;
        // Drag and acceleration are both blended linearly from their unenchanted values toward
        // their full-level targets.
        double depthStriderDrag = ordinaryDrag + ((VANILLA_DEPTH_STRIDER_TARGET_DRAG - ordinaryDrag) * interpolation);
        double speed = livingEntity.getSpeed();
        double depthStriderAcceleration = VANILLA_WATER_ACCELERATION + ((speed - VANILLA_WATER_ACCELERATION) * interpolation);
        double noEnchantmentDrag = ordinaryDrag;
        double enchantedDrag = depthStriderDrag;
        // With Dolphin's Grace both drags are the same fixed value, so the ratio reduces to
        // depthStriderAcceleration / 0.02.
        if (livingEntity.hasEffect(MobEffects.DOLPHINS_GRACE)) {
            noEnchantmentDrag = VANILLA_DOLPHINS_GRACE_WATER_DRAG;
            enchantedDrag = VANILLA_DOLPHINS_GRACE_WATER_DRAG;
        }

        // Ratio of the steady-state speeds (acceleration / (1 - drag)) with and without the enchantment.
        double noEnchantmentSteadySpeed = VANILLA_WATER_ACCELERATION / (1.0 - noEnchantmentDrag);
        double enchantedSteadySpeed = depthStriderAcceleration / (1.0 - enchantedDrag);
        // Worked example: sprinting on the ground with level 3 and a getSpeed() of 0.1.
        // Unenchanted gives 0.02 / 0.1 = 0.2, enchanted gives 0.1 / (1 - 0.546) ≈ 0.220, and the
        // ratio is ≈ 1.10, which the caller attenuates to about 1.034.
        return enchantedSteadySpeed / noEnchantmentSteadySpeed;
    }

}
