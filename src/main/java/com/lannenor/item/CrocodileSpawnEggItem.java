/*
 * Extends the normal spawn egg so that, when an adult crocodile is the target, it creates a baby
 * crocodile at that adult instead of a plain spawn. An adult is found either by clicking it
 * directly or by clicking a block with one close by. Both paths meet in spawnBaby, which copies
 * the parent's two alleles, marks the child as a baby and imprints it on the parent. Any other use
 * falls through to the inherited spawn-egg behaviour.
 */
package com.lannenor.item;

import com.lannenor.entity.Crocodile;
import com.lannenor.registry.ModEntities;

import java.util.Comparator;
import java.util.function.Supplier;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/// Spawn egg that, used on or next to an adult crocodile, spawns a baby inheriting that parent's genotype.
public class CrocodileSpawnEggItem extends DeferredSpawnEggItem {
    /**
     * Horizontal growth, in blocks, of the search box around a clicked block; the vertical growth
     * is fixed at 2.
     */
    private static final double BLOCK_CLICK_ADULT_SEARCH_RADIUS = 1.5;

    public CrocodileSpawnEggItem(
            Supplier<? extends EntityType<? extends Mob>> type,
            int primaryColor,
            int secondaryColor,
            Properties properties
    ) {
        super(type, primaryColor, secondaryColor, properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Baby crocodiles, dead crocodiles and other mobs get the inherited handling.
        if (target instanceof Crocodile crocodile && crocodile.isAlive() && !crocodile.isBaby()) {
            return spawnBaby(player.level(), player, stack, crocodile);
        }
        return super.interactLivingEntity(stack, player, target, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        Vec3 searchCenter = Vec3.atCenterOf(clickedPos.above());
        // For a click on (10, 64, 10), the box spans 8.5 to 12.5 on x and z and 62 to 67 on y.
        // Candidates are ranked by distance to (10.5, 65.5, 10.5), the centre of the block above.
        AABB searchArea = new AABB(clickedPos).inflate(BLOCK_CLICK_ADULT_SEARCH_RADIUS, 2.0, BLOCK_CLICK_ADULT_SEARCH_RADIUS);
        Crocodile adult = level.getEntitiesOfClass(
                        Crocodile.class,
                        searchArea,
                        crocodile -> crocodile.isAlive() && !crocodile.isBaby()
                ).stream()
                .min(Comparator.comparingDouble(crocodile -> crocodile.distanceToSqr(searchCenter)))
                .orElse(null);
        // Only when no adult is nearby does the click spawn through the inherited logic.
        if (adult != null) {
            return spawnBaby(level, context.getPlayer(), context.getItemInHand(), adult);
        }
        return super.useOn(context);
    }

    /**
     * player can be null on the block-click path; the stack is then neither shrunk nor credited in
     * stats.
     */
    private InteractionResult spawnBaby(Level level, Player player, ItemStack stack, Crocodile parent) {
        if (level.isClientSide) {
            // The client only predicts success; the child is built on the server.
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.FAIL;
        }

        Crocodile child = ModEntities.CROCODILE.get().create(serverLevel);
        if (child == null) {
            return InteractionResult.FAIL;
        }

        // The child gets the parent's exact allele pair, not a mix. It also starts with the
        // initial food value and a link to this parent as its mother.
        child.setGenotype(parent.firstAllele(), parent.secondAllele());
        child.setBaby(true);
        child.setFoodPoints(Crocodile.INITIAL_FOOD);
        child.imprintOnKnownMother(parent);
        // Placed at the parent's position, facing the parent's yaw, with pitch reset to 0.
        child.moveTo(parent.getX(), parent.getY(), parent.getZ(), parent.getYRot(), 0.0F);

        if (stack.has(DataComponents.CUSTOM_NAME)) {
            child.setCustomName(stack.getHoverName());
        }

        // The egg is consumed only after this point, so a null from create returns FAIL without
        // using it up.
        serverLevel.addFreshEntity(child);

        if (player != null) {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            player.awardStat(Stats.ITEM_USED.get(this));
            if (player instanceof ServerPlayer serverPlayer) {
                CriteriaTriggers.SUMMONED_ENTITY.trigger(serverPlayer, child);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
