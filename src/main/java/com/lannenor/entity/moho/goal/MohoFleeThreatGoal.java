/*
 * Makes a Moho run from the nearest feared living entity. At most once every 10 ticks a scan
 * records the closest entity that the Moho's shouldFearNearby check accepts, and the goal stays
 * active for as long as the Moho reports a fear source position. While fleeing it keeps looking at
 * the threat and, each time its navigation finishes and the repath countdown runs out, plans a new
 * route away from it. Adults try a flight route first and fall back to a ground route only when
 * standing on the ground, while babies only ever run on the ground. Flight routes are kept below a
 * ceiling that is fixed in start and can only be lowered afterwards.
 */
package com.lannenor.entity.moho.goal;

import com.lannenor.entity.Moho;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MohoFleeThreatGoal extends Goal {
    private static final double DETECTION_RADIUS = 10.0D;
    /**
     * Squared radius, so the scan can compare squared distances without taking roots; it also
     * drops entities in the box's corners that are more than 10 blocks away.
     */
    private static final double DETECTION_RADIUS_SQR = DETECTION_RADIUS * DETECTION_RADIUS;
    private static final int THREAT_SCAN_INTERVAL_TICKS = 10;
    private static final int REPATH_INTERVAL_TICKS = 20;
    private static final int ESCAPE_PATH_ATTEMPTS = 6;
    private static final int AIR_ESCAPE_HORIZONTAL_DISTANCE = 14;
    /**
     * Flight escapes cruise about 3 blocks above the Y at which fleeing started.
     */
    private static final int AIR_ESCAPE_CRUISE_HEIGHT = 3;
    private static final double MAX_ESCAPE_FLIGHT_RISE = 5.0D;
    private static final int GROUND_ESCAPE_HORIZONTAL_DISTANCE = 16;
    private static final int GROUND_ESCAPE_VERTICAL_DISTANCE = 7;
    /**
     * Every escape target must be farther from the threat, in squared distance, by at least this
     * much than the Moho is now.
     */
    private static final double MIN_ESCAPE_GAIN_SQR = 4.0D;
    private static final double ADULT_FLIGHT_SPEED_MODIFIER = 1.15D;
    private static final double GROUND_FLEE_SPEED_MODIFIER = 1.25D;
    /**
     * Tried in this order: straight away, then ±30°, ±60° and finally 90° to one side, so the
     * candidates closest to the direct escape line come first.
     */
    private static final double[] ESCAPE_ANGLE_OFFSETS = {
            0.0D,
            Math.PI / 6.0D,
            -Math.PI / 6.0D,
            Math.PI / 3.0D,
            -Math.PI / 3.0D,
            Math.PI / 2.0D
    };

    private final Moho moho;
    /**
     * Tick count before which no new threat scan runs; canUse and tick both go through it.
     */
    private int nextThreatScanTick;
    /**
     * Counts down only while navigation is idle; it is 0 at start, so the first idle tick
     * pre-decrements to -1 and plans a route at once.
     */
    private int repathTicks;
    private double escapeCruiseY;
    private double escapeCeilingY;

    public MohoFleeThreatGoal(Moho moho) {
        this.moho = moho;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Scanning here lets a newly seen threat start the goal; the goal's activity itself
        // follows only the remembered fear source position.
        this.scanForThreatIfDue();
        return this.moho.getFearSourcePosition() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.moho.getFearSourcePosition() != null;
    }

    @Override
    public void start() {
        this.moho.setFleeing(true);
        this.moho.getNavigation().stop();
        this.repathTicks = 0;
        // Example: starting at Y 70 with no flight session gives a ceiling of 75 and a cruise
        // height of min(73, 75) = 73.
        this.escapeCeilingY = this.moho.hasControlledFlightSession()
                ? this.moho.getControlledFlightCeilingY()
                : this.moho.getY() + MAX_ESCAPE_FLIGHT_RISE;
        this.escapeCruiseY = Math.min(
                this.moho.getY() + AIR_ESCAPE_CRUISE_HEIGHT,
                this.escapeCeilingY);

        // Babies flee on the ground; airborne adults keep their controlled flight going.
        if (this.moho.isBaby()) {
            this.moho.finishControlledFlight();
        } else if (!this.moho.onGround()) {
            this.moho.continueControlledFlight();
        }
    }

    @Override
    public void tick() {
        this.scanForThreatIfDue();
        Vec3 threatPosition = this.moho.getFearSourcePosition();
        if (threatPosition == null) {
            return;
        }

        this.moho.getLookControl().setLookAt(
                threatPosition.x,
                threatPosition.y,
                threatPosition.z,
                20.0F,
                this.moho.getMaxHeadXRot());

        // No new route is planned while the current one is still in progress.
        if (!this.moho.getNavigation().isDone()) {
            return;
        }
        if (--this.repathTicks > 0) {
            return;
        }
        this.repathTicks = this.adjustedTickDelay(REPATH_INTERVAL_TICKS);
        this.moveAwayFrom(threatPosition);
    }

    @Override
    public void stop() {
        this.moho.setFleeing(false);
        this.repathTicks = 0;
        this.moho.getNavigation().stop();
    }

    private void scanForThreatIfDue() {
        if (this.moho.tickCount < this.nextThreatScanTick) {
            return;
        }
        this.nextThreatScanTick = this.moho.tickCount + THREAT_SCAN_INTERVAL_TICKS;

        // The search box is the Moho's bounding box grown by 10 blocks on every side.
        AABB searchBounds = this.moho.getBoundingBox().inflate(DETECTION_RADIUS);
        LivingEntity nearest = null;
        double nearestDistanceSqr = DETECTION_RADIUS_SQR;

        for (LivingEntity candidate : this.moho.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBounds,
                this.moho::shouldFearNearby)) {
            double distanceSqr = this.moho.distanceToSqr(candidate);
            // Uses <=, so among entities at equal distance the one listed last wins.
            if (distanceSqr <= nearestDistanceSqr) {
                nearest = candidate;
                nearestDistanceSqr = distanceSqr;
            }
        }

        if (nearest != null) {
            this.moho.rememberFearThreat(nearest);
        }
    }

    private void moveAwayFrom(Vec3 threatPosition) {
        // Babies have only ground routes; adults try to fly first, and a failed flight leads to a
        // ground route only if the adult is standing on the ground, so an airborne adult with no
        // flight route simply waits for the next repath.
        EscapeRoute route = this.moho.isBaby()
                ? this.findGroundEscapeRoute(threatPosition)
                : this.findAirEscapeRoute(threatPosition);
        if (route == null && !this.moho.isBaby() && this.moho.onGround()) {
            route = this.findGroundEscapeRoute(threatPosition);
        }
        if (route == null) {
            return;
        }

        // Flying routes (re)start controlled flight and tighten the escape ceiling to its limit.
        if (route.navigation() == this.moho.getFlyingNavigation()) {
            this.moho.beginControlledFlight(MAX_ESCAPE_FLIGHT_RISE);
            this.escapeCeilingY = Math.min(this.escapeCeilingY, this.moho.getControlledFlightCeilingY());
        } else {
            this.moho.finishControlledFlight();
        }
        route.navigation().moveTo(route.path(), route.speedModifier());
    }

    @Nullable
    private EscapeRoute findAirEscapeRoute(Vec3 threatPosition) {
        // The base direction points from the threat to the Moho; when the threat is almost exactly
        // above or below, that direction is undefined, so a random angle is used instead.
        Vec3 away = this.moho.position().subtract(threatPosition);
        double baseAngle;
        if (away.horizontalDistanceSqr() < 0.0001D) {
            baseAngle = this.moho.getRandom().nextDouble() * Math.PI * 2.0D;
        } else {
            baseAngle = Math.atan2(away.z, away.x);
        }

        double currentThreatDistanceSqr = threatPosition.distanceToSqr(this.moho.position());
        PathNavigation navigation = this.moho.getFlyingNavigation();
        for (int attempt = 0; attempt < ESCAPE_PATH_ATTEMPTS; attempt++) {
            double angle = baseAngle + ESCAPE_ANGLE_OFFSETS[attempt];
            // 14 - nextInt(4) gives a horizontal distance of 11 to 14 blocks.
            double horizontalDistance = AIR_ESCAPE_HORIZONTAL_DISTANCE - this.moho.getRandom().nextInt(4);
            double targetX = this.moho.getX() + Math.cos(angle) * horizontalDistance;
            double targetZ = this.moho.getZ() + Math.sin(angle) * horizontalDistance;

            BlockPos loadedProbe = BlockPos.containing(targetX, this.moho.getY(), targetZ);
            if (!this.moho.level().hasChunkAt(loadedProbe)) {
                continue;
            }

            // Stay a little above the terrain surface; skip candidates whose surface
            // clearance would already exceed the escape ceiling.
            double terrainClearanceY = this.moho.level().getHeight(
                    Heightmap.Types.MOTION_BLOCKING,
                    loadedProbe.getX(),
                    loadedProbe.getZ())
                    + 2.0D
                    + this.moho.getRandom().nextInt(2);
            if (terrainClearanceY > this.escapeCeilingY) {
                continue;
            }
            // The height is the cruise height ±1, raised to at least the terrain clearance and
            // capped at the ceiling; with cruise 73, clearance 68 and ceiling 75 this gives 72, 73
            // or 74.
            double targetY = Math.min(
                    this.escapeCeilingY,
                    Math.max(
                            this.escapeCruiseY + this.moho.getRandom().nextInt(3) - 1.0D,
                            terrainClearanceY));

            Vec3 candidate = new Vec3(targetX, targetY, targetZ);
            // Example: a threat 5 blocks away (25 squared) requires the candidate to be at least
            // 29 squared, about 5.39 blocks, from it.
            if (threatPosition.distanceToSqr(candidate) < currentThreatDistanceSqr + MIN_ESCAPE_GAIN_SQR
                    || !this.isSafeAirTarget(candidate)) {
                continue;
            }

            Path path = navigation.createPath(BlockPos.containing(candidate), 0);
            if (path != null && path.canReach()) {
                return new EscapeRoute(navigation, path, ADULT_FLIGHT_SPEED_MODIFIER);
            }
        }
        return null;
    }

    @Nullable
    private EscapeRoute findGroundEscapeRoute(Vec3 threatPosition) {
        PathNavigation navigation = this.moho.getGroundNavigation();
        double currentThreatDistanceSqr = threatPosition.distanceToSqr(this.moho.position());
        for (int attempt = 0; attempt < ESCAPE_PATH_ATTEMPTS; attempt++) {
            // DefaultRandomPos samples up to 16 blocks horizontally and 7 vertically, biased away
            // from the threat position.
            Vec3 candidate = DefaultRandomPos.getPosAway(
                    this.moho,
                    GROUND_ESCAPE_HORIZONTAL_DISTANCE,
                    GROUND_ESCAPE_VERTICAL_DISTANCE,
                    threatPosition);
            if (candidate == null
                    || threatPosition.distanceToSqr(candidate) < currentThreatDistanceSqr + MIN_ESCAPE_GAIN_SQR) {
                continue;
            }

            Path path = navigation.createPath(BlockPos.containing(candidate), 0);
            if (path != null && path.canReach()) {
                return new EscapeRoute(navigation, path, GROUND_FLEE_SPEED_MODIFIER);
            }
        }
        return null;
    }

    /**
     * Accepts a loaded, fluid-free block strictly inside the world's build limits with nothing
     * solid beneath it, where the Moho's bounding box, shifted onto the candidate, collides with
     * nothing.
     */
    private boolean isSafeAirTarget(Vec3 candidate) {
        BlockPos targetPos = BlockPos.containing(candidate);
        if (!this.moho.level().hasChunkAt(targetPos)
                || targetPos.getY() <= this.moho.level().getMinBuildHeight()
                || targetPos.getY() >= this.moho.level().getMaxBuildHeight() - 1
                || !this.moho.level().getFluidState(targetPos).isEmpty()
                || !this.moho.level().getBlockState(targetPos.below())
                        .getCollisionShape(this.moho.level(), targetPos.below())
                        .isEmpty()) {
            return false;
        }

        AABB targetBounds = this.moho.getBoundingBox()
                .move(
                        candidate.x - this.moho.getX(),
                        candidate.y - this.moho.getY(),
                        candidate.z - this.moho.getZ());
        return this.moho.level().noCollision(this.moho, targetBounds);
    }

    /**
     * Carries the navigation that built the path, so moveAwayFrom can both follow the path and
     * pick the matching flight mode.
     */
    private record EscapeRoute(PathNavigation navigation, Path path, double speedModifier) {
    }
}
