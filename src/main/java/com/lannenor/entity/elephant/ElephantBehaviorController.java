/*
 * Chooses one behavior state for an elephant on each server tick by walking a fixed priority list:
 * tusk-cut grace, eating, an existing combat target, leaving water, accepted hay, warnings,
 * healing hay, vegetation, then plain locomotion. Each step returns true once it has set a state,
 * so later steps run only when every earlier one declines. Targets, warning and grace timers,
 * trust and cooldowns live in the shared memory object, while the sensors object answers world
 * queries about hay, vegetation and nearby players. The public methods let other code read or drop
 * the current hay and vegetation targets and react to damage, completed hay trust and tusk cuts
 * between ticks.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ElephantBehaviorController {
    /**
     * Squared horizontal speed below which the elephant counts as standing still, about 0.0032
     * blocks per tick.
     */
    private static final double MOVEMENT_SPEED_SQR = 1.0E-5D;
    /**
     * Length of a warning before it turns into a chase: 200 ticks, ten seconds at the usual 20
     * ticks per second.
     */
    private static final int WARNING_DURATION_TICKS = 200;
    private static final int TUSK_CUT_GRACE_TICKS = 60;
    private static final int UNREACHABLE_HAY_RETRY_TICKS = 100;
    private static final int BOTTOM_WALK_IDLE_GRACE_TICKS = 6;
    /**
     * Ticks between vegetation searches for a healthy elephant; an injured one uses the 600-tick
     * interval below.
     */
    private static final int VEGETATION_CHECK_INTERVAL_TICKS = 3600;
    private static final int INJURED_VEGETATION_CHECK_INTERVAL_TICKS = 600;
    /**
     * A first cooldown is drawn from 1 to 200 ticks so that elephants starting together do not all
     * search on the same tick.
     */
    private static final int INITIAL_VEGETATION_CHECK_SPREAD_TICKS = 200;
    private static final int INJURED_HAY_CHECK_INTERVAL_TICKS = 10;
    /**
     * Share of due vegetation checks that actually search, so searches come at uneven times.
     */
    private static final double VEGETATION_CHECK_CHANCE = 0.6D;

    private final Elephant elephant;
    private final ElephantMemory memory;
    private final ElephantSensors sensors;
    /**
     * Ticks the BOTTOM_WALK state is kept after wading motion stops, so brief pauses do not
     * flicker between BOTTOM_WALK and IDLE.
     */
    private int bottomWalkIdleGraceTicks;

    public ElephantBehaviorController(Elephant elephant, ElephantMemory memory, ElephantSensors sensors) {
        this.elephant = elephant;
        this.memory = memory;
        this.sensors = sensors;
    }

    public void tickServer() {
        if (this.elephant.level().isClientSide) {
            return;
        }

        // Drops a target that no longer qualifies before any later step reads getTarget.
        this.validateCurrentCombatTarget();
        // Both cooldowns count down on every server tick, whichever branch later returns.
        this.tickVegetationCheckCooldown();
        this.memory.tickRejectedHay();

        // Calves never keep adult intents; they flee when a calf threat is set and otherwise only
        // follow their movement.
        if (this.elephant.isBaby()) {
            this.clearAdultOnlyIntent();
            if (this.elephant.getCalfFleeThreat() != null) {
                this.elephant.setBehaviorState(ElephantBehaviorState.FLEE);
            } else {
                this.updatePassiveLocomotion();
            }
            return;
        }

        // Hay and vegetation targets are only pursued on land, so both are dropped in water and
        // any eating is stopped.
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND) {
            this.memory.clearHayTarget();
            this.memory.clearVegetationTarget();
            if (this.elephant.isEating()) {
                this.elephant.clearAction();
            }
        }

        // Tusk-cut grace outranks every other step, eating included.
        if (this.updateTuskCutGrace()) {
            return;
        }

        if (this.elephant.isEating()) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
            return;
        }

        // An existing target ends any warning so the warning action does not keep playing during
        // the chase.
        if (this.elephant.getTarget() != null) {
            this.cancelWarning();
            this.memory.clearVegetationTarget();
            this.elephant.setBehaviorState(ElephantBehaviorState.CHASE);
            return;
        }

        // While the elephant is leaving water, only locomotion states are set; hay, warnings and
        // vegetation wait until that ends.
        if (this.elephant.isSwimmingWaterExitActive()) {
            if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND) {
                if (this.elephant.getLocomotionMode() == ElephantLocomotionMode.WADING) {
                    this.updateWadingLocomotion();
                } else {
                    this.elephant.setBehaviorState(ElephantBehaviorState.SWIM);
                }
            } else {
                this.updatePassiveLocomotion();
            }
            return;
        }

        // Accepted hay is checked before warnings, so an elephant heading for hay is not pulled
        // into a new warning.
        if (this.updateAcceptedHayTarget()) {
            return;
        }

        if (this.updateWarning()) {
            return;
        }

        if (this.findHealingHayIfDue()) {
            return;
        }

        if (this.updateVegetationTarget()) {
            return;
        }

        this.updatePassiveLocomotion();
    }

    private void validateCurrentCombatTarget() {
        if (!this.elephant.isValidCombatTarget(this.elephant.getTarget())) {
            this.elephant.setTarget(null);
        }
    }

    private void clearAdultOnlyIntent() {
        this.memory.clearHayTarget();
        this.memory.clearVegetationTarget();
        this.memory.clearWarning();
        this.memory.clearTuskCutGrace();
        this.elephant.cancelWarningAction();
        this.elephant.setTarget(null);

        if (this.elephant.getBehaviorState() == ElephantBehaviorState.WARNING
                || this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_HAY
                || this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_FOOD
                || this.elephant.getBehaviorState() == ElephantBehaviorState.CHASE) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    /**
     * Counts the grace down and holds the elephant still in WARNING while ticks remain. When it
     * runs out, the cutter is looked up before the grace is cleared, then chased if still a valid
     * target, otherwise the elephant goes IDLE. Returns true in every case once a cutter is
     * recorded, which ends the tick.
     */
    private boolean updateTuskCutGrace() {
        UUID cutterUuid = this.memory.tuskCutterUuid();
        if (cutterUuid == null) {
            return false;
        }

        this.memory.tickTuskCutGrace();
        if (this.memory.tuskCutGraceTicksRemaining() > 0) {
            this.elephant.getNavigation().stop();
            this.elephant.setBehaviorState(ElephantBehaviorState.WARNING);
            return true;
        }

        Player cutter = this.resolvePlayer(cutterUuid);
        this.memory.clearTuskCutGrace();
        this.elephant.cancelWarningAction();

        if (cutter != null && this.elephant.isValidCombatTarget(cutter)) {
            this.elephant.setTarget(cutter);
            this.elephant.setBehaviorState(ElephantBehaviorState.CHASE);
        } else {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }

        return true;
    }

    /**
     * Keeps SEEK_HAY while the remembered hay is still valid placed hay for its player, and clears
     * the target otherwise.
     */
    private boolean updateAcceptedHayTarget() {
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND) {
            this.memory.clearHayTarget();
            return false;
        }

        if (!this.memory.hasHayTarget()) {
            return false;
        }

        BlockPos hayPos = this.memory.hayTargetPos();
        UUID playerUuid = this.memory.hayPlayerUuid();
        // Hay from a trusted player is healing hay; it is given up at full health or when any
        // warning player is near.
        boolean healingHayTarget = playerUuid != null && this.memory.isTrusted(playerUuid);

        if (healingHayTarget && (this.elephant.getHealth() >= this.elephant.getMaxHealth()
                || this.sensors.findNearestWarningPlayer(this.elephant) != null)) {
            this.memory.clearHayTarget();
            return false;
        }

        if (hayPos != null && playerUuid != null && this.sensors.isValidPlacedHay(this.elephant, hayPos, playerUuid)) {
            this.elephant.setBehaviorState(ElephantBehaviorState.SEEK_HAY);
            this.memory.clearVegetationTarget();
            return true;
        }

        this.memory.clearHayTarget();
        return false;
    }

    /**
     * Searches for healing hay only on land, while injured and without a hay target, once every 10
     * ticks per elephant. The id offsets the phase: with id 7, ticks 3, 13 and 23 qualify, since 3
     * + 7 = 10. floorMod keeps the remainder non-negative even if the sum is negative.
     */
    private boolean findHealingHayIfDue() {
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND
                || this.elephant.getHealth() >= this.elephant.getMaxHealth()
                || this.memory.hasHayTarget()
                || Math.floorMod(this.elephant.tickCount + this.elephant.getId(), INJURED_HAY_CHECK_INTERVAL_TICKS) != 0) {
            return false;
        }

        // Hay positions rejected recently as unreachable are passed in and left out of the search.
        ElephantPlacedHayTracker.TrackedHay trackedHay = this.sensors.findPlacedHealingHay(this.elephant, this.memory.rejectedHayPositions());
        if (trackedHay == null) {
            return false;
        }

        this.memory.setHayTarget(trackedHay.pos(), trackedHay.playerUuid());
        this.memory.clearVegetationTarget();
        this.elephant.setBehaviorState(ElephantBehaviorState.SEEK_HAY);
        return true;
    }

    /**
     * Runs or starts a warning. If the warned player has placed hay, the warning ends and the
     * elephant goes for the hay. While that player is online, valid and within range, each tick
     * refreshes the exit grace and counts the warning down, turning to a chase at zero. Out of
     * range, WARNING holds until the exit grace runs out, then the nearest other warning player,
     * if any, gets a new warning.
     */
    private boolean updateWarning() {
        UUID warningPlayerUuid = this.memory.warningPlayerUuid();
        if (warningPlayerUuid != null && this.elephant.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            BlockPos hayPos = this.sensors.findPlacedHay(this.elephant, warningPlayerUuid, this.memory.rejectedHayPositions());
            if (hayPos != null) {
                this.memory.setHayTarget(hayPos, warningPlayerUuid);
                this.memory.clearVegetationTarget();
                this.memory.clearWarning();
                this.elephant.cancelWarningAction();
                this.elephant.setBehaviorState(ElephantBehaviorState.SEEK_HAY);
                return true;
            }
        }

        Player warningPlayer = this.resolveWarningPlayer(warningPlayerUuid);
        // A player who is offline or in another level resolves to null and so ends the warning.
        if (warningPlayer != null && this.elephant.isValidWarningPlayer(warningPlayer)) {
            if (!this.sensors.isWithinWarningRadius(this.elephant, warningPlayer)) {
                this.memory.tickWarningExitGrace();
                if (this.memory.hasWarningExitGrace()) {
                    this.elephant.getNavigation().stop();
                    this.elephant.setBehaviorState(ElephantBehaviorState.WARNING);
                    return true;
                }

                this.cancelWarning();
                warningPlayer = this.sensors.findNearestWarningPlayer(this.elephant);
                if (warningPlayer == null) {
                    return false;
                }

                this.startWarning(warningPlayer);
                return true;
            }

            this.memory.refreshWarningExitGrace();
            this.memory.tickWarning();

            // The warning ran out while the player stayed in range, so the player becomes the
            // chase target.
            if (this.memory.warningTicksRemaining() <= 0) {
                this.memory.clearWarning();
                this.elephant.cancelWarningAction();
                this.elephant.setTarget(warningPlayer);
                this.elephant.setBehaviorState(ElephantBehaviorState.CHASE);
                return true;
            }

            this.elephant.setBehaviorState(ElephantBehaviorState.WARNING);
            return true;
        }

        // No valid warning player is remembered, so any stale warning is cleared before looking
        // for a new one.
        this.cancelWarning();
        warningPlayer = this.sensors.findNearestWarningPlayer(this.elephant);
        if (warningPlayer == null) {
            return false;
        }

        this.startWarning(warningPlayer);
        return true;
    }

    private void startWarning(Player player) {
        this.memory.clearVegetationTarget();
        // Each new warning starts a fresh 200-tick countdown; navigation stops so the elephant
        // faces the player in place.
        this.memory.startWarning(player.getUUID(), WARNING_DURATION_TICKS);
        this.elephant.getNavigation().stop();
        this.elephant.setBehaviorState(ElephantBehaviorState.WARNING);
        this.elephant.startWarningAction();
    }

    private void cancelWarning() {
        this.memory.clearWarning();
        this.elephant.cancelWarningAction();
        // The state is only reset when it is WARNING, so a state set by an earlier step is left
        // alone.
        if (this.elephant.getBehaviorState() == ElephantBehaviorState.WARNING) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    private void tickVegetationCheckCooldown() {
        // A negative cooldown counts as unset and is replaced by a random 1 to 200 ticks.
        if (this.memory.vegetationCheckCooldownTicks() < 0) {
            this.memory.setVegetationCheckCooldownTicks(1 + this.elephant.getRandom().nextInt(INITIAL_VEGETATION_CHECK_SPREAD_TICKS));
            return;
        }

        this.memory.tickVegetationCheckCooldown();
    }

    /**
     * Keeps SEEK_FOOD while the remembered vegetation is still valid; otherwise, once the cooldown
     * reaches zero, it may search for new vegetation.
     */
    private boolean updateVegetationTarget() {
        if (this.elephant.getLocomotionMode() != ElephantLocomotionMode.LAND
                || this.elephant.isBaby()
                || this.elephant.isInLove()) {
            this.memory.clearVegetationTarget();
            return false;
        }

        if (this.memory.hasVegetationTarget()) {
            BlockPos targetPos = this.memory.vegetationTargetPos();
            ElephantFoodType foodType = this.memory.vegetationTargetType();
            if (targetPos != null
                    && foodType != null
                    && this.sensors.isValidVegetationTarget(this.elephant, targetPos, foodType)) {
                this.elephant.setBehaviorState(ElephantBehaviorState.SEEK_FOOD);
                return true;
            }

            this.memory.clearVegetationTarget();
        }

        if (this.memory.vegetationCheckCooldownTicks() > 0) {
            return false;
        }

        // The cooldown is reset before the roll, so a failed roll or an empty search still waits a
        // full interval. A healthy elephant rolls once per 3600 ticks and searches on about 60
        // percent of those rolls.
        this.memory.setVegetationCheckCooldownTicks(this.elephant.getHealth() < this.elephant.getMaxHealth()
                ? INJURED_VEGETATION_CHECK_INTERVAL_TICKS
                : VEGETATION_CHECK_INTERVAL_TICKS);

        if (this.elephant.getRandom().nextDouble() >= VEGETATION_CHECK_CHANCE) {
            return false;
        }

        ElephantSensors.VegetationTarget target = this.sensors.findVegetationTarget(this.elephant);
        if (target == null) {
            return false;
        }

        this.memory.setVegetationTarget(target.pos(), target.foodType());
        this.elephant.setBehaviorState(ElephantBehaviorState.SEEK_FOOD);
        return true;
    }

    @Nullable
    private Player resolveWarningPlayer(@Nullable UUID playerUuid) {
        return this.resolvePlayer(playerUuid);
    }

    @Nullable
    private Player resolvePlayer(@Nullable UUID playerUuid) {
        // Null when no UUID is given or that player is not in this elephant's level.
        return playerUuid == null ? null : this.elephant.level().getPlayerByUUID(playerUuid);
    }

    /**
     * Sets an idle or moving state. Wading goes to the bottom-walk logic and any other water mode
     * to SWIM. On land the elephant is moving when navigation has a path or its horizontal speed
     * passes the threshold.
     */
    private void updatePassiveLocomotion() {
        ElephantLocomotionMode locomotionMode = this.elephant.getLocomotionMode();
        if (locomotionMode != ElephantLocomotionMode.LAND) {
            if (locomotionMode == ElephantLocomotionMode.WADING) {
                this.updateWadingLocomotion();
                return;
            }

            this.bottomWalkIdleGraceTicks = 0;
            this.elephant.setBehaviorState(ElephantBehaviorState.SWIM);
            return;
        }

        this.bottomWalkIdleGraceTicks = 0;
        boolean moving = !this.elephant.getNavigation().isDone()
                || this.elephant.getDeltaMovement().horizontalDistanceSqr() > MOVEMENT_SPEED_SQR;
        if (!moving) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
            return;
        }

        ElephantBehaviorState currentState = this.elephant.getBehaviorState();
        // WANDER replaces only these passive states, so states such as FLEE, FOLLOW_ADULT or BREED
        // set elsewhere stay in place while moving.
        if (currentState == ElephantBehaviorState.IDLE
                || currentState == ElephantBehaviorState.SWIM
                || currentState == ElephantBehaviorState.BOTTOM_WALK
                || currentState == ElephantBehaviorState.SEEK_FOOD) {
            this.elephant.setBehaviorState(ElephantBehaviorState.WANDER);
        }
    }

    /**
     * Moving sets the grace to 6. The post-decrement then keeps BOTTOM_WALK for six still ticks
     * (checks at 6 down to 1), and on the seventh the counter is 0, turns IDLE and is reset from
     * -1 back to 0.
     */
    private void updateWadingLocomotion() {
        boolean moving = this.elephant.getDeltaMovement().horizontalDistanceSqr() > MOVEMENT_SPEED_SQR;

        if (moving) {
            this.bottomWalkIdleGraceTicks = BOTTOM_WALK_IDLE_GRACE_TICKS;
            this.elephant.setBehaviorState(ElephantBehaviorState.BOTTOM_WALK);
        } else if (this.bottomWalkIdleGraceTicks-- > 0) {
            this.elephant.setBehaviorState(ElephantBehaviorState.BOTTOM_WALK);
        } else {
            this.bottomWalkIdleGraceTicks = 0;
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    @Nullable
    public Player getWarningPlayer() {
        // While a tusk-cut grace runs, the cutter counts as the warning player ahead of any
        // ordinary warning.
        if (this.memory.hasTuskCutGrace()) {
            return this.resolvePlayer(this.memory.tuskCutterUuid());
        }

        return this.resolveWarningPlayer(this.memory.warningPlayerUuid());
    }

    @Nullable
    public BlockPos getHayTargetPos() {
        return this.memory.hayTargetPos();
    }

    /**
     * Uses the same hay test as the tick, so callers and the tick agree on whether the hay target
     * is still valid.
     */
    public boolean isHayTargetValid() {
        BlockPos pos = this.memory.hayTargetPos();
        UUID playerUuid = this.memory.hayPlayerUuid();
        return pos != null && playerUuid != null && this.sensors.isValidPlacedHay(this.elephant, pos, playerUuid);
    }

    public void clearHayTarget() {
        this.memory.clearHayTarget();
    }

    /**
     * The position is skipped by hay searches for 100 ticks; dropping SEEK_HAY lets the next tick
     * choose again.
     */
    public void rejectUnreachableHay(BlockPos pos) {
        this.memory.rejectHayTemporarily(pos, UNREACHABLE_HAY_RETRY_TICKS);
        if (this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_HAY) {
            this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        }
    }

    @Nullable
    public BlockPos getVegetationTargetPos() {
        return this.memory.vegetationTargetPos();
    }

    @Nullable
    public ElephantFoodType getVegetationTargetType() {
        return this.memory.vegetationTargetType();
    }

    public boolean isVegetationTargetValid() {
        BlockPos pos = this.memory.vegetationTargetPos();
        ElephantFoodType foodType = this.memory.vegetationTargetType();
        return pos != null && foodType != null && this.sensors.isValidVegetationTarget(this.elephant, pos, foodType);
    }

    public void clearVegetationTarget() {
        this.memory.clearVegetationTarget();
    }

    @Nullable
    public UUID getHayPlayerUuid() {
        return this.memory.hayPlayerUuid();
    }

    /**
     * Trusts the player who completed the hay exchange and drops every pursuit, warning and combat
     * target.
     */
    public void completeHayTrust(UUID playerUuid) {
        this.memory.trust(playerUuid);
        this.memory.clearHayTarget();
        this.memory.clearVegetationTarget();
        this.memory.clearWarning();
        this.elephant.setTarget(null);
    }

    /**
     * Any damage drops every intent and any tusk-cut grace; a player attacker also loses trust.
     */
    public void onLivingDamage(LivingEntity attacker) {
        if (attacker instanceof Player player) {
            this.memory.removeTrust(player.getUUID());
        }

        this.memory.clearHayTarget();
        this.memory.clearVegetationTarget();
        this.memory.clearWarning();
        this.memory.clearTuskCutGrace();
    }

    public boolean hasTuskCutGrace() {
        return this.memory.hasTuskCutGrace();
    }

    /**
     * Ignored while the elephant already has a valid combat target. A calm cut only drops intents
     * and resets warning or seeking states to IDLE. Otherwise the cutter's trust is paused,
     * remembering whether it was held, and a 60-tick grace starts with the elephant stopped and
     * warning.
     */
    public void onTuskSegmentCut(Player cutter, boolean remainsCalm) {
        if (this.elephant.isValidCombatTarget(this.elephant.getTarget())) {
            return;
        }

        this.elephant.setTarget(null);
        this.memory.clearHayTarget();
        this.memory.clearVegetationTarget();
        this.memory.clearWarning();
        this.elephant.cancelWarningAction();

        if (remainsCalm) {
            if (this.elephant.getBehaviorState() == ElephantBehaviorState.WARNING
                    || this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_HAY
                    || this.elephant.getBehaviorState() == ElephantBehaviorState.SEEK_FOOD) {
                this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
            }
            return;
        }

        boolean cutterWasTrusted = this.memory.pauseTrust(cutter.getUUID());
        this.memory.startTuskCutGrace(cutter.getUUID(), TUSK_CUT_GRACE_TICKS, cutterWasTrusted);
        this.elephant.clearCommittedDryDestination();
        this.elephant.getNavigation().stop();
        this.elephant.setBehaviorState(ElephantBehaviorState.WARNING);
        this.elephant.startWarningAction();
    }

    /**
     * Only the cutter can appease, only while the grace runs, only if trusted before the cut, and
     * only with no combat target.
     */
    public boolean canAppeaseTuskCut(Player player) {
        return this.memory.hasTuskCutGrace()
                && player.getUUID().equals(this.memory.tuskCutterUuid())
                && this.memory.pausedTuskCutterWasTrusted()
                && this.elephant.getTarget() == null;
    }

    /**
     * On success the paused trust is granted back and the elephant calms to IDLE.
     */
    public boolean appeaseTuskCut(Player player) {
        if (!this.canAppeaseTuskCut(player)) {
            return false;
        }

        this.memory.clearTuskCutGrace();
        this.memory.trust(player.getUUID());
        this.elephant.cancelWarningAction();
        this.elephant.setTarget(null);
        this.elephant.setBehaviorState(ElephantBehaviorState.IDLE);
        return true;
    }
}
