/*
 * Runs a rhinoceros charge as an AI goal. It locks onto a heading, turns toward the target by at
 * most 3 degrees per tick, and feeds a point ahead of the body to the move control instead of
 * pathfinding. Each tick it breaks tagged blocks in its path, checks for a solid wall at body
 * height, and damages and shoves each overlapping living entity at most once. It also tracks
 * whether the target was reached and is now pulling away. The shared ramDirection and ramYaw drive
 * the probes, particles, hit tests and knockback, and the finished flag makes canContinueToUse
 * fail once the ram has ended by impact or finishRam.
 */
package com.lannenor.entity.rhinoceros.goal;

import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModBlockTags;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.EventHooks;

public final class RhinocerosRamGoal extends Goal {
    private static final double RAM_SPEED_MULTIPLIER = 1.2D;
    /**
     * Speed modifier passed to the move control each tick. It is also multiplied by the movement
     * speed attribute to estimate how far the body travels in one tick, which sizes the block
     * probe.
     */
    private static final double RAM_SPEED_MODIFIER = 2.9484D;
    /**
     * Hard cap on ram length, checked in both tick() and canContinueToUse(); 300 ticks is 15
     * seconds at 20 ticks per second.
     */
    private static final int FAILSAFE_MAX_RAM_TICKS = 300;
    /**
     * Consecutive ticks the target must keep moving away, after having been reached, before the
     * ram ends.
     */
    private static final int TARGET_AWAY_DURATION_TICKS = 30;
    private static final double SECONDS_PER_TICK = 0.05D;
    /**
     * One ram animation loop lasts 0.375 s, which is 7.5 ticks; the foot contact times below are
     * offsets within this loop.
     */
    private static final double RAM_ANIMATION_LOOP_SECONDS = 15.0D / 40.0D;
    /**
     * Front and rear foot contact times inside the loop, 0.04 s and 0.17 s; a pair of feet emits
     * dust in the tick whose time window contains its contact time.
     */
    private static final double FRONT_FOOT_CONTACT_SECONDS = 2.0D / 50.0D;
    private static final double REAR_FOOT_CONTACT_SECONDS = 8.5D / 50.0D;
    /**
     * Foot positions relative to the entity's centre: the lateral offset runs along the side axis
     * and the forward offset along ramDirection, so the negative rear offset places the rear feet
     * behind the centre.
     */
    private static final double FRONT_FOOT_LATERAL_OFFSET = 0.4375D;
    private static final double FRONT_FOOT_FORWARD_OFFSET = 0.90625D;
    private static final double REAR_FOOT_LATERAL_OFFSET = 0.5D;
    private static final double REAR_FOOT_FORWARD_OFFSET = -1.34375D;
    private static final double FOOT_PARTICLE_Y_OFFSET = 0.08D;
    private static final float MAX_TURN_DEGREES_PER_TICK = 3.0F;
    private static final double STEERING_LOOK_AHEAD_DISTANCE = 8.0D;
    private static final double BLOCK_PROBE_MIN_DISTANCE = 0.5D;
    private static final double BLOCK_PROBE_PADDING = 0.1D;
    private static final double HARD_COLLISION_CONTACT_PADDING = 0.18D;
    /**
     * Only collision shapes reaching higher than 1.05 above the feet count as a hard obstacle, so
     * low blocks never end the ram; the top of each probe is inset by the value below.
     */
    private static final double HARD_COLLISION_MIN_HEIGHT_ABOVE_FEET = 1.05D;
    private static final double HARD_COLLISION_VERTICAL_INSET = 0.05D;
    private static final double ENTITY_HIT_PADDING = 0.2D;
    /**
     * The entity hit strip reaches this far forward from the entity's centre, with the half width
     * below on each side of the heading.
     */
    private static final double RAM_FORWARD_REACH = 2.7D;
    private static final double RAM_FORWARD_HALF_WIDTH = 0.65D;
    private static final double RAM_VERTICAL_REACH = 0.1D;
    /**
     * Horizontal edge-to-edge gap at or below which the target counts as reached.
     */
    private static final double TARGET_REACHED_EDGE_DISTANCE = 2.0D;
    /**
     * Per-tick growth in edge distance must exceed this to count as moving away, so small jitter
     * does not.
     */
    private static final double TARGET_DISTANCE_TREND_EPSILON = 0.01D;
    private static final float RAM_DAMAGE_WITH_HORN = 20.0F;
    private static final float RAM_DAMAGE_WITHOUT_HORN = 12.0F;
    private static final float HARD_COLLISION_DAMAGE = 10.0F;
    private static final double HARD_COLLISION_RECOIL_SPEED = 0.4D;
    private static final double RAM_KNOCKBACK = 1.5D;
    private static final double RAM_UPWARD_KNOCKBACK = 0.55D;
    /**
     * Squared horizontal speed threshold of 0.01 blocks per tick, below which a vector is too
     * short to use as a heading.
     */
    private static final double MIN_DIRECTION_SPEED_SQR = 1.0E-4D;

    private final Rhinoceros rhinoceros;
    /**
     * Entity ids already struck during this ram; cleared in start and stop, so each entity takes
     * at most one hit per ram.
     */
    private final Set<Integer> hitEntityIds = new HashSet<>();

    /**
     * Unit horizontal heading of the charge, kept in step with ramYaw by updateLimitedSteering.
     */
    private Vec3 ramDirection = Vec3.ZERO;
    private float ramYaw;
    private int ramTicks;
    /**
     * Consecutive ticks in which the target grew farther away after it had been reached.
     */
    private int targetAwayTicks;
    private boolean targetWasReached;
    private boolean attackSoundPlayed;
    /**
     * Edge distance from the previous tick; it starts at infinity, so the first comparison never
     * counts as moving away.
     */
    private double previousTargetEdgeDistance;
    private boolean finished;

    public RhinocerosRamGoal(Rhinoceros rhinoceros) {
        this.rhinoceros = rhinoceros;
        // Claiming movement, look and jump keeps other goals that use these flags from running
        // during the charge.
        this.setFlags(java.util.EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return this.rhinoceros.canStartRam();
    }

    @Override
    public boolean canContinueToUse() {
        // The goal continues only while the ram is unfinished, under the tick cap and out of
        // water, the entity's state is still RAM and it still has a valid threat target.
        return !this.finished
            && this.ramTicks < FAILSAFE_MAX_RAM_TICKS
            && !this.rhinoceros.isInWaterOrBubble()
            && this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.RAM
            && this.rhinoceros.hasValidThreatTarget();
    }

    @Override
    public void start() {
        // All per-ram state is reset here because the same goal instance is reused for every ram.
        this.finished = false;
        this.ramTicks = 0;
        this.targetAwayTicks = 0;
        this.targetWasReached = false;
        this.attackSoundPlayed = false;
        this.previousTargetEdgeDistance = Double.POSITIVE_INFINITY;
        this.hitEntityIds.clear();
        this.rhinoceros.getNavigation().stop();

        // The first matching source sets the heading: current horizontal motion, then the
        // direction to the target, then the body yaw. A rhinoceros already moving at 0.2 blocks
        // per tick keeps that heading even when the target is off to the side, and steering then
        // turns it by 3 degrees per tick.
        Vec3 movement = this.rhinoceros.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
        Vec3 targetDirection = this.directionToTarget();
        this.ramDirection = movement.horizontalDistanceSqr() >= MIN_DIRECTION_SPEED_SQR
            ? movement.normalize()
            : targetDirection.horizontalDistanceSqr() >= MIN_DIRECTION_SPEED_SQR
                ? targetDirection.normalize()
                : directionFromYaw(this.rhinoceros.yBodyRot);
        this.ramYaw = yawFromDirection(this.ramDirection);
        this.rhinoceros.startRam();
    }

    @Override
    public void tick() {
        LivingEntity target = this.rhinoceros.getTarget();
        // A lost target, or a ram already ended by impact, ends the goal here; finishRam returns
        // at once when finished is set, so an impact never also triggers the normal finish.
        if (target == null || this.finished) {
            this.finishRam();
            return;
        }

        // The ram moves straight through the move control, so pathfinding stays stopped.
        this.rhinoceros.getNavigation().stop();
        // Steering runs first so that the probes, particles and hits below all use this tick's
        // heading.
        this.updateLimitedSteering(target);
        this.spawnTimedFootParticles();
        // Tagged blocks are broken before the wall check, so a breakable block in front is cleared
        // instead of being treated as an obstacle.
        this.breakTaggedBlocksAhead();
        // The wall check is skipped on the first tick. An impact returns before driving, hitting
        // or counting the tick.
        if (this.ramTicks > 0 && this.hasHardObstacleAfterTaggedBlockBreaking()) {
            this.hitHardObstacle();
            return;
        }
        this.driveStraightAhead();
        this.hitIntersectingEntities();
        this.updateTargetDistanceState(target);

        // ramTicks also times the foot particles, since each tick covers 0.05 s of the animation
        // loop.
        this.ramTicks++;
        if (this.targetAwayTicks >= TARGET_AWAY_DURATION_TICKS
            || this.ramTicks >= FAILSAFE_MAX_RAM_TICKS) {
            this.finishRam();
        }
    }

    @Override
    public void stop() {
        this.stopMovementCommands();
        // The entity's finishRam is called only while its state is still RAM, so any other state
        // is left untouched.
        if (this.rhinoceros.getBehaviorState() == RhinocerosBehaviorState.RAM) {
            this.rhinoceros.finishRam();
        }
        this.hitEntityIds.clear();
        this.ramDirection = Vec3.ZERO;
    }

    /**
     * Turns ramYaw toward the target by at most 3 degrees and rebuilds ramDirection from it, using
     * yaw 0 as facing +Z. For a target straight along +X, atan2(0, 1) is 0°, minus 90 gives -90°;
     * from ramYaw 0 the delta is clamped to -3, so the heading becomes -3°. wrapDegrees takes the
     * shorter way round, so a desired 350° turns as -10°.
     */
    private void updateLimitedSteering(LivingEntity target) {
        double deltaX = target.getX() - this.rhinoceros.getX();
        double deltaZ = target.getZ() - this.rhinoceros.getZ();
        // A target almost directly above or below gives no horizontal direction, so the heading is
        // kept.
        if (deltaX * deltaX + deltaZ * deltaZ > 1.0E-6D) {
            float desiredYaw = (float) (Mth.atan2(deltaZ, deltaX) * Mth.RAD_TO_DEG)
                - 90.0F;
            float yawDelta = Mth.wrapDegrees(desiredYaw - this.ramYaw);
            this.ramYaw += Mth.clamp(
                yawDelta,
                -MAX_TURN_DEGREES_PER_TICK,
                MAX_TURN_DEGREES_PER_TICK
            );
            this.ramDirection = directionFromYaw(this.ramYaw);
        }

        // Yaw, body and head rotation are all pinned to the heading so the model faces the way it
        // charges.
        this.rhinoceros.setYRot(this.ramYaw);
        this.rhinoceros.yBodyRot = this.ramYaw;
        this.rhinoceros.yHeadRot = this.ramYaw;
    }

    /**
     * Unnormalized horizontal vector to the target, or zero without a target; it is used only to
     * choose the starting heading.
     */
    private Vec3 directionToTarget() {
        LivingEntity target = this.rhinoceros.getTarget();
        return target == null
            ? Vec3.ZERO
            : new Vec3(
                target.getX() - this.rhinoceros.getX(),
                0.0D,
                target.getZ() - this.rhinoceros.getZ()
            );
    }

    /**
     * The wanted position is 8 blocks ahead along the heading at the current height. It is renewed
     * every tick, so the point moves with the body and is never reached.
     */
    private void driveStraightAhead() {
        this.rhinoceros.getMoveControl().setWantedPosition(
            this.rhinoceros.getX() + this.ramDirection.x * STEERING_LOOK_AHEAD_DISTANCE,
            this.rhinoceros.getY(),
            this.rhinoceros.getZ() + this.ramDirection.z * STEERING_LOOK_AHEAD_DISTANCE,
            RAM_SPEED_MODIFIER
        );
    }

    private void spawnTimedFootParticles() {
        if (!this.rhinoceros.onGround()
            || !(this.rhinoceros.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Tick n covers the animation time window from n × 0.05 s to 0.05 s later.
        double tickWindowStart = this.ramTicks * SECONDS_PER_TICK;
        double tickWindowEnd = tickWindowStart + SECONDS_PER_TICK;
        if (crossesLoopEvent(tickWindowStart, tickWindowEnd, FRONT_FOOT_CONTACT_SECONDS)) {
            this.spawnFootPair(serverLevel, FRONT_FOOT_LATERAL_OFFSET, FRONT_FOOT_FORWARD_OFFSET);
        }
        if (crossesLoopEvent(tickWindowStart, tickWindowEnd, REAR_FOOT_CONTACT_SECONDS)) {
            this.spawnFootPair(serverLevel, REAR_FOOT_LATERAL_OFFSET, REAR_FOOT_FORWARD_OFFSET);
        }
    }

    /**
     * The lateral offset is mirrored to cover the feet on both sides.
     */
    private void spawnFootPair(
        ServerLevel serverLevel,
        double lateralOffset,
        double forwardOffset
    ) {
        this.spawnFootParticles(serverLevel, lateralOffset, forwardOffset);
        this.spawnFootParticles(serverLevel, -lateralOffset, forwardOffset);
    }

    /**
     * Converts foot offsets into world coordinates, using (dir.z, -dir.x) as the side axis and dir
     * as forward. For heading (0, 0, 1), a front foot at lateral 0.4375 and forward 0.90625 lands
     * at x + 0.4375 and z + 0.90625.
     */
    private void spawnFootParticles(
        ServerLevel serverLevel,
        double lateralOffset,
        double forwardOffset
    ) {
        double x = this.rhinoceros.getX()
            + this.ramDirection.z * lateralOffset
            + this.ramDirection.x * forwardOffset;
        double z = this.rhinoceros.getZ()
            - this.ramDirection.x * lateralOffset
            + this.ramDirection.z * forwardOffset;
        double y = this.rhinoceros.getY() + FOOT_PARTICLE_Y_OFFSET;
        // Four dirt block particles per foot are followed by two poof particles placed 0.05
        // higher.
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
            x,
            y,
            z,
            4,
            0.16D,
            0.03D,
            0.16D,
            0.05D
        );
        serverLevel.sendParticles(
            ParticleTypes.POOF,
            x,
            y + 0.05D,
            z,
            2,
            0.12D,
            0.04D,
            0.12D,
            0.01D
        );
    }

    /**
     * Tells whether an event that repeats every loop falls in the window above windowStart up to
     * windowEnd, with a tiny tolerance at the end. For the front foot at 0.04 s, tick 0's window
     * 0–0.05 gives floor(-0.107) + 1 = 0, so the event at 0.04 fires. Tick 8's window 0.4–0.45
     * gives floor(0.96) + 1 = 1, so the next event at 0.415 fires.
     */
    private static boolean crossesLoopEvent(
        double windowStart,
        double windowEnd,
        double eventTime
    ) {
        double nextLoopIndex = Math.floor(
            (windowStart - eventTime) / RAM_ANIMATION_LOOP_SECONDS
        ) + 1.0D;
        double nextEventTime = eventTime + nextLoopIndex * RAM_ANIMATION_LOOP_SECONDS;
        return nextEventTime <= windowEnd + 1.0E-9D;
    }

    /**
     * Breaks every block in the forward probe that passes canBreakTaggedBlock, with drops and with
     * the rhinoceros as the breaker.
     */
    private void breakTaggedBlocksAhead() {
        Level level = this.rhinoceros.level();
        // Blocks are only broken when the griefing event allows it.
        boolean canBreak = EventHooks.canEntityGrief(level, this.rhinoceros);
        if (!canBreak) {
            return;
        }

        AABB probe = this.createForwardBlockProbe();
        for (BlockPos cursor : BlockPos.betweenClosed(
            Mth.floor(probe.minX),
            Mth.floor(probe.minY),
            Mth.floor(probe.minZ),
            Mth.floor(probe.maxX),
            Mth.floor(probe.maxY),
            Mth.floor(probe.maxZ)
        )) {
            // The iterated position is a reused mutable cursor, so a fixed copy is taken for the
            // level calls.
            BlockPos pos = cursor.immutable();
            // Positions that are not loaded are skipped instead of being queried.
            if (!level.isLoaded(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (!canBreakTaggedBlock(level, pos, state)) {
                continue;
            }

            level.destroyBlock(pos, true, this.rhinoceros);
        }
    }

    /**
     * Only blocks in the rhinoceros-breakable tag qualify, and any tagged block that is not a
     * wooden barrel breaks outright.
     */
    private static boolean canBreakTaggedBlock(
        Level level,
        BlockPos pos,
        BlockState state
    ) {
        if (!state.is(ModBlockTags.RHINOCEROS_BREAKABLE)) {
            return false;
        }

        // Wooden barrels only break when empty and without a pending loot table.
        if (!state.is(Tags.Blocks.BARRELS_WOODEN)) {
            return true;
        }
        // A barrel without a Container block entity is never broken. A barrel whose saved data
        // holds a LootTable string is also kept, and any other barrel breaks only when empty.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof Container container) {
            if (blockEntity.saveWithoutMetadata(level.registryAccess())
                .contains("LootTable", Tag.TAG_STRING)) {
                return false;
            }
            return container.isEmpty();
        }
        return false;
    }

    /**
     * The bounding box is stretched forward by the estimated travel this tick plus padding,
     * widened sideways by the padding and left unchanged in height. For example, a movement speed
     * attribute of 0.25 gives 0.25 × 2.9484 ≈ 0.737, plus 0.1 gives 0.837, above the 0.5 minimum.
     */
    private AABB createForwardBlockProbe() {
        double movementPerTick =
            this.rhinoceros.getAttributeValue(Attributes.MOVEMENT_SPEED) * RAM_SPEED_MODIFIER;
        double probeDistance = Math.max(
            BLOCK_PROBE_MIN_DISTANCE,
            movementPerTick + BLOCK_PROBE_PADDING
        );
        return this.rhinoceros.getBoundingBox()
            .expandTowards(
                this.ramDirection.x * probeDistance,
                0.0D,
                this.ramDirection.z * probeDistance
            )
            .inflate(BLOCK_PROBE_PADDING, 0.0D, BLOCK_PROBE_PADDING);
    }

    /**
     * Takes the upper-body slice of the forward probe, from 1.05 above the feet to just under the
     * top.
     */
    private boolean hasHardObstacleAhead() {
        AABB bounds = this.createForwardBlockProbe();
        AABB upperBodyProbe = new AABB(
            bounds.minX,
            this.rhinoceros.getBoundingBox().minY
                + HARD_COLLISION_MIN_HEIGHT_ABOVE_FEET,
            bounds.minZ,
            bounds.maxX,
            bounds.maxY - HARD_COLLISION_VERTICAL_INSET,
            bounds.maxZ
        );
        return this.hasBlockCollision(upperBodyProbe);
    }

    /**
     * Called after the tagged blocks are broken, so blocks cleared this tick no longer count as
     * obstacles.
     */
    private boolean hasHardObstacleAfterTaggedBlockBreaking() {
        // The contact strip in front is always checked. The forward probe only counts once the
        // entity reports a horizontal collision, so a wall further ahead does not end the ram
        // before contact.
        return this.hasHardObstacleAtContact()
            || this.rhinoceros.horizontalCollision && this.hasHardObstacleAhead();
    }

    /**
     * Uses the same upper-body slice, but reaching only 0.18 past the body, to catch walls the
     * rhinoceros is already touching.
     */
    private boolean hasHardObstacleAtContact() {
        AABB bounds = this.rhinoceros.getBoundingBox().expandTowards(
            this.ramDirection.x * HARD_COLLISION_CONTACT_PADDING,
            0.0D,
            this.ramDirection.z * HARD_COLLISION_CONTACT_PADDING
        );
        AABB contactProbe = new AABB(
            bounds.minX,
            bounds.minY + HARD_COLLISION_MIN_HEIGHT_ABOVE_FEET,
            bounds.minZ,
            bounds.maxX,
            bounds.maxY - HARD_COLLISION_VERTICAL_INSET,
            bounds.maxZ
        );
        return this.hasBlockCollision(contactProbe);
    }

    private boolean hasBlockCollision(AABB probe) {
        return this.rhinoceros.level()
            .getBlockCollisions(this.rhinoceros, probe)
            .iterator()
            .hasNext();
    }

    /**
     * Each entity passing both filters takes 20 damage if the rhinoceros has its horn and 12
     * without it.
     */
    private void hitIntersectingEntities() {
        AABB hitArea = this.createRamEntityQueryArea();
        for (LivingEntity entity : this.rhinoceros.level().getEntitiesOfClass(
            LivingEntity.class,
            hitArea,
            candidate -> this.canHitDuringRam(candidate) && this.isWithinRamHitArea(candidate)
        )) {
            // The id is recorded before hurt is called, so an entity whose hurt fails is not tried
            // again during this ram.
            if (!this.hitEntityIds.add(entity.getId())) {
                continue;
            }

            float ramDamage = this.rhinoceros.hasHorn()
                ? RAM_DAMAGE_WITH_HORN
                : RAM_DAMAGE_WITHOUT_HORN;
            if (entity.hurt(
                this.rhinoceros.damageSources().mobAttack(this.rhinoceros),
                ramDamage
            )) {
                // The attack sound plays at most once per ram; knockback and the advancement only
                // follow a hit that took effect.
                if (!this.attackSoundPlayed) {
                    this.rhinoceros.playRhinocerosAttackSound();
                    this.attackSoundPlayed = true;
                }
                this.knockEntityAside(entity);
                if (entity instanceof ServerPlayer player) {
                    ForgeEventBusEvents.awardAnimaliaAdvancement(
                        player,
                        ForgeEventBusEvents.PIERCING_ADVANCEMENT,
                            "hit_by_rhinoceros_ram"
                    );
                }
            }
        }
    }

    /**
     * Builds a broad axis-aligned search box over the forward reach, the side width and the
     * padding. isWithinRamHitArea then trims it to the strip along the heading, since on diagonal
     * headings the box is wider than the strip.
     */
    private AABB createRamEntityQueryArea() {
        return this.rhinoceros.getBoundingBox()
            .expandTowards(
                this.ramDirection.x * RAM_FORWARD_REACH,
                0.0D,
                this.ramDirection.z * RAM_FORWARD_REACH
            )
            .inflate(
                RAM_FORWARD_HALF_WIDTH + ENTITY_HIT_PADDING,
                RAM_VERTICAL_REACH,
                RAM_FORWARD_HALF_WIDTH + ENTITY_HIT_PADDING
            );
    }

    /**
     * An entity counts if it touches the slightly inflated body. Otherwise it counts if, within
     * the vertical reach, its box projected onto the heading and side axes overlaps a strip from
     * the centre to 2.7 ahead and 0.65 to each side. With heading +Z, a target centred 2.0 ahead
     * and 0.3 aside with half size 0.3 spans 1.7–2.3 forward and 0.3 ≤ 0.95 sideways, so it is
     * hit.
     */
    private boolean isWithinRamHitArea(LivingEntity entity) {
        AABB rhinocerosBounds = this.rhinoceros.getBoundingBox();
        AABB targetBounds = entity.getBoundingBox();
        AABB bodyHitArea = rhinocerosBounds.inflate(ENTITY_HIT_PADDING, RAM_VERTICAL_REACH, ENTITY_HIT_PADDING);
        if (bodyHitArea.intersects(targetBounds)) {
            return true;
        }
        if (targetBounds.maxY < rhinocerosBounds.minY - RAM_VERTICAL_REACH
            || targetBounds.minY > rhinocerosBounds.maxY + RAM_VERTICAL_REACH) {
            return false;
        }

        double targetCenterX = (targetBounds.minX + targetBounds.maxX) * 0.5D;
        double targetCenterZ = (targetBounds.minZ + targetBounds.maxZ) * 0.5D;
        double relativeX = targetCenterX - this.rhinoceros.getX();
        double relativeZ = targetCenterZ - this.rhinoceros.getZ();
        double targetHalfX = targetBounds.getXsize() * 0.5D;
        double targetHalfZ = targetBounds.getZsize() * 0.5D;
        double rightX = this.ramDirection.z;
        double rightZ = -this.ramDirection.x;
        double forwardCenter = relativeX * this.ramDirection.x
            + relativeZ * this.ramDirection.z;
        // The extents are the target box's half size projected onto each axis, which keeps its
        // corners inside the test on diagonal headings.
        double forwardExtent = Math.abs(this.ramDirection.x) * targetHalfX
            + Math.abs(this.ramDirection.z) * targetHalfZ;
        double lateralCenter = relativeX * rightX + relativeZ * rightZ;
        double lateralExtent = Math.abs(rightX) * targetHalfX
            + Math.abs(rightZ) * targetHalfZ;

        return forwardCenter + forwardExtent >= 0.0D
            && forwardCenter - forwardExtent <= RAM_FORWARD_REACH
            && Math.abs(lateralCenter) <= RAM_FORWARD_HALF_WIDTH + lateralExtent;
    }

    /**
     * Pushes the entity sideways, away from the heading line on the side it already stands on, and
     * lifts it.
     */
    private void knockEntityAside(LivingEntity entity) {
        Vec3 lateral = new Vec3(-this.ramDirection.z, 0.0D, this.ramDirection.x);
        Vec3 relativePosition = entity.position().subtract(this.rhinoceros.position());
        double side = relativePosition.dot(lateral);
        if (Math.abs(side) < 1.0E-6D) {
            // An entity exactly on the heading line is sent to a side chosen by its id parity.
            side = (entity.getId() & 1) == 0 ? 1.0D : -1.0D;
        }

        Vec3 pushDirection = side >= 0.0D ? lateral : lateral.scale(-1.0D);
        // knockback pushes away from the given x and z, so the negated vector moves the entity
        // along pushDirection.
        entity.knockback(
            RAM_KNOCKBACK,
            -pushDirection.x,
            -pushDirection.z
        );
        Vec3 movement = entity.getDeltaMovement();
        // Sets the vertical speed to at least 0.55, keeping any larger upward speed.
        entity.setDeltaMovement(
            movement.x,
            Math.max(movement.y, RAM_UPWARD_KNOCKBACK),
            movement.z
        );
        entity.hurtMarked = true;
    }

    /**
     * Excludes the rhinoceros itself, dead or removed entities, every rhinoceros, and players in
     * creative or spectator mode.
     */
    private boolean canHitDuringRam(LivingEntity entity) {
        return entity != this.rhinoceros
            && entity.isAlive()
            && !entity.isRemoved()
            && !(entity instanceof Rhinoceros)
            && (!(entity instanceof Player player)
                || !player.isCreative() && !player.isSpectator());
    }

    /**
     * Before the target is first reached, nothing is counted. After that, each tick whose distance
     * grows by more than 0.01 over the previous tick adds an away tick, and any other tick resets
     * the count. For example, after reaching at 1.5, readings of 2.3, 2.6 and 2.9 add three away
     * ticks, so only 30 ticks of steady retreat end the ram.
     */
    private void updateTargetDistanceState(LivingEntity target) {
        double edgeDistance = horizontalEdgeDistance(
            this.rhinoceros.getBoundingBox(),
            target.getBoundingBox()
        );
        if (edgeDistance <= TARGET_REACHED_EDGE_DISTANCE) {
            this.targetWasReached = true;
            this.targetAwayTicks = 0;
        } else if (this.targetWasReached) {
            if (edgeDistance > this.previousTargetEdgeDistance + TARGET_DISTANCE_TREND_EPSILON) {
                this.targetAwayTicks++;
            } else {
                this.targetAwayTicks = 0;
            }
        }
        this.previousTargetEdgeDistance = edgeDistance;
    }

    /**
     * Ends the ram against a wall: the rhinoceros takes 10 damage and drops its large horn, and if
     * still alive it recoils and starts its comedown. finished is set first, so a repeat call and
     * the next tick's finishRam both return early.
     */
    private void hitHardObstacle() {
        if (this.finished) {
            return;
        }

        this.finished = true;
        this.stopMovementCommands();
        this.rhinoceros.hurt(
            this.rhinoceros.damageSources().flyIntoWall(),
            HARD_COLLISION_DAMAGE
        );
        this.rhinoceros.dropLargeHorn();
        if (this.rhinoceros.isAlive()) {
            this.applyWallRecoil();
            this.rhinoceros.startComedown();
        }
    }

    /**
     * Moves the body back along the reversed heading at 0.4 blocks per tick, keeping its vertical
     * speed.
     */
    private void applyWallRecoil() {
        Vec3 movement = this.rhinoceros.getDeltaMovement();
        this.rhinoceros.setDeltaMovement(
            -this.ramDirection.x * HARD_COLLISION_RECOIL_SPEED,
            movement.y,
            -this.ramDirection.z * HARD_COLLISION_RECOIL_SPEED
        );
        this.rhinoceros.hurtMarked = true;
    }

    private void finishRam() {
        if (this.finished) {
            return;
        }

        this.finished = true;
        this.stopMovementCommands();
        this.rhinoceros.finishRam();
    }

    /**
     * Clears the path and parks the move control at the current position with speed 0. It then
     * zeroes forward and strafe input and the horizontal velocity, but keeps the vertical speed so
     * the body still falls.
     */
    private void stopMovementCommands() {
        this.rhinoceros.getNavigation().stop();
        this.rhinoceros.getMoveControl().setWantedPosition(
            this.rhinoceros.getX(),
            this.rhinoceros.getY(),
            this.rhinoceros.getZ(),
            0.0D
        );
        this.rhinoceros.setSpeed(0.0F);
        this.rhinoceros.setXxa(0.0F);
        this.rhinoceros.setZza(0.0F);
        Vec3 movement = this.rhinoceros.getDeltaMovement();
        this.rhinoceros.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). yawFromDirection reverses this: atan2(1,
     * 0) is 90°, minus 90 gives 0 for +Z.
     */
    private static Vec3 directionFromYaw(float yaw) {
        double radians = yaw * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin((float) radians), 0.0D, Mth.cos((float) radians));
    }

    private static float yawFromDirection(Vec3 direction) {
        return (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG)
            - 90.0F;
    }

    /**
     * Returns the shortest horizontal gap between two boxes, or 0 when they overlap on both axes.
     * Gaps of 3 on X and 4 on Z give 5, and a gap of 3 on X with Z overlapping gives 3.
     */
    private static double horizontalEdgeDistance(AABB first, AABB second) {
        double xGap = Math.max(0.0D, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double zGap = Math.max(0.0D, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return Math.sqrt(xGap * xGap + zGap * zGap);
    }
}
