/*
 * Changes LivingEntity movement so that entities HippopotamusPeltBootsItem allows can walk along
 * the water bottom. At the start of each aiStep a release counter is updated, and
 * BottomWalkingState exposes it. Inside travel, the fluid check is redirected to false while
 * bottom walking, so the land movement branch runs. The friction-based ground speed is then scaled
 * by a water-dependent multiplier.
 */
package com.lannenor.mixin;

import com.lannenor.item.BottomWalkingState;
import com.lannenor.item.HippopotamusPeltBootsItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityTravelMixin implements BottomWalkingState {
    @Unique
    private static final int BOTTOM_RELEASE_TICKS = 10;

    @Shadow
    protected boolean jumping;

    @Shadow
    protected abstract boolean isAffectedByFluids();

    @Shadow
    protected abstract float getWaterSlowDown();

    /**
     * Ticks left in the jump release; 0 means bottom walking is not released.
     */
    @Unique
    private int animalia$bottomWalkingReleaseTicks;

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void animalia$tickBottomWalkingRelease(CallbackInfo callbackInfo) {
        LivingEntity livingEntity = (LivingEntity) (Object) this;
        if (!HippopotamusPeltBootsItem.canUseBottomWalking(livingEntity)) {
            // Cleared when bottom walking is unavailable, so an old release does not carry over to
            // a later use.
            this.animalia$bottomWalkingReleaseTicks = 0;
            return;
        }

        if (this.animalia$bottomWalkingReleaseTicks > 0) {
            this.animalia$bottomWalkingReleaseTicks--;
        }
        // Jumping briefly releases bottom walking so the entity can rise through the water.
        if (this.jumping && this.animalia$bottomWalkingReleaseTicks <= 0) {
            // Holding jump keeps the release active. The counter is set to 10 and counted down
            // over ten ticks, and on the tick it reaches 0 it is reset to 10 at once, so it never
            // reads 0 while jump is held.
            this.animalia$bottomWalkingReleaseTicks = BOTTOM_RELEASE_TICKS;
        }
    }

    @Redirect(
        method = "travel",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isAffectedByFluids()Z")
    )
    private boolean animalia$useLandTravelOnWaterBottom(LivingEntity livingEntity, Vec3 travelVector) {
        // Only this call inside travel is replaced. Returning false here makes travel take its
        // non-fluid branch.
        return this.isAffectedByFluids() && !HippopotamusPeltBootsItem.shouldWalkOnWaterBottom(livingEntity);
    }

    @Inject(method = "getFrictionInfluencedSpeed", at = @At("RETURN"), cancellable = true)
    private void animalia$applyBottomWalkingWaterSpeed(float friction, CallbackInfoReturnable<Float> callbackInfo) {
        LivingEntity livingEntity = (LivingEntity) (Object) this;
        if (!HippopotamusPeltBootsItem.shouldWalkOnWaterBottom(livingEntity)) {
            return;
        }
        double multiplier = HippopotamusPeltBootsItem.getBottomWalkingSpeedMultiplier(livingEntity, this.getWaterSlowDown());
        // For example, a returned speed of 0.1 with a multiplier of 0.5 becomes 0.05.
        callbackInfo.setReturnValue((float) (callbackInfo.getReturnValueF() * multiplier));
    }

    @Override
    public boolean animalia$isBottomWalkingTemporarilyReleased() {
        return this.animalia$bottomWalkingReleaseTicks > 0;
    }
}
