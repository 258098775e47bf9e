/*
 * Runs a rhinoceros animal that is tamed into calm by food, turns aggressive when attacked, can
 * lose its horn to an axe-capable tool and regrows it over time. The server half of aiStep
 * rescales health, damage and armor by age, counts down horn regrowth, runs the water logic and
 * threat controller, picks the water pathfinding cost, settles a passive behavior state, times
 * step sounds and heals slowly. Behavior state, horn presence and the black coat are synced data
 * written only on the server; the client reads them to spawn dizzy-star particles and to drive the
 * two GeckoLib animation controllers. Goals move the rhino through ram, comedown and attack by
 * calling the public start and finish hooks, which forward to the threat controller. Horn state
 * and the regrowth countdown are saved to and restored from NBT.
 */
package com.lannenor.entity;

import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;
import com.lannenor.entity.rhinoceros.RhinocerosThreatController;
import com.lannenor.entity.rhinoceros.RhinocerosWaterLogic;
import com.lannenor.entity.rhinoceros.goal.RhinocerosCalmStrollGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosChaseGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosComedownGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosFollowParentGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosLeaveWaterGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosMeleeAttackGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosRamGoal;
import com.lannenor.entity.rhinoceros.goal.RhinocerosTemptGoal;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItemTags;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModParticles;
import com.lannenor.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The entity implements GeoEntity for GeckoLib animation and CollisionPushResistant, which
 * supplies an age-dependent resistance to entity pushing.
 */
public class Rhinoceros extends Animal implements GeoEntity, CollisionPushResistant {
    /**
     * Holds the behavior state as its enum ordinal; getBehaviorState maps it back with byId.
     */
    private static final EntityDataAccessor<Integer> DATA_BEHAVIOR_STATE =
            SynchedEntityData.defineId(Rhinoceros.class, EntityDataSerializers.INT);
    /**
     * Defaults to true, so a newly created rhino starts with its horn.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_HORN =
            SynchedEntityData.defineId(Rhinoceros.class, EntityDataSerializers.BOOLEAN);
    /**
     * The raw flag; isBlackVariant also requires an adult, so babies never read as black even if
     * the flag is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_BLACK_VARIANT =
            SynchedEntityData.defineId(Rhinoceros.class, EntityDataSerializers.BOOLEAN);
    private static final String TAG_HAS_HORN = "HasHorn";
    private static final String TAG_HORN_REGROWTH_TICKS = "HornRegrowthTicks";
    private static final String TAG_BLACK_VARIANT = "BlackVariant";

    /**
     * Gives a 1-in-1000 roll, made once in the constructor on the server.
     */
    private static final int BLACK_VARIANT_SPAWN_DENOMINATOR = 1000;
    /**
     * 20 * 60 * 60 = 72000 ticks, which is one hour at 20 ticks per second.
     */
    private static final long HORN_REGROWTH_TICKS = 20L * 60L * 60L;
    private static final double ADULT_MAX_HEALTH = 180.0;
    private static final double BABY_MAX_HEALTH = 54.0;
    private static final double ADULT_ATTACK_DAMAGE_WITH_HORN = 10.0;
    private static final double ADULT_ATTACK_DAMAGE_WITHOUT_HORN = 8.0;
    private static final double BABY_ATTACK_DAMAGE = 3.0;
    private static final double MOVEMENT_SPEED = 0.22;
    private static final double CALM_STROLL_SPEED_MODIFIER = 0.4985993775;
    private static final double ADULT_ARMOR = 12.0;
    /**
     * 12.0 * 0.3 = 3.6 armor for babies.
     */
    private static final double BABY_ARMOR = ADULT_ARMOR * 0.3;
    private static final double KNOCKBACK_RESISTANCE = 0.9;
    private static final double ADULT_COLLISION_PUSH_RESISTANCE = 0.85;
    private static final double BABY_COLLISION_PUSH_RESISTANCE = 0.6;
    private static final float PASSIVE_HEAL_AMOUNT = 3.0F;
    private static final int PASSIVE_HEAL_INTERVAL_TICKS = 300;
    /**
     * Halves arrow damage; tridents are excluded in hurt even though they are arrows too.
     */
    private static final float ARROW_DAMAGE_MULTIPLIER = 0.5F;
    /**
     * Squared horizontal speeds: 1.0E-4 is 0.01 blocks per tick, and 1.0E-8 is 0.0001 blocks per
     * tick, below which movement counts as stopped.
     */
    private static final double LOCOMOTION_SPEED_SQR = 1.0E-4;
    private static final double ANIMATION_STOP_SPEED_SQR = 1.0E-8;
    private static final double CHASE_RUN_ANIMATION_SPEED_SQR = 1.0E-4;
    private static final float CHASE_BODY_YAW_CHANGE = 30.0F;
    private static final int DIZZY_STAR_COUNT = 5;
    private static final double DIZZY_STAR_RADIUS = 0.9;

    /**
     * The cut horn spawns 2.875 blocks ahead of the rhino's position and 2.34375 blocks above it,
     * with a head turn of at most 35 degrees.
     */
    private static final double CUT_HORN_DROP_FORWARD_OFFSET = 2.875;
    private static final double CUT_HORN_DROP_HEIGHT_OFFSET = 2.34375;
    private static final float CUT_HORN_DROP_MAX_HEAD_YAW = 35.0F;
    private static final double CUT_HORN_DROP_FORWARD_SPEED = 0.05;
    private static final double CUT_HORN_DROP_UPWARD_SPEED = 0.1;

    /**
     * A natural baby needs a living adult rhino within 12 blocks, and even then has a 1-in-10
     * chance.
     */
    private static final double NATURAL_BABY_NEARBY_ADULT_RADIUS = 12.0;
    private static final int NATURAL_BABY_CHANCE = 10;

    /**
     * A negative malus marks water as impassable to the pathfinder, so a calm rhino plans routes
     * around water; 0 lets it path through freely.
     */
    private static final float CALM_WATER_PATHFINDING_MALUS = -1.0F;
    private static final float ACTIVE_WATER_PATHFINDING_MALUS = 0.0F;

    /**
     * One tick is 0.05 seconds at 20 ticks per second; the loop lengths and step times below are
     * in seconds.
     */
    private static final double STEP_SOUND_TICK_SECONDS = 0.05;
    private static final double ADULT_WALK_STEP_LOOP_SECONDS = 2.0;
    private static final double BABY_WALK_STEP_LOOP_SECONDS = 1.5;
    private static final double ADULT_RUN_STEP_LOOP_SECONDS = 0.375;
    private static final double BABY_RUN_STEP_LOOP_SECONDS = 0.2917;
    /**
     * Each entry is a point in the loop where a footstep plays; the last entry equals the loop
     * length, and crossedStepTime still catches it on the tick that wraps.
     */
    private static final double[] ADULT_WALK_STEP_SOUND_TIMES = {0.54, 1.00, 1.50, 2.00};
    private static final double[] BABY_WALK_STEP_SOUND_TIMES = {0.405, 0.75, 1.125, 1.50};
    private static final double[] ADULT_RUN_STEP_SOUND_TIMES = {0.04, 0.17};
    private static final double[] BABY_RUN_STEP_SOUND_TIMES = {0.0311, 0.1322};
    /**
     * Ram mode uses the run loop and step times; the separate value only makes a switch between
     * running and ramming reset the loop.
     */
    private static final int STEP_SOUND_NONE = 0;
    private static final int STEP_SOUND_WALK = 1;
    private static final int STEP_SOUND_RUN = 2;
    private static final int STEP_SOUND_RAM = 3;

    private static final Ingredient FOOD = Ingredient.of(ModItemTags.RHINOCEROS_FOOD);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation PREPARATION_ANIMATION = RawAnimation.begin().thenPlay("preparation");
    private static final RawAnimation RAM_ANIMATION = RawAnimation.begin().thenLoop("ram");
    private static final RawAnimation COMEDOWN_ANIMATION = RawAnimation.begin().thenPlay("comedown");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation SWIM_ANIMATION = RawAnimation.begin().thenLoop("swim");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    private final RhinocerosThreatController threatController = new RhinocerosThreatController(this);
    private final RhinocerosWaterLogic waterLogic = new RhinocerosWaterLogic();

    /**
     * A non-null exit target keeps water pathfinding cheap even when the rhino is on land.
     */
    @Nullable
    private BlockPos waterExitTarget;
    /**
     * Together with usingBabyAttributes, this lets updateAgeScaledAttributes skip work until the
     * age changes.
     */
    private boolean ageScaledAttributesInitialized;
    private boolean usingBabyAttributes;
    /**
     * The comedown state from the previous client tick, so particles spawn once on entry rather
     * than every tick.
     */
    private boolean clientComedownParticlesActive;
    /**
     * True while the attack animation is playing, so it is restarted only when ATTACK is entered
     * again.
     */
    private boolean attackAnimationActive;
    /**
     * Zero while the horn is present; otherwise the ticks left until it regrows.
     */
    private long hornRegrowthTicksRemaining;
    private int stepSoundMode;
    private double stepSoundLoopTime;
    /**
     * Smoothed playback rates start at normal speed; the first is used for server step sounds, the
     * second for client animation.
     */
    private double stepSoundPlaybackSpeed = 1.0;
    private double clientLocomotionAnimationSpeed = 1.0;

    public Rhinoceros(EntityType<? extends Rhinoceros> type, Level level) {
        super(type, level);
        // The coat is rolled only on the server because the value reaches clients through synced
        // data.
        if (!level.isClientSide && this.random.nextInt(BLACK_VARIANT_SPAWN_DENOMINATOR) == 0) {
            this.setBlackVariant(true);
        }
        this.setCanPickUpLoot(false);
        // Starts in the calm setting: water is blocked and water edges cost nothing;
        // updateWaterPathfindingPreference keeps the water cost current each tick.
        this.setPathfindingMalus(PathType.WATER, CALM_WATER_PATHFINDING_MALUS);
        this.setPathfindingMalus(PathType.WATER_BORDER, ACTIVE_WATER_PATHFINDING_MALUS);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    /**
     * Registers adult values; updateAgeScaledAttributes later overwrites health, attack and armor
     * for babies and hornless adults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, ADULT_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, ADULT_ATTACK_DAMAGE_WITH_HORN)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, ADULT_ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    public double getCollisionPushResistance() {
        return this.isBaby() ? BABY_COLLISION_PUSH_RESISTANCE : ADULT_COLLISION_PUSH_RESISTANCE;
    }

    @Override
    public void push(Entity entity) {
        Vec3 movement = this.getDeltaMovement();
        Vec3 otherMovement = entity.getDeltaMovement();

        super.push(entity);

        AnimaliaCollisionPush.applyResistance(this, movement);
        AnimaliaCollisionPush.applyResistance(entity, otherMovement);
    }

    @Override
    protected void doPush(Entity entity) {
        AnimaliaCollisionPush.pushOther(this, entity);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.RHINOCEROS_IDLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.RHINOCEROS_DAMAGE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.RHINOCEROS_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
    }

    public static boolean checkRhinocerosSpawnRules(EntityType<Rhinoceros> type, ServerLevelAccessor level,
                                                    MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK) && isBrightEnoughToSpawn(level, pos);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BEHAVIOR_STATE, RhinocerosBehaviorState.IDLE.ordinal());
        builder.define(DATA_HAS_HORN, true);
        builder.define(DATA_BLACK_VARIANT, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new RhinocerosRamGoal(this));
        this.goalSelector.addGoal(1, new RhinocerosComedownGoal(this));
        this.goalSelector.addGoal(2, new RhinocerosMeleeAttackGoal(this));
        this.goalSelector.addGoal(2, new RhinocerosLeaveWaterGoal(this));
        this.goalSelector.addGoal(3, new RhinocerosChaseGoal(this));
        this.goalSelector.addGoal(4, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(5, new RhinocerosFollowParentGoal(this, 1.0));
        this.goalSelector.addGoal(6, new RhinocerosTemptGoal(this, 1.0, FOOD, false));
        this.goalSelector.addGoal(8, new RhinocerosCalmStrollGoal(this, CALM_STROLL_SPEED_MODIFIER));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));
    }

    public boolean isFood(ItemStack stack) {
        return stack.is(ModItemTags.RHINOCEROS_FOOD);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        Rhinoceros child = ModEntities.RHINOCEROS.get().create(level);
        if (child != null) {
            child.setBaby(true);
        }

        return child;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (this.canSpawnNaturallyAsBaby(spawnType) && this.hasNearbyAdultForNaturalBabySpawn(level) && this.random.nextInt(NATURAL_BABY_CHANCE) == 0) {
            this.setBaby(true);
        }

        return data;
    }

    private boolean canSpawnNaturallyAsBaby(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
    }

    /**
     * Searches the bounding box grown 12 blocks in every direction, leaving out this rhino, dead
     * rhinos and babies.
     */
    private boolean hasNearbyAdultForNaturalBabySpawn(ServerLevelAccessor level) {
        return !level.getEntitiesOfClass(
                Rhinoceros.class,
                this.getBoundingBox().inflate(NATURAL_BABY_NEARBY_ADULT_RADIUS),
                rhinoceros -> rhinoceros != this && rhinoceros.isAlive() && !rhinoceros.isBaby()
        ).isEmpty();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            this.updateClientComedownParticles();
            return;
        }

        // Attributes are checked first each tick, which also retries them if they were missing
        // when setBaby ran.
        this.updateAgeScaledAttributes();
        this.tickHornRegrowth();
        if (this.isInWaterOrBubble()) {
            // The water logic only runs while the rhino is in water or a bubble column and
            // receives the current exit target.
            this.waterLogic.update(this, this.waterExitTarget);
        }
        // The threat controller ticks before the water choice, so hasValidThreatTarget reflects
        // this tick.
        this.threatController.tickServer();
        this.updateWaterPathfindingPreference();
        this.updatePassiveBehaviorState();
        this.tickLandStepSounds();

        // Heals 3 health every 300 ticks when hurt; an adult at 90 of 180 needs 30 heals, or 9000
        // ticks, to reach full health.
        if (this.tickCount % PASSIVE_HEAL_INTERVAL_TICKS == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(PASSIVE_HEAL_AMOUNT);
        }
    }

    private void updateWaterPathfindingPreference() {
        // Water stays blocked only when the rhino is on land, has no exit target and has no valid
        // threat; if any of these fails, it may path through water.
        float waterMalus = !this.isInWaterOrBubble() && this.waterExitTarget == null && !this.hasValidThreatTarget()
                ? CALM_WATER_PATHFINDING_MALUS
                : ACTIVE_WATER_PATHFINDING_MALUS;
        this.setPathfindingMalus(PathType.WATER, waterMalus);
    }

    /**
     * Advances a loop clock by 0.05 seconds times the smoothed playback speed and plays a step for
     * each step time crossed. For example, an adult walking at speed 1.0 that moves from 1.98 to
     * 2.03 crosses 2.00, plays one step and wraps to 0.03.
     */
    private void tickLandStepSounds() {
        int mode = this.getLandStepSoundMode();
        // When no step mode applies, the clock is cleared, so the next movement starts from the
        // beginning of its loop.
        if (mode == STEP_SOUND_NONE) {
            this.stepSoundMode = STEP_SOUND_NONE;
            this.stepSoundLoopTime = 0.0;
            return;
        }

        // A mode change also restarts the clock, because walk and run loops have different
        // lengths.
        if (this.stepSoundMode != mode) {
            this.stepSoundMode = mode;
            this.stepSoundLoopTime = 0.0;
        }

        double loopLength = this.getStepSoundLoopLength(mode);
        double[] stepTimes = this.getStepSoundTimes(mode);
        this.stepSoundPlaybackSpeed = AnimaliaLocomotionPlayback.smooth(
                this.stepSoundPlaybackSpeed,
                AnimaliaLocomotionPlayback.landTarget(this, MOVEMENT_SPEED, 1.0)
        );
        double previousTime = this.stepSoundLoopTime;
        double nextTime = previousTime + STEP_SOUND_TICK_SECONDS * this.stepSoundPlaybackSpeed;
        for (double stepTime : stepTimes) {
            if (crossedStepTime(previousTime, nextTime, stepTime, loopLength)) {
                this.playRhinocerosStepSound();
            }
        }

        this.stepSoundLoopTime = nextTime % loopLength;
    }

    /**
     * Only plays steps on the ground, out of water and above the stop speed. RAM always uses run
     * timing, CHASE and ATTACK walk below 0.01 blocks per tick and run above it, WANDER walks, and
     * every other state stays silent.
     */
    private int getLandStepSoundMode() {
        if (this.isInWaterOrBubble() || !this.onGround()) {
            return STEP_SOUND_NONE;
        }

        double speedSqr = this.getDeltaMovement().horizontalDistanceSqr();
        if (speedSqr <= ANIMATION_STOP_SPEED_SQR) {
            return STEP_SOUND_NONE;
        }

        return switch (this.getBehaviorState()) {
            case RAM -> STEP_SOUND_RAM;
            case CHASE, ATTACK -> speedSqr < CHASE_RUN_ANIMATION_SPEED_SQR ? STEP_SOUND_WALK : STEP_SOUND_RUN;
            case WANDER -> STEP_SOUND_WALK;
            default -> STEP_SOUND_NONE;
        };
    }

    private double getStepSoundLoopLength(int mode) {
        if (mode == STEP_SOUND_RAM || mode == STEP_SOUND_RUN) {
            return this.isBaby() ? BABY_RUN_STEP_LOOP_SECONDS : ADULT_RUN_STEP_LOOP_SECONDS;
        }

        return this.isBaby() ? BABY_WALK_STEP_LOOP_SECONDS : ADULT_WALK_STEP_LOOP_SECONDS;
    }

    private double[] getStepSoundTimes(int mode) {
        if (mode == STEP_SOUND_RAM || mode == STEP_SOUND_RUN) {
            return this.isBaby() ? BABY_RUN_STEP_SOUND_TIMES : ADULT_RUN_STEP_SOUND_TIMES;
        }

        return this.isBaby() ? BABY_WALK_STEP_SOUND_TIMES : ADULT_WALK_STEP_SOUND_TIMES;
    }

    /**
     * Without a wrap, a step counts when it lies in the interval from previous (exclusive) to next
     * (inclusive). With a wrap, it also counts if it lies in the tail up to the loop end or before
     * the wrapped time. The stepTime > 0.0 guard stops a step at zero from matching every wrap,
     * because wrappedTime is never negative.
     */
    private static boolean crossedStepTime(double previousTime, double nextTime, double stepTime, double loopLength) {
        if (nextTime <= loopLength) {
            return previousTime < stepTime && nextTime >= stepTime;
        }

        double wrappedTime = nextTime - loopLength;
        return (previousTime < stepTime && loopLength >= stepTime) || (stepTime > 0.0 && wrappedTime >= stepTime);
    }

    private void playRhinocerosStepSound() {
        // Volume 0.55 with pitch varied between 0.85 and 1.0.
        this.playSound(ModSounds.RHINOCEROS_STEP.get(), 0.55F, 0.85F + this.random.nextFloat() * 0.15F);
    }

    /**
     * Volume 0.9 with pitch varied between 0.9 and 1.1.
     */
    public void playRhinocerosAttackSound() {
        this.playSound(ModSounds.RHINOCEROS_ATTACK.get(), 0.9F, 0.9F + this.random.nextFloat() * 0.2F);
    }

    public void setWaterExitTarget(@Nullable BlockPos waterExitTarget) {
        // An immutable copy is stored, so a mutable position the caller keeps reusing cannot move
        // the target later.
        this.waterExitTarget = waterExitTarget == null ? null : waterExitTarget.immutable();
    }

    @Override
    protected void jumpInLiquid(TagKey<Fluid> fluidTag) {
        if (FluidTags.WATER.equals(fluidTag)) {
            return;
        }

        super.jumpInLiquid(fluidTag);
    }

    /**
     * Spawns five stars on the first client tick of COMEDOWN, spaced 2π/5 (about 1.2566 rad)
     * apart; star 2 gets a phase of about 2.513. The entity id, phase and radius go in the
     * particle's velocity slots.
     */
    private void updateClientComedownParticles() {
        boolean comedownActive = this.isAlive() && this.getBehaviorState() == RhinocerosBehaviorState.COMEDOWN;
        if (comedownActive && !this.clientComedownParticlesActive) {
            for (int index = 0; index < DIZZY_STAR_COUNT; index++) {
                double phase = (float) (Math.PI * 2.0) * index / DIZZY_STAR_COUNT;
                this.level().addParticle(ModParticles.DIZZY_STAR.get(), this.getX(), this.getY(), this.getZ(), this.getId(), phase, DIZZY_STAR_RADIUS);
            }
        }

        this.clientComedownParticlesActive = comedownActive;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (this.canCutLargeHorn(stack)) {
            return this.cutLargeHorn(player, hand, stack);
        }
        if (!this.isFood(stack)) {
            return super.mobInteract(player, hand);
        }

        // Both flags are read before super.mobInteract, which may use up the item or change state.
        // Appeasing is only checked on the server, so on the client it is always false.
        boolean canHeal = this.getHealth() < this.getMaxHealth();
        boolean canAppeaseHornCut = !this.level().isClientSide && this.threatController.canAppeaseHornCut(player);
        InteractionResult animalResult = super.mobInteract(player, hand);
        // When the default handling uses the item (breeding or aging a baby), the threat
        // controller is still told about the feeding and healing still applies, without using a
        // second item.
        if (animalResult.consumesAction()) {
            if (!this.level().isClientSide) {
                this.threatController.onFedDuringHornCutGrace(player);
                if (canHeal) {
                    this.heal(PASSIVE_HEAL_AMOUNT);
                }
            }
            return animalResult;
        }

        // Food that the default handling refused and that can neither heal nor appease is left
        // unused.
        if (!canHeal && !canAppeaseHornCut) {
            return animalResult;
        }

        // In the remaining case the rhino eats here: it notifies the controller, heals 3 health if
        // hurt and removes one item unless the player is in creative mode.
        if (!this.level().isClientSide) {
            this.threatController.onFedDuringHornCutGrace(player);
            if (canHeal) {
                this.heal(PASSIVE_HEAL_AMOUNT);
            }
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Needs an adult that still has its horn and an item that supports axe stripping.
     */
    private boolean canCutLargeHorn(ItemStack stack) {
        return !this.isBaby()
                && this.hasHorn()
                && stack.canPerformAction(ItemAbilities.AXE_STRIP);
    }

    private InteractionResult cutLargeHorn(Player player, InteractionHand hand, ItemStack stack) {
        // The client reports success so the hand swings; the server decides whether a horn
        // actually drops.
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!this.dropCutLargeHornFromHead()) {
            return InteractionResult.PASS;
        }

        // Costs the tool 3 durability unless the player is in creative mode or the item cannot be
        // damaged.
        if (!player.getAbilities().instabuild && stack.isDamageableItem()) {
            stack.hurtAndBreak(3, player, LivingEntity.getSlotForHand(hand));
        }

        if (player instanceof ServerPlayer serverPlayer) {
            ForgeEventBusEvents.awardAnimaliaAdvancement(
                    serverPlayer,
                    ForgeEventBusEvents.HORN_NO_MORE_ADVANCEMENT,
                    "cut_living_rhinoceros_horn"
            );
        }

        // The threat controller is told only after the horn has dropped and the advancement has
        // been given; PASS is returned earlier if no horn came off.
        this.threatController.onLargeHornCut(player);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Tridents extend AbstractArrow, so they are excluded by name to keep full damage; a
        // 8-damage arrow lands as 4.
        boolean arrowDamage = source.getDirectEntity() instanceof AbstractArrow && !(source.getDirectEntity() instanceof ThrownTrident);
        float adjustedAmount = arrowDamage ? amount * ARROW_DAMAGE_MULTIPLIER : amount;
        boolean hurt = super.hurt(source, adjustedAmount);
        // The threat controller reacts only to damage that was applied, on the server, when the
        // responsible entity is living; for projectiles that is the shooter.
        if (hurt && !this.level().isClientSide && source.getEntity() instanceof LivingEntity attacker) {
            this.threatController.onAttacked(attacker);
        }
        return hurt;
    }

    @Override
    public void setBaby(boolean baby) {
        super.setBaby(baby);
        // Becoming a baby clears the black coat for good, so a black adult does not become black
        // again when its baby grows up.
        if (baby && !this.level().isClientSide) {
            this.setBlackVariant(false);
        }

        this.updateAgeScaledAttributes();
    }

    /**
     * Reapplies stats only on first use or when age changes. If any attribute is missing it
     * returns without setting the flag, so a later call retries.
     */
    private void updateAgeScaledAttributes() {
        boolean baby = this.isBaby();
        if (this.ageScaledAttributesInitialized && this.usingBabyAttributes == baby) {
            return;
        }

        if (this.getAttribute(Attributes.MAX_HEALTH) == null
                || this.getAttribute(Attributes.ATTACK_DAMAGE) == null
                || this.getAttribute(Attributes.ARMOR) == null) {
            return;
        }

        this.ageScaledAttributesInitialized = true;
        this.usingBabyAttributes = baby;
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(baby ? BABY_MAX_HEALTH : ADULT_MAX_HEALTH);
        this.updateAttackDamageForHorn();
        this.getAttribute(Attributes.ARMOR).setBaseValue(baby ? BABY_ARMOR : ADULT_ARMOR);

        // Lowering maximum health can leave current health above it, for example 150 of 180
        // becoming a baby with a maximum of 54, which is cut down to 54. Growing up raises the
        // maximum but not current health.
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    private void updateAttackDamageForHorn() {
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) == null) {
            return;
        }

        // Babies deal 3 whatever their horn state; adults deal 10 with the horn and 8 without.
        double attackDamage = this.isBaby()
                ? BABY_ATTACK_DAMAGE
                : this.hasHorn() ? ADULT_ATTACK_DAMAGE_WITH_HORN : ADULT_ATTACK_DAMAGE_WITHOUT_HORN;
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
    }

    private void updatePassiveBehaviorState() {
        RhinocerosBehaviorState currentState = this.getBehaviorState();
        // A target or an action state means goals or the threat controller own the state, so
        // passive updates would fight them.
        if (this.getTarget() != null || currentState.isActionState()) {
            return;
        }

        RhinocerosBehaviorState nextState;
        // In water it swims; on land, 0.01 blocks per tick or more counts as wandering, and
        // anything slower as idle.
        if (this.isInWaterOrBubble()) {
            nextState = RhinocerosBehaviorState.SWIM;
        } else if (this.getDeltaMovement().horizontalDistanceSqr() >= LOCOMOTION_SPEED_SQR) {
            nextState = RhinocerosBehaviorState.WANDER;
        } else {
            nextState = RhinocerosBehaviorState.IDLE;
        }

        this.setBehaviorState(nextState);
    }

    public RhinocerosBehaviorState getBehaviorState() {
        return RhinocerosBehaviorState.byId(this.entityData.get(DATA_BEHAVIOR_STATE));
    }

    public void setBehaviorState(RhinocerosBehaviorState state) {
        // Only the server writes, and only on a change, so setting the same state again sends no
        // sync.
        if (!this.level().isClientSide && this.getBehaviorState() != state) {
            this.entityData.set(DATA_BEHAVIOR_STATE, state.ordinal());
        }
    }

    public boolean hasHorn() {
        return this.entityData.get(DATA_HAS_HORN);
    }

    public void setHasHorn(boolean hasHorn) {
        // Horn changes happen only on the server and update attack damage at the same time.
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_HAS_HORN, hasHorn);
            this.updateAttackDamageForHorn();
        }
    }

    public boolean isBlackVariant() {
        return !this.isBaby() && this.entityData.get(DATA_BLACK_VARIANT);
    }

    public void setBlackVariant(boolean blackVariant) {
        if (!this.level().isClientSide) {
            // Babies are forced to false when written, matching the check in isBlackVariant.
            this.entityData.set(DATA_BLACK_VARIANT, blackVariant && !this.isBaby());
        }
    }

    public boolean shouldSuppressHeadTracking() {
        return this.getBehaviorState().isActionState();
    }

    public boolean hasValidThreatTarget() {
        return this.threatController.hasValidThreatTarget();
    }

    /**
     * Turns the body toward the target by at most 30 degrees per call and moves the head toward
     * the new body yaw by the same limit. It skips targets within 0.01 blocks horizontally, where
     * the angle is unstable.
     */
    public void faceChaseTarget(LivingEntity target) {
        double deltaX = target.getX() - this.getX();
        double deltaZ = target.getZ() - this.getZ();
        if (deltaX * deltaX + deltaZ * deltaZ < LOCOMOTION_SPEED_SQR) {
            return;
        }

        // atan2(-dx, dz) gives the Minecraft yaw in which 0 faces +Z; the constant converts
        // radians to degrees. A target straight along +X gives -90.
        float targetYaw = (float) (Mth.atan2(-deltaX, deltaZ) * 57.2957763671875);
        float nextYaw = Mth.approachDegrees(this.getYRot(), targetYaw, CHASE_BODY_YAW_CHANGE);
        this.setYRot(nextYaw);
        this.yBodyRot = nextYaw;
        this.yHeadRot = Mth.approachDegrees(this.yHeadRot, nextYaw, CHASE_BODY_YAW_CHANGE);
    }

    /**
     * These hooks let the goals report ram, melee and comedown steps to the threat controller;
     * startComedown is reported as a ram hitting a wall.
     */
    public boolean canStartRam() {
        return this.threatController.canStartRam();
    }

    public void startRam() {
        this.threatController.onRamStarted();
    }

    public void startMeleeAttack() {
        this.threatController.onMeleeAttackStarted();
    }

    public void finishMeleeAttack() {
        this.threatController.onMeleeAttackFinished();
    }

    public void finishRam() {
        this.threatController.onRamFinished();
    }

    public void startComedown() {
        this.threatController.onRamHitWall();
    }

    /**
     * Drops the horn at the rhino's own position through spawnAtLocation, unlike the cut drop,
     * which is placed at the head.
     */
    public boolean dropLargeHorn() {
        if (!this.detachLargeHorn()) {
            return false;
        }

        this.spawnAtLocation(ModItems.RHINOCEROS_HORN.get());
        return true;
    }

    private boolean dropCutLargeHornFromHead() {
        if (!this.detachLargeHorn()) {
            return false;
        }

        // The head offset from the body is wrapped to -180..180 and clamped to ±35 degrees; a head
        // turned 50 degrees places the drop 35 degrees off the body's facing.
        float headYawOffset = Mth.clamp(
                Mth.wrapDegrees(this.yHeadRot - this.yBodyRot),
                -CUT_HORN_DROP_MAX_HEAD_YAW,
                CUT_HORN_DROP_MAX_HEAD_YAW
        );
        // Uses zero pitch, so the direction is horizontal and the height comes only from the fixed
        // offset.
        Vec3 forward = Vec3.directionFromRotation(0.0F, this.yBodyRot + headYawOffset).normalize();
        Vec3 dropPosition = this.position()
                .add(forward.scale(CUT_HORN_DROP_FORWARD_OFFSET))
                .add(0.0, CUT_HORN_DROP_HEIGHT_OFFSET, 0.0);
        ItemEntity horn = new ItemEntity(this.level(), dropPosition.x, dropPosition.y, dropPosition.z,
                new ItemStack(ModItems.RHINOCEROS_HORN.get()));
        horn.setDefaultPickUpDelay();
        // Gives the horn a small push forward of 0.05 and upward of 0.1 so it falls clear of the
        // head.
        horn.setDeltaMovement(forward.x * CUT_HORN_DROP_FORWARD_SPEED, CUT_HORN_DROP_UPWARD_SPEED,
                forward.z * CUT_HORN_DROP_FORWARD_SPEED);
        this.level().addFreshEntity(horn);
        return true;
    }

    /**
     * Fails on the client, for babies and when the horn is already gone; on success it starts a
     * full 72000-tick regrowth.
     */
    private boolean detachLargeHorn() {
        if (this.level().isClientSide || this.isBaby() || !this.hasHorn()) {
            return false;
        }

        this.setHasHorn(false);
        this.hornRegrowthTicksRemaining = HORN_REGROWTH_TICKS;
        return true;
    }

    private void tickHornRegrowth() {
        // Keeps the counter at zero while the horn is present.
        if (this.hasHorn()) {
            this.hornRegrowthTicksRemaining = 0L;
            return;
        }

        // Regrowth pauses while the rhino is a baby.
        if (this.isBaby()) {
            return;
        }

        // A hornless adult with no countdown, for example after setHasHorn(false) from elsewhere,
        // starts a full hour.
        if (this.hornRegrowthTicksRemaining <= 0L) {
            this.hornRegrowthTicksRemaining = HORN_REGROWTH_TICKS;
        }

        this.hornRegrowthTicksRemaining--;
        // A counter of 1 reaches 0 on this tick and the horn comes back.
        if (this.hornRegrowthTicksRemaining <= 0L) {
            this.setHasHorn(true);
            this.hornRegrowthTicksRemaining = 0L;
        }
    }

    @Override
    public boolean isPushable() {
        RhinocerosBehaviorState state = this.getBehaviorState();
        // A ramming or dizzy rhino cannot be pushed aside by other entities.
        return state != RhinocerosBehaviorState.RAM
                && state != RhinocerosBehaviorState.COMEDOWN
                && super.isPushable();
    }

    @Nullable
    public LivingEntity getRetaliationTarget() {
        return this.threatController.getRetaliationTarget();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(TAG_HAS_HORN, this.hasHorn());
        if (!this.hasHorn()) {
            // Stored as at least 1 because tickHornRegrowth treats 0 or below as "start over" and
            // would reset the countdown to a full hour.
            tag.putLong(TAG_HORN_REGROWTH_TICKS, Math.max(1L, this.hornRegrowthTicksRemaining));
        }
        // Written through isBlackVariant, so a baby always saves false.
        tag.putBoolean(TAG_BLACK_VARIANT, this.isBlackVariant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing HasHorn key counts as having the horn.
        this.setHasHorn(!tag.contains(TAG_HAS_HORN) || tag.getBoolean(TAG_HAS_HORN));
        // The horn is restored first so the countdown can depend on it: zero with the horn, the
        // saved value (at least 1) without it, or a full hour if none was saved.
        this.hornRegrowthTicksRemaining = this.hasHorn()
                ? 0L
                : tag.contains(TAG_HORN_REGROWTH_TICKS)
                ? Math.max(1L, tag.getLong(TAG_HORN_REGROWTH_TICKS))
                : HORN_REGROWTH_TICKS;
        // Only a saved flag replaces the constructor's random roll. Super has already restored
        // age, so the baby mask in setBlackVariant uses the loaded age.
        if (tag.contains(TAG_BLACK_VARIANT)) {
            this.setBlackVariant(tag.getBoolean(TAG_BLACK_VARIANT));
        }
        this.updateAgeScaledAttributes();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            if (this.isInWaterOrBubble()) {
                state.getController().setAnimationSpeed(this.updateClientLocomotionPlayback(
                        AnimaliaLocomotionPlayback.waterTarget(this, MOVEMENT_SPEED, 1.0, 1.0)));
                state.getController().setAnimation(SWIM_ANIMATION);
                return PlayState.CONTINUE;
            }

            RawAnimation animation = switch (this.getBehaviorState()) {
                case IDLE -> IDLE_ANIMATION;
                case WANDER -> WALK_ANIMATION;
                case CHASE -> this.selectChaseAnimation();
                case ATTACK -> this.selectChaseAnimation();
                // Babies run instead of ramming and stay idle during comedown and preparation.
                case RAM -> this.isBaby() ? RUN_ANIMATION : RAM_ANIMATION;
                case COMEDOWN -> this.isBaby() ? IDLE_ANIMATION : COMEDOWN_ANIMATION;
                case PREPARATION -> this.isBaby() ? IDLE_ANIMATION : PREPARATION_ANIMATION;
                case SWIM -> SWIM_ANIMATION;
            };
            boolean locomotionAnimation = animation == WALK_ANIMATION || animation == RUN_ANIMATION || animation == RAM_ANIMATION;
            state.getController().setAnimationSpeed(locomotionAnimation
                    ? this.updateClientLocomotionPlayback(AnimaliaLocomotionPlayback.landTarget(this, MOVEMENT_SPEED, 1.0))
                    : 1.0);
            state.getController().setAnimation(animation);
            return PlayState.CONTINUE;
        }));
        // The action controller plays on top of movement with a 3-tick blend. ATTACK restarts its
        // animation only when the state is entered, and any other state stops this controller.
        controllers.add(new AnimationController<>(this, "action", 3, state -> {
            state.getController().setAnimationSpeed(1.0);
            if (this.getBehaviorState() == RhinocerosBehaviorState.ATTACK) {
                if (!this.attackAnimationActive) {
                    state.getController().forceAnimationReset();
                    this.attackAnimationActive = true;
                }

                state.getController().setAnimation(ATTACK_ANIMATION);
                return PlayState.CONTINUE;
            }

            this.attackAnimationActive = false;
            return PlayState.STOP;
        }));
    }

    /**
     * The smoothed speed is shared by the swim and land branches, so switching between them starts
     * from the previous rate.
     */
    private double updateClientLocomotionPlayback(double targetSpeed) {
        this.clientLocomotionAnimationSpeed = AnimaliaLocomotionPlayback.smooth(
                this.clientLocomotionAnimationSpeed,
                targetSpeed
        );
        return this.clientLocomotionAnimationSpeed;
    }

    /**
     * Uses the same thresholds as the step sounds: idle at or below 1.0E-8, walk below 1.0E-4 and
     * run above it.
     */
    private RawAnimation selectChaseAnimation() {
        double speedSqr = this.getDeltaMovement().horizontalDistanceSqr();
        if (speedSqr <= ANIMATION_STOP_SPEED_SQR) {
            return IDLE_ANIMATION;
        }

        return speedSqr < CHASE_RUN_ANIMATION_SPEED_SQR ? WALK_ANIMATION : RUN_ANIMATION;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
