/*
 * Runs one server-side decision pass per call. Memory timers tick first. A sensor snapshot then
 * drives a fixed sequence of updates to the combat, stomp, pacifying-melon, warning and food
 * targets kept in HippoMemory. Finally chooseState turns the result into a behaviour state on the
 * hippo. The order matters because later steps read what earlier ones wrote; for example,
 * updateCombatTarget clears the food and warning targets, so the food and warning updates after it
 * see them empty. Separately, onFoodBlockEaten and completePacifyMelon apply the effects of a
 * finished meal: healing, the large-food cooldown and per-player pacification.
 */
package com.lannenor.entity.hippo;

import com.lannenor.entity.Hippo;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class HippoBehaviorController {
    /**
     * At 20 ticks per second, 3600 ticks is three minutes between food searches at full health,
     * and the injured interval of 600 below is thirty seconds.
     */
    private static final int FOOD_CHECK_INTERVAL_TICKS = 3600;
    private static final int INJURED_FOOD_CHECK_INTERVAL_TICKS = 600;
    private static final int LARGE_FOOD_COOLDOWN_TICKS = 200;
    private static final float PUMPKIN_HEAL_AMOUNT = 12.0F;
    private static final int STOMP_COOLDOWN_TICKS = 0;
    /**
     * Each stomp roll blocks the next one for 20 ticks, so at a 15% chance an adult in range of a
     * target rolls about once a second and succeeds on roughly one roll in seven.
     */
    private static final int STOMP_CHOICE_INTERVAL_TICKS = 20;
    private static final int PACIFY_DURATION_TICKS = 12000;
    private static final double FOOD_CHECK_CHANCE = 0.60D;
    private static final double STOMP_SELECTION_CHANCE = 0.15D;
    private static final double LARGE_TARGET_STOMP_SELECTION_CHANCE = 0.25D;

    private final Hippo hippo;
    private final HippoMemory memory;
    private final HippoSensors sensors;

    public HippoBehaviorController(Hippo hippo, HippoMemory memory, HippoSensors sensors) {
        this.hippo = hippo;
        this.memory = memory;
        this.sensors = sensors;
    }

    public void tickServer() {
        // Memory ticks first so that any cooldown reaching zero this tick is already visible to
        // the checks below.
        this.memory.tick();
        // An invalid target is dropped before any later step reads getTarget, so it cannot block a
        // new target or count as a chase.
        this.validateCurrentCombatTarget();

        HippoSensors.Snapshot snapshot = this.sensors.scan(this.hippo);
        this.updateWaterActionRestrictions(snapshot);
        this.updateAirIntent(snapshot);
        // This runs before updateCombatTarget because a remembered melon target makes that method
        // return early; a stale melon would otherwise keep the hippo from responding to attackers.
        this.validatePacifyMelonTarget();
        this.updateCombatTarget(snapshot);
        this.updateStompIntent();
        this.updatePacifyMelonTarget(snapshot);
        this.updateWarningTarget(snapshot);
        // This runs before updateFoodTarget so that a target dropped here can be replaced in the
        // same tick, if the food-check cooldown allows.
        this.validateFoodTarget(snapshot);
        this.updateFoodTarget(snapshot);
        this.hippo.setBehaviorState(this.chooseState(snapshot));
    }

    private void updateWaterActionRestrictions(HippoSensors.Snapshot snapshot) {
        // Stomping is cancelled in water; chooseState also refuses STOMP_ATTACK while in water.
        if (snapshot.inWater() && hippo.isStomping()) hippo.stopStompAttack();
    }

    private void updateAirIntent(HippoSensors.Snapshot snapshot) {
        if (!this.hippo.needsAir()) return;

        this.hippo.stopWaterDive();

        // Surfacing for air ends any seagrass feeding. A land food target survives unless the
        // hippo is on the water bottom.
        if (snapshot.onWaterBottom() || this.memory.foodTargetType() == HippoFoodTargetType.SEAGRASS
                || this.hippo.isEatingSeagrass()) {
            this.memory.clearFoodTarget();
            this.hippo.stopEatingBlock();
        }
    }

    private void validateCurrentCombatTarget() {
        if (!this.hippo.isValidCombatTarget(this.hippo.getTarget())) {
            this.hippo.setTarget(null);
        }
    }

    private void updateCombatTarget(HippoSensors.Snapshot snapshot) {
        // A hippo heading for or eating a pacifying melon takes no new attacker. Because && binds
        // tighter than ||, the melon-target case needs both the type and a position.
        if (this.memory.foodTargetType() == HippoFoodTargetType.PACIFY_MELON && this.memory.foodTargetPos() != null
                || this.hippo.isEatingPacifyMelon()) {
            return;
        }

        // An existing target or a running bite or stomp is kept rather than switched.
        if (snapshot.hasCombatTarget() || this.hippo.isBiting() || this.hippo.isStomping()) {
            return;
        }

        // A water attack target wins over a land one. Either way, eating, the warning and the food
        // target are dropped before the target is set.
        if (snapshot.waterAttackTarget() != null) {
            this.hippo.stopEatingBlock();
            this.memory.clearWarningTarget();
            this.memory.clearFoodTarget();
            this.hippo.setTarget(snapshot.waterAttackTarget());
            if (snapshot.waterAttackTarget() instanceof ServerPlayer player) {
                this.hippo.awardAngerAdvancement(player);
            }
        } else if (snapshot.attackTarget() != null) {
            this.hippo.stopEatingBlock();
            this.memory.clearWarningTarget();
            this.memory.clearFoodTarget();
            this.hippo.setTarget(snapshot.attackTarget());
            if (snapshot.attackTarget() instanceof ServerPlayer player) {
                this.hippo.awardAngerAdvancement(player);
            }
        }
    }

    private void validatePacifyMelonTarget() {
        if (this.memory.foodTargetType() != HippoFoodTargetType.PACIFY_MELON) {
            return;
        }

        BlockPos melon = this.memory.foodTargetPos();
        UUID playerUuid = this.memory.pacifyMelonPlayerUuid();
        // The player is looked up from the stored UUID on every call; a player no longer found in
        // the level ends the melon target.
        Player player = playerUuid == null ? null : this.hippo.level().getPlayerByUUID(playerUuid);

        if (melon == null || player == null) {
            this.memory.clearFoodTarget();
            return;
        }

        // When the current melon stops being valid, a new melon is searched for near the same
        // player before the target is given up.
        if (!this.sensors.isValidPacifyMelonTarget(this.hippo, melon, player)) {
            BlockPos replacement = this.sensors.findPacifyMelonTarget(this.hippo, player);
            if (replacement != null) {
                this.memory.setPacifyMelonTarget(replacement, player);
            } else {
                this.memory.clearFoodTarget();
            }
        }
    }

    private void updateStompIntent() {
        // Only adults on land, with no attack already running, may start a stomp.
        if (this.hippo.isBaby() || this.hippo.isInWaterOrBubble() || this.hippo.isBiting() || this.hippo.isStomping()) {
            return;
        }

        if (this.memory.stompCooldownTicks() > 0 || this.memory.stompChoiceCooldownTicks() > 0) {
            return;
        }

        LivingEntity target = this.hippo.getTarget();
        if (!this.hippo.isValidCombatTarget(target) || !this.hippo.isTargetWithinStompRange(target)) {
            return;
        }

        // The choice cooldown is set before the roll, so a failed roll or a refused start still
        // waits 20 ticks before the next try.
        this.memory.setStompChoiceCooldownTicks(STOMP_CHOICE_INTERVAL_TICKS);
        if (this.hippo.getRandom().nextDouble() < this.getStompSelectionChance(target)
                && this.hippo.startStompAttack(STOMP_COOLDOWN_TICKS)) {
            this.memory.clearWarningTarget();
            this.memory.clearFoodTarget();
        }
    }

    private double getStompSelectionChance(@Nullable LivingEntity target) {
        // Targets that are not players and are at least 1.4 blocks wide get 0.25. Players,
        // narrower mobs and null get 0.15. For example, a non-player target 1.5 wide is rolled
        // against 0.25.
        if (target == null || target instanceof Player || target.getBbWidth() < 1.4F) {
            return STOMP_SELECTION_CHANCE;
        }
        return LARGE_TARGET_STOMP_SELECTION_CHANCE;
    }

    private void updateWarningTarget(HippoSensors.Snapshot snapshot) {
        // While a pacifying melon is the goal, no warning is kept.
        if (this.memory.foodTargetType() == HippoFoodTargetType.PACIFY_MELON) {
            this.memory.clearWarningTarget();
            return;
        }

        // A newly sensed warning target is taken only when nothing hostile is sensed and the hippo
        // is neither eating nor stomping. Setting it resets the grace to 40 ticks and drops any
        // food target.
        if (!snapshot.hasCombatTarget() && snapshot.attackTarget() == null
                && snapshot.waterAttackTarget() == null && snapshot.warningTarget() != null
                && !this.hippo.isEatingBlock() && !this.hippo.isStomping()) {
            this.memory.setWarningTarget(snapshot.warningTarget());
            this.memory.clearFoodTarget();
        } else if (snapshot.warningTarget() == null && this.memory.hasWarningTargetOrGrace()
                && !snapshot.hasCombatTarget() && snapshot.attackTarget() == null
                && snapshot.waterAttackTarget() == null && !this.hippo.isEatingBlock()
                && !this.hippo.isStomping()) {
            this.memory.clearWarningTargetIfGraceExpired();
        } else {
            // Any sensed hostility, eating or stomping ends the warning.
            this.memory.clearWarningTarget();
        }
    }

    private void updatePacifyMelonTarget(HippoSensors.Snapshot snapshot) {
        // This runs before updateWarningTarget, so the candidate may also be the warning target
        // remembered from earlier ticks.
        Player player = this.getPacifyCandidatePlayer(snapshot);
        // A melon is only sought by an adult with no hostility, no running stomp or meal, and no
        // food target of any kind; a melon that is found replaces the warning.
        if (this.hippo.isBaby() || snapshot.hasCombatTarget() || snapshot.attackTarget() != null
                || snapshot.waterAttackTarget() != null || this.hippo.isStomping() || this.hippo.isEatingBlock()
                || this.memory.foodTargetPos() != null || player == null) {
            return;
        }

        BlockPos melon = this.sensors.findPacifyMelonTarget(this.hippo, player);
        if (melon != null) {
            this.memory.setPacifyMelonTarget(melon, player);
            this.memory.clearWarningTarget();
        }
    }

    @Nullable
    private Player getPacifyCandidatePlayer(HippoSensors.Snapshot snapshot) {
        // A warning target sensed now is preferred over the remembered one.
        if (snapshot.warningTarget() instanceof Player player) {
            return player;
        }
        if (this.memory.warningTarget() instanceof Player player) {
            return player;
        }
        return null;
    }

    private void validateFoodTarget(HippoSensors.Snapshot snapshot) {
        HippoFoodTargetType foodTargetType = this.memory.foodTargetType();
        // Land food is dropped on entering water and seagrass once off the bottom. Melon targets
        // are left to validatePacifyMelonTarget.
        if (foodTargetType == HippoFoodTargetType.LAND && snapshot.inWater()) {
            this.memory.clearFoodTarget();
        } else if (foodTargetType == HippoFoodTargetType.SEAGRASS && !snapshot.onWaterBottom()) {
            this.memory.clearFoodTarget();
        }
    }

    private void updateFoodTarget(HippoSensors.Snapshot snapshot) {
        // A search happens only with no target of any kind, no meal or stomp running, and the
        // food-check cooldown spent.
        if (snapshot.hasCombatTarget() || snapshot.waterAttackTarget() != null
                || snapshot.attackTarget() != null
                || this.memory.foodTargetPos() != null || this.hippo.isEatingBlock()
                || this.hippo.isStomping()
                || this.memory.foodCheckCooldownTicks() > 0) {
            return;
        }

        // Swimming off the bottom neither searches nor restarts the cooldown.
        if (snapshot.inWater() && !snapshot.onWaterBottom()) {
            return;
        }

        // The cooldown restarts before the 60% roll, so a failed roll also waits the full
        // interval: 600 ticks when hurt, 3600 at full health.
        this.memory.setFoodCheckCooldownTicks(this.getFoodCheckIntervalTicks());
        if (this.hippo.getRandom().nextDouble() >= FOOD_CHECK_CHANCE) {
            return;
        }

        if (snapshot.onWaterBottom()) {
            // A null search result leaves both position and type null, because setFoodTarget
            // discards the type when there is no position.
            this.memory.setFoodTarget(this.sensors.findSeagrassFoodTarget(this.hippo),
                    HippoFoodTargetType.SEAGRASS);
        } else if (!snapshot.inWater()) {
            // Large food is excluded for babies and for 200 ticks after a melon or pumpkin.
            boolean includeLargeFood = !this.hippo.isBaby()
                    && this.memory.largeFoodCooldownTicks() <= 0;
            this.memory.setFoodTarget(this.sensors.findLandFoodTarget(this.hippo, includeLargeFood),
                    HippoFoodTargetType.LAND);
        }
    }

    private int getFoodCheckIntervalTicks() {
        // Any missing health, even half a point, selects the shorter interval.
        return this.hippo.getHealth() < this.hippo.getMaxHealth()
                ? INJURED_FOOD_CHECK_INTERVAL_TICKS
                : FOOD_CHECK_INTERVAL_TICKS;
    }

    private HippoBehaviorState chooseState(HippoSensors.Snapshot snapshot) {
        // The checks are in priority order and the first match wins: running attacks, air, chase,
        // eating, melon seeking, warning, food seeking, then movement states by water position.
        if (this.hippo.isBiting()) {
            return HippoBehaviorState.BITE_ATTACK;
        }
        // A stomp flag while in water falls through to the later checks.
        if (this.hippo.isStomping() && !snapshot.inWater()) {
            return HippoBehaviorState.STOMP_ATTACK;
        }
        if (this.hippo.needsAir()) {
            return HippoBehaviorState.SURFACE_FOR_AIR;
        }
        // The hippo also chases when its current target is still valid even if the snapshot
        // reports none.
        if (snapshot.hasCombatTarget() || this.hippo.isValidCombatTarget(this.hippo.getTarget())) {
            return HippoBehaviorState.CHASE_ATTACK;
        }
        if (this.hippo.isEatingBlock()) {
            return HippoBehaviorState.EAT_BLOCK;
        }
        if (this.memory.foodTargetType() == HippoFoodTargetType.PACIFY_MELON
                && this.memory.foodTargetPos() != null) {
            return HippoBehaviorState.SEEK_MELON;
        }
        if (this.memory.warningTarget() != null) {
            return HippoBehaviorState.WARNING;
        }
        if (this.memory.foodTargetPos() != null) {
            return HippoBehaviorState.SEEK_FOOD;
        }
        // Because && binds tighter than ||, the bottom states apply on the water bottom, or in
        // water while bottom stepping is active.
        if (snapshot.onWaterBottom() || snapshot.inWater() && this.hippo.isBottomStepActive()) {
            return snapshot.moving() ? HippoBehaviorState.BOTTOM_WALK : HippoBehaviorState.BOTTOM_IDLE;
        }
        if (snapshot.inWater()) {
            return HippoBehaviorState.SURFACE_SWIM;
        }
        if (snapshot.moving()) {
            return HippoBehaviorState.WANDER;
        }
        return HippoBehaviorState.IDLE;
    }

    public void onFoodBlockEaten(BlockState state, HippoFoodTargetType foodType) {
        // A melon heals 20 and a pumpkin 12, and both start the 200-tick large-food cooldown.
        // Short grass heals 4 with no cooldown, and any other block has no effect here.
        if (state.is(Blocks.MELON)) {
            this.hippo.heal(20.0F);
            this.memory.setLargeFoodCooldownTicks(LARGE_FOOD_COOLDOWN_TICKS);
        } else if (state.is(Blocks.PUMPKIN)) {
            this.hippo.heal(PUMPKIN_HEAL_AMOUNT);
            this.memory.setLargeFoodCooldownTicks(LARGE_FOOD_COOLDOWN_TICKS);
        } else if (state.is(Blocks.SHORT_GRASS)) {
            this.hippo.heal(4.0F);
        }
    }

    public void completePacifyMelon(@Nullable UUID playerUuid) {
        // With a UUID, that player is pacified for 12000 ticks (ten minutes). The advancement
        // receives null when no ServerPlayer with that UUID is in this level. The warning and
        // combat target are cleared in every case.
        if (playerUuid != null) {
            this.memory.pacifyFor(playerUuid, PACIFY_DURATION_TICKS);
            this.hippo.awardPacifyAdvancement(
                    this.hippo.level().getPlayerByUUID(playerUuid) instanceof ServerPlayer player ? player : null);
        }
        this.memory.clearWarningTarget();
        this.hippo.setTarget(null);
    }
}
