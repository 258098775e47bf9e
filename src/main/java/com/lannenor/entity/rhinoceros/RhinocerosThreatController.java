/*
 * Runs a rhinoceros's threat handling on the server: each tickServer call first resolves any
 * horn-cut grace period, then rechecks the current target, scans for threats to nearby calves when
 * idle, and finally moves the behavior state between PREPARATION, CHASE, COMEDOWN and IDLE. The
 * event hooks (being attacked, horn cutting, feeding, melee and ram callbacks) change the same
 * shared state: the rhinoceros's own target and behavior state, plus this controller's threat
 * type, counters and game-time deadlines. A target only drives behavior while threatType is not
 * NONE, and ram starts go through canStartRam, which onRamStarted checks again itself.
 */
package com.lannenor.entity.rhinoceros;

import com.lannenor.entity.Rhinoceros;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class RhinocerosThreatController {
    private static final double CALF_PROTECTION_RADIUS = 12.0D;
    private static final double CALF_PLAYER_DANGER_RADIUS = 6.0D;
    private static final double CERTAIN_VISION_RADIUS = 6.0D;
    private static final double MAX_VISION_RADIUS = 20.0D;
    private static final double MAX_TARGET_DISTANCE = 32.0D;
    /**
     * Compared squared against horizontal delta movement, so a player must move at least 0.045
     * blocks per tick to be noticed beyond the certain-vision radius.
     */
    private static final double MIN_DETECTABLE_MOVEMENT = 0.045D;
    private static final int VISUAL_SCAN_INTERVAL_TICKS = 5;
    /**
     * The undetected counter grows by VISUAL_SCAN_INTERVAL_TICKS per failed scan, so 8 failed
     * scans in a row (40 ticks) drop a proximity target.
     */
    private static final int VISUAL_TARGET_MEMORY_TICKS = 40;
    /**
     * Counts consecutive ticks that a retaliation-type target spends beyond MAX_TARGET_DISTANCE;
     * coming back within range resets it.
     */
    private static final int RETALIATION_FAR_TARGET_MEMORY_TICKS = 200;

    /**
     * Counted down one per tick in updateBehaviorState while in PREPARATION; the prepared ram
     * route opens once it reaches 0.
     */
    private static final int PREPARATION_DURATION_TICKS = 55;
    // Four seconds of continuous chase movement.
    private static final int RAM_REQUIRED_RUNNING_TICKS = 80;
    /**
     * Added to the current game time, so a ram ending at tick 5000 allows the next one from tick
     * 5300.
     */
    private static final int RAM_COOLDOWN_TICKS = 300;
    private static final int COMEDOWN_DURATION_TICKS = 50;
    private static final int HORN_CUT_GRACE_TICKS = 15;
    /**
     * Measured as the horizontal gap between bounding boxes when the target is acquired, not
     * between entity centers.
     */
    private static final double RAM_REQUIRED_INITIAL_EDGE_DISTANCE = 10.0D;
    /**
     * Squared threshold, so the rhinoceros counts as running when it moves at least 0.01 blocks
     * per tick horizontally.
     */
    private static final double RUNNING_MOVEMENT_SPEED_SQR = 0.0001D;

    private final Rhinoceros rhinoceros;
    /**
     * NONE means the controller treats the rhinoceros as unthreatened even if some target is set
     * on the entity.
     */
    private ThreatType threatType = ThreatType.NONE;
    /**
     * Shared by the idle calf scan in tickServer and the CALF_PROXIMITY recheck in
     * validateCurrentTarget; clearTarget sets it to 0 so the next idle tick scans at once.
     */
    private int visualScanCooldown;
    private int visuallyUndetectedTicks;
    private int farRetaliationTicks;
    private int preparationTicks;
    private int comedownTicks;
    /**
     * Entity id of the target the run-up counters belong to, or -1 for none; both ram checks
     * require it to match the current target.
     */
    private int trackedChaseTargetId = -1;
    /**
     * Capped at RAM_REQUIRED_RUNNING_TICKS and reset by any tick below running speed.
     */
    private int runningChaseTicks;
    /**
     * Snapshot taken in resetRamRunup; it is not recomputed as the distance changes later.
     */
    private boolean targetAcquiredBeyondRamDistance;
    /**
     * Absolute game time; it starts at 0, so a newly created controller can ram at once.
     */
    private long ramCooldownUntilGameTime;
    private @Nullable UUID pendingHornCutterUuid;
    /**
     * Absolute game time at which the grace ends; only meaningful while pendingHornCutterUuid is
     * set.
     */
    private long hornCutGraceUntilGameTime;

    public RhinocerosThreatController(Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
    }

    public void tickServer() {
        // Handled first so an expired grace can assign the cutter as target before the target is
        // read below.
        this.tickHornCutGrace();
        LivingEntity currentTarget = this.rhinoceros.getTarget();
        // Dead, removed, creative or spectator targets and other rhinoceroses are dropped before
        // any other check.
        if (currentTarget != null && !this.isValidTarget(currentTarget)) {
            this.clearTarget();
            currentTarget = null;
        }

        if (currentTarget != null) {
            this.validateCurrentTarget(currentTarget);
            // validateCurrentTarget may clear the target, so it is read again.
            currentTarget = this.rhinoceros.getTarget();
        }

        // The countdown only runs while untargeted, grown and outside a grace period; after
        // clearTarget it is 0, so the pre-decrement reaches -1 and scans on the same tick.
        if (currentTarget == null && !this.rhinoceros.isBaby() && !this.isHornCutGraceActive()
                && --this.visualScanCooldown <= 0) {
            this.visualScanCooldown = VISUAL_SCAN_INTERVAL_TICKS;
            ThreatCandidate calfThreat = this.findCalfProtectionThreat();
            if (calfThreat != null) {
                this.assignTarget(calfThreat.target(), calfThreat.type());
                currentTarget = calfThreat.target();
            }
        }

        // Runs every tick, including with a null target, so leftover chase or preparation states
        // are dropped.
        this.updateBehaviorState(currentTarget);
    }

    /**
     * Switches to retaliating against the attacker unless the rhinoceros is mid-ram or mid-attack
     * on a still-valid target, in which case the hit is ignored; a retaliation also cancels any
     * pending horn-cut grace.
     */
    public void onAttacked(LivingEntity attacker) {
        if (!this.isValidTarget(attacker)) {
            return;
        }

        RhinocerosBehaviorState behaviorState = this.rhinoceros.getBehaviorState();
        if ((behaviorState == RhinocerosBehaviorState.RAM || behaviorState == RhinocerosBehaviorState.ATTACK)
                && this.isValidTarget(this.rhinoceros.getTarget())) {
            return;
        }

        this.clearHornCutGrace();
        this.assignTarget(attacker, ThreatType.RETALIATION);
    }

    /**
     * Ignored while a threat target already exists; otherwise it starts or restarts the grace, so
     * a second cut by another player replaces the pending cutter.
     */
    public void onLargeHornCut(Player player) {
        if (this.hasValidThreatTarget()) {
            return;
        }

        // During the grace period the cutter can appease the rhinoceros by feeding it;
        // once it expires, tickHornCutGrace turns the cutter into a target.
        this.pendingHornCutterUuid = player.getUUID();
        // A cut at game time 1000 sets the end to 1015, so the grace is active for ticks 1000 to
        // 1014.
        this.hornCutGraceUntilGameTime = this.rhinoceros.level().getGameTime() + HORN_CUT_GRACE_TICKS;
    }

    /**
     * True only for the same player who cut the horn, before the grace expires, and while no
     * threat target has been taken in the meantime.
     */
    public boolean canAppeaseHornCut(Player player) {
        return this.pendingHornCutterUuid != null
                && this.pendingHornCutterUuid.equals(player.getUUID())
                && this.isHornCutGraceActive()
                && !this.hasValidThreatTarget();
    }

    /**
     * Returns true when the feeding cancelled the grace, so the cutter will not become a target.
     */
    public boolean onFedDuringHornCutGrace(Player player) {
        if (!this.canAppeaseHornCut(player)) {
            return false;
        }
        this.clearHornCutGrace();
        return true;
    }

    public boolean hasValidThreatTarget() {
        return this.threatType != ThreatType.NONE && this.isValidTarget(this.rhinoceros.getTarget());
    }

    /**
     * Returns null for any other threat type, even when a valid target is set.
     */
    public @Nullable LivingEntity getRetaliationTarget() {
        LivingEntity target = this.rhinoceros.getTarget();
        return this.threatType == ThreatType.RETALIATION && this.isValidTarget(target) ? target : null;
    }

    /**
     * Two routes allow a ram: finishing the PREPARATION countdown for a target first seen more
     * than 10 blocks away, or 80 consecutive running ticks in CHASE. Both also need an adult out
     * of water, a valid target matching the tracked id, and an elapsed cooldown.
     */
    public boolean canStartRam() {
        LivingEntity target = this.rhinoceros.getTarget();
        RhinocerosBehaviorState behaviorState = this.rhinoceros.getBehaviorState();
        boolean preparedInitialRam = behaviorState == RhinocerosBehaviorState.PREPARATION
                && this.preparationTicks <= 0
                && this.targetAcquiredBeyondRamDistance;
        boolean sustainedChaseRam = behaviorState == RhinocerosBehaviorState.CHASE
                && this.runningChaseTicks >= RAM_REQUIRED_RUNNING_TICKS;
        return !this.rhinoceros.isBaby()
                && !this.rhinoceros.isInWaterOrBubble()
                && this.isValidTarget(target)
                && this.trackedChaseTargetId == target.getId()
                && this.isRamCooldownReady()
                && (preparedInitialRam || sustainedChaseRam);
    }

    public void onRamStarted() {
        // Rechecked so a caller cannot put the rhinoceros into RAM when the conditions fail.
        if (!this.canStartRam()) {
            return;
        }
        this.preparationTicks = 0;
        this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.RAM);
    }

    /**
     * Only a CHASE with a real threat turns into ATTACK; the run-up is reset, so a ram after the
     * attack needs a new run-up.
     */
    public void onMeleeAttackStarted() {
        LivingEntity target = this.rhinoceros.getTarget();
        if (this.rhinoceros.getBehaviorState() != RhinocerosBehaviorState.CHASE
                || !this.isValidTarget(target)
                || this.threatType == ThreatType.NONE) {
            return;
        }
        this.preparationTicks = 0;
        this.resetRamRunup(target);
        this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.ATTACK);
    }

    /**
     * Returns to CHASE if the threat is still valid, otherwise drops the target and goes IDLE.
     */
    public void onMeleeAttackFinished() {
        LivingEntity target = this.rhinoceros.getTarget();
        this.preparationTicks = 0;
        this.resetRamRunup(target);
        if (this.isValidTarget(target) && this.threatType != ThreatType.NONE) {
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
        } else {
            this.clearTarget();
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.IDLE);
        }
    }

    /**
     * Unlike a wall hit, a finished ram goes straight back to CHASE or IDLE without a comedown.
     */
    public void onRamFinished() {
        LivingEntity target = this.rhinoceros.getTarget();
        this.startRamCooldown();
        this.resetRamRunup(target);
        this.comedownTicks = 0;
        if (this.isValidTarget(target) && this.threatType != ThreatType.NONE) {
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
        } else {
            this.clearTarget();
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.IDLE);
        }
    }

    /**
     * The target is kept; updateBehaviorState counts comedownTicks down from 50 before resuming
     * the chase or going IDLE.
     */
    public void onRamHitWall() {
        LivingEntity target = this.rhinoceros.getTarget();
        this.startRamCooldown();
        this.resetRamRunup(target);
        this.preparationTicks = 0;
        this.comedownTicks = COMEDOWN_DURATION_TICKS;
        this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.COMEDOWN);
    }

    /**
     * Retaliation-type targets are kept while within 32 blocks and for up to 200 consecutive ticks
     * beyond that; a proximity player is rechecked every 5 ticks and dropped after 40 ticks of not
     * threatening a calf or not being seen; any other case, such as threatType NONE or a
     * non-player proximity target, is cleared at once.
     */
    private void validateCurrentTarget(LivingEntity target) {
        if (this.threatType == ThreatType.RETALIATION
                || this.threatType == ThreatType.CALF_RETALIATION
                || this.threatType == ThreatType.HORN_CUT) {
            // Squared comparison: beyond 32 blocks means a squared distance above 1024.
            if (this.rhinoceros.distanceToSqr(target) <= MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE) {
                this.farRetaliationTicks = 0;
            } else if (++this.farRetaliationTicks >= RETALIATION_FAR_TARGET_MEMORY_TICKS) {
                this.clearTarget();
            }
            return;
        }

        // Only retaliation-type targets use the far-distance counter, so it is reset for every
        // other case.
        this.farRetaliationTicks = 0;
        if (this.threatType == ThreatType.CALF_PROXIMITY && target instanceof Player player) {
            if (--this.visualScanCooldown > 0) {
                return;
            }

            this.visualScanCooldown = VISUAL_SCAN_INTERVAL_TICKS;
            // Either failure counts: a player who steps away from the calves or stops being seen
            // both add to the undetected time.
            if (this.isPlayerThreateningNearbyCalf(player) && this.canVisuallyDetect(player)) {
                this.visuallyUndetectedTicks = 0;
            } else if ((this.visuallyUndetectedTicks += VISUAL_SCAN_INTERVAL_TICKS)
                    >= VISUAL_TARGET_MEMORY_TICKS) {
                this.clearTarget();
            }
            return;
        }

        this.clearTarget();
    }

    /**
     * Targets that calves are retaliating against take priority over players merely close to a
     * calf; in both passes the candidate closest to this adult, not to the calf, wins.
     */
    private @Nullable ThreatCandidate findCalfProtectionThreat() {
        List<Rhinoceros> nearbyCalves = this.findNearbyCalves();
        LivingEntity closestRetaliationTarget = null;
        double closestRetaliationDistance = Double.MAX_VALUE;
        for (Rhinoceros calf : nearbyCalves) {
            LivingEntity calfTarget = calf.getRetaliationTarget();
            if (!this.isValidTarget(calfTarget)) {
                continue;
            }

            double distance = this.rhinoceros.distanceToSqr(calfTarget);
            if (distance < closestRetaliationDistance) {
                closestRetaliationDistance = distance;
                closestRetaliationTarget = calfTarget;
            }
        }
        if (closestRetaliationTarget != null) {
            return new ThreatCandidate(closestRetaliationTarget, ThreatType.CALF_RETALIATION);
        }

        Player closestPlayer = null;
        double closestPlayerDistance = Double.MAX_VALUE;
        for (Rhinoceros calf : nearbyCalves) {
            // The box query is a coarse filter that also limits height; the horizontal edge check
            // below is the exact test, and a player near two calves is simply compared twice.
            AABB closeRange = calf.getBoundingBox().inflate(CALF_PLAYER_DANGER_RADIUS);
            for (Player player : this.rhinoceros.level().getEntitiesOfClass(
                    Player.class,
                    closeRange,
                    this::isValidPlayerTarget)) {
                if (this.isWithinHorizontalEdgeDistance(calf, player, CALF_PLAYER_DANGER_RADIUS)
                        && this.canVisuallyDetect(player)) {
                    double distance = this.rhinoceros.distanceToSqr(player);
                    if (distance < closestPlayerDistance) {
                        closestPlayerDistance = distance;
                        closestPlayer = player;
                    }
                }
            }
        }

        return closestPlayer == null
                ? null
                : new ThreatCandidate(closestPlayer, ThreatType.CALF_PROXIMITY);
    }

    /**
     * Returns living babies whose bounding box lies within 12 blocks horizontally of this
     * rhinoceros's box.
     */
    private List<Rhinoceros> findNearbyCalves() {
        return this.rhinoceros.level().getEntitiesOfClass(
                Rhinoceros.class,
                this.rhinoceros.getBoundingBox().inflate(CALF_PROTECTION_RADIUS),
                candidate -> candidate.isAlive()
                        && candidate.isBaby()
                        && this.isWithinHorizontalEdgeDistance(
                                this.rhinoceros,
                                candidate,
                                CALF_PROTECTION_RADIUS));
    }

    private boolean isPlayerThreateningNearbyCalf(Player player) {
        if (!this.isValidPlayerTarget(player)) {
            return false;
        }

        for (Rhinoceros calf : this.findNearbyCalves()) {
            if (this.isWithinHorizontalEdgeDistance(calf, player, CALF_PLAYER_DANGER_RADIUS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Within 6 blocks of edge gap with line of sight a player is always seen, even sneaking or
     * standing still; from 6 to 20 blocks they are seen only when not sneaking and moving; beyond
     * 20 blocks or without line of sight never.
     */
    private boolean canVisuallyDetect(Player player) {
        double edgeDistanceSqr = horizontalEdgeDistanceSqr(
                this.rhinoceros.getBoundingBox(),
                player.getBoundingBox());
        if (edgeDistanceSqr > MAX_VISION_RADIUS * MAX_VISION_RADIUS
                || !this.rhinoceros.hasLineOfSight(player)) {
            return false;
        }

        if (edgeDistanceSqr <= CERTAIN_VISION_RADIUS * CERTAIN_VISION_RADIUS) {
            return true;
        }

        return !player.isShiftKeyDown()
                && player.getDeltaMovement().horizontalDistanceSqr()
                        >= MIN_DETECTABLE_MOVEMENT * MIN_DETECTABLE_MOVEMENT;
    }

    /**
     * The previous target and state are captured before the target is overwritten. Interrupting a
     * COMEDOWN keeps that state; the same target during PREPARATION keeps its countdown; otherwise
     * an adult that was not already chasing enters PREPARATION when a ram is possible, for example
     * a new target 15 blocks away on land with the cooldown ready, and CHASE when not, for example
     * one 8 blocks away.
     */
    private void assignTarget(LivingEntity target, ThreatType type) {
        LivingEntity previousTarget = this.rhinoceros.getTarget();
        boolean targetChanged = previousTarget != target;
        RhinocerosBehaviorState previousState = this.rhinoceros.getBehaviorState();
        boolean interruptedComedown = previousState == RhinocerosBehaviorState.COMEDOWN;
        boolean alreadyChasing = previousTarget != null
                && previousState == RhinocerosBehaviorState.CHASE;
        boolean continuingPreparation = !targetChanged
                && previousState == RhinocerosBehaviorState.PREPARATION;

        this.rhinoceros.setTarget(target);
        this.threatType = type;
        this.visuallyUndetectedTicks = 0;
        this.farRetaliationTicks = 0;
        // The first CALF_PROXIMITY recheck of the new target happens 5 ticks later.
        this.visualScanCooldown = VISUAL_SCAN_INTERVAL_TICKS;
        if (targetChanged) {
            // Tracking is only reset on a change, so canPrepareImmediateRam below sees a matching
            // tracked id and a fresh distance snapshot.
            this.resetChaseTracking(target);
        }

        if (interruptedComedown) {
            this.preparationTicks = 0;
            return;
        }

        if (continuingPreparation) {
            return;
        }

        if (!this.rhinoceros.isBaby() && !alreadyChasing) {
            if (this.canPrepareImmediateRam(target)) {
                this.preparationTicks = PREPARATION_DURATION_TICKS;
                this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.PREPARATION);
            } else {
                this.preparationTicks = 0;
                this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
            }
        } else {
            this.preparationTicks = 0;
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
        }
    }

    /**
     * Runs once per tick after the target checks: it counts down a comedown, keeps RAM and ATTACK
     * untouched while a threat exists, runs the PREPARATION countdown or updates the chase, and
     * drops the targeting states when there is no threat.
     */
    private void updateBehaviorState(@Nullable LivingEntity target) {
        if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.COMEDOWN) {
            if (this.comedownTicks > 0) {
                this.comedownTicks--;
                return;
            }

            this.comedownTicks = 0;
            if (target != null && this.threatType != ThreatType.NONE) {
                // After the comedown, running tracking resumes for the kept target; its counters
                // were reset when the wall was hit.
                this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
                this.updateChaseTracking(target);
            } else {
                this.clearTarget();
                this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.IDLE);
            }
            return;
        }

        if (target != null && this.threatType != ThreatType.NONE) {
            if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.RAM) {
                return;
            }
            if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.ATTACK) {
                return;
            }

            if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.PREPARATION) {
                // Losing a ram condition, such as entering water, turns the preparation into a
                // plain chase.
                if (!this.canPrepareImmediateRam(target)) {
                    this.preparationTicks = 0;
                    this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
                    this.updateChaseTracking(target);
                    return;
                }

                // The countdown stops at 0 and waits there until canStartRam is used.
                if (this.preparationTicks > 0) {
                    this.preparationTicks--;
                }
            } else {
                this.preparationTicks = 0;
                this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.CHASE);
                this.updateChaseTracking(target);
            }
            return;
        }

        // Only the targeting states fall back to IDLE; other states such as WANDER, SWIM, ATTACK
        // or COMEDOWN are left unchanged here.
        if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.PREPARATION
                || this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.CHASE
                || this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.RAM) {
            this.rhinoceros.setBehaviorState(RhinocerosBehaviorState.IDLE);
        }
        this.preparationTicks = 0;
        this.resetChaseTracking(null);
    }

    private void clearTarget() {
        this.rhinoceros.setTarget(null);
        this.threatType = ThreatType.NONE;
        this.visuallyUndetectedTicks = 0;
        this.farRetaliationTicks = 0;
        this.preparationTicks = 0;
        this.visualScanCooldown = 0;
        this.resetChaseTracking(null);
    }

    /**
     * Once the grace expires the cutter is looked up by UUID; the grace is cleared first, so an
     * offline, creative or spectating cutter ends it without becoming a target.
     */
    private void tickHornCutGrace() {
        if (this.pendingHornCutterUuid == null) {
            return;
        }

        // A threat taken during the grace takes priority and ends the grace.
        if (this.hasValidThreatTarget()) {
            this.clearHornCutGrace();
            return;
        }

        if (this.isHornCutGraceActive()) {
            return;
        }

        UUID cutterUuid = this.pendingHornCutterUuid;
        this.clearHornCutGrace();
        if (this.rhinoceros.level() instanceof ServerLevel serverLevel) {
            Player player = serverLevel.getPlayerByUUID(cutterUuid);
            if (this.isValidTarget(player)) {
                this.assignTarget(player, ThreatType.HORN_CUT);
            }
        }
    }

    private boolean isHornCutGraceActive() {
        return this.pendingHornCutterUuid != null
                && this.rhinoceros.level().getGameTime() < this.hornCutGraceUntilGameTime;
    }

    private void clearHornCutGrace() {
        this.pendingHornCutterUuid = null;
        this.hornCutGraceUntilGameTime = 0L;
    }

    /**
     * Running ticks rise by one per tick above running speed and are capped at 80; a single slow
     * tick resets them, so a sustained-chase ram needs 80 consecutive moving ticks on the same
     * target.
     */
    private void updateChaseTracking(LivingEntity target) {
        if (this.trackedChaseTargetId != target.getId()) {
            this.resetChaseTracking(target);
        }

        if (this.rhinoceros.getDeltaMovement().horizontalDistanceSqr() >= RUNNING_MOVEMENT_SPEED_SQR) {
            this.runningChaseTicks = Math.min(
                    RAM_REQUIRED_RUNNING_TICKS,
                    this.runningChaseTicks + 1);
        } else {
            this.runningChaseTicks = 0;
        }
    }

    private void resetChaseTracking(@Nullable LivingEntity target) {
        this.trackedChaseTargetId = target == null ? -1 : target.getId();
        this.resetRamRunup(target);
    }

    /**
     * For example, a horizontal gap of 12 blocks gives 144 > 100, so the prepared ram route
     * becomes available.
     */
    private void resetRamRunup(@Nullable LivingEntity target) {
        this.runningChaseTicks = 0;
        this.targetAcquiredBeyondRamDistance = target != null
                && horizontalEdgeDistanceSqr(
                        this.rhinoceros.getBoundingBox(),
                        target.getBoundingBox())
                        > RAM_REQUIRED_INITIAL_EDGE_DISTANCE * RAM_REQUIRED_INITIAL_EDGE_DISTANCE;
    }

    /**
     * The same conditions as canStartRam, without the state and timer checks, so it decides
     * whether PREPARATION may start or continue.
     */
    private boolean canPrepareImmediateRam(LivingEntity target) {
        return !this.rhinoceros.isBaby()
                && !this.rhinoceros.isInWaterOrBubble()
                && this.isValidTarget(target)
                && this.trackedChaseTargetId == target.getId()
                && this.targetAcquiredBeyondRamDistance
                && this.isRamCooldownReady();
    }

    private boolean isRamCooldownReady() {
        return this.rhinoceros.level().getGameTime() >= this.ramCooldownUntilGameTime;
    }

    private void startRamCooldown() {
        this.ramCooldownUntilGameTime = this.rhinoceros.level().getGameTime() + RAM_COOLDOWN_TICKS;
    }

    /**
     * Other rhinoceroses are never targets, and players count only outside creative and spectator
     * modes.
     */
    private boolean isValidTarget(@Nullable LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isRemoved()
                && !(target instanceof Rhinoceros)
                && (!(target instanceof Player player) || this.isValidPlayerTarget(player));
    }

    private boolean isValidPlayerTarget(Player player) {
        return player.isAlive()
                && !player.isRemoved()
                && !player.isCreative()
                && !player.isSpectator();
    }

    private boolean isWithinHorizontalEdgeDistance(
            LivingEntity first,
            LivingEntity second,
            double distance) {
        return horizontalEdgeDistanceSqr(
                first.getBoundingBox(),
                second.getBoundingBox())
                <= distance * distance;
    }

    /**
     * Takes the gap between the boxes on X and Z, using 0 where they overlap, and ignores height;
     * boxes with maxX 2 and minX 5 and overlapping on Z give 3 squared, which is 9.
     */
    private static double horizontalEdgeDistanceSqr(AABB first, AABB second) {
        double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return xGap * xGap + zGap * zGap;
    }

    /**
     * RETALIATION, CALF_RETALIATION and HORN_CUT share the distance-based memory in
     * validateCurrentTarget, while CALF_PROXIMITY uses the visual memory.
     */
    private enum ThreatType {
        NONE,
        RETALIATION,
        CALF_RETALIATION,
        CALF_PROXIMITY,
        HORN_CUT
    }

    private record ThreatCandidate(LivingEntity target, ThreatType type) {}
}
