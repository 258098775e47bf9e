/*
 * Makes a drinkable item: use starts drinking at once, and after the 32-tick drink,
 * finishUsingItem gives the drinker Antiseptic on the server and hands back a glass bottle.
 */
package com.lannenor.item;

import com.lannenor.registry.ModMobEffects;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A bottle of hippopotamus sweat, filled from a hippo. Drinking it gives Antiseptic and leaves a
 * glass bottle.
 */
public class HippopotamusSweatBottleItem extends Item {
    private static final int DRINK_DURATION_TICKS = 32;
    /**
     * 36000 ticks, 30 minutes: as long as a hippo's sweat collection cooldown, so one hippo can
     * keep one player covered.
     */
    private static final int ANTISEPTIC_DURATION_TICKS = 36_000;

    public HippopotamusSweatBottleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starting use here is what later leads the game to call finishUsingItem once the use
        // duration has run.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_DURATION_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The effect is added only on the server; the client still runs the rest, so the bottle
        // swap shows at once.
        if (!level.isClientSide) {
            entity.addEffect(new MobEffectInstance(ModMobEffects.ANTISEPTIC, ANTISEPTIC_DURATION_TICKS));
        }
        if (entity instanceof Player player) {
            // createFilledResult takes one bottle of sweat from a survival player's stack and
            // gives them a glass bottle, returning the glass bottle in place of the stack when
            // that was the last one.
            return ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE));
        }
        // A drinker that is not a player loses one bottle, and gets a glass bottle back only if
        // none are left.
        stack.shrink(1);
        return stack.isEmpty() ? new ItemStack(Items.GLASS_BOTTLE) : stack;
    }
}
