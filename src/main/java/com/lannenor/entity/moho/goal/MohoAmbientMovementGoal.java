/*
 * Picks and follows short idle wanderings for a Moho: a walk on nearby ground, a hop up into the
 * air, or a landing back onto solid ground. canUse rolls the chance to move, chooses an intent,
 * samples a target, checks it for collisions and stores a reachable path together with the
 * navigation that made it. start switches the Moho's controlled flight on or off to match that
 * intent and sends it along the path, and tick counts down the route budget. Once an air hop ends,
 * tick keeps trying to chain a landing route onto it. The selected path, navigation and intent are
 * shared across these calls and are cleared again in stop.
 */
package com.lannenor.entity.moho.goal;

import com.lannenor.entity.Moho;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MohoAmbientMovementGoal extends Goal {
    /**
     * Idle wandering is rolled as roughly one chance in reducedTickDelay of this value on each
     * canUse check.
     */
    private static final int MOVE_ATTEMPT_INTERVAL_TICKS = 80;
    private static final int URGENT_ROUTE_RETRY_INTERVAL_TICKS = 20;
    /**
     * Tick budget for one route; when it runs out, canContinueToUse ends the goal even if the Moho
     * has not arrived.
     */
    private static final int ROUTE_TICK_LIMIT = 200;
    private static final int LANDING_RETRY_INTERVAL_TICKS = 10;
    private static final int TARGET_ATTEMPTS = 6;
    private static final int SURFACE_SAMPLES_PER_ATTEMPT = 8;
    private static final int GROUND_HORIZONTAL_RANGE = 8;
    private static final int AIR_HORIZONTAL_RANGE = 10;
    private static final int AIR_VERTICAL_RANGE = 6;
    /**
     * Air hops and landing targets may reach at most this far above the Moho's current Y, unless a
     * controlled flight session supplies its own ceiling.
     */
    private static final double MAX_AMBIENT_FLIGHT_RISE = 5.0D;
    private static final double MIN_TAKEOFF_TARGET_RISE = 1.0D;
    private static final int LANDING_HORIZONTAL_RANGE = 10;
    private static final int MAX_GROUND_VERTICAL_DIFFERENCE = 1;
    private static final int MAX_LANDING_VERTICAL_DIFFERENCE = 16;
    /**
     * A target must be at least 1.5 blocks away (1.5² = 2.25), so tiny shuffles in place are
     * rejected.
     */
    private static final double MIN_TARGET_DISTANCE_SQR = 2.25D;
    private static final double GROUND_WALK_CHANCE = 0.30D;
    private static final double GROUND_SPEED_MODIFIER = 0.45D;
    private static final double FLIGHT_SPEED_MODIFIER = 1.0D;

    private final Moho moho;
    @Nullable
    private Path selectedPath;
    @Nullable
    private PathNavigation selectedNavigation;
    /**
     * Decides the speed, the flight mode and whether a finished navigation ends the goal; it only
     * changes when a path is actually chosen.
     */
    private MovementIntent selectedIntent = MovementIntent.GROUND;
    private int routeTicks;
    private int landingRetryTicks;
    /**
     * Tick count before which no water-exit route is attempted, so a Moho stuck in water re-plans
     * every 20 ticks rather than on every tick.
     */
    private int nextUrgentRouteAttemptTick;

    public MohoAmbientMovementGoal(Moho moho) {
        this.moho = moho;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // A ridden Moho, or one whose no-action time has reached 100, does not wander at all.
        if (this.moho.isVehicle() || this.moho.getNoActionTime() >= 100) {
            return false;
        }
        // In water or bubbles the random roll is skipped, and a route is tried as soon as the
        // retry tick allows, so leaving the water does not wait on chance.
        boolean urgentWaterExit = this.moho.isInWaterOrBubble();
        if (urgentWaterExit) {
            if (this.moho.tickCount < this.nextUrgentRouteAttemptTick) {
                return false;
            }
            this.nextUrgentRouteAttemptTick = this.moho.tickCount + URGENT_ROUTE_RETRY_INTERVAL_TICKS;
        } else if (this.moho.getRandom().nextInt(this.reducedTickDelay(MOVE_ATTEMPT_INTERVAL_TICKS)) != 0) {
            return false;
        }

        // Clears any earlier pick, so start never reuses a stale path when this check fails.
        this.selectedPath = null;
        this.selectedNavigation = null;
        for (int attempt = 0; attempt < TARGET_ATTEMPTS; attempt++) {
            // The intent is rolled again on each of the six attempts, so a grounded adult can fall
            // back from a failed air target to a walk, or the other way round.
            MovementIntent intent = this.chooseIntent(urgentWaterExit);
            Vec3 candidate = switch (intent) {
                case GROUND -> this.findSurfaceTarget(
                        GROUND_HORIZONTAL_RANGE,
                        MAX_GROUND_VERTICAL_DIFFERENCE,
                        this.moho.getY() + MIN_TAKEOFF_TARGET_RISE);
                case AIR -> this.findAirTarget(this.moho.getY() + MAX_AMBIENT_FLIGHT_RISE);
                case LANDING -> this.findSurfaceTarget(LANDING_HORIZONTAL_RANGE, MAX_LANDING_VERTICAL_DIFFERENCE,
                        this.getLandingCeilingY());
            };
            // Rejects a missing target, one closer than 1.5 blocks, and one where the body would
            // collide or lacks the right support beneath it.
            if (candidate == null
                    || this.moho.distanceToSqr(candidate) < MIN_TARGET_DISTANCE_SQR
                    || !this.isCollisionSafe(candidate, intent)) {
                continue;
            }

            // Walks use the ground navigation; air hops and landings both use the flying
            // navigation.
            PathNavigation candidateNavigation = intent == MovementIntent.GROUND
                    ? this.moho.getGroundNavigation()
                    : this.moho.getFlyingNavigation();
            // Accuracy 0 asks for a path ending at the target block itself, and canReach then
            // rejects partial paths that would stop short.
            Path path = candidateNavigation.createPath(BlockPos.containing(candidate), 0);
            if (path != null && path.canReach()) {
                this.selectedPath = path;
                this.selectedNavigation = candidateNavigation;
                this.selectedIntent = intent;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // An air hop keeps the goal running after its navigation finishes, so tick can chain a
        // landing; ground and landing routes end once their navigation is done.
        return this.routeTicks > 0
                && !this.moho.isVehicle()
                && this.selectedNavigation != null
                && (this.selectedIntent == MovementIntent.AIR || !this.selectedNavigation.isDone());
    }

    @Override
    public void start() {
        // The budget is reset even when no path is stored, so canContinueToUse's null check is
        // what ends such a run.
        this.routeTicks = ROUTE_TICK_LIMIT;
        if (this.selectedPath == null || this.selectedNavigation == null) {
            return;
        }
        // Walking is slow (0.45); air hops and landings both fly at 1.0.
        double speed = this.selectedIntent == MovementIntent.GROUND
                ? GROUND_SPEED_MODIFIER
                : FLIGHT_SPEED_MODIFIER;
        if (this.selectedIntent == MovementIntent.GROUND) {
            this.moho.finishControlledFlight();
        } else if (this.selectedIntent == MovementIntent.AIR) {
            this.moho.beginControlledFlight(MAX_AMBIENT_FLIGHT_RISE);
        } else {
            this.moho.continueControlledFlight();
        }
        this.selectedNavigation.moveTo(this.selectedPath, speed);
    }

    @Override
    public void tick() {
        // Each tick spends one unit of the route budget, so a run lasts at most 200 ticks unless a
        // landing route resets it.
        this.routeTicks--;
        // landingRetryTicks is 0 after stop, so the first check after an air hop finishes
        // pre-decrements to -1 and tries a landing at once; failures then retry every adjusted 10
        // ticks.
        if (this.selectedIntent == MovementIntent.AIR
                && this.selectedNavigation != null
                && this.selectedNavigation.isDone()
                && --this.landingRetryTicks <= 0) {
            this.landingRetryTicks = this.adjustedTickDelay(LANDING_RETRY_INTERVAL_TICKS);
            this.tryBeginLandingRoute();
        }
    }

    @Override
    public void stop() {
        if (this.selectedNavigation != null) {
            this.selectedNavigation.stop();
        }
        this.selectedPath = null;
        this.selectedNavigation = null;
        this.routeTicks = 0;
        this.landingRetryTicks = 0;
        // Leaving a route while still in water delays the next urgent attempt by 20 ticks, as
        // canUse does.
        if (this.moho.isInWaterOrBubble()) {
            this.nextUrgentRouteAttemptTick = this.moho.tickCount + URGENT_ROUTE_RETRY_INTERVAL_TICKS;
        }
    }

    /**
     * Babies always walk; a grounded adult that is not in water walks 30% of the time and hops
     * into the air otherwise; an adult in water or already airborne always looks for a landing.
     */
    private MovementIntent chooseIntent(boolean urgentWaterExit) {
        if (this.moho.isBaby()) {
            return MovementIntent.GROUND;
        }
        if (!urgentWaterExit && this.moho.onGround()) {
            if (this.moho.onGround()) {
                return this.moho.getRandom().nextDouble() < GROUND_WALK_CHANCE
                        ? MovementIntent.GROUND
                        : MovementIntent.AIR;
            }
            return MovementIntent.LANDING;
        }
        return MovementIntent.LANDING;
    }

    /**
     * Samples up to six hover positions in a quarter-turn cone around the look direction, and
     * keeps one only if it is at least 1 block above the Moho, no higher than ceilingY, in a
     * loaded chunk, free of fluid and has nothing solid directly beneath it.
     */
    @Nullable
    private Vec3 findAirTarget(double ceilingY) {
        Vec3 view = this.moho.getViewVector(0.0F);
        for (int attempt = 0; attempt < TARGET_ATTEMPTS; attempt++) {
            Vec3 target = HoverRandomPos.getPos(
                    this.moho,
                    AIR_HORIZONTAL_RANGE,
                    AIR_VERTICAL_RANGE,
                    view.x,
                    view.z,
                    (float) (Math.PI / 2),
                    3,
                    1);
            if (target == null || target.y < this.moho.getY() + MIN_TAKEOFF_TARGET_RISE || target.y > ceilingY) {
                continue;
            }
            BlockPos feet = BlockPos.containing(target);
            if (this.moho.level().hasChunkAt(feet)
                    && this.moho.level().getFluidState(feet).isEmpty()
                    && this.moho.level().getBlockState(feet.below())
                            .getCollisionShape(this.moho.level(), feet.below())
                            .isEmpty()) {
                return target;
            }
        }
        return null;
    }

    /**
     * Called from tick after an air hop finishes: it looks for ground within 10 blocks and up to
     * 16 blocks of height difference, and on success turns the run into a LANDING route with a
     * fresh 200-tick budget.
     */
    private void tryBeginLandingRoute() {
        Vec3 candidate = this.findSurfaceTarget(
                LANDING_HORIZONTAL_RANGE,
                MAX_LANDING_VERTICAL_DIFFERENCE,
                this.getLandingCeilingY());
        if (candidate == null
                || this.moho.distanceToSqr(candidate) < MIN_TARGET_DISTANCE_SQR
                || !this.isCollisionSafe(candidate, MovementIntent.LANDING)) {
            return;
        }

        PathNavigation navigation = this.moho.getFlyingNavigation();
        Path path = navigation.createPath(BlockPos.containing(candidate), 0);
        // From now on canContinueToUse ends the goal when this landing navigation is done, because
        // the intent is no longer AIR.
        if (path != null && path.canReach()) {
            this.selectedPath = path;
            this.selectedNavigation = navigation;
            this.selectedIntent = MovementIntent.LANDING;
            this.routeTicks = ROUTE_TICK_LIMIT;
            this.moho.continueControlledFlight();
            navigation.moveTo(this.selectedPath, FLIGHT_SPEED_MODIFIER);
        }
    }

    /**
     * Tries eight random columns around the Moho and returns the bottom centre of the first free
     * surface block that lies within maxVerticalDifference of the Moho's block Y and no higher
     * than maxSurfaceY, or null when none qualifies.
     */
    @Nullable
    private Vec3 findSurfaceTarget(int horizontalRange, int maxVerticalDifference, double maxSurfaceY) {
        BlockPos origin = this.moho.blockPosition();
        for (int sample = 0; sample < SURFACE_SAMPLES_PER_ATTEMPT; sample++) {
            // nextInt(2r+1)-r spreads offsets evenly over -r..r; with r = 8 that is -8..8 on each
            // axis.
            int x = origin.getX() + this.moho.getRandom().nextInt(horizontalRange * 2 + 1) - horizontalRange;
            int z = origin.getZ() + this.moho.getRandom().nextInt(horizontalRange * 2 + 1) - horizontalRange;
            BlockPos loadedProbe = new BlockPos(x, origin.getY(), z);
            if (!this.moho.level().hasChunkAt(loadedProbe)) {
                continue;
            }

            // The MOTION_BLOCKING height is the first Y above the topmost motion-blocking block,
            // so it is where feet would rest.
            int surfaceY = this.moho.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // For a walk from block Y 64, a surface at 66 fails the 1-block difference even before
            // the ceiling of Y + 1 is checked.
            if (Math.abs(surfaceY - origin.getY()) > maxVerticalDifference || surfaceY > maxSurfaceY) {
                continue;
            }

            BlockPos feet = new BlockPos(x, surfaceY, z);
            BlockPos support = feet.below();
            // Feet and support must be dry, feet and head blocks must have no collision shape, and
            // the support must be standable for this entity.
            if (this.moho.level().getFluidState(feet).isEmpty()
                    && this.moho.level().getFluidState(support).isEmpty()
                    && this.moho.level().getBlockState(feet).getCollisionShape(this.moho.level(), feet).isEmpty()
                    && this.moho.level().getBlockState(feet.above())
                            .getCollisionShape(this.moho.level(), feet.above()).isEmpty()
                    && this.moho.level().getBlockState(support)
                            .entityCanStandOn(this.moho.level(), support, this.moho)) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        return null;
    }

    /**
     * An active flight session's ceiling caps landings; otherwise they are capped 5 blocks above
     * the current Y.
     */
    private double getLandingCeilingY() {
        return this.moho.hasControlledFlightSession()
                ? this.moho.getControlledFlightCeilingY()
                : this.moho.getY() + MAX_AMBIENT_FLIGHT_RISE;
    }

    /**
     * Shifts the Moho's current bounding box onto the target and checks it for block and entity
     * collisions; air targets must also have an empty collision shape below them, while walking
     * and landing targets need a block the Moho can stand on.
     */
    private boolean isCollisionSafe(Vec3 target, MovementIntent intent) {
        BlockPos targetPos = BlockPos.containing(target);
        if (!this.moho.level().hasChunkAt(targetPos) || !this.moho.level().getFluidState(targetPos).isEmpty()) {
            return false;
        }
        AABB targetBounds = this.moho.getBoundingBox()
                .move(target.x - this.moho.getX(), target.y - this.moho.getY(), target.z - this.moho.getZ());
        if (!this.moho.level().noCollision(this.moho, targetBounds)) {
            return false;
        }
        if (intent == MovementIntent.AIR) {
            return this.moho.level().getBlockState(targetPos.below())
                    .getCollisionShape(this.moho.level(), targetPos.below())
                    .isEmpty();
        }
        return this.moho.level().getBlockState(targetPos.below())
                .entityCanStandOn(this.moho.level(), targetPos.below(), this.moho);
    }

    /**
     * GROUND walks, AIR takes off, and LANDING flies down onto a standable surface.
     */
    private enum MovementIntent {
        GROUND,
        AIR,
        LANDING;
    }
}
