/*
 * Steers an elephant, one tick at a time, to a stand block from which its trunk can reach a food
 * block. tick(target, foodType) is the entry point. On a new target it scans stand positions
 * around the food once and keeps, per column, the stand whose trunk solution gives the best pose
 * score. When no approach is active, it reserves a stand and tries a straight move within four
 * blocks, or else a navigation path. After the path ends, the corridor is checked and a direct
 * move-control leg takes over. Failed stands are skipped and a progress watchdog can force a
 * retry; three failures for one target give UNREACHABLE.
 */
package com.lannenor.entity.elephant.goal;

import com.lannenor.config.AnimaliaConfig;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantFoodType;
import com.lannenor.entity.elephant.ElephantLocomotionMode;
import com.lannenor.entity.elephant.ElephantTrunkKinematics;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

/**
 * Approach planner for elephant trunk feeding.
 *
 * <p>The planner searches supported stand spaces in an {@code 11x11} column
 * neighbourhood around the food and keeps only those that admit an allowed
 * trunk pose for the requested food type. Nearby stands are approached
 * directly; otherwise path search provides a corridor towards the best-ranked
 * candidates before a direct final approach to the stand.
 */
final class ElephantFoodApproachNavigation {

    /**
     * Returned from tick. MOVING means work continues, including right after a failed approach
     * that is below the failure limit. ARRIVED means a feeding pose is reachable from the current
     * position. UNREACHABLE means no stand remains or three approaches failed.
     */
    enum Result {
        MOVING,
        ARRIVED,
        UNREACHABLE
    }

    /**
     * Outcome of inspectDirectCorridor. TOO_FAR covers both a straight-line distance over four
     * blocks and a height change larger than maxUpStep plus 0.25.
     */
    private enum CorridorState {
        CLEAR,
        BLOCKED_BY_TERRAIN,
        BLOCKED_BY_ENTITY,
        TOO_FAR
    }

    /**
     * Why a pose was rejected; the stand search counts these reasons for its log line.
     */
    private enum PoseFailure {
        NONE,
        TIP_ERROR,
        ROOT_LIMIT
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final double SPEED_MODIFIER = 1.0;
    /**
     * Compared against squared distances, so a stand counts as directly approachable only within 4
     * blocks.
     */
    private static final double DIRECT_STAGE_DISTANCE_SQR = 4.0 * 4.0;
    /**
     * 0.36 is 0.6 squared, so arrival at a stand needs the body within 0.6 blocks of its bottom
     * centre, measured in three dimensions.
     */
    private static final double FINAL_STAND_ARRIVAL_DISTANCE_SQR = 0.36;
    /**
     * Spacing of corridor collision samples; it is also the look-ahead of the per-tick entity
     * check in nextImmediateBounds.
     */
    private static final double CORRIDOR_SAMPLE_DISTANCE = 0.2;
    /**
     * Boxes are shrunk by this margin so that surfaces which only touch are not treated as
     * collisions.
     */
    private static final double COLLISION_EPSILON = 0.01;
    /**
     * 0.0225 is 0.15 squared: the final leg is re-inspected once the body drifts more than 0.15
     * blocks sideways from the last validated corridor.
     */
    private static final double CORRIDOR_DEVIATION_DISTANCE_SQR = 0.0225;
    /**
     * Root joint swing limits, equal to 65, 75 and 85 degrees. Arrival without a chosen stand
     * needs the first one. Ordinary feeding allows the second, and high leaves or hay allow the
     * third.
     */
    private static final float PREFERRED_ROOT_SWING_RADIANS = 1.134464F;
    private static final float MAX_FEEDING_ROOT_SWING_RADIANS = 1.3089969F;
    private static final float MAX_HIGH_FOOD_ROOT_SWING_RADIANS = 1.4835298F;
    /**
     * Leaves or hay at least this many blocks above the body's feet count as high food and get the
     * widest root limit.
     */
    private static final double HIGH_FOOD_MIN_VERTICAL_OFFSET = 4.0;
    /**
     * A radius of 5 gives an 11 by 11 grid of columns; the food's own column is skipped, which
     * leaves 120 columns.
     */
    private static final int APPROACH_SEARCH_RADIUS = 5;
    /**
     * Each column is scanned from one block above the food down to six below, eight heights per
     * column, so at most 960 positions per search.
     */
    private static final int APPROACH_VERTICAL_SEARCH = 6;
    /**
     * Only this many top-ranked candidates get a straight-corridor test before path search is
     * tried.
     */
    private static final int MAX_DIRECT_APPROACH_CANDIDATES = 8;
    /**
     * At most this many ranked candidates are turned into path node targets, each mapping to up to
     * four node positions.
     */
    private static final int MAX_PATH_APPROACH_CANDIDATES = 32;
    /**
     * Counted across all stands for one target; reaching it turns the next failure into
     * UNREACHABLE.
     */
    private static final int MAX_FAILED_APPROACHES = 3;

    private final Elephant elephant;
    /**
     * Watchdog for the current leg. It is reset when an approach is chosen, when the final leg
     * starts and when an approach is discarded, and a RETRY from it fails the approach.
     */
    private final ElephantFoodApproachProgress progress = new ElephantFoodApproachProgress();
    /**
     * Stands that already failed for the current target; ranking skips them, and they are cleared
     * on a target change or stop().
     */
    private final Set<BlockPos> failedStandPositions = new HashSet<>();

    /**
     * Built once per target. It is sorted by pose score and then by distance at search time, and
     * re-ranked on every acquisition.
     */
    private List<StandCandidate> cachedCandidates = List.of();
    /**
     * Together with cachedFoodType, it decides whether a tick continues the current search or
     * resets it.
     */
    @Nullable
    private BlockPos foodTarget;
    @Nullable
    private ElephantFoodType cachedFoodType;
    /**
     * Null while no stand is chosen. distanceToStandCenterSqr, nextImmediateBounds and the
     * corridor checks dereference it, so they run only after an approach exists.
     */
    @Nullable
    private Approach approach;
    /**
     * Position at the last corridor validation during the final leg. With the stand centre it
     * forms the segment used for the drift test, and null forces a re-inspection.
     */
    @Nullable
    private Vec3 validatedCorridorStart;
    private int failedApproaches;
    /**
     * False during the navigation-path leg, true once move control steers straight at the stand
     * centre.
     */
    private boolean usingFinalApproach;
    /**
     * Replaced on each target reset, because findStandCandidate adds to its counters during the
     * search.
     */
    private StandSearchDiagnostics standSearchDiagnostics = new StandSearchDiagnostics();

    /**
     * Last corridor state that was logged, so a repeated state is logged only once until the
     * approach changes.
     */
    @Nullable
    private CorridorState lastLoggedCorridorState;
    /**
     * Previous tick's result of the immediate entity check; it lets block and clear events be
     * logged only on change.
     */
    private boolean lastImmediateEntityBlocked;

    ElephantFoodApproachNavigation(Elephant elephant) {
        this.elephant = elephant;
    }

    /**
     * Runs one step of the approach and must be called every tick with the current target. Order
     * matters: reset on a new target, arrival checks, acquisition, path-to-final handoff,
     * final-leg steering, then the watchdog.
     */
    Result tick(BlockPos target, ElephantFoodType foodType) {
        // Any change of block or food type rebuilds candidates and discards the approach. The same
        // target keeps all state across ticks.
        if (foodTarget == null || !foodTarget.equals(target) || cachedFoodType != foodType) {
            resetForTarget(target, foodType);
        }

        // Before any stand is chosen, arrival needs the stricter preferred root swing of 65
        // degrees or less. After one is chosen, the check below accepts any allowed pose.
        if (approach == null && hasPreferredFeedingPose(elephant.position(), target, foodType)) {
            debug("arrived_from_current_pose", "target=" + target + " food=" + foodType);
            return Result.ARRIVED;
        }

        // Both nearness to the chosen stand and a valid pose from the actual position are
        // required, since the body can stop slightly off the stand centre.
        if (approach != null
                && distanceToStandCenterSqr() <= FINAL_STAND_ARRIVAL_DISTANCE_SQR
                && hasAllowedFeedingPose(elephant.position(), target, foodType)) {
            debug("arrived_at_stand", "target=" + target
                    + " stand=" + approach.standPos()
                    + " distance=" + format(distanceToStandCenter()));
            stopMovementCommands();
            return Result.ARRIVED;
        }

        // acquireApproach sets approach on success, so every later step here can rely on approach
        // being non-null.
        if (approach == null && !acquireApproach()) {
            debug("unreachable", "target=" + target
                    + " food=" + foodType
                    + " failedApproaches=" + failedApproaches
                    + " cachedCandidates=" + cachedCandidates.size());
            stopMovementCommands();
            return Result.UNREACHABLE;
        }

        // A direct approach gives navigation no path, and navigation was stopped when the previous
        // approach was discarded, so the handoff happens on the first tick of that approach.
        if (!usingFinalApproach && elephant.getNavigation().isDone()) {
            CorridorInspection corridor = inspectDirectCorridor(approach.standCenter());
            debugCorridorTransition("path_handoff", corridor);
            // An entity block leaves usingFinalApproach false, so the handoff is retried next tick
            // while the watchdog keeps running.
            if (corridor.state() == CorridorState.CLEAR) {
                startFinalApproach();
            } else if (corridor.state() == CorridorState.BLOCKED_BY_TERRAIN
                    || corridor.state() == CorridorState.TOO_FAR) {
                return failCurrentApproach("path_handoff_" + corridor.state(), corridor);
            }
        }

        if (usingFinalApproach) {
            // Full re-inspection happens only on drift, a horizontal collision or a missing start
            // point. Otherwise a cheap look-ahead check just in front of the body is enough.
            if (requiresCorridorRevalidation()) {
                CorridorInspection corridor = inspectDirectCorridor(approach.standCenter());
                debugCorridorTransition("final_revalidation", corridor);
                if (corridor.state() == CorridorState.BLOCKED_BY_TERRAIN
                        || corridor.state() == CorridorState.TOO_FAR) {
                    return failCurrentApproach("final_revalidation_" + corridor.state(), corridor);
                }
                // Either way the current position becomes the new corridor start. When entities
                // block, the elephant holds still and the per-tick look-ahead check decides when
                // to move again.
                if (corridor.state() == CorridorState.BLOCKED_BY_ENTITY) {
                    validatedCorridorStart = elephant.position();
                    haltFinalApproachCommand();
                } else {
                    validatedCorridorStart = elephant.position();
                    issueFinalApproachCommand();
                }
            } else {
                // Tests a box shifted at most 0.2 blocks towards the stand. The debug line is
                // emitted only when the blocked state first appears.
                if (hasImmediateEntityBlocker()) {
                    if (!lastImmediateEntityBlocked) {
                        debug("immediate_entity_block", "stand=" + approach.standPos()
                                + " nearby=" + describeNearbyEntities(nextImmediateBounds()));
                    }
                    lastImmediateEntityBlocked = true;
                    haltFinalApproachCommand();
                } else {
                    if (lastImmediateEntityBlocked) {
                        debug("immediate_entity_clear", "stand=" + approach.standPos());
                    }
                    lastImmediateEntityBlocked = false;
                    issueFinalApproachCommand();
                }
            }
        }

        // The path node index is -1 during the final leg, so the watchdog relies on remaining
        // distance there.
        double remainingDistance = distanceToStandCenter();
        int pathNodeIndex = currentPathNodeIndex();
        ElephantFoodApproachProgress.Result progressResult =
                progress.tick(approach.standPos(), remainingDistance, pathNodeIndex);
        if (progressResult == ElephantFoodApproachProgress.Result.RETRY) {
            return failCurrentApproach("watchdog", null);
        }
        return Result.MOVING;
    }

    /**
     * Clears the target as well as movement, so the next tick with any target triggers a full
     * reset and a new stand search.
     */
    void stop() {
        stopMovementCommands();
        foodTarget = null;
        cachedFoodType = null;
        cachedCandidates = List.of();
        failedStandPositions.clear();
        failedApproaches = 0;
    }

    /**
     * Movement is stopped first so that the old approach, including its reservation in land mode,
     * is discarded before the new search.
     */
    private void resetForTarget(BlockPos target, ElephantFoodType foodType) {
        stopMovementCommands();
        foodTarget = target.immutable();
        cachedFoodType = foodType;
        standSearchDiagnostics = new StandSearchDiagnostics();
        cachedCandidates = findStandCandidates(target, foodType);
        failedStandPositions.clear();
        failedApproaches = 0;
        lastLoggedCorridorState = null;
        lastImmediateEntityBlocked = false;
        debug("target_reset", "target=" + target
                + " food=" + foodType
                + " verticalOffset=" + format(target.getY() - elephant.getY())
                + " candidates=" + cachedCandidates.size()
                + " " + standSearchDiagnostics.describe());
    }

    /**
     * Tries a straight approach among the top eight ranked stands, then a path towards the top
     * thirty-two. The chosen stand is reserved on the elephant; other elephants read that
     * reservation when they rank their own stands.
     */
    private boolean acquireApproach() {
        List<StandCandidate> candidates = rankAvailableCandidates();
        if (candidates.isEmpty()) {
            debug("no_available_stand", "target=" + foodTarget
                    + " cachedCandidates=" + cachedCandidates.size()
                    + " failedStands=" + failedStandPositions.size());
            return false;
        }

        Approach selected = findDirectApproach(candidates);
        if (selected == null) {
            selected = createCoarseApproach(candidates);
        }
        if (selected == null) {
            debug("no_approach", "target=" + foodTarget + " rankedCandidates=" + candidates.size());
            return false;
        }

        approach = selected;
        elephant.setCommittedDryDestination(selected.standPos());
        progress.reset();
        // Only a coarse approach has a path; a direct approach relies on the handoff in tick to
        // start move control.
        if (selected.path() != null) {
            elephant.getNavigation().moveTo(selected.path(), SPEED_MODIFIER);
        }
        lastLoggedCorridorState = null;
        lastImmediateEntityBlocked = false;
        debug("approach_selected", "target=" + foodTarget
                + " stand=" + selected.standPos()
                + " mode=" + (selected.path() == null ? "direct" : "path")
                + " distance=" + format(distanceToStandCenter())
                + describePath(selected.path()));
        return true;
    }

    /**
     * Produces at most one stand per column, 120 at most. Sorting by pose score first means trunk
     * comfort outranks nearness, and distance only breaks ties.
     */
    private List<StandCandidate> findStandCandidates(BlockPos foodPos, ElephantFoodType foodType) {
        List<StandCandidate> candidates = new ArrayList<>();
        for (int dx = -APPROACH_SEARCH_RADIUS; dx <= APPROACH_SEARCH_RADIUS; dx++) {
            for (int dz = -APPROACH_SEARCH_RADIUS; dz <= APPROACH_SEARCH_RADIUS; dz++) {
                // The food's own column is skipped.
                if (dx == 0 && dz == 0) {
                    continue;
                }
                StandCandidate candidate = findStandCandidate(foodPos, foodType, dx, dz);
                if (candidate != null) {
                    candidates.add(candidate);
                }
            }
        }

        candidates.sort(Comparator.comparingDouble(StandCandidate::poseScore)
                .thenComparingDouble(candidate -> elephant.distanceToSqr(candidate.standCenter())));
        // Returned as an unmodifiable copy, so the cached list cannot change between re-rankings.
        return List.copyOf(candidates);
    }

    /**
     * Scans one column from the highest level downward and returns the structurally valid stand
     * with the lowest adjusted pose score, or null if none allows a pose.
     */
    @Nullable
    private StandCandidate findStandCandidate(BlockPos foodPos, ElephantFoodType foodType, int dx, int dz) {
        StandCandidate bestCandidate = null;
        for (int dy = 1; dy >= -APPROACH_VERTICAL_SEARCH; dy--) {
            BlockPos candidate = foodPos.offset(dx, dy, dz);
            standSearchDiagnostics.checkedPositions++;
            if (!canStandStructurally(candidate)) {
                standSearchDiagnostics.structuralRejections++;
                continue;
            }

            Vec3 standCenter = Vec3.atBottomCenterOf(candidate);
            PoseEvaluation evaluation = evaluateFeedingPose(standCenter, foodPos, foodType);
            if (!evaluation.allowed()) {
                standSearchDiagnostics.count(evaluation.failure());
                continue;
            }

            standSearchDiagnostics.allowedPoses++;
            // Adds 0.01 per block of height difference from the elephant. For example, a pose
            // score of 1.0 at a stand three blocks below the elephant becomes 1.03.
            double score = evaluation.score() + Math.abs(candidate.getY() - elephant.getY()) * 0.01;
            // Strict less-than keeps the higher stand when scores tie, because higher levels are
            // scanned first.
            if (bestCandidate == null || score < bestCandidate.poseScore()) {
                bestCandidate = new StandCandidate(candidate.immutable(), standCenter, score);
            }
        }
        return bestCandidate;
    }

    /**
     * Re-ranks the cached candidates against the current world and the other elephants. Failed or
     * no longer standable stands are dropped. Stands overlapping other elephants are only pushed
     * back, not removed.
     */
    private List<StandCandidate> rankAvailableCandidates() {
        List<AABB> occupiedOrReservedBounds = findNearbyOccupiedOrReservedBounds();
        List<RankedStandCandidate> rankedCandidates = new ArrayList<>();
        for (StandCandidate candidate : cachedCandidates) {
            // Structure is re-checked because blocks may have changed since the search.
            if (failedStandPositions.contains(candidate.standPos())
                    || !canStandStructurally(candidate.standPos())) {
                continue;
            }

            AABB candidateBounds = getBoundsAt(elephant, candidate.standCenter());
            int conflicts = 0;
            for (AABB reservedBounds : occupiedOrReservedBounds) {
                if (candidateBounds.intersects(reservedBounds)) {
                    conflicts++;
                }
            }
            rankedCandidates.add(new RankedStandCandidate(candidate, conflicts));
        }

        // Fewest overlaps come first, then pose score, then current distance.
        rankedCandidates.sort(Comparator.comparingInt(RankedStandCandidate::reservationConflicts)
                .thenComparingDouble(ranked -> ranked.candidate().poseScore())
                .thenComparingDouble(ranked -> elephant.distanceToSqr(ranked.candidate().standCenter())));
        return rankedCandidates.stream().map(RankedStandCandidate::candidate).toList();
    }

    /**
     * Collects the bodies of other living elephants nearby and the boxes of their reserved stands,
     * shrunk by the epsilon so that adjacent boxes do not count as overlapping.
     */
    private List<AABB> findNearbyOccupiedOrReservedBounds() {
        // The search radius grows with the elephant's own width, so wider elephants see conflicts
        // further away.
        double searchRadius = 10.0 + elephant.getBbWidth();
        List<AABB> bounds = new ArrayList<>();
        for (Elephant other : elephant.level().getEntitiesOfClass(
                Elephant.class,
                elephant.getBoundingBox().inflate(searchRadius),
                other -> other != elephant && other.isAlive())) {
            bounds.add(other.getBoundingBox().deflate(COLLISION_EPSILON));
            BlockPos reservedPos = other.getCommittedDryDestination();
            if (reservedPos != null) {
                bounds.add(getBoundsAt(other, Vec3.atBottomCenterOf(reservedPos)).deflate(COLLISION_EPSILON));
            }
        }
        return bounds;
    }

    /**
     * Returns an approach with no path for the first of the top eight candidates whose straight
     * corridor is clear, or null after logging counts of each rejection reason.
     */
    @Nullable
    private Approach findDirectApproach(List<StandCandidate> candidates) {
        int candidateLimit = Math.min(candidates.size(), MAX_DIRECT_APPROACH_CANDIDATES);
        int terrainBlocked = 0;
        int entityBlocked = 0;
        int tooFar = 0;
        for (int index = 0; index < candidateLimit; index++) {
            StandCandidate candidate = candidates.get(index);
            CorridorInspection corridor = inspectDirectCorridor(candidate.standCenter());
            if (corridor.state() == CorridorState.CLEAR) {
                debug("direct_candidate", "checked=" + (index + 1)
                        + " stand=" + candidate.standPos());
                return new Approach(candidate.standPos(), candidate.standCenter(), null);
            }
            switch (corridor.state()) {
                case BLOCKED_BY_TERRAIN -> terrainBlocked++;
                case BLOCKED_BY_ENTITY -> entityBlocked++;
                case TOO_FAR -> tooFar++;
                default -> {
                }
            }
        }
        debug("direct_candidates_rejected", "checked=" + candidateLimit
                + " terrain=" + terrainBlocked
                + " entities=" + entityBlocked
                + " tooFar=" + tooFar);
        return null;
    }

    /**
     * A stand needs a loaded block with no collision shape, a loaded block below with a sturdy top
     * face, and room for the whole body there. That body box must be free of block collisions and
     * inside the world border.
     */
    private boolean canStandStructurally(BlockPos candidate) {
        Level level = elephant.level();
        if (!level.isLoaded(candidate) || !level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()) {
            return false;
        }

        BlockPos supportPos = candidate.below();
        if (!level.isLoaded(supportPos) || !level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.UP)) {
            return false;
        }

        return !hasStructuralCollision(getBoundsAt(elephant, Vec3.atBottomCenterOf(candidate)));
    }

    /**
     * The stricter test used for arrival before any stand is chosen: allowed, and a root swing of
     * at most 65 degrees.
     */
    private boolean hasPreferredFeedingPose(Vec3 bodyPosition, BlockPos foodPos, ElephantFoodType foodType) {
        PoseEvaluation evaluation = evaluateFeedingPose(bodyPosition, foodPos, foodType);
        return evaluation.allowed() && evaluation.rootSwingRadians() <= PREFERRED_ROOT_SWING_RADIANS;
    }

    private boolean hasAllowedFeedingPose(Vec3 bodyPosition, BlockPos foodPos, ElephantFoodType foodType) {
        return evaluateFeedingPose(bodyPosition, foodPos, foodType).allowed();
    }

    /**
     * Solves the trunk towards the food from the given body position. It rejects the pose if the
     * tip misses beyond the contact tolerance or the root swings past its limit, and otherwise
     * scores it, lower being better.
     */
    private PoseEvaluation evaluateFeedingPose(Vec3 bodyPosition, BlockPos foodPos, ElephantFoodType foodType) {
        ElephantTrunkKinematics.Solution solution = ElephantTrunkKinematics.solveFacingTarget(
                bodyPosition.x,
                bodyPosition.y,
                bodyPosition.z,
                foodPos,
                foodType);
        if (solution.finalErrorSqr() > ElephantTrunkKinematics.CONTACT_TOLERANCE_SQR) {
            return PoseEvaluation.rejected(PoseFailure.TIP_ERROR);
        }

        ElephantTrunkKinematics.Pose pose = solution.pose();
        float rootSwing = pose.swingRadians(ElephantTrunkKinematics.ROOT_JOINT);
        // High food needs leaves or hay at least four blocks above the body's feet; any other food
        // type always uses the 75 degree limit.
        boolean highFoodTarget = (foodType == ElephantFoodType.LEAVES || foodType == ElephantFoodType.HAY)
                && foodPos.getY() - bodyPosition.y >= HIGH_FOOD_MIN_VERTICAL_OFFSET;
        float maxRootSwing = highFoodTarget ? MAX_HIGH_FOOD_ROOT_SWING_RADIANS : MAX_FEEDING_ROOT_SWING_RADIANS;
        if (rootSwing > maxRootSwing) {
            return PoseEvaluation.rejected(PoseFailure.ROOT_LIMIT);
        }

        float middleSwing = pose.swingRadians(ElephantTrunkKinematics.MIDDLE_JOINT);
        float tipSwing = pose.swingRadians(ElephantTrunkKinematics.TIP_JOINT);
        // Swing past 65 degrees is penalised 64 times over its square. Example: root 1.2, middle
        // 0.5, tip 0.2 gives 0.275 + 1.44 + 0.0625 + 0.002, about 1.78.
        double preferredExcess = Math.max(0.0, rootSwing - PREFERRED_ROOT_SWING_RADIANS);
        double score = preferredExcess * preferredExcess * 64.0
                + rootSwing * rootSwing
                + middleSwing * middleSwing * 0.25
                + tipSwing * tipSwing * 0.05;
        return new PoseEvaluation(true, rootSwing, score, PoseFailure.NONE);
    }

    /**
     * Maps stand centres to navigation node targets, asks navigation for one path to any of them,
     * then picks the stand behind the node the path ends on. Returns null if no path exists or the
     * path ends off the map.
     */
    @Nullable
    private Approach createCoarseApproach(List<StandCandidate> candidates) {
        // The code treats a path node plus this offset as the body centre. Width 3.0 gives
        // (int)4.0 times 0.5, which is 2.0; width 2.5 gives (int)3.5 times 0.5, which is 1.5.
        double nodeEntityOffset = (int) (elephant.getBbWidth() + 1.0F) * 0.5D;
        Map<BlockPos, List<StandCandidate>> standsByNodeTarget = new HashMap<>();
        int candidateLimit = Math.min(candidates.size(), MAX_PATH_APPROACH_CANDIDATES);
        for (int index = 0; index < candidateLimit; index++) {
            StandCandidate candidate = candidates.get(index);
            BlockPos standPos = candidate.standPos();
            Vec3 standCenter = candidate.standCenter();
            // The ideal node corner may be fractional, so both floor and ceil are mapped on each
            // axis. Centre x 10.5 with offset 2.0 gives 8.5, so nodes 8 and 9; with offset 1.5 it
            // gives 9.0, so only 9.
            double idealNodeX = standCenter.x - nodeEntityOffset;
            double idealNodeZ = standCenter.z - nodeEntityOffset;
            int floorX = Mth.floor(idealNodeX);
            int ceilX = Mth.ceil(idealNodeX);
            int floorZ = Mth.floor(idealNodeZ);
            int ceilZ = Mth.ceil(idealNodeZ);
            mapNodeTarget(standsByNodeTarget, floorX, standPos.getY(), floorZ, candidate);
            mapNodeTarget(standsByNodeTarget, floorX, standPos.getY(), ceilZ, candidate);
            mapNodeTarget(standsByNodeTarget, ceilX, standPos.getY(), floorZ, candidate);
            mapNodeTarget(standsByNodeTarget, ceilX, standPos.getY(), ceilZ, candidate);
        }
        if (standsByNodeTarget.isEmpty()) {
            debug("path_targets_empty", "candidates=" + candidateLimit);
            return null;
        }

        // Any key may end the path. A path ending elsewhere, such as a partial one, matches no key
        // and is rejected below.
        Path path = elephant.getNavigation().createPath(standsByNodeTarget.keySet(), 0);
        if (path == null) {
            debug("path_null", "nodeTargets=" + standsByNodeTarget.size()
                    + " candidates=" + candidateLimit);
            return null;
        }
        List<StandCandidate> matchingStands = standsByNodeTarget.get(path.getTarget());
        if (matchingStands == null || matchingStands.isEmpty()) {
            debug("path_target_unmapped", "pathTarget=" + path.getTarget()
                    + " nodeTargets=" + standsByNodeTarget.size()
                    + describePath(path));
            return null;
        }

        // Among stands sharing the reached node, it prefers a low pose score plus 0.01 times the
        // squared sideways gap between the node-implied centre and the stand centre.
        StandCandidate selected = matchingStands.stream()
                .min(Comparator.comparingDouble(candidate -> {
                    Vec3 standCenter = candidate.standCenter();
                    double actualCenterX = path.getTarget().getX() + nodeEntityOffset;
                    double actualCenterZ = path.getTarget().getZ() + nodeEntityOffset;
                    double dx = actualCenterX - standCenter.x;
                    double dz = actualCenterZ - standCenter.z;
                    return candidate.poseScore() + (dx * dx + dz * dz) * 0.01;
                }))
                .orElse(matchingStands.get(0));
        debug("path_created", "stand=" + selected.standPos()
                + " pathTarget=" + path.getTarget()
                + " nodeTargets=" + standsByNodeTarget.size()
                + describePath(path));
        return new Approach(selected.standPos(), selected.standCenter(), path);
    }

    /**
     * A candidate can sit under up to four keys, and a key can collect several candidates. When
     * floor equals ceil on an axis, the same candidate is added to one key more than once, which
     * does not change the minimum chosen later.
     */
    private void mapNodeTarget(
            Map<BlockPos, List<StandCandidate>> standsByNodeTarget,
            int x,
            int y,
            int z,
            StandCandidate candidate) {
        standsByNodeTarget.computeIfAbsent(new BlockPos(x, y, z), ignored -> new ArrayList<>()).add(candidate);
    }

    /**
     * Checks whether the current bounding box could slide straight to the stand centre. All
     * samples are tested against blocks before any are tested against entities, so terrain
     * outranks entities.
     */
    private CorridorInspection inspectDirectCorridor(Vec3 standCenter) {
        Vec3 start = elephant.position();
        Vec3 movement = standCenter.subtract(start);
        double distance = movement.length();
        if (distance * distance > DIRECT_STAGE_DISTANCE_SQR
                || Math.abs(movement.y) > elephant.maxUpStep() + 0.25) {
            return new CorridorInspection(CorridorState.TOO_FAR, null);
        }

        AABB startBounds = elephant.getBoundingBox();
        List<AABB> sampledBounds = new ArrayList<>();
        // Climbing moves the box up first and then across at stand height. Descending goes across
        // at the current height and then drops, so the box never cuts through the step edge.
        if (movement.y > COLLISION_EPSILON) {
            Vec3 raisedStart = new Vec3(start.x, standCenter.y, start.z);
            addCorridorSamples(sampledBounds, startBounds, start, start, raisedStart);
            addCorridorSamples(sampledBounds, startBounds, start, raisedStart, standCenter);
        } else if (movement.y < -COLLISION_EPSILON) {
            Vec3 horizontalEnd = new Vec3(standCenter.x, start.y, standCenter.z);
            addCorridorSamples(sampledBounds, startBounds, start, start, horizontalEnd);
            addCorridorSamples(sampledBounds, startBounds, start, horizontalEnd, standCenter);
        } else {
            addCorridorSamples(sampledBounds, startBounds, start, start, standCenter);
        }

        for (AABB bounds : sampledBounds) {
            if (hasStructuralCollision(bounds)) {
                return new CorridorInspection(CorridorState.BLOCKED_BY_TERRAIN, bounds);
            }
        }
        for (AABB bounds : sampledBounds) {
            AABB checkedBounds = bounds.deflate(COLLISION_EPSILON);
            if (!elephant.level().getEntityCollisions(elephant, checkedBounds).isEmpty()) {
                return new CorridorInspection(CorridorState.BLOCKED_BY_ENTITY, checkedBounds);
            }
        }
        return new CorridorInspection(CorridorState.CLEAR, null);
    }

    /**
     * Appends copies of the start box shifted along one segment. Positions are measured from
     * origin, so the second segment continues where the first ended.
     */
    private void addCorridorSamples(
            List<AABB> samples,
            AABB startBounds,
            Vec3 origin,
            Vec3 segmentStart,
            Vec3 segmentEnd) {
        Vec3 segmentMovement = segmentEnd.subtract(segmentStart);
        // About one sample per 0.2 blocks, with at least one: a 1.0 block segment gives 5 samples,
        // and a zero-length segment gives one at its end.
        int sampleCount = Math.max(1, Mth.ceil(segmentMovement.length() / CORRIDOR_SAMPLE_DISTANCE));
        // Starting at 1 skips the segment start, which is either the current position or the end
        // of the previous segment, and includes the end.
        for (int sample = 1; sample <= sampleCount; sample++) {
            double progress = (double) sample / sampleCount;
            Vec3 sampledPosition = segmentStart.add(segmentMovement.scale(progress));
            samples.add(startBounds.move(sampledPosition.subtract(origin)));
        }
    }

    private boolean hasStructuralCollision(AABB bounds) {
        Level level = elephant.level();
        AABB checkedBounds = bounds.deflate(COLLISION_EPSILON);
        // A box reaching outside the world border counts as blocked.
        if (!level.getWorldBorder().isWithinBounds(checkedBounds)) {
            return true;
        }
        for (VoxelShape collision : level.getBlockCollisions(elephant, checkedBounds)) {
            if (!collision.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops navigation so it does not compete with move control. It records the corridor start and
     * resets the watchdog so the final leg is measured separately.
     */
    private void startFinalApproach() {
        if (approach == null) {
            return;
        }
        elephant.getNavigation().stop();
        usingFinalApproach = true;
        validatedCorridorStart = elephant.position();
        progress.reset();
        lastImmediateEntityBlocked = false;
        debug("final_approach_started", "stand=" + approach.standPos()
                + " distance=" + format(distanceToStandCenter()));
        issueFinalApproachCommand();
    }

    private boolean requiresCorridorRevalidation() {
        return validatedCorridorStart == null
                || elephant.horizontalCollision
                || horizontalDistanceToValidatedCorridorSqr() > CORRIDOR_DEVIATION_DISTANCE_SQR;
    }

    /**
     * Squared horizontal distance from the body to the segment between the validated start and the
     * stand centre, with the projection clamped to the segment's ends. Example: start (0,0), end
     * (4,0), body (2,0.3) gives 0.09, over 0.0225, so a re-inspection follows.
     */
    private double horizontalDistanceToValidatedCorridorSqr() {
        Vec3 corridorEnd = approach.standCenter();
        double segmentX = corridorEnd.x - validatedCorridorStart.x;
        double segmentZ = corridorEnd.z - validatedCorridorStart.z;
        double segmentLengthSqr = segmentX * segmentX + segmentZ * segmentZ;
        // A start already at the stand centre leaves no segment, so plain distance to the centre
        // is used.
        if (segmentLengthSqr <= 1.0E-8) {
            double dx = elephant.getX() - corridorEnd.x;
            double dz = elephant.getZ() - corridorEnd.z;
            return dx * dx + dz * dz;
        }

        double fromStartX = elephant.getX() - validatedCorridorStart.x;
        double fromStartZ = elephant.getZ() - validatedCorridorStart.z;
        double projection = Mth.clamp(
                (fromStartX * segmentX + fromStartZ * segmentZ) / segmentLengthSqr,
                0.0,
                1.0);
        double nearestX = validatedCorridorStart.x + segmentX * projection;
        double nearestZ = validatedCorridorStart.z + segmentZ * projection;
        double dx = elephant.getX() - nearestX;
        double dz = elephant.getZ() - nearestZ;
        return dx * dx + dz * dz;
    }

    private boolean hasImmediateEntityBlocker() {
        AABB nextBounds = nextImmediateBounds();
        return nextBounds != null && !elephant.level().getEntityCollisions(elephant, nextBounds).isEmpty();
    }

    /**
     * Returns the body box moved 0.2 blocks towards the stand, or the full remaining distance when
     * less is left. It returns null within 0.01 blocks of the centre, where nothing is tested.
     */
    @Nullable
    private AABB nextImmediateBounds() {
        Vec3 movement = approach.standCenter().subtract(elephant.position());
        double distance = movement.length();
        if (distance <= COLLISION_EPSILON) {
            return null;
        }

        double progress = Math.min(1.0, CORRIDOR_SAMPLE_DISTANCE / distance);
        return elephant.getBoundingBox().move(movement.scale(progress)).deflate(COLLISION_EPSILON);
    }

    /**
     * Re-issued every unblocked tick during the final leg, targeting the stand centre at full
     * speed.
     */
    private void issueFinalApproachCommand() {
        if (approach == null) {
            return;
        }
        Vec3 standCenter = approach.standCenter();
        elephant.getMoveControl().setWantedPosition(standCenter.x, standCenter.y, standCenter.z, SPEED_MODIFIER);
    }

    /**
     * Holds the body in place by wanting its own position at zero speed.
     */
    private void haltFinalApproachCommand() {
        elephant.getMoveControl().setWantedPosition(elephant.getX(), elephant.getY(), elephant.getZ(), 0.0);
    }

    /**
     * The progress snapshot is taken first because discardApproach resets the watchdog. The failed
     * stand is added to the failed set, and MOVING lets the next tick acquire another stand until
     * the failure limit.
     */
    private Result failCurrentApproach(String reason, @Nullable CorridorInspection corridor) {
        ElephantFoodApproachProgress.Snapshot progressSnapshot = progress.snapshot();
        debug("approach_failed", "reason=" + reason
                + " target=" + foodTarget
                + " stand=" + (approach == null ? "none" : approach.standPos())
                + " final=" + usingFinalApproach
                + " distance=" + (approach == null ? "none" : format(distanceToStandCenter()))
                + " horizontalCollision=" + elephant.horizontalCollision
                + " navDone=" + elephant.getNavigation().isDone()
                + " progress=" + progressSnapshot
                + (corridor == null ? "" : " corridor=" + describeCorridor(corridor)));
        if (approach != null) {
            failedStandPositions.add(approach.standPos());
        }
        failedApproaches++;
        discardApproach();
        return failedApproaches >= MAX_FAILED_APPROACHES ? Result.UNREACHABLE : Result.MOVING;
    }

    /**
     * Like the squared form, this needs a non-null approach.
     */
    private double distanceToStandCenter() {
        return Math.sqrt(distanceToStandCenterSqr());
    }

    private double distanceToStandCenterSqr() {
        Vec3 standCenter = approach.standCenter();
        double dx = standCenter.x - elephant.getX();
        double dy = standCenter.y - elephant.getY();
        double dz = standCenter.z - elephant.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * -1 during the final leg or when navigation has no path.
     */
    private int currentPathNodeIndex() {
        if (usingFinalApproach) {
            return -1;
        }
        PathNavigation navigation = elephant.getNavigation();
        Path path = navigation.getPath();
        return path == null ? -1 : path.getNextNodeIndex();
    }

    /**
     * Box with its bottom face centred on the given point, sized from the given entity. It is used
     * both for this elephant's candidates and for other elephants' reservations.
     */
    private AABB getBoundsAt(Elephant entity, Vec3 center) {
        double halfWidth = entity.getBbWidth() * 0.5;
        return new AABB(
                center.x - halfWidth,
                center.y,
                center.z - halfWidth,
                center.x + halfWidth,
                center.y + entity.getBbHeight(),
                center.z + halfWidth);
    }

    /**
     * Clears navigation, a pending final-leg move, the reservation and per-approach state. The
     * reservation is cleared only when the elephant is in land locomotion mode.
     */
    private void discardApproach() {
        elephant.getNavigation().stop();
        if (usingFinalApproach) {
            haltFinalApproachCommand();
        }
        if (elephant.getLocomotionMode() == ElephantLocomotionMode.LAND) {
            elephant.clearCommittedDryDestination();
        }
        approach = null;
        validatedCorridorStart = null;
        usingFinalApproach = false;
        lastLoggedCorridorState = null;
        lastImmediateEntityBlocked = false;
        progress.reset();
    }

    private void stopMovementCommands() {
        discardApproach();
    }

    /**
     * Logs only when the corridor state differs from the last logged one; choosing or discarding
     * an approach resets that memory.
     */
    private void debugCorridorTransition(String event, CorridorInspection corridor) {
        if (corridor.state() == lastLoggedCorridorState) {
            return;
        }
        lastLoggedCorridorState = corridor.state();
        debug(event, "stand=" + (approach == null ? "none" : approach.standPos())
                + " " + describeCorridor(corridor));
    }

    /**
     * Sample boxes are present only for blocked states, so CLEAR and TOO_FAR print the state
     * alone.
     */
    private String describeCorridor(CorridorInspection corridor) {
        if (corridor.sampledBounds() == null) {
            return "state=" + corridor.state();
        }

        String details = "state=" + corridor.state()
                + " sample=" + formatBounds(corridor.sampledBounds());
        if (corridor.state() == CorridorState.BLOCKED_BY_ENTITY) {
            return details + " entities=" + describeNearbyEntities(corridor.sampledBounds());
        }
        if (corridor.state() == CorridorState.BLOCKED_BY_TERRAIN) {
            return details + " blocks=" + describeNearbyBlocks(corridor.sampledBounds());
        }
        return details;
    }

    /**
     * Lists up to eight entities in the box. The fallback text covers a collision reported by the
     * entity query with no entity found by the plain lookup.
     */
    private String describeNearbyEntities(@Nullable AABB bounds) {
        if (bounds == null) {
            return "[]";
        }
        List<Entity> entities = elephant.level().getEntities(elephant, bounds);
        if (entities.isEmpty()) {
            return "[collision-shape-without-resolved-entity]";
        }
        return entities.stream()
                .limit(8)
                .map(entity -> entity.getType().getDescriptionId()
                        + "#" + entity.getId()
                        + "@" + formatPosition(entity.position()))
                .toList()
                .toString();
    }

    /**
     * Lists up to eight blocks with a collision shape inside the box, scanned over the integer
     * range it covers.
     */
    private String describeNearbyBlocks(AABB bounds) {
        List<String> blocks = new ArrayList<>();
        BlockPos min = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ);
        BlockPos max = BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (elephant.level().getBlockState(pos).getCollisionShape(elephant.level(), pos).isEmpty()) {
                continue;
            }
            blocks.add(pos + "=" + elephant.level().getBlockState(pos).getBlock());
            if (blocks.size() >= 8) {
                break;
            }
        }
        return blocks.toString();
    }

    private String describePath(@Nullable Path path) {
        if (path == null) {
            return " path=none";
        }
        return " path={target=" + path.getTarget()
                + ",canReach=" + path.canReach()
                + ",nodes=" + path.getNodeCount()
                + ",next=" + path.getNextNodeIndex()
                + "}";
    }

    private String formatBounds(AABB bounds) {
        return "[" + format(bounds.minX) + "," + format(bounds.minY) + "," + format(bounds.minZ)
                + " -> " + format(bounds.maxX) + "," + format(bounds.maxY) + "," + format(bounds.maxZ) + "]";
    }

    private String formatPosition(Vec3 position) {
        return "[" + format(position.x) + "," + format(position.y) + "," + format(position.z) + "]";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in logs whatever the system locale.
     */
    private String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Logs only on the server and only when the elephant food approach debug option is on.
     */
    private void debug(String event, String details) {
        if (!AnimaliaConfig.DEBUG_ELEPHANT_FOOD_APPROACH_LOGGING.get() || elephant.level().isClientSide) {
            return;
        }
        LOGGER.info(
                "[ElephantFoodDebug] event={} id={} uuid={} tick={} pos={} delta={} state={} navDone={} details={}",
                event,
                elephant.getId(),
                elephant.getStringUUID(),
                elephant.level().getGameTime(),
                formatPosition(elephant.position()),
                formatPosition(elephant.getDeltaMovement()),
                elephant.getBehaviorState(),
                elephant.getNavigation().isDone(),
                details);
    }

    /**
     * path is null for a direct approach and set for a coarse one.
     */
    private record Approach(BlockPos standPos, Vec3 standCenter, @Nullable Path path) {
    }

    /**
     * poseScore already includes the height-difference penalty from findStandCandidate.
     */
    private record StandCandidate(BlockPos standPos, Vec3 standCenter, double poseScore) {
    }

    private record RankedStandCandidate(StandCandidate candidate, int reservationConflicts) {
    }

    /**
     * rejected() uses infinite swing and score, so a rejected evaluation never passes a swing
     * limit or wins a comparison.
     */
    private record PoseEvaluation(
            boolean allowed,
            float rootSwingRadians,
            double score,
            PoseFailure failure) {
        private static PoseEvaluation rejected(PoseFailure failure) {
            return new PoseEvaluation(false, Float.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, failure);
        }
    }

    /**
     * sampledBounds holds the first failing sample box; it is null for CLEAR and TOO_FAR.
     */
    private record CorridorInspection(CorridorState state, @Nullable AABB sampledBounds) {
    }

    /**
     * Counters for one stand search, printed in the target reset log to show where candidates were
     * lost.
     */
    private static final class StandSearchDiagnostics {
        private int checkedPositions;
        private int structuralRejections;
        private int tipErrorRejections;
        private int rootLimitRejections;
        private int allowedPoses;

        /**
         * NONE adds nothing; allowed poses are counted by the caller.
         */
        private void count(PoseFailure failure) {
            if (failure == PoseFailure.TIP_ERROR) {
                tipErrorRejections++;
            } else if (failure == PoseFailure.ROOT_LIMIT) {
                rootLimitRejections++;
            }
        }

        private String describe() {
            return "standChecks=" + checkedPositions
                    + " structuralRejects=" + structuralRejections
                    + " tipRejects=" + tipErrorRejections
                    + " rootRejects=" + rootLimitRejections
                    + " allowedPoses=" + allowedPoses;
        }
    }
}
