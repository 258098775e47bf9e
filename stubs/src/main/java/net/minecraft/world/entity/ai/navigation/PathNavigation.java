// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation: builds straight-line block paths and walks a mob along them.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    private static final int MAX_DROP = 3;
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected float maxDistanceToWaypoint = 0.5F;
    protected boolean canFloat;
    protected boolean canOpenDoors;
    protected boolean canPassDoors = true;
    private boolean isStuck;
    @Nullable
    private BlockPos targetPos;
    private int reachRange;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    // ---- which cells this navigation accepts (the subclasses differ here)

    /** Whether the mob may stand in a cell of this kind. */
    protected boolean accepts(PathType type) {
        return mob.getPathfindingMalus(type) >= 0.0F && (type == PathType.WALKABLE || type == PathType.WATER && canFloat);
    }

    /** Whether a path may rise or sink freely through cells (swimming, flying) instead of following the ground. */
    protected boolean movesFreelyIn(PathType type) {
        return false;
    }

    /** BLOCKED if the mob's box at the node collides; WATER if its feet are in water; WALKABLE on a floor; else OPEN. */
    public PathType cellType(int x, int y, int z) {
        Vec3 at = entityPosAt(x, y, z);
        float half = mob.getBbWidth() / 2.0F;
        AABB box = new AABB(at.x - half, at.y, at.z - half, at.x + half, at.y + mob.getBbHeight(), at.z + half);
        if (!level.noCollision(mob, box)) {
            return PathType.BLOCKED;
        }
        if (level.getFluidState(BlockPos.containing(at.x, y, at.z)).is(FluidTags.WATER)) {
            return PathType.WATER;
        }
        AABB floor = new AABB(box.minX, y - 0.0625, box.minZ, box.maxX, y, box.maxZ);
        return level.noCollision(mob, floor) ? PathType.OPEN : PathType.WALKABLE;
    }

    private Vec3 entityPosAt(int x, int y, int z) {
        double offset = (int) (mob.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(x + offset, y, z + offset);
    }

    private Node node(int x, int y, int z, PathType type) {
        Node node = new Node(x, y, z);
        node.type = type;
        node.costMalus = Math.max(0.0F, mob.getPathfindingMalus(type));
        return node;
    }

    /** The node cell the mob stands in now. */
    protected BlockPos getStartPos() {
        double offset = (int) (mob.getBbWidth() + 1.0F) * 0.5;
        return BlockPos.containing(mob.getX() - offset + 0.5, mob.getY() + 1.0E-4, mob.getZ() - offset + 0.5);
    }

    /** The next cell of a straight line, at column (x, z): step up one, walk level, or drop at most three. */
    @Nullable
    private Node nextNode(Node from, int x, int targetY, int z, boolean free) {
        if (free) {
            int y = from.y + Integer.signum(targetY - from.y);
            PathType toward = cellType(x, y, z);
            if (y != from.y && accepts(toward) && movesFreelyIn(toward)) {
                return node(x, y, z, toward);
            }
        }
        PathType level = cellType(x, from.y, z);
        if (level == PathType.BLOCKED) {
            PathType up = cellType(x, from.y + 1, z);
            boolean headroom = cellType(from.x, from.y + 1, from.z) != PathType.BLOCKED;
            return headroom && accepts(up) ? node(x, from.y + 1, z, up) : null;
        }
        if (accepts(level)) {
            return node(x, from.y, z, level);
        }
        if (level == PathType.OPEN && !movesFreelyIn(level)) {
            for (int drop = 1; drop <= MAX_DROP; drop++) {
                PathType below = cellType(x, from.y - drop, z);
                if (below == PathType.BLOCKED) {
                    return null;
                }
                if (below != PathType.OPEN) {
                    return accepts(below) ? node(x, from.y - drop, z, below) : null;
                }
            }
        }
        return null;
    }

    /** A path of block nodes along the straight line from the mob toward the target, as far as the cells allow; it ends on the node that centres the mob on the target. */
    protected Path buildPath(BlockPos wanted, int reach) {
        int shift = (int) Math.floor(1.0 - (int) (mob.getBbWidth() + 1.0F) * 0.5);
        BlockPos target = wanted.offset(shift, 0, shift);
        BlockPos start = getStartPos();
        List<Node> nodes = new ArrayList<>();
        Node current = node(start.getX(), start.getY(), start.getZ(), cellType(start.getX(), start.getY(), start.getZ()));
        nodes.add(current);
        int dx = target.getX() - start.getX();
        int dz = target.getZ() - start.getZ();
        int steps = Math.min(Math.max(Math.abs(dx), Math.abs(dz)), maxPathLength());
        for (int i = 1; i <= steps; i++) {
            int x = start.getX() + (int) Math.round(dx * (double) i / steps);
            int z = start.getZ() + (int) Math.round(dz * (double) i / steps);
            Node next = nextNode(current, x, target.getY(), z, movesFreelyIn(current.type));
            // Minecraft searches around obstacles with an A* pathfinder; in this stub the first
            // cell that the straight line cannot enter ends the path.
            if (next == null) {
                break;
            }
            nodes.add(next);
            current = next;
        }
        while (movesFreelyIn(current.type) && current.y != target.getY() && nodes.size() < maxPathLength()) {
            int y = current.y + Integer.signum(target.getY() - current.y);
            PathType type = cellType(current.x, y, current.z);
            if (!accepts(type)) {
                break;
            }
            current = node(current.x, y, current.z, type);
            nodes.add(current);
        }
        boolean reached = current.distanceManhattan(target) <= Math.max(reach, 0)
                || current.x == target.getX() && current.z == target.getZ() && Math.abs(current.y - target.getY()) <= 1;
        return new Path(nodes, wanted, reached);
    }

    protected int maxPathLength() {
        return Math.max(16, Mth.floor(mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE)
                ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) * 2.0 : 32.0));
    }

    // ---- creating paths

    @Nullable
    public Path createPath(double x, double y, double z, int reach) {
        return createPath(BlockPos.containing(x, y, z), reach);
    }

    @Nullable
    public Path createPath(BlockPos target, int reach) {
        return createPath(Set.of(target), reach);
    }

    @Nullable
    public Path createPath(Entity entity, int reach) {
        return createPath(entity.blockPosition(), reach);
    }

    /** The best of the straight paths to each target: one that reaches, else the one ending closest. */
    @Nullable
    public Path createPath(Set<BlockPos> targets, int reach) {
        // Minecraft also returns null when canUpdatePath() is false, and returns the current
        // unfinished path when it already heads for one of the targets; this stub builds a new
        // path every time.
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight()) {
            return null;
        }
        Path best = null;
        for (BlockPos target : targets) {
            Path candidate = buildPath(target.immutable(), reach);
            if (best == null || candidate.canReach() && (!best.canReach() || candidate.getNodeCount() < best.getNodeCount())
                    || !candidate.canReach() && !best.canReach() && candidate.getDistToTarget() < best.getDistToTarget()) {
                best = candidate;
            }
        }
        targetPos = best.getTarget();
        reachRange = reach;
        return best;
    }

    // ---- following a path

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int reach, double speed) {
        return moveTo(createPath(x, y, z, reach), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path newPath = createPath(entity, 1);
        return newPath != null && moveTo(newPath, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) {
            path = newPath;
        }
        if (isDone()) {
            return false;
        }
        if (path.getNodeCount() <= 0) {
            return false;
        }
        speedModifier = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = getTempMobPos();
        isStuck = false;
        return true;
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    public boolean isStuck() {
        return isStuck;
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public void recomputePath() {
        // Minecraft recomputes at most once every 20 game ticks and defers calls that come sooner;
        // this stub rebuilds on every call.
        if (targetPos != null && path != null) {
            path = createPath(targetPos, reachRange);
        }
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    protected boolean canUpdatePath() {
        return true;
    }

    protected Vec3 getTempMobPos() {
        return mob.position();
    }

    /** Skips nodes already reached, then hands the next node to the move control. */
    public void tick() {
        tick++;
        if (isDone()) {
            return;
        }
        if (canUpdatePath()) {
            followThePath();
        }
        if (!isDone()) {
            Vec3 target = path.getNextEntityPos(mob);
            // The node's own y is passed on; Minecraft passes a ground height found under the node
            // instead.
            mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
        }
    }

    /** A node counts as reached within the waypoint distance across (the last one within half a block) and under a block up or down (in water, within the mob's height). */
    protected void followThePath() {
        Vec3 pos = getTempMobPos();
        maxDistanceToWaypoint = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        Vec3 next = path.getNextEntityPos(mob);
        double dx = Math.abs(mob.getX() - next.x);
        double dy = Math.abs(mob.getY() - next.y);
        double dz = Math.abs(mob.getZ() - next.z);
        double reach = path.getNextNodeIndex() == path.getNodeCount() - 1 ? Math.min(maxDistanceToWaypoint, 0.5) : maxDistanceToWaypoint;
        // Minecraft also advances early when the mob is already heading past the node toward the
        // next one, and it consults canCutCorner for that; this stub never calls canCutCorner and
        // advances only inside these bounds.
        if (dx < reach && dz < reach && dy < (mob.isInWater() ? Math.max(1.0, mob.getBbHeight()) : 1.0)) {
            path.advance();
        }
        doStuckDetection(pos);
    }

    protected boolean canCutCorner(PathType type) {
        return type != PathType.DANGER_FIRE && type != PathType.DAMAGE_FIRE;
    }

    /** Every 100 ticks: a mob that has hardly moved gives its path up. */
    protected void doStuckDetection(Vec3 pos) {
        // Minecraft also abandons a path when a single node takes too long to reach for the mob's
        // speed; this stub has only this 100-tick check.
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            float minDistance = speed * 100.0F * 0.25F;
            if (pos.distanceToSqr(lastStuckCheckPos) < minDistance * minDistance) {
                isStuck = true;
                stop();
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = pos;
        }
    }

    public boolean isStableDestination(BlockPos pos) {
        // Minecraft instead asks whether the block below pos is a solid full block.
        return cellType(pos.getX(), pos.getY(), pos.getZ()) == PathType.WALKABLE;
    }
}
