/*
 * Solves the pose of a three-segment elephant trunk so that its tip reaches a food block, and
 * computes where the tip sits for a partly animated pose. solve first builds a yaw basis and the
 * head pivot, then runs cyclic coordinate descent in a model space rooted at the trunk base with
 * the head rotation as the root's parent. Results map back to world space through toWorld. If the
 * zero-pitch result misses or bends the root too far, it solves once more with a small head pitch.
 * Pose angles are local X/Z rotations per joint, and Chain carries the forward-kinematics result
 * between the solver steps.
 */
package com.lannenor.entity.elephant;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Three-joint trunk inverse kinematics solved in model space. */
public final class ElephantTrunkKinematics {
    public static final int JOINT_COUNT = 3;
    public static final int ROOT_JOINT = 0;
    public static final int MIDDLE_JOINT = 1;
    public static final int TIP_JOINT = 2;
    /**
     * Equals 0.18 squared, so a solution counts as touching when its tip ends within 0.18 blocks
     * of the contact point.
     */
    public static final double CONTACT_TOLERANCE_SQR = 0.0324;

    /**
     * Works out to 3.4375 blocks above the entity's feet, and 1.75 blocks along the body's forward
     * direction.
     */
    private static final double HEAD_PIVOT_HEIGHT = 2.5F * 1.375F;
    private static final double HEAD_PIVOT_FORWARD = 7.0F / 4.0F;
    private static final Vec3 TRUNK_ROOT_OFFSET = new Vec3(0.0F, -5.0F / 16.0F, -19.0F / 16.0F);
    /**
     * Segment lengths run root to tip and total 2.5 blocks, which limits reach measured from the
     * trunk root.
     */
    private static final double[] SEGMENT_LENGTHS = {7.0 / 8.0, 7.0 / 8.0, 3.0 / 4.0};
    /**
     * Contact points on non-grass blocks lie on a cube of half-size 0.4 around the block centre
     * rather than on its faces.
     */
    private static final double CONTACT_FACE_INSET = 0.1;
    private static final double GRASS_CONTACT_HEIGHT = 0.6;
    /**
     * Both X and Z of every joint are clamped to ±90°, so the solver may stop short of a target it
     * cannot bend toward.
     */
    private static final double MAX_JOINT_ANGLE_RADIANS = Math.PI / 2.0;
    /**
     * About 10° and 20° of head pitch; the larger cap applies only when leaves or hay sit above
     * the head pivot.
     */
    private static final double MAX_HEAD_ANGLE_RADIANS = 0.1745329238474369;
    private static final double MAX_HIGH_FOOD_HEAD_ANGLE_RADIANS = 0.3490658476948738;
    /**
     * About 75°: a neutral solution whose root segment swings further than this from the head axis
     * is retried with head pitch.
     */
    private static final double HEAD_ASSIST_ROOT_SWING_RADIANS = 1.3089969288557768;
    private static final double HEAD_AIM_FACTOR = 0.18;
    private static final double HIGH_FOOD_HEAD_AIM_FACTOR = 0.35;
    /**
     * Equals 0.05 squared; the solver stops a pass early once the model-space tip is this close.
     */
    private static final int SOLVER_PASSES = 12;
    private static final double SOLVER_EPSILON_SQR = 0.0025;

    private ElephantTrunkKinematics() {
    }

    public record Pose(float headX, float rootX, float rootZ,
                       float middleX, float middleZ, float tipX, float tipZ) {
        /**
         * Keeps the tip within the same ±90° range the solver uses for every joint.
         */
        public Pose withTipXOffset(float offset) {
            return new Pose(this.headX, this.rootX, this.rootZ, this.middleX, this.middleZ,
                    Mth.clamp(this.tipX + offset, -Mth.HALF_PI, Mth.HALF_PI), this.tipZ);
        }

        /**
         * An index other than the three joint constants yields 0, which forwardKinematics would
         * treat as an unbent joint.
         */
        public float x(int joint) {
            return joint == ROOT_JOINT ? this.rootX : joint == MIDDLE_JOINT ? this.middleX
                    : joint == TIP_JOINT ? this.tipX : 0.0F;
        }

        public float z(int joint) {
            return joint == ROOT_JOINT ? this.rootZ : joint == MIDDLE_JOINT ? this.middleZ
                    : joint == TIP_JOINT ? this.tipZ : 0.0F;
        }

        /**
         * With local rotation Z·X, a joint maps the rest axis (0,-1,0) to (cos x sin z, -cos x cos
         * z, -sin x), whose dot with the rest axis is cos x·cos z; the acos gives the angle
         * between the segment and its parent's axis.
         */
        public float swingRadians(int joint) {
            double cos = Math.cos(x(joint)) * Math.cos(z(joint));
            return (float) Math.acos(Mth.clamp(cos, -1.0, 1.0));
        }
    }

    public record Solution(Pose pose, Vec3 contactWorld, Vec3 finalTipWorld) {
        /**
         * Squared world distance between the achieved tip and the intended contact, compared
         * against CONTACT_TOLERANCE_SQR.
         */
        public double finalErrorSqr() {
            return this.finalTipWorld.distanceToSqr(this.contactWorld);
        }
    }

    public static Solution solveFacingTarget(double entityX, double entityY, double entityZ,
                                             BlockPos target, ElephantFoodType foodType) {
        double dx = target.getX() + 0.5 - entityX;
        double dz = target.getZ() + 0.5 - entityZ;
        // Yaw that points the body at the block centre: a target straight along +Z gives atan2(1,
        // 0) = 90°, so yaw 0 and forward (0, 1); a target directly over or under the entity falls
        // back to yaw 0.
        float bodyYaw = dx * dx + dz * dz <= 1.0E-8 ? 0 : (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        return solve(entityX, entityY, entityZ, bodyYaw, target, foodType);
    }

    public static Solution solve(double entityX, double entityY, double entityZ, float bodyYaw,
                                 BlockPos target, ElephantFoodType foodType) {
        Basis basis = Basis.forYaw(bodyYaw);
        Vec3 headPivot = headPivotWorld(entityX, entityY, entityZ, basis);
        Vec3 neutralRoot = trunkRootWorld(headPivot, basis, 0.0);
        Vec3 neutralContact = contactPoint(neutralRoot, target, foodType);
        Solution neutral = solveWithHeadPitch(basis, headPivot, target, foodType, 0.0F);
        // The pitched retry is returned without comparing its error with this neutral one.
        if (neutral.finalErrorSqr() <= CONTACT_TOLERANCE_SQR
                && neutral.pose().swingRadians(ROOT_JOINT) <= HEAD_ASSIST_ROOT_SWING_RADIANS) {
            return neutral;
        }

        // Uses the contact computed from the unpitched root only to choose the aim settings; the
        // retry recomputes contact from the pitched root.
        boolean highFoodReach = (foodType == ElephantFoodType.LEAVES
                || foodType == ElephantFoodType.HAY)
                && neutralContact.y > headPivot.y;
        double aimFactor = highFoodReach ? HIGH_FOOD_HEAD_AIM_FACTOR : HEAD_AIM_FACTOR;
        double maxPitch = highFoodReach ? MAX_HIGH_FOOD_HEAD_ANGLE_RADIANS : MAX_HEAD_ANGLE_RADIANS;
        double reachY = neutralContact.y - headPivot.y;
        double horizontalDistance = Math.sqrt(square(neutralContact.x - headPivot.x)
                + square(neutralContact.z - headPivot.z));
        // A positive pitch raises the trunk root, since rotating the offset's negative z about X
        // lifts y. Example: reachY 1 and distance 1 give atan2 ≈ 0.785; times 0.35 ≈ 0.275, under
        // the 20° cap, or times 0.18 ≈ 0.141, under the 10° cap.
        float desirablePitch = (float) Mth.clamp(Mth.atan2(reachY, horizontalDistance) * aimFactor,
                -maxPitch, maxPitch);
        return solveWithHeadPitch(basis, headPivot, target, foodType, desirablePitch);
    }

    private static Solution solveWithHeadPitch(Basis basis, Vec3 headPivot, BlockPos target,
                                               ElephantFoodType foodType, float headX) {
        Quaternion head = Quaternion.aroundX(headX);
        Vec3 rootWorld = trunkRootWorld(headPivot, basis, headX);
        // Contact depends on the root position, so it must follow the pitched root rather than
        // reuse the neutral one.
        Vec3 contactWorld = contactPoint(rootWorld, target, foodType);
        Vec3 deltaWorld = contactWorld.subtract(rootWorld);
        // Inverse of toWorld: projects the world offset onto the right and forward axes and
        // negates both, leaving y unchanged.
        Vec3 modelTarget = new Vec3(
                -(deltaWorld.x * basis.rightX + deltaWorld.z * basis.rightZ),
                deltaWorld.y,
                -(deltaWorld.x * basis.forwardX + deltaWorld.z * basis.forwardZ)
        );
        Pose pose = solveModelPose(modelTarget, head, headX);
        // Re-runs forward kinematics on the clamped float pose so the returned tip reflects what
        // the pose actually reaches, not the solver's target.
        Vec3 tipWorld = toWorld(rootWorld, basis, forwardKinematics(pose, null, head).tip());
        return new Solution(pose, contactWorld, tipWorld);
    }

    public static Vec3 tipWorld(double entityX, double entityY, double entityZ, float bodyYaw,
                                Pose pose, float headProgress, float rootProgress, float middleProgress,
                                float tipProgress) {
        Basis basis = Basis.forYaw(bodyYaw);
        // Progress values scale each stored angle toward zero, giving the tip position partway
        // through blending in the pose; values outside 0..1 are clamped.
        float headX = pose.headX * Mth.clamp(headProgress, 0.0F, 1.0F);
        Quaternion headRotation = Quaternion.aroundX(headX);
        Vec3 rootWorld = trunkRootWorld(headPivotWorld(entityX, entityY, entityZ, basis), basis,
                headX);
        float[] progress = {Mth.clamp(rootProgress, 0.0F, 1.0F), Mth.clamp(middleProgress, 0.0F, 1.0F),
                Mth.clamp(tipProgress, 0.0F, 1.0F)};
        return toWorld(rootWorld, basis, forwardKinematics(pose, progress, headRotation).tip());
    }

    // Cyclic coordinate descent, adjusting joints from the tip back to the root.
    private static Pose solveModelPose(Vec3 target, Quaternion head, float headX) {
        // All joints start unbent, so the first chain hangs straight down the head-rotated axis.
        double[] x = new double[JOINT_COUNT];
        double[] z = new double[JOINT_COUNT];

        for (int pass = 0; pass < SOLVER_PASSES; pass++) {
            Chain chain = forwardKinematics(x, z, head);
            // Convergence is tested only at the start of a pass, so the final pass's result is
            // returned untested.
            if (chain.tip().distanceToSqr(target) <= SOLVER_EPSILON_SQR) {
                break;
            }
            for (int joint = TIP_JOINT; joint >= ROOT_JOINT; joint--) {
                // The chain is rebuilt for every joint because adjusting a later joint moves the
                // tip seen from earlier ones.
                chain = forwardKinematics(x, z, head);
                Vec3 origin = chain.joints()[joint];
                Vec3 fromTip = chain.tip().subtract(origin);
                Vec3 toTarget = target.subtract(origin);
                // Skips a joint when the tip or target coincides with its origin, where no
                // rotation direction exists.
                if (fromTip.lengthSqr() <= 1.0E-8 || toTarget.lengthSqr() <= 1.0E-8) {
                    continue;
                }

                Quaternion rotateToTarget = Quaternion.between(fromTip.normalize(),
                        toTarget.normalize());
                Quaternion parent = joint == ROOT_JOINT ? head : chain.globalRotations()[joint - 1];
                Quaternion wantedGlobal = rotateToTarget.multiply(chain.globalRotations()[joint]);
                // Expresses the desired segment axis in the parent's frame; only its direction is
                // kept, so any twist about the segment is dropped.
                Vec3 wantedLocalAxis = parent.conjugate().rotate(wantedGlobal.rotate(new Vec3(0, -1, 0)));

                // Inverts the axis formula noted at swingRadians: -axis.z = sin x and
                // atan2(axis.x, -axis.y) = z while cos x is positive.
                double wantedX = Math.asin(Mth.clamp(-wantedLocalAxis.z, -1.0, 1.0));
                double wantedZ = Math.atan2(wantedLocalAxis.x, -wantedLocalAxis.y);
                x[joint] = Mth.clamp(wantedX, -MAX_JOINT_ANGLE_RADIANS, MAX_JOINT_ANGLE_RADIANS);
                z[joint] = Mth.clamp(wantedZ, -MAX_JOINT_ANGLE_RADIANS, MAX_JOINT_ANGLE_RADIANS);
            }
        }
        return new Pose(headX, (float) x[ROOT_JOINT], (float) z[ROOT_JOINT],
                (float) x[MIDDLE_JOINT], (float) z[MIDDLE_JOINT],
                (float) x[TIP_JOINT], (float) z[TIP_JOINT]);
    }

    private static Chain forwardKinematics(Pose pose, float[] progress, Quaternion head) {
        double[] x = {
                pose.rootX * progress(progress, ROOT_JOINT),
                pose.middleX * progress(progress, MIDDLE_JOINT),
                pose.tipX * progress(progress, TIP_JOINT)
        };
        double[] z = {
                pose.rootZ * progress(progress, ROOT_JOINT),
                pose.middleZ * progress(progress, MIDDLE_JOINT),
                pose.tipZ * progress(progress, TIP_JOINT)
        };
        return forwardKinematics(x, z, head);
    }

    private static float progress(float[] progress, int joint) {
        // A null array means a fully applied pose, which the solver and solveWithHeadPitch use.
        return progress == null ? 1.0F : progress[joint];
    }

    private static Chain forwardKinematics(double[] x, double[] z, Quaternion head) {
        Vec3[] joints = new Vec3[JOINT_COUNT];
        Quaternion[] globals = new Quaternion[JOINT_COUNT];
        Vec3 origin = Vec3.ZERO;
        Quaternion parent = head;
        for (int joint = 0; joint < JOINT_COUNT; joint++) {
            joints[joint] = origin;
            Quaternion local = Quaternion.aroundZ(z[joint]).multiply(Quaternion.aroundX(x[joint]));
            // Renormalizing each global rotation keeps rounding drift from scaling segment lengths
            // along the chain.
            Quaternion global = parent.multiply(local).normalize();
            globals[joint] = global;
            // Each segment hangs along its local -Y; joints[i] records the start of segment i, and
            // the final origin becomes the tip.
            origin = origin.add(global.rotate(new Vec3(0, -SEGMENT_LENGTHS[joint], 0)));
            parent = global;
        }
        return new Chain(joints, globals, origin);
    }

    private static Vec3 contactPoint(Vec3 root, BlockPos target, ElephantFoodType foodType) {
        // Grass is reached at a fixed height above its block's base at the column centre,
        // independent of where the root is.
        if (foodType == ElephantFoodType.GRASS) {
            return new Vec3(target.getX() + 0.5, target.getY() + GRASS_CONTACT_HEIGHT,
                    target.getZ() + 0.5);
        }
        Vec3 center = Vec3.atCenterOf(target);
        Vec3 direction = root.subtract(center);
        double largest = Math.max(Math.abs(direction.x), Math.max(Math.abs(direction.y),
                Math.abs(direction.z)));
        // Guards the division below when the root is within 0.1 of the centre on every axis.
        if (largest <= 0.1) {
            return center;
        }
        // Scales by the largest axis so the point lands on the inset cube; a root offset of (2, 1,
        // 0) gives scale 0.4/2 and contact centre + (0.4, 0.2, 0).
        double halfCube = 0.5 - CONTACT_FACE_INSET;
        return center.add(direction.scale(halfCube / largest));
    }

    private static Vec3 headPivotWorld(double entityX, double entityY, double entityZ, Basis basis) {
        return new Vec3(
                entityX + basis.forwardX * HEAD_PIVOT_FORWARD,
                entityY + HEAD_PIVOT_HEIGHT,
                entityZ + basis.forwardZ * HEAD_PIVOT_FORWARD);
    }

    private static double square(double value) {
        return value * value;
    }

    private static Vec3 trunkRootWorld(Vec3 headPivot, Basis basis, double headX) {
        return toWorld(headPivot, basis, Quaternion.aroundX(headX).rotate(TRUNK_ROOT_OFFSET));
    }

    /**
     * Model +x maps to the negated right axis and model +z to the negated forward axis, so
     * TRUNK_ROOT_OFFSET's negative z places the root ahead of the head pivot.
     */
    private static Vec3 toWorld(Vec3 rootWorld, Basis basis, Vec3 local) {
        return rootWorld.add(
                -local.x * basis.rightX - local.z * basis.forwardX,
                local.y,
                -local.x * basis.rightZ - local.z * basis.forwardZ);
    }

    private record Basis(double forwardX, double forwardZ, double rightX, double rightZ) {
        private static Basis forYaw(float yaw) {
            double yawRadians = yaw * Mth.DEG_TO_RAD;
            // Yaw 0 gives forward (0, 1) and right (1, 0); the two axes stay perpendicular unit
            // vectors for any yaw.
            return new Basis(-Math.sin(yawRadians), Math.cos(yawRadians), Math.cos(yawRadians), Math.sin(yawRadians));
        }
    }

    private record Chain(Vec3[] joints, Quaternion[] globalRotations, Vec3 tip) {
    }

    private record Quaternion(double x, double y, double z, double w) {
        private static final Quaternion IDENTITY = new Quaternion(0, 0, 0, 1);

        private static Quaternion aroundX(double radians) {
            double half = radians * 0.5;
            return new Quaternion(Math.sin(half), 0, 0, Math.cos(half));
        }

        private static Quaternion aroundZ(double radians) {
            double half = radians * 0.5;
            return new Quaternion(0, 0, Math.sin(half), Math.cos(half));
        }

        private static Quaternion between(Vec3 from, Vec3 to) {
            double dot = Mth.clamp(from.dot(to), -1.0, 1.0);
            // Inputs must be unit vectors; nearly parallel directions need no rotation.
            if (dot >= 0.99999999) {
                return IDENTITY;
            }
            // For opposite directions any perpendicular axis works; crossing with X is avoided
            // when the vector lies close to X, where the cross product would nearly vanish.
            if (dot <= -0.99999999) {
                Vec3 axis = Math.abs(from.x) < 0.9
                        ? from.cross(new Vec3(1, 0, 0)).normalize()
                        : from.cross(new Vec3(0, 0, 1)).normalize();
                return new Quaternion(axis.x, axis.y, axis.z, 0.0);
            }
            // Pairing the cross product with 1 + dot and normalizing yields the rotation by the
            // full angle between the vectors.
            Vec3 axis = from.cross(to);
            return new Quaternion(axis.x, axis.y, axis.z, 1.0 + dot).normalize();
        }

        /**
         * Hamilton product: a.multiply(b) applies b first, then a, which is why local rotations
         * are built as Z·X and chained as parent·local.
         */
        private Quaternion multiply(Quaternion other) {
            return new Quaternion(
                    this.w * other.x + this.x * other.w + this.y * other.z - this.z * other.y,
                    this.w * other.y - this.x * other.z + this.y * other.w + this.z * other.x,
                    this.w * other.z + this.x * other.y - this.y * other.x + this.z * other.w,
                    this.w * other.w - this.x * other.x - this.y * other.y - this.z * other.z
            );
        }

        private Quaternion normalize() {
            double length = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z
                    + this.w * this.w);
            // A near-zero quaternion has no direction, so it falls back to identity instead of
            // dividing by almost zero.
            if (length <= 1.0E-10) {
                return IDENTITY;
            }
            return new Quaternion(this.x / length, this.y / length, this.z / length,
                    this.w / length);
        }

        private Quaternion conjugate() {
            return new Quaternion(-this.x, -this.y, -this.z, this.w);
        }

        /**
         * Uses v + 2w(q×v) + 2q×(q×v), which is a pure rotation only for unit quaternions.
         */
        private Vec3 rotate(Vec3 vector) {
            Vec3 xyz = new Vec3(this.x, this.y, this.z);
            Vec3 t = xyz.cross(vector);
            Vec3 t2 = xyz.cross(t);
            return vector.add(t.scale(2.0 * this.w)).add(t2.scale(2.0));
        }
    }
}
