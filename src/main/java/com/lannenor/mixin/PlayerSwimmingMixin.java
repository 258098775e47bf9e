/*
 * After Player.updateSwimming sets the swim state, this clears it whenever
 * HippopotamusPeltBootsItem says the player is walking on the water bottom, so the player stays
 * upright instead of switching to swimming.
 */
package com.lannenor.mixin;

import com.lannenor.item.HippopotamusPeltBootsItem;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerSwimmingMixin {

    @Inject(method = "updateSwimming", at = @At("TAIL"))
    private void animalia$standOnWaterBottom(CallbackInfo callbackInfo) {
        Player player = (Player) (Object) this;
        if (HippopotamusPeltBootsItem.shouldWalkOnWaterBottom(player)) {
            player.setSwimming(false);
        }
    }
}
