/*
 * Runs a small breedable bird that walks with ground pathfinding and switches to flying
 * pathfinding and flight movement on demand, using the active navigation and move-control pair.
 * Server ticks count how long it has been grounded or airborne, and those counts turn a synced
 * flight-mode flag on and off. Babies never fly. The bird remembers its latest attacker or threat
 * for a short time so flee logic can steer away from it. Breeding spawns no child; it marks one
 * parent with a pending clutch that is later placed as an egg block. Client animation reads the
 * synced flags and applies speed hysteresis to pick fly, walk, run or idle.
 */
package com.lannenor.entity;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.entity.moho.goal.MohoAmbientMovementGoal;
import com.lannenor.entity.moho.goal.MohoFleeThreatGoal;
import com.lannenor.entity.moho.goal.MohoLayEggGoal;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModEntityTypeTags;
import com.lannenor.registry.ModItemTags;
import com.lannenor.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Moho extends Animal implements FlyingAnimal, GeoEntity {
    private static final double MAX_HEALTH = 8.0D;
    private static final double BASE_GROUND_MOVEMENT_SPEED = 0.25D;
    private static final double BASE_FLYING_SPEED = 1.2D;
    private static final double FOLLOW_RANGE = 24.0D;
    /**
     * Blend length in ticks that the movement controller uses when it switches between animations.
     */
    private static final int MOVEMENT_ANIMATION_TRANSITION_TICKS = 5;
    /**
     * Consecutive grounded server ticks needed before an active flight ends. Three ticks keep a
     * brief touch of the ground from cancelling flight.
     */
    private static final int STABLE_GROUND_CONTACT_TICKS = 3;
    /**
     * Ticks after a takeoff from the ground during which grounded ticks are not counted, so the
     * bird is not landed again while it is still lifting off.
     */
    private static final int TAKEOFF_GROUND_GRACE_TICKS = 8;
    /**
     * An adult that has been off the ground for this many ticks enters flight mode, for example
     * after walking off a ledge.
     */
    private static final int FALL_FLIGHT_ANIMATION_AFTER_TICKS = 2;
    /**
     * Squared horizontal speeds that start and stop the walk animation: 1.0E-4 is 0.01 blocks per
     * tick and 2.5E-5 is 0.005. Because the gap between them is large, small speed changes cannot
     * make the animation flicker.
     */
    private static final double WALK_ANIMATION_START_SPEED_SQR = 1.0E-4D;
    private static final double WALK_ANIMATION_STOP_SPEED_SQR = 2.5E-5D;
    private static final int FEAR_MEMORY_TICKS = 100;
    private static final String VARIANT_TAG = "Variant";
    private static final String PENDING_CLUTCH_TAG = "PendingClutch";
    /**
     * Set as the age of both parents after mating, which holds them at a positive age for that
     * many ticks.
     */
    private static final int BREEDING_COOLDOWN_TICKS = 6000;
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");

    /**
     * Variant id, flight mode and fleeing are synced so the client renderer and animation
     * controller see the server's values.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(
        Moho.class,
        EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Boolean> DATA_FLIGHT_MODE = SynchedEntityData.defineId(
        Moho.class,
        EntityDataSerializers.BOOLEAN
    );
    private static final EntityDataAccessor<Boolean> DATA_FLEEING = SynchedEntityData.defineId(
        Moho.class,
        EntityDataSerializers.BOOLEAN
    );

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ground and flying pairs are swapped into the inherited navigation and moveControl fields by
     * activateNavigation.
     */
    private PathNavigation groundNavigation;
    private PathNavigation flyingNavigation;
    private MoveControl groundMoveControl;
    private MoveControl flyingMoveControl;
    /**
     * Server-only tick counters read in aiStep. At most one of the two counters is non-zero after
     * each tick.
     */
    private int consecutiveAirborneTicks;
    private int consecutiveGroundedTicks;
    private int takeoffGroundGraceTicks;
    /**
     * A session is open from beginControlledFlight until finishControlledFlight. The ceiling is
     * fixed at the first call of the session.
     */
    private boolean controlledFlightSession;
    private double controlledFlightCeilingY;
    /**
     * Client-side hysteresis state for the walk animation, kept across frames.
     */
    private boolean clientWalkAnimationMoving;
    /**
     * Fear memory: the live threat if it is still valid, its last known position, and the game
     * time at which the memory lapses.
     */
    @Nullable
    private LivingEntity fearThreat;
    @Nullable
    private Vec3 fearSourcePosition;
    private long fearMemoryExpiresAt;
    /**
     * Set by breeding and cleared only when an egg is actually placed. It is saved to NBT so a
     * pending clutch survives reloads.
     */
    private boolean pendingClutch;

    /**
     * The base constructor has already called createNavigation, so the inherited navigation is the
     * flying one and the default move control is the ground one. Both are kept before ground
     * navigation is made active. A malus of -1 marks fire and water nodes as impassable for
     * pathfinding.
     */
    public Moho(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        this.flyingNavigation = this.navigation;
        this.groundNavigation = this.createGroundNavigation(level);
        this.groundMoveControl = this.moveControl;
        this.flyingMoveControl = new FlyingMoveControl(this, 10, false);
        this.activateGroundNavigation();
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.xpReward = 0;
    }

    /**
     * Step height 0.6 lets the bird walk up slabs but not full blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, BASE_GROUND_MOVEMENT_SPEED)
            .add(Attributes.FLYING_SPEED, BASE_FLYING_SPEED)
            .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
            .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    /**
     * Lower numbers run first: floating, then fleeing, which outranks breeding, egg laying and
     * ambient movement.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MohoFleeThreatGoal(this));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D, Moho.class));
        this.goalSelector.addGoal(3, new MohoLayEggGoal(this));
        this.goalSelector.addGoal(5, new MohoAmbientMovementGoal(this));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    /**
     * Called during base construction, so it must not depend on this class's fields. Its result
     * becomes the flying navigation.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation pathNavigation = new FlyingPathNavigation(this, level);
        pathNavigation.setCanOpenDoors(false);
        pathNavigation.setCanFloat(true);
        pathNavigation.setCanPassDoors(true);
        return pathNavigation;
    }

    private PathNavigation createGroundNavigation(Level level) {
        GroundPathNavigation pathNavigation = new GroundPathNavigation(this, level);
        pathNavigation.setCanFloat(true);
        return pathNavigation;
    }

    public PathNavigation getGroundNavigation() {
        return this.groundNavigation;
    }

    public PathNavigation getFlyingNavigation() {
        return this.flyingNavigation;
    }

    public void activateGroundNavigation() {
        this.activateNavigation(this.groundNavigation, this.groundMoveControl);
    }

    public void activateFlyingNavigation() {
        this.activateNavigation(this.flyingNavigation, this.flyingMoveControl);
    }

    /**
     * The old navigation is stopped before the swap so its path is not resumed later. The move
     * control is reassigned even when the navigation is already active.
     */
    private void activateNavigation(PathNavigation requestedNavigation, MoveControl requestedMoveControl) {
        if (this.navigation != requestedNavigation) {
            this.navigation.stop();
            this.navigation = requestedNavigation;
        }

        this.moveControl = requestedMoveControl;
    }

    /**
     * Movement physics runs first, so the onGround check below sees the result of this tick.
     */
    @Override
    public void aiStep() {
        super.aiStep();

        if (!this.level().isClientSide) {
            // The grace state is read before the decrement, so the tick on which grace goes from 1
            // to 0 is still protected. With grace 8, grounded counting starts on the ninth tick,
            // and landing needs three more grounded ticks.
            boolean takeoffProtected = this.takeoffGroundGraceTicks > 0;
            if (takeoffProtected) {
                this.takeoffGroundGraceTicks--;
            }

            if (this.onGround()) {
                this.consecutiveAirborneTicks = 0;
                if (takeoffProtected) {
                    this.consecutiveGroundedTicks = 0;
                } else {
                    this.consecutiveGroundedTicks++;
                }
            } else {
                this.consecutiveAirborneTicks++;
                this.consecutiveGroundedTicks = 0;
            }

            // A bird that becomes a baby while flying, or gets the flag some other way, is put
            // back on ground navigation.
            if (this.isBaby() && this.isInFlightMode()) {
                this.finishControlledFlight();
            }

            // Two airborne ticks switch an adult into flight mode without opening a controlled
            // session, so falling plays the fly animation.
            if (!this.isBaby()
                && !this.isInFlightMode()
                && this.consecutiveAirborneTicks >= FALL_FLIGHT_ANIMATION_AFTER_TICKS) {
                this.setFlightMode(true);
            }

            // The grace check uses the value after this tick's decrement.
            if (this.isInFlightMode()
                && this.takeoffGroundGraceTicks <= 0
                && this.consecutiveGroundedTicks >= STABLE_GROUND_CONTACT_TICKS) {
                this.finishControlledFlight();
            }
        }

        // Runs on both sides. It scales an adult's downward speed by 0.6 each airborne tick, so a
        // fall of -0.5 becomes -0.3 and the bird glides down.
        if (!this.isBaby() && !this.onGround() && this.getDeltaMovement().y < 0.0D) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(1.0D, 0.6D, 1.0D));
        }
    }

    /**
     * Adults skip the base fall handling entirely, so only babies accumulate fall distance and
     * take fall damage.
     */
    @Override
    protected void checkFallDamage(
        double yMovement,
        boolean onGround,
        BlockState state,
        BlockPos pos
    ) {
        if (this.isBaby()) {
            super.checkFallDamage(yMovement, onGround, state, pos);
        }
    }

    /**
     * A passenger keeps its flight flag but is not reported as flying, so it does not play the fly
     * animation.
     */
    public boolean isFlying() {
        return this.isInFlightMode() && !this.isPassenger();
    }

    public boolean isInFlightMode() {
        return this.entityData.get(DATA_FLIGHT_MODE);
    }

    public boolean isFleeing() {
        return this.entityData.get(DATA_FLEEING);
    }

    /**
     * Client calls are ignored; clients get the value through entity data sync.
     */
    public void setFleeing(boolean fleeing) {
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_FLEEING, fleeing);
        }
    }

    /**
     * The flag is always stored as false for babies, whatever is requested.
     */
    public void setFlightMode(boolean flying) {
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_FLIGHT_MODE, flying && !this.isBaby());
        }
    }

    /**
     * Opens a session on the first call only. The ceiling is the current Y plus the rise, with a
     * negative rise clamped to zero: from Y 64 with maxRise 6 the ceiling is 70, and later calls
     * in the same session leave it there. Taking off from the ground starts the grace period so
     * aiStep does not land the bird at once.
     */
    public void beginControlledFlight(double maxRise) {
        if (this.level().isClientSide || this.isBaby()) {
            return;
        }

        if (!this.controlledFlightSession) {
            this.controlledFlightSession = true;
            this.controlledFlightCeilingY = this.getY() + Math.max(0.0D, maxRise);
        }

        if (this.onGround()) {
            this.consecutiveGroundedTicks = 0;
            this.takeoffGroundGraceTicks = TAKEOFF_GROUND_GRACE_TICKS;
        }
        this.setFlightMode(true);
        this.activateFlyingNavigation();
    }

    /**
     * Reasserts flight and flying navigation without touching the session ceiling or the grace
     * period.
     */
    public void continueControlledFlight() {
        if (this.level().isClientSide || this.isBaby()) {
            return;
        }

        this.setFlightMode(true);
        this.activateFlyingNavigation();
    }

    /**
     * Closes the session, clears grace, re-enables gravity and restores ground navigation. aiStep
     * calls it on landing and for babies.
     */
    public void finishControlledFlight() {
        if (this.level().isClientSide) {
            return;
        }

        this.controlledFlightSession = false;
        this.controlledFlightCeilingY = 0.0D;
        this.takeoffGroundGraceTicks = 0;
        this.setFlightMode(false);
        this.setNoGravity(false);
        this.activateGroundNavigation();
    }

    public boolean hasControlledFlightSession() {
        return this.controlledFlightSession;
    }

    public double getControlledFlightCeilingY() {
        return this.controlledFlightCeilingY;
    }

    /**
     * Only living, present mobs and players can be feared, minus entity types in the ignore tag. A
     * player is feared unless in creative or spectator mode or holding tagged food in either hand.
     */
    public boolean shouldFearNearby(LivingEntity candidate) {
        if (candidate == this || !candidate.isAlive() || candidate.isRemoved()) {
            return false;
        }

        if (!(candidate instanceof Mob || candidate instanceof Player)) {
            return false;
        }

        if (candidate.getType().is(ModEntityTypeTags.MOHO_FEAR_IGNORED)) {
            return false;
        }

        if (candidate instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && !isHoldingMohoFood(player);
        }

        return true;
    }

    private static boolean isHoldingMohoFood(Player player) {
        return player.getMainHandItem().is(ModItemTags.MOHO_FOOD)
            || player.getOffhandItem().is(ModItemTags.MOHO_FOOD);
    }

    /**
     * Each call replaces the previous threat and restarts the memory at 100 ticks from the current
     * game time.
     */
    public void rememberFearThreat(LivingEntity threat) {
        if (this.level().isClientSide || threat == this || !threat.isAlive() || threat.isRemoved()) {
            return;
        }

        this.fearThreat = threat;
        this.fearSourcePosition = threat.position();
        this.fearMemoryExpiresAt = this.level().getGameTime() + FEAR_MEMORY_TICKS;
    }

    /**
     * This read also updates state. It clears the memory on the client, once it has expired, or
     * when no position is stored. A valid threat in the same level refreshes the position each
     * call. Once the threat dies, is removed or changes level, the last position it had is
     * returned until expiry.
     */
    @Nullable
    public Vec3 getFearSourcePosition() {
        if (this.level().isClientSide
            || this.level().getGameTime() >= this.fearMemoryExpiresAt
            || this.fearSourcePosition == null) {
            this.clearFearMemory();
            return null;
        }

        if (this.fearThreat != null) {
            if (!this.fearThreat.isAlive() || this.fearThreat.isRemoved() || this.fearThreat.level() != this.level()) {
                this.fearThreat = null;
            } else {
                this.fearSourcePosition = this.fearThreat.position();
            }
        }

        return this.fearSourcePosition;
    }

    private void clearFearMemory() {
        this.fearThreat = null;
        this.fearSourcePosition = null;
        this.fearMemoryExpiresAt = 0L;
    }

    /**
     * New entities start as the first variant, on the ground and not fleeing.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, MohoVariant.KAUAI.id());
        builder.define(DATA_FLIGHT_MODE, false);
        builder.define(DATA_FLEEING, false);
    }

    /**
     * Every finalized spawn gets a random variant. Natural and chunk-generation spawns also get
     * age 0 and so spawn as adults.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        MobSpawnType spawnType,
        @Nullable SpawnGroupData spawnGroupData
    ) {
        SpawnGroupData result = super.finalizeSpawn(
            level,
            difficulty,
            spawnType,
            spawnGroupData
        );
        this.setVariant(MohoVariant.random(this.random));

        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            this.setAge(0);
        }

        return result;
    }

    /**
     * The block below must be in the parrot-spawnable tag and the spot must pass the base animal
     * light check.
     */
    public static boolean checkMohoSpawnRules(
        EntityType<Moho> type,
        LevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return level.getBlockState(pos.below()).is(BlockTags.PARROTS_SPAWNABLE_ON)
            && isBrightEnoughToSpawn(level, pos);
    }

    /**
     * byId wraps any stored integer onto a valid variant.
     */
    public MohoVariant getVariant() {
        return MohoVariant.byId(this.entityData.get(DATA_VARIANT));
    }

    public void setVariant(MohoVariant variant) {
        this.entityData.set(DATA_VARIANT, variant.id());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(VARIANT_TAG, this.getVariant().id());
        tag.putBoolean(PENDING_CLUTCH_TAG, this.pendingClutch);
    }

    /**
     * A save with no variant keeps the current one. A missing clutch key reads as false.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains(VARIANT_TAG)) {
            this.setVariant(MohoVariant.byId(tag.getInt(VARIANT_TAG)));
        }
        this.pendingClutch = tag.getBoolean(PENDING_CLUTCH_TAG);
    }

    /**
     * Returns no child entity; spawnChildFromBreeding handles the whole breeding result.
     */
    @Override
    @Nullable
    public Moho getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModItemTags.MOHO_FOOD);
    }

    /**
     * A parent carrying a clutch cannot enter love mode or mate until the clutch is laid.
     */
    @Override
    public boolean canFallInLove() {
        return !this.pendingClutch && super.canFallInLove();
    }

    @Override
    public boolean canMate(Animal otherAnimal) {
        return otherAnimal instanceof Moho otherMoho
            && !this.pendingClutch
            && !otherMoho.pendingClutch
            && super.canMate(otherAnimal);
    }

    /**
     * When a honey bottle is actually eaten in survival, meaning the call consumed the action and
     * the stack count dropped, an empty glass bottle is returned. It goes into the emptied hand
     * slot, otherwise into the inventory, and is dropped at the player if the inventory is full.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack heldStack = player.getItemInHand(hand);
        boolean honeyBottle = heldStack.is(Items.HONEY_BOTTLE);
        int countBefore = heldStack.getCount();
        InteractionResult result = super.mobInteract(player, hand);
        if (!this.level().isClientSide
            && honeyBottle
            && !player.getAbilities().instabuild
            && result.consumesAction()
            && heldStack.getCount() < countBefore) {
            ItemStack emptyBottle = new ItemStack(Items.GLASS_BOTTLE);
            if (heldStack.isEmpty()) {
                player.setItemInHand(hand, emptyBottle);
            } else if (!player.getInventory().add(emptyBottle)) {
                player.drop(emptyBottle, false);
            }
        }
        return result;
    }

    /**
     * The stat, vanilla trigger and custom advancement go to this parent's love cause, or to the
     * mate's if this one has none.
     */
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        ServerPlayer player = this.getLoveCause();
        if (player == null && mate.getLoveCause() != null) {
            player = mate.getLoveCause();
        }
        if (player != null) {
            player.awardStat(Stats.ANIMALS_BRED);
            CriteriaTriggers.BRED_ANIMALS.trigger(player, this, mate, null);
            ForgeEventBusEvents.awardAnimaliaAdvancement(
                player,
                ForgeEventBusEvents.SMALL_SWEET_BABIES_ADVANCEMENT,
                "bred_animalia_animals"
            );
        }

        // If the random boolean is false and the mate is a Moho, the mate carries the clutch;
        // otherwise this bird does.
        Moho layer = !this.random.nextBoolean() && mate instanceof Moho otherMoho ? otherMoho : this;
        layer.pendingClutch = true;
        // Both parents get the cooldown age and lose love mode, so they cannot mate again at once.
        this.setAge(BREEDING_COOLDOWN_TICKS);
        mate.setAge(BREEDING_COOLDOWN_TICKS);
        this.resetLove();
        mate.resetLove();

        // Drops 1 to 3 experience at this parent's position.
        level.addFreshEntity(new ExperienceOrb(
            level,
            this.getX(),
            this.getY(),
            this.getZ(),
            1 + this.random.nextInt(3)
        ));
        level.broadcastEntityEvent(this, (byte) 18);
    }

    public boolean hasPendingClutch() {
        return this.pendingClutch;
    }

    /**
     * Returns false and keeps the clutch pending if there is no clutch, the level is not a server
     * level, or the nest spot is invalid. The clutch holds 1 to 5 eggs. If the placed block has no
     * egg block entity, the block is removed and the clutch stays pending. Hatching is scheduled
     * at the current game time plus the egg's hatch delay.
     */
    public boolean layClutchAt(BlockPos pos) {
        if (!this.pendingClutch
            || !(this.level() instanceof ServerLevel serverLevel)
            || !MohoEggBlock.isValidNestPosition(serverLevel, pos)) {
            return false;
        }

        int eggCount = 1 + this.random.nextInt(5);
        serverLevel.setBlock(pos, ModBlocks.MOHO_EGG.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!(serverLevel.getBlockEntity(pos) instanceof MohoEggBlockEntity eggBlockEntity)) {
            serverLevel.removeBlock(pos, false);
            return false;
        }
        eggBlockEntity.setClutch(eggCount, serverLevel.getGameTime() + MohoEggBlock.HATCH_TIME_TICKS);
        this.pendingClutch = false;
        serverLevel.playSound(null, pos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.7F, 1.1F);
        return true;
    }

    /**
     * Together with xpReward 0 in the constructor, killing the bird yields no experience.
     */
    @Override
    protected int getBaseExperienceReward() {
        return 0;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return this.isBaby() ? ModSounds.MOHO_CHICK_IDLE.get() : ModSounds.MOHO_IDLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.MOHO_DAMAGE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.MOHO_DAMAGE.get();
    }

    /**
     * The attacker is remembered only if damage was applied, the bird survived, and the source has
     * a living causing entity other than itself.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt
            && !this.level().isClientSide
            && this.isAlive()
            && source.getEntity() instanceof LivingEntity attacker
            && attacker != this) {
            this.rememberFearThreat(attacker);
        }

        return hurt;
    }

    /**
     * Runs on the client for each animation update. Flight outranks walking, and the run loop is
     * used only for fleeing babies. Leaving the walk branch resets the hysteresis state so the
     * next walk must pass the start threshold again. Speed is reset to 1 every pass.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(
            this,
            "movement",
            MOVEMENT_ANIMATION_TRANSITION_TICKS,
            state -> {
                if (this.isFlying()) {
                    this.clientWalkAnimationMoving = false;
                    state.getController().setAnimation(FLY_ANIMATION);
                } else if (this.onGround()
                    && this.updateClientWalkAnimationState(state.isMoving())) {
                    state.getController().setAnimation(this.isBaby() && this.isFleeing()
                        ? RUN_ANIMATION
                        : WALK_ANIMATION);
                } else {
                    this.clientWalkAnimationMoving = false;
                    state.getController().setAnimation(IDLE_ANIMATION);
                }

                state.getController().setAnimationSpeed(1.0D);
                return PlayState.CONTINUE;
            }
        ));
    }

    /**
     * Starts walking when GeckoLib reports movement or squared speed reaches 1.0E-4. Stops only
     * when GeckoLib reports no movement and squared speed falls to 2.5E-5 or less. From rest,
     * 1.2E-4 starts the walk; a later 5.0E-5 keeps it, since it is above the stop threshold.
     */
    private boolean updateClientWalkAnimationState(boolean geckoLibMoving) {
        double horizontalSpeedSqr = this.getDeltaMovement().horizontalDistanceSqr();
        if (this.clientWalkAnimationMoving) {
            if (!geckoLibMoving
                && horizontalSpeedSqr <= WALK_ANIMATION_STOP_SPEED_SQR) {
                this.clientWalkAnimationMoving = false;
            }
        } else if (geckoLibMoving || horizontalSpeedSqr >= WALK_ANIMATION_START_SPEED_SQR) {
            this.clientWalkAnimationMoving = true;
        }

        return this.clientWalkAnimationMoving;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    /**
     * The ids are saved in NBT and synced as integers, so existing ids must keep their meaning.
     */
    public enum MohoVariant {
        KAUAI(0),
        OAHU(1),
        HAWAII(2),
        BISHOP(3);

        private static final MohoVariant[] VALUES = values();

        private final int id;

        MohoVariant(int id) {
            this.id = id;
        }

        public int id() {
            return this.id;
        }

        /**
         * floorMod wraps out-of-range ids: 5 maps to OAHU and -1 maps to BISHOP.
         */
        public static MohoVariant byId(int id) {
            return VALUES[Math.floorMod(id, VALUES.length)];
        }

        /**
         * Each variant has the same chance.
         */
        public static MohoVariant random(RandomSource random) {
            return VALUES[random.nextInt(VALUES.length)];
        }
    }
}
