// Stand-in for net.minecraft.world.entity.Entity: a thing in a level: position, box, motion, collision, fluids, removal.
package net.minecraft.world.entity;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private java.util.UUID uuid = java.util.UUID.randomUUID();
    protected net.minecraft.world.level.Level level;

    private static final net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<net.minecraft.network.chat.Component>> DATA_CUSTOM_NAME =
            SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.OPTIONAL_COMPONENT);
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private final List<Entity> passengers = new java.util.ArrayList<>();
    @Nullable
    private Entity vehicle;
    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    protected boolean onGround;
    public boolean horizontalCollision;
    /** Set when the velocity changed in a way clients must be told of (the client copy takes it each tick anyway). */
    public boolean hurtMarked;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public float fallDistance;
    public boolean noPhysics;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    private double waterHeight;
    private boolean swimming;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private int airSupply = 300;
    private int remainingFireTicks;
    @Nullable
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, net.minecraft.world.level.Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CUSTOM_NAME, java.util.Optional.empty());
    }

    // ---- custom name (synced) and scoreboard tags

    public net.minecraft.network.chat.Component getCustomName() {
        return entityData.get(DATA_CUSTOM_NAME).orElse(null);
    }

    public boolean hasCustomName() {
        return entityData.get(DATA_CUSTOM_NAME).isPresent();
    }

    public void setCustomName(@Nullable net.minecraft.network.chat.Component name) {
        entityData.set(DATA_CUSTOM_NAME, java.util.Optional.ofNullable(name));
    }

    public java.util.Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // Vanilla refuses a new tag once 1024 are held; there is no limit here.
        return tags.add(tag);
    }

    // ---- riding

    public boolean startRiding(Entity vehicle) {
        // Vanilla dismounts from a current vehicle first and refuses loops and vehicles that
        // reject the rider; here an already riding entity just gets false.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- position, rotation, motion, box

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    /** The block the feet rest on: a low block in the feet's own cell (eggs, a carpet) when its top holds them, else 0.2 below. */
    public BlockPos getOnPos() {
        // Looks only at the column under the centre; vanilla prefers the supporting block found
        // during collision, so near a ledge edge the two can differ.
        BlockPos feet = BlockPos.containing(position.x, position.y, position.z);
        AABB sole = new AABB(bb.minX, position.y - 1.0E-3, bb.minZ, bb.maxX, position.y, bb.maxZ);
        for (AABB box : level.getBlockState(feet).getCollisionShape(level, feet).toAabbs()) {
            if (box.move(feet).intersects(sole)) {
                return feet;
            }
        }
        return getOnPosLegacy();
    }

    /** The block that holds the point 0.2 below the feet: the one that falls and steps act on. */
    protected BlockPos getOnPosLegacy() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(position.x, bb.minY - 0.5, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public final void setPosRaw(double x, double y, double z) {
        // Vanilla's setPosRaw only stores the position and leaves the box alone; this goes through
        // setPos, so it rebuilds the box and runs any override of setPos.
        setPos(x, y, z);
    }

    /** Places the entity and sets its old position too, so it does not seem to have moved. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        // Vanilla also wraps yRot with % 360 and clamps x and z to the world's coordinate limit;
        // this only moves.
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        // Vanilla moves only on a server level and takes passengers along; this moves on either
        // side and leaves passengers in place.
        moveTo(x, y, z);
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(deltaMovement.add(motion));
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB box) {
        bb = box;
    }

    protected AABB makeBoundingBox() {
        float half = dimensions.width() / 2.0F;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + dimensions.height(), position.z + half);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    /** Re-reads the dimensions (they may depend on pose or age) and rebuilds the box. */
    public void refreshDimensions() {
        // Vanilla also tries to move a grown entity out of blocks it now overlaps; this only
        // rebuilds the box.
        dimensions = getDimensions(getPose());
        bb = makeBoundingBox();
    }

    public Pose getPose() {
        // Always standing: vanilla reads a synced pose that setPose changes.
        return Pose.STANDING;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y) + getEyeHeight(),
                Mth.lerp(partialTick, zo, position.z));
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- state flags

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /** Swimming starts when sprinting with the eyes under water and lasts while sprinting in water. */
    public void updateSwimming() {
        // Vanilla also needs water in the block at the feet before swimming starts; here eyes
        // under water suffice.
        boolean inWater = isSwimming() ? isInWater() : isUnderWater();
        setSwimming(isSprinting() && inWater && !isPassenger());
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // Vanilla checks for the crouching pose; this stub takes the sneak flag.
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean fireImmune() {
        // Always false; vanilla asks the entity type, so fire-immune types do not count as such
        // here.
        return false;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- fluids

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInWaterOrBubble() {
        // Unlike vanilla, a bubble column does not count.
        return wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        // Unlike vanilla, rain does not count.
        return wasTouchingWater;
    }

    public boolean isUnderWater() {
        // Vanilla also requires isInWater; here the eye check alone decides.
        return wasEyeInWater;
    }

    public boolean isInLava() {
        // Always false, and getFluidHeight gives 0 for any tag but water; vanilla tracks lava
        // depth like water.
        return false;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return fluid == FluidTags.WATER ? wasEyeInWater : eyeFluid().is(fluid);
    }

    public double getFluidHeight(TagKey<Fluid> fluid) {
        return fluid == FluidTags.WATER ? waterHeight : 0.0;
    }

    private FluidState eyeFluid() {
        BlockPos eye = BlockPos.containing(position.x, getEyeY(), position.z);
        FluidState fluid = level.getFluidState(eye);
        return eye.getY() + fluid.getHeight(level, eye) > getEyeY() ? fluid : Fluids.EMPTY.defaultFluidState();
    }

    /** Finds how deep the box stands in water; landing in water ends a fall. */
    protected boolean updateInWaterStateAndDoFluidPushing() {
        // Measures depth only: vanilla also pushes the entity along the water's flow and tracks
        // lava, while here the motion is left alone.
        AABB box = bb.deflate(0.001);
        double height = 0.0;
        boolean touching = false;
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER)) {
                double top = pos.getY() + fluid.getHeight(level, pos);
                if (top >= box.minY) {
                    touching = true;
                    height = Math.max(height, top - box.minY);
                }
            }
        }
        waterHeight = height;
        wasTouchingWater = touching;
        if (touching) {
            resetFallDistance();
            clearFire();
        }
        return touching;
    }

    // ---- tick and movement

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        updateInWaterStateAndDoFluidPushing();
        wasEyeInWater = eyeFluid().is(FluidTags.WATER);
        updateSwimming();
        // Fire only counts down; vanilla also deals on-fire damage every 20 ticks on the server.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            discard();
        }
        // Vanilla's level increments tickCount before calling tick; here baseTick does it, so an
        // override that skips super.baseTick stops the count.
        tickCount++;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /** Moves by the vector, stopping at block collision boxes axis by axis and stepping up low ledges. */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean xBlocked = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean zBlocked = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = Math.abs(movement.y - allowed.y) > 1.0E-5;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        BlockPos onPos = getOnPosLegacy();
        BlockState onState = level.getBlockState(onPos);
        checkFallDamage(allowed.y, onGround, onState, onPos);
        if (isRemoved()) {
            return;
        }
        if (onGround) {
            onState.getBlock().stepOn(level, onPos, onState, this);
        }
        Vec3 motion = getDeltaMovement();
        if (horizontalCollision) {
            motion = new Vec3(xBlocked ? 0.0 : motion.x, motion.y, zBlocked ? 0.0 : motion.z);
        }
        // Vanilla lets the block below decide this (slime blocks and beds bounce); here y is
        // always zeroed.
        if (verticalCollision) {
            motion = new Vec3(motion.x, 0.0, motion.z);
        }
        // No block speed factor is applied, so soul sand and honey do not slow movement as in
        // vanilla.
        setDeltaMovement(motion);
    }

    protected Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<AABB> obstacles = level.collisionBoxes(this, box.expandTowards(movement));
        Vec3 allowed = movement.lengthSqr() == 0.0 ? movement : collideBoxes(movement, box, obstacles);
        boolean blockedHorizontally = allowed.x != movement.x || allowed.z != movement.z;
        boolean grounded = onGround || (allowed.y != movement.y && movement.y < 0.0);
        float step = maxUpStep();
        if (step > 0.0F && grounded && blockedHorizontally) {
            List<AABB> around = level.collisionBoxes(this, box.expandTowards(movement).expandTowards(0.0, step, 0.0));
            double up = collideBoxes(new Vec3(0.0, step, 0.0), box, around).y;
            AABB raised = box.move(0.0, up, 0.0);
            Vec3 across = collideBoxes(new Vec3(movement.x, 0.0, movement.z), raised, around);
            AABB moved = raised.move(across.x, 0.0, across.z);
            double down = collideBoxes(new Vec3(0.0, -up + Math.min(movement.y, 0.0), 0.0), moved, around).y;
            if (across.horizontalDistanceSqr() > allowed.horizontalDistanceSqr() + 1.0E-7) {
                return new Vec3(across.x, up + down, across.z);
            }
        }
        return allowed;
    }

    /** Clips a movement against boxes: y first, then the larger horizontal axis, then the other. */
    public static Vec3 collideBoxes(Vec3 movement, AABB box, List<AABB> obstacles) {
        double dy = clip(movement.y, box, obstacles, 1);
        box = box.move(0.0, dy, 0.0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx = 0.0;
        double dz = 0.0;
        if (xFirst) {
            dx = clip(movement.x, box, obstacles, 0);
            box = box.move(dx, 0.0, 0.0);
        }
        dz = clip(movement.z, box, obstacles, 2);
        box = box.move(0.0, 0.0, dz);
        if (!xFirst) {
            dx = clip(movement.x, box, obstacles, 0);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double clip(double d, AABB box, List<AABB> obstacles, int axis) {
        if (d == 0.0) {
            return 0.0;
        }
        for (AABB o : obstacles) {
            boolean overlaps = switch (axis) {
                case 0 -> o.maxY > box.minY + 1.0E-7 && o.minY < box.maxY - 1.0E-7 && o.maxZ > box.minZ + 1.0E-7 && o.minZ < box.maxZ - 1.0E-7;
                case 1 -> o.maxX > box.minX + 1.0E-7 && o.minX < box.maxX - 1.0E-7 && o.maxZ > box.minZ + 1.0E-7 && o.minZ < box.maxZ - 1.0E-7;
                default -> o.maxX > box.minX + 1.0E-7 && o.minX < box.maxX - 1.0E-7 && o.maxY > box.minY + 1.0E-7 && o.minY < box.maxY - 1.0E-7;
            };
            if (!overlaps) {
                continue;
            }
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double oMin = axis == 0 ? o.minX : axis == 1 ? o.minY : o.minZ;
            double oMax = axis == 0 ? o.maxX : axis == 1 ? o.maxY : o.maxZ;
            if (d > 0.0 && oMin >= boxMax - 1.0E-7) {
                d = Math.min(d, oMin - boxMax);
            } else if (d < 0.0 && oMax <= boxMin + 1.0E-7) {
                d = Math.max(d, oMax - boxMin);
            }
        }
        return Math.abs(d) < 1.0E-7 ? 0.0 : d;
    }

    /** Adds up fall distance while falling; on landing the block under the feet handles the fall. */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                state.getBlock().fallOn(level, state, pos, this, fallDistance);
            }
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Vanilla passes the fall on to each passenger; here nothing happens.
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /** Downward acceleration per tick; none when gravity is off. */
    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    // ---- pushing between entities

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
    }

    public void push(Vec3 v) {
        push(v.x, v.y, v.z);
    }

    /** Both entities move apart along the line between them. */
    public void push(Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        // Vanilla skips noPhysics entities, riders of one vehicle and any side carrying
        // passengers; none of those checks exist here.
        if (max >= 0.01) {
            double dist = Math.sqrt(max);
            dx = dx / dist * Math.min(1.0, 1.0 / dist) * 0.05;
            dz = dz / dist * Math.min(1.0, 1.0 / dist) * 0.05;
            if (isPushable()) {
                push(-dx, 0.0, -dz);
            }
            if (other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    /** Sounds are not played in the stand-in. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    // ---- damage and life

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurt(DamageSource source, float amount) {
        // Vanilla's base hurt only marks the entity hurt and returns false; this returns true for
        // any entity not invulnerable.
        return !isInvulnerable();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            // Vanilla also unmounts the entity when destroyed and drops its passengers on any
            // removal; rider links stay here.
            removalReason = reason;
            level.entityRemoved(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    /** Whether this copy runs the entity's own AI and movement (the server's). */
    public boolean isEffectiveAi() {
        return !level.isClientSide;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    /** Drops the stack here as an item entity (server only); during death drops it is captured instead. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (!captureDrop(item)) {
            level.addFreshEntity(item);
        }
        return item;
    }

    /** True when the drop was taken into a list being gathered (LivingEntity's death drops). */
    protected boolean captureDrop(ItemEntity item) {
        return false;
    }

    public void playSound(SoundEvent sound) {
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public void addAdditionalSaveData(CompoundTag tag) {
    }

    private CompoundTag persistentData;

    /** NeoForge's free-form data that mods keep on an entity. */
    public CompoundTag getPersistentData() {
        // Kept only in memory: NeoForge writes it into the entity's save, which saveWithoutId here
        // does not.
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void readAdditionalSaveData(CompoundTag tag) {
    }

    /** A save of the entity: here only its own (additional) data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Loads what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        readAdditionalSaveData(tag);
    }

    /** A player uses a hand on this entity; a plain entity does nothing. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Runs a status event (sent by broadcastEntityEvent) on this copy. */
    public void handleEntityEvent(byte id) {
    }

    private boolean addedToLevel;

    /** Between the level's add and remove calls. */
    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    public void onAddedToLevel() {
        addedToLevel = true;
    }

    public void onRemovedFromLevel() {
        addedToLevel = false;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public java.util.UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /** Allies share a scoreboard team; the stand-in has no teams, so no entity is allied. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void setUUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public net.minecraft.world.level.Level level() {
        return level;
    }

    /** Raises a game event at this entity's position, caused by the given entity. */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, @javax.annotation.Nullable Entity cause) {
        // Vanilla raises it at the exact position; this passes the block position.
        level.gameEvent(cause, event, blockPosition());
    }
}
