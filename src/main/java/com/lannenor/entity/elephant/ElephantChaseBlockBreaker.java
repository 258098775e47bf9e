/*
 * Breaks blocks in front of a chasing elephant on the server. breakAhead takes a horizontal
 * heading from the current motion or the pursuit target and builds a probe box ahead of the
 * bounding box, sized by speed. It raises that box by the step height when the elephant is blocked
 * or a collision shape sits in its step band. It then destroys the blocks in the box that lie in
 * the forward slice and pass canBreak, stopping after 16.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;
import com.lannenor.registry.ModBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.EventHooks;

public final class ElephantChaseBlockBreaker {
    /**
     * The probe reaches at least 0.65 blocks ahead even when the elephant is slow.
     */
    private static final double MIN_PROBE_DISTANCE = 0.65D;
    private static final double PROBE_PADDING = 0.1D;
    private static final double FRONT_CONTACT_INSET = 0.2D;
    /**
     * Squared length below which a horizontal vector counts as having no direction.
     */
    private static final double DIRECTION_EPSILON_SQR = 1.0E-6D;
    private static final int MAX_BLOCKS_BROKEN_PER_TICK = 16;

    private ElephantChaseBlockBreaker() {
    }

    public static void breakAhead(Elephant elephant, Vec3 pursuitTarget, double speedModifier) {
        Level level = elephant.level();
        // Nothing is broken on the client or when the NeoForge griefing hook denies this entity.
        if (level.isClientSide || !EventHooks.canEntityGrief(level, elephant)) {
            return;
        }

        Vec3 direction = horizontalDirection(elephant, pursuitTarget);
        // Identity comparison works because horizontalDirection returns the Vec3.ZERO constant
        // itself when there is no heading.
        if (direction == Vec3.ZERO) {
            return;
        }

        // Example: speed 0.25 times modifier 1.2 gives 0.3 blocks per tick; 0.3 + 0.1 = 0.4 is
        // below the minimum, so the probe reaches 0.65. At 0.8 per tick it reaches 0.9.
        double movementPerTick = elephant.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        double probeDistance = Math.max(MIN_PROBE_DISTANCE, movementPerTick + PROBE_PADDING);
        AABB elephantBounds = elephant.getBoundingBox();
        // expandTowards stretches the box only on the heading side; inflate then adds a 0.1 margin
        // on both sides in x and z.
        AABB horizontalProbe = elephantBounds
                .expandTowards(direction.x * probeDistance, 0.0D, direction.z * probeDistance)
                .inflate(PROBE_PADDING, 0.0D, PROBE_PADDING);
        double maxStepHeight = Math.max(0.0D, elephant.maxUpStep());
        // The probe grows upward only when the elephant can step at all and is either blocked
        // horizontally or faces a low collision shape, so blocks above a clear path stay intact.
        boolean needsStepClearance = maxStepHeight > 0.0D
                && (elephant.horizontalCollision || hasLoadedStepObstacle(
                        level,
                        elephant,
                        horizontalProbe,
                        elephantBounds,
                        direction,
                        probeDistance,
                        maxStepHeight));
        AABB probe = needsStepClearance
                ? horizontalProbe.expandTowards(0.0D, maxStepHeight, 0.0D)
                : horizontalProbe;

        int brokenBlocks = 0;
        // Subtracting 1e-7 keeps a face lying on a block boundary from taking in the next block:
        // maxX 5.0 floors to 4, not 5.
        for (BlockPos cursor : BlockPos.betweenClosed(
                Mth.floor(probe.minX),
                Mth.floor(probe.minY),
                Mth.floor(probe.minZ),
                Mth.floor(probe.maxX - 1.0E-7D),
                Mth.floor(probe.maxY - 1.0E-7D),
                Mth.floor(probe.maxZ - 1.0E-7D))) {
            // betweenClosed reuses one mutable cursor, so a fixed copy is taken before the
            // position is used.
            BlockPos pos = cursor.immutable();
            if (!level.isLoaded(pos) || !isInForwardSlice(pos, elephantBounds, direction, probeDistance)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            // The count rises only when destroyBlock reports success, and the method stops as soon
            // as 16 blocks are broken this tick.
            if (canBreak(level, pos, state) && level.destroyBlock(pos, true, elephant) && ++brokenBlocks >= MAX_BLOCKS_BROKEN_PER_TICK) {
                return;
            }
        }
    }

    /**
     * Prefers the actual horizontal motion and falls back to the line toward the target when the
     * elephant is nearly still; the result is normalized with y set to 0.
     */
    private static Vec3 horizontalDirection(Elephant elephant, Vec3 pursuitTarget) {
        Vec3 movement = elephant.getDeltaMovement();
        double directionX = movement.x;
        double directionZ = movement.z;
        double lengthSqr = directionX * directionX + directionZ * directionZ;

        if (lengthSqr < DIRECTION_EPSILON_SQR) {
            directionX = pursuitTarget.x - elephant.getX();
            directionZ = pursuitTarget.z - elephant.getZ();
            lengthSqr = directionX * directionX + directionZ * directionZ;
        }

        if (lengthSqr < DIRECTION_EPSILON_SQR) {
            return Vec3.ZERO;
        }

        double inverseLength = 1.0D / Math.sqrt(lengthSqr);
        return new Vec3(directionX * inverseLength, 0.0D, directionZ * inverseLength);
    }

    /**
     * Projects the block centre onto the heading, measured from the elephant's centre, and keeps
     * the block when its projected span overlaps a window from 0.2 inside the front face to
     * probeDistance + 0.1 beyond it. Example: heading +x, a 3-wide elephant centred at 0 and
     * probeDistance 0.65 give a window of 1.3 to 2.25, so the block at x 2 (span 2.0 to 3.0) is
     * kept and the one at x 3 is not.
     */
    private static boolean isInForwardSlice(BlockPos pos, AABB elephantBounds, Vec3 direction, double probeDistance) {
        double elephantCenterX = (elephantBounds.minX + elephantBounds.maxX) * 0.5D;
        double elephantCenterZ = (elephantBounds.minZ + elephantBounds.maxZ) * 0.5D;
        double forwardCenter = (pos.getX() + 0.5D - elephantCenterX) * direction.x
                + (pos.getZ() + 0.5D - elephantCenterZ) * direction.z;
        double blockExtent = 0.5D * (Math.abs(direction.x) + Math.abs(direction.z));
        double elephantExtent = Math.abs(direction.x) * elephantBounds.getXsize() * 0.5D
                + Math.abs(direction.z) * elephantBounds.getZsize() * 0.5D;

        return forwardCenter + blockExtent >= elephantExtent - FRONT_CONTACT_INSET
                && forwardCenter - blockExtent <= elephantExtent + probeDistance + PROBE_PADDING;
    }

    private static boolean hasLoadedStepObstacle(Level level, Elephant elephant, AABB horizontalProbe, AABB elephantBounds,
            Vec3 direction, double probeDistance, double maxStepHeight) {
        // The band starts 1e-5 above the feet so the floor the elephant stands on is not taken as
        // an obstacle.
        double stepMinY = elephantBounds.minY + 1.0E-5D;
        double stepMaxY = elephantBounds.minY + maxStepHeight;
        AABB stepProbe = new AABB(
                horizontalProbe.minX,
                stepMinY,
                horizontalProbe.minZ,
                horizontalProbe.maxX,
                stepMaxY,
                horizontalProbe.maxZ);
        CollisionContext collisionContext = CollisionContext.of(elephant);

        for (BlockPos cursor : BlockPos.betweenClosed(
                Mth.floor(stepProbe.minX),
                Mth.floor(stepProbe.minY),
                Mth.floor(stepProbe.minZ),
                Mth.floor(stepProbe.maxX - 1.0E-7D),
                Mth.floor(stepProbe.maxY - 1.0E-7D),
                Mth.floor(stepProbe.maxZ - 1.0E-7D))) {
            BlockPos pos = cursor.immutable();
            if (!level.isLoaded(pos) || !isInForwardSlice(pos, elephantBounds, direction, probeDistance)) {
                continue;
            }

            // Real collision shapes are tested, so a low shape counts only if it actually reaches
            // into the step band.
            VoxelShape collisionShape = level.getBlockState(pos).getCollisionShape(level, pos, collisionContext);
            if (collisionShape.isEmpty()) {
                continue;
            }

            for (AABB localBounds : collisionShape.toAabbs()) {
                // Shape boxes are block-local, so each is moved to the block position before
                // testing against the world-space probe.
                if (localBounds.move(pos).intersects(stepProbe)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Air, untagged blocks and blocks with negative destroy speed, which the game uses for
     * unbreakable blocks, are refused.
     */
    private static boolean canBreak(Level level, BlockPos pos, BlockState state) {
        if (state.isAir()
                || !state.is(ModBlockTags.ELEPHANT_BREAKABLE)
                || state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }

        // Blocks whose block entity is a Container are never broken.
        return !(level.getBlockEntity(pos) instanceof Container);
    }
}
