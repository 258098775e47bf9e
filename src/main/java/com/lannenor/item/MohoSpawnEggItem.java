/*
 * Spawns a baby Moho on the server when the egg is used on a living adult Moho, following the
 * vanilla spawn-egg steps: create, position, finalize, name, add to the world, consume and record
 * stats. Any other target falls through to DeferredSpawnEggItem's own handling. The client only
 * reports SUCCESS so the hand animation plays, and the world changes are made in the server
 * branch.
 */
package com.lannenor.item;

import com.lannenor.entity.Moho;
import com.lannenor.registry.ModEntities;

import java.util.function.Supplier;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * Spawn egg that, used on an adult Moho, spawns a baby Moho at the parent's position.
 */
public class MohoSpawnEggItem extends DeferredSpawnEggItem {

    public MohoSpawnEggItem(final Supplier<? extends EntityType<? extends Mob>> type, final int primaryColor, final int secondaryColor, final Properties properties) {
        super(type, primaryColor, secondaryColor, properties);
    }

    @Override
    public InteractionResult interactLivingEntity(final ItemStack stack, final Player player, final LivingEntity target, final InteractionHand hand) {
        if (target instanceof Moho parent && parent.isAlive() && !parent.isBaby()) {
            if (player.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }

            if (player.level() instanceof ServerLevel serverLevel) {
                Moho child = ModEntities.MOHO.get().create(serverLevel);
                // create can return null, and in that case the egg is not spent.
                if (child == null) {
                    return InteractionResult.FAIL;
                }

                // The child takes the parent's position and yaw, with a level pitch.
                child.moveTo(parent.getX(), parent.getY(), parent.getZ(), parent.getYRot(), 0.0F);
                child.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(child.blockPosition()), MobSpawnType.SPAWN_EGG, null);
                // This is set after finalizeSpawn, so the child starts as a baby whatever age
                // finalizeSpawn assigned.
                child.setBaby(true);

                if (stack.has(DataComponents.CUSTOM_NAME)) {
                    // A renamed egg gives its name to the child, as vanilla spawn eggs do.
                    child.setCustomName(stack.getHoverName());
                }

                serverLevel.addFreshEntity(child);
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                player.awardStat(Stats.ITEM_USED.get(this));

                if (player instanceof ServerPlayer serverPlayer) {
                    // Fires the summoned-entity advancement trigger for server players.
                    CriteriaTriggers.SUMMONED_ENTITY.trigger(serverPlayer, child);
                }

                return InteractionResult.SUCCESS;
            }

            // Reached only when a non-client level is not a ServerLevel.
            return InteractionResult.FAIL;
        }

        return super.interactLivingEntity(stack, player, target, hand);
    }
}
