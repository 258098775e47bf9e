package com.lannenor.entity;

import com.lannenor.config.AnimaliaConfig;
import com.lannenor.entity.jaguar.JaguarAnimationResolver;
import com.lannenor.entity.jaguar.JaguarPounceLogic;
import com.lannenor.entity.jaguar.JaguarWaterLogic;
import com.lannenor.entity.jaguar.goal.ApproachFoodHoldingPlayerGoal;
import com.lannenor.entity.jaguar.goal.BoundParentFollowGoal;
import com.lannenor.entity.jaguar.goal.FindJaguarPreyGoal;
import com.lannenor.entity.jaguar.goal.JaguarChillStrollGoal;
import com.lannenor.entity.jaguar.goal.JaguarHorizontalPounceAtTargetGoal;
import com.lannenor.entity.jaguar.goal.JaguarLeaveWaterGoal;
import com.lannenor.entity.jaguar.goal.JaguarLookAtPlayerGoal;
import com.lannenor.entity.jaguar.goal.JaguarMeleeAttackGoal;
import com.lannenor.entity.jaguar.goal.JaguarRandomLookAroundGoal;
import com.lannenor.entity.jaguar.goal.JaguarRoarAtTargetGoal;
import com.lannenor.entity.jaguar.goal.JaguarVerticalPounceAtTargetGoal;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModEntityTypeTags;
import com.lannenor.registry.ModItemTags;
import com.lannenor.registry.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

// Handles jaguar brains
public class Jaguar extends Animal implements GeoEntity, CollisionPushResistant {

    // Jaguar Logger
    private static final Logger LOGGER = LogUtils.getLogger();

    // Jaguar Constants

    // Health and damage balance
    private static final double ADULT_MAX_HEALTH = 40.0D;
    /**
     * 40 / 3 gives about 13.33 health for babies.
     */
    private static final double BABY_MAX_HEALTH = ADULT_MAX_HEALTH / 3.0D;
    private static final double ADULT_ATTACK_DAMAGE = 5.0D;
    private static final double BABY_ATTACK_DAMAGE = 1.0D;
    /**
     * Babies pounce at one third of the adult launch scale.
     */
    private static final double BABY_POUNCE_SCALE = 1.0D / 3.0D;

    // Movement and navigation balance
    private static final double BASE_MOVEMENT_SPEED = 0.32D;
    private static final double WALK_SPEED = 0.42D;
    private static final double CHASE_SPEED = 1.85D;
    private static final double POUNCE_CHASE_SPEED = CHASE_SPEED;
    private static final double WATER_SWIM_SPEED = 1.665D;
    private static final double WATER_SPEED_MULTIPLIER = 0.9D;
    private static final double WATER_NAVIGATION_DRAG_COMPENSATION = 0.75D;
    private static final double WATER_NAVIGATION_SPEED = 2.22D;
    private static final double WATER_EXIT_SPEED = 2.22D;
    private static final double KNOCKBACK_RESISTANCE = 0.35D;
    private static final double ADULT_COLLISION_PUSH_RESISTANCE = 0.25D;
    private static final double BABY_COLLISION_PUSH_RESISTANCE = 0.10D;
    private static final double WALK_ANIMATION_SPEED = 1.35D;
    private static final double HEAD_TRACKING_MOVEMENT_EPSILON_SQR = 0.0001D;
    private static final float SAFE_FALL_DISTANCE = 6.0F;

    // Natural spawning

    public static boolean checkJaguarSpawnRules(EntityType<Jaguar> type,
                                                ServerLevelAccessor level,
                                                MobSpawnType spawnType,
                                                BlockPos pos,
                                                RandomSource random) {
        BlockState support = level.getBlockState(pos.below());
        return (support.is(Blocks.GRASS_BLOCK) || support.is(Blocks.PODZOL))
                && Animal.isBrightEnoughToSpawn(level, pos);
    }

    // GeckoLib animation names, reused every frame to avoid rebuilding them in controller callbacks
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation SWIM_ANIMATION = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation DIVE_ANIMATION = RawAnimation.begin().thenLoop("dive");
    private static final RawAnimation ROAR_ANIMATION = RawAnimation.begin().thenPlayAndHold("roar");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack");
    private static final RawAnimation BITE_ANIMATION = RawAnimation.begin().thenPlayAndHold("bite");
    private static final RawAnimation SNIFF_ANIMATION = RawAnimation.begin().thenLoop("sniff");
    private static final RawAnimation POUNCE_PREPARE_ANIMATION = RawAnimation.begin().thenPlay("pounce_prepare");
    private static final RawAnimation POUNCE_ANIMATION = RawAnimation.begin().thenPlay("pounce");
    private static final RawAnimation FLIGHT_ANIMATION = RawAnimation.begin().thenPlay("flight");
    private static final RawAnimation JUMP_UP_ANIMATION = RawAnimation.begin().thenPlay("jump_up");
    private static final RawAnimation UPWARD_ANIMATION = RawAnimation.begin().thenPlay("upward");
    private static final RawAnimation REVERSAL_ANIMATION = RawAnimation.begin().thenPlay("reversal");
    private static final RawAnimation FALL_ANIMATION = RawAnimation.begin().thenPlay("fall");
    private static final RawAnimation POUNCE_LAND_ANIMATION = RawAnimation.begin().thenPlay("pounce_land");
    private static final RawAnimation POUNCE_LAND_BABY_ANIMATION = RawAnimation.begin().thenPlay("pounce_land");
    private static final RawAnimation JUMP_LAND_ANIMATION = RawAnimation.begin().thenPlay("jump_land");

    // Synched Entity State

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ACTION_ANIMATION =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_RUNNING =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_WALKING =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DIVING =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FOOD =
            SynchedEntityData.defineId(Jaguar.class, EntityDataSerializers.INT);

    // Roar balance

    private static final int ROAR_TICKS = 28;
    private static final int ROAR_COOLDOWN_TICKS = 600;
    private static final int ROAR_MAX_TURN_TICKS = 12;
    private static final int ROAR_POST_TURN_SETTLE_TICKS = 2;
    private static final String VARIANT_TAG = "Variant";
    private static final String FOOD_TAG = "Food";
    private static final String BOUND_PARENT_TAG = "BoundParent";
    private static final String RAW_MEAT_TRUST_TAG = "RawMeatTrust";
    private static final String RAW_MEAT_IGNORED_TAG = "RawMeatIgnored";

    // Target and pounce balance, pounce cooldown is 30 seconds

    private static final double TARGET_FORGET_DISTANCE_SQR = 30.0D * 30.0D;
    /**
     * 140 ticks.
     */
    private static final int TARGET_FORGET_TICKS = 7 * 20;
    private static final int POUNCE_ATTACK_TICKS = 25;
    private static final int POUNCE_LOCK_TICKS = 12;
    private static final int HORIZONTAL_POUNCE_LOCK_TICKS = 2;
    private static final int POUNCE_ANIMATION_TICKS = 3;
    private static final int BABY_POUNCE_ANIMATION_TICKS = 15;
    private static final int JUMP_UP_ANIMATION_TICKS = 4;
    private static final int BABY_JUMP_UP_ANIMATION_TICKS = 15;
    private static final int POUNCE_LAND_TICKS = 5;
    private static final int JUMP_LAND_TICKS = 6;
    private static final int REVERSAL_ANIMATION_TICKS = 5;
    private static final int REVERSAL_COOLDOWN_TICKS = 400;
    private static final int ATTACK_ANIMATION_TICKS = 9;
    private static final int BITE_ANIMATION_TICKS = 8;
    private static final int ATTACK_DAMAGE_TICK = 6;
    private static final int BITE_DAMAGE_TICK = 5;
    private static final int HORIZONTAL_POUNCE_PREPARE_TICKS = 8;
    private static final int POUNCE_PREPARE_TICKS = 8;
    private static final int MOVEMENT_ANIMATION_TRANSITION_TICKS = 7;
    private static final int ACTION_ANIMATION_TRANSITION_TICKS = 4;
    private static final int LOCOMOTION_OVERLAY_TRANSITION_TICKS = 0;
    private static final double DIVE_ANIMATION_Y_DELTA = 0.35D;
    private static final double MIN_FALL_ANIMATION_DISTANCE = 2.0D;

    // Food balance

    private static final int MAX_FOOD = 100;
    /**
     * Integer arithmetic: 100 * 70 / 100 = 70.
     */
    private static final int INITIAL_FOOD = MAX_FOOD * 70 / 100;
    /**
     * Equal to the starting food, so a new jaguar begins hunting-hungry. Any increase above 70
     * stops normal prey hunting.
     */
    private static final int HUNT_FOOD_THRESHOLD = INITIAL_FOOD;
    private static final int PLAYER_HUNT_FOOD_THRESHOLD = 0;
    private static final int FOOD_RESTORE_ON_KILL = 30;
    /**
     * Equals MAX_FOOD, and setFoodPoints clamps at 100, so one feeding always fills food
     * completely.
     */
    private static final int FOOD_RESTORE_ON_FEED = MAX_FOOD;
    private static final float HEALTH_RESTORE_ON_KILL = 15.0F;
    private static final float HEALTH_RESTORE_ON_FEED = 2.0F;
    /**
     * 400 ticks, which is 20 seconds at 20 ticks per second.
     */
    private static final long RAW_MEAT_TRUST_WINDOW_TICKS = 20L * 20L;
    /**
     * 6000 ticks, which is five minutes.
     */
    private static final long RAW_MEAT_IGNORED_TICKS = 5L * 60L * 20L;
    private static final int RAW_MEAT_MEMORY_MAX_ENTRIES = 64;
    /**
     * 180 ticks.
     */
    private static final int FOOD_DRAIN_INTERVAL = 9 * 20;
    /**
     * 6000 ticks.
     */
    private static final int BREEDING_COOLDOWN_TICKS = 5 * 60 * 20;
    private static final int BREEDING_EXPERIENCE_MIN = 4;
    private static final int BREEDING_EXPERIENCE_RANDOM = 5;
    private static final int BABY_GROWTH_PARTICLE_COUNT = 7;
    private static final double FOOD_APPROACH_RANGE = 10.0D;
    /**
     * Squared value: 4, so 2 blocks.
     */
    private static final double FOOD_APPROACH_STOP_DISTANCE_SQR = 2.0D * 2.0D;
    private static final double BABY_PARENT_SEARCH_RANGE = 16.0D;
    /**
     * Squared value: 36, so 6 blocks.
     */
    private static final double BABY_PARENT_FOLLOW_START_DISTANCE_SQR = 6.0D * 6.0D;
    /**
     * Squared value: 9, so 3 blocks.
     */
    private static final double BABY_PARENT_FOLLOW_STOP_DISTANCE_SQR = 3.0D * 3.0D;
    private static final int BABY_PARENT_REPATH_INTERVAL_TICKS = 10;
    private static final int MELEE_REPATH_INTERVAL_TICKS = 4;
    private static final int MELEE_ATTACK_COOLDOWN_TICKS = 13;

    // Hunt scanning and water balance

    private static final int HUNT_SCAN_INTERVAL_MIN = 2 * 20;
    private static final int HUNT_SCAN_INTERVAL_RANDOM = 2 * 20;
    private static final double HUNT_SCAN_HORIZONTAL_RANGE = 20.0D;
    private static final double HUNT_SCAN_VERTICAL_RANGE = 6.0D;
    private static final int LAND_SEARCH_INTERVAL_TICKS = 20;
    private static final int WATER_EXIT_REPATH_INTERVAL_TICKS = 10;
    private static final int WATER_EXIT_MAX_FAILED_REPATHS = 3;
    private static final int WATER_EXIT_MAX_PATH_CHECKS_PER_SEARCH = 24;
    private static final int WATER_EXIT_MAX_COLUMNS_PER_SEARCH = 512;
    private static final int LAND_SEARCH_HORIZONTAL_RANGE = 20;
    private static final int LAND_SEARCH_VERTICAL_RANGE = 3;
    private static final int WATER_EXIT_DELAY_TICKS = 10;
    /**
     * 400 ticks.
     */
    private static final int WATER_TARGET_DROP_TICKS = 20 * 20;
    /**
     * 500 ticks of air.
     */
    private static final int MAX_AIR_SUPPLY_TICKS = 25 * 20;
    private static final int LOW_AIR_THRESHOLD = 5 * 20;

    // Shore climb balance

    private static final double SHORE_CLIMB_DISTANCE_SQR = 3.0D * 3.0D;
    private static final double SHORE_CLIMB_HORIZONTAL_SPEED = 0.18D;
    private static final double SHORE_CLIMB_VERTICAL_SPEED = 0.38D;

    // Pounce balance, vertical pounce falls gain forward drift up to a capped horizontal speed

    private static final double VERTICAL_POUNCE_FALL_FORWARD_ACCELERATION = 0.035D;
    private static final double VERTICAL_POUNCE_FALL_FORWARD_SPEED = 0.18D;
    private static final int FAILED_POUNCE_COOLDOWN_TICKS = 25;
    private static final float POUNCE_DAMAGE = 7.0F;

    // Water pathfinding malus

    private static final float WATER_PATHFINDING_MALUS = 2.0F;
    private static final float WATER_BORDER_PATHFINDING_MALUS = 1.0F;
    private static final float WATER_AVOIDING_PATHFINDING_MALUS = 12.0F;
    private static final float WATER_BORDER_AVOIDING_PATHFINDING_MALUS = 6.0F;

    // Body turning balance

    private static final float MAX_BODY_YAW_CHANGE = 24.0F;
    private static final float ROAR_TURN_YAW_CHANGE = 20.0F;
    private static final float ROAR_TURN_ALIGNMENT_ANGLE = 2.0F;
    private static final float WATER_BODY_YAW_CHANGE = 36.0F;
    private static final double WATER_BODY_ALIGN_DISTANCE_SQR = 1.0E-4D;
    private static final float WALK_BODY_YAW_CHANGE = 8.0F;
    private static final float MAX_HEAD_BODY_YAW = 55.0F;

    private static final float CHILL_STROLL_TURN_TRIGGER_ANGLE = 28.0F;
    private static final float CHILL_STROLL_TURN_ALIGNMENT_ANGLE = 8.0F;
    private static final float CHILL_STROLL_TURN_YAW_CHANGE = 10.0F;
    private static final int CHILL_STROLL_MAX_TURN_TICKS = 24;
    private static final float WIDE_NAV_WAYPOINT_DISTANCE_MULTIPLIER = 1.2F;

    // Jaguar State

    // Animation cache shared by GeckoLib rendering and server-side animation triggering
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    // Resolves raw input flags into the movement animation that should currently play
    private final JaguarAnimationResolver animationResolver = new JaguarAnimationResolver();
    // Owns only low-level water navigation adjustments so the entity class keeps high-level orchestration
    private final JaguarWaterLogic waterLogic = new JaguarWaterLogic();

    // Owns the pounce window checks and launch math

    private final JaguarPounceLogic pounceLogic = new JaguarPounceLogic();

    // Goal contexts expose narrow state methods to companion goals without making them re-check Jaguar internals

    private final PounceGoalContext pounceGoalContext = new PounceGoalContext();
    private final WaterExitGoalContext waterExitGoalContext = new WaterExitGoalContext();
    private final RoarGoalContext roarGoalContext = new RoarGoalContext();

    private final ChillStrollGoalContext chillStrollGoalContext = new ChillStrollGoalContext();

    private final Map<UUID, Long> rawMeatTrustDeadlines = new HashMap<>();
    private final Map<UUID, Long> rawMeatIgnoredUntil = new HashMap<>();

    // General combat cooldown state

    private int roarTicks;
    private int roarCooldown;
    private int pounceCooldown;
    private int pounceAttackTicks;
    @Nullable
    private UUID pounceAttackTarget;
    private int pounceLockTicks;
    private int waterTicks;
    private int farTargetTicks;
    private int foodDrainTicks;

    // Melee hits are committed when the attack starts and resolved after the swipe reaches its damage tick

    private int attackAnimationTicks;
    private int meleeAttackElapsedTicks;
    private int meleeAttackDamageTick;
    private boolean meleeAttackDamageApplied;
    @Nullable
    private UUID meleeAttackTarget;
    @Nullable
    private LivingEntity cachedMeleeAttackTarget;

    // Pounce sequencing keeps upward, falling, and landing animation logic separated from AI target choice

    private int pouncePrepareAnimationTicks;
    private int pounceAnimationTicks;
    private int jumpUpAnimationTicks;
    private int reversalAnimationTicks;
    private int reversalCooldownTicks;
    private int pounceLandAnimationTicks;
    private int jumpLandAnimationTicks;
    private boolean pendingPounceLandAnimation;
    private boolean pendingJumpLandAnimation;
    private boolean pendingGenericLandAnimation;
    private boolean wasAirborne;
    private boolean wasMovingUpward;
    private boolean longFallAnimationArmed;
    private double airbornePeakY;

    // Food pursuit

    private boolean approachingFoodPlayer;

    // Tracks which age tuning is applied so attributes are only updated when the age changes
    private boolean usingBabyAttributes;
    // Keeps animation transitions from snapping when locomotion speed jumps to or from the idle animation
    private double clientLocomotionAnimationSpeed = 1.0D;
    // Restarts single-play action animations when the synced action changes before controller state is sampled
    private ActionAnimation lastControllerAction = ActionAnimation.NONE;

    // Combat memory and parent binding

    @Nullable
    private UUID roaredTarget;
    @Nullable
    private UUID retaliationTarget;
    @Nullable
    private UUID boundParent;
    @Nullable
    private Jaguar cachedBoundParent;

    // Water exit and path targets

    @Nullable
    private BlockPos waterExitTarget;
    @Nullable
    private BlockPos lastLandPosition;

    // Tracks whether water path nodes are currently cheap for a water hunt or avoided

    @Nullable
    private Boolean waterHuntPathfinding;

    // Chill mode walks around and hunt mode runs around

    private enum BehaviorMode {
        CHILL,
        HUNT
    }

    // Enum representing every animation that is atop of any other animation (walk, run, swim, etc)

    private enum ActionAnimation {
        NONE(0),
        POUNCE_PREPARE(1),
        POUNCE(2),
        JUMP_UP(3),
        UPWARD(4),
        REVERSAL(5),
        FALL(6),
        FLIGHT(7),
        POUNCE_LAND(8),
        JUMP_LAND(9),
        ROAR(10),
        BITE(11),
        ATTACK(12),
        SNIFF(13);

        private static final ActionAnimation[] VALUES = values();
        private final int id;

        ActionAnimation(int id) {
            this.id = id;
        }

        // Returns an id for this action animation
        int id() {
            return id;
        }

        static ActionAnimation byId(int id) {
            // Ids match declaration order, so the id can index VALUES directly. Any unknown or
            // out-of-range synced value falls back to NONE.
            return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
        }
    }

    // Debug

    // Simple debug logger, used to debug everything
    public void debugJaguar(String event) {
        debugJaguar(event, "");
    }

    // Logs a jaguar debug event
    public void debugJaguar(String event, String details) {
        if (!AnimaliaConfig.DEBUG_JAGUAR_BEHAVIOR_LOGGING.get()) {
            return;
        }

        LOGGER.info(
                "[JaguarDebug] event={} id={} side={} tick={} mode={} pos={} delta={} yaw={} body={} head={} target={} navDone={} flags={} details={}",
                event,
                getId(),
                level().isClientSide ? "client" : "server",
                level().getGameTime(),
                getBehaviorMode(),
                formatVec(position()),
                formatVec(getDeltaMovement()),
                formatFloat(getYRot()),
                formatFloat(yBodyRot),
                formatFloat(yHeadRot),
                formatTarget(getTarget()),
                getNavigation().isDone(),
                formatDebugFlags(),
                details
        );
    }

    // Logs a jaguar debug event with a lazily-built detail string
    public void debugJaguar(String event, Supplier<String> details) {
        if (AnimaliaConfig.DEBUG_JAGUAR_BEHAVIOR_LOGGING.get()) {
            debugJaguar(event, details.get());
        }
    }

    // Formats the movement and one-shot animation flags that change jaguar behavior
    private String formatDebugFlags() {
        return "run=" + isRunning()
                + ",walk=" + isWalking()
                + ",roar=" + isRoaring()
                + ",prep=" + isPouncePreparing()
                + ",pounce=" + isPouncing()
                + ",flight=" + isFlightAnimating()
                + ",jumpUp=" + isJumpingUp()
                + ",up=" + isUpwardAnimating()
                + ",rev=" + isReversing()
                + ",fall=" + isFalling()
                + ",pLand=" + isPounceLanding()
                + ",jLand=" + isJumpLanding()
                + ",attack=" + isAttacking()
                + ",bite=" + isBiting()
                + ",sniff=" + isSniffing()
                + ",dive=" + isDiving();
    }

    // Formats the current target for debug logs
    private String formatTarget(@Nullable LivingEntity target) {
        if (target == null) {
            return "none";
        }
        return target.getType().toShortString() + "#" + target.getId()
                + " alive=" + target.isAlive()
                + " dist=" + formatDouble(Math.sqrt(distanceToSqr(target)))
                + " pos=" + formatVec(target.position());
    }

    // Formats a vector with stable precision for debug logs
    private String formatVec(Vec3 vec) {
        return "(" + formatDouble(vec.x) + "," + formatDouble(vec.y) + "," + formatDouble(vec.z) + ")";
    }

    // Formats a double with stable precision for debug logs
    private String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    // Formats a float with stable precision for debug logs
    private String formatFloat(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    // Constructor

    public Jaguar(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // These are the water-hunt costs. updateWaterPathfindingPreference replaces them on the
        // first tick.
        setPathfindingMalus(PathType.WATER, WATER_PATHFINDING_MALUS);
        setPathfindingMalus(PathType.WATER_BORDER, WATER_BORDER_PATHFINDING_MALUS);
    }

    // Attributes and body controls

    // Default attributes for the jaguar
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, ADULT_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, ADULT_ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    // Collision resistance used by AnimaliaCollisionPush when mobs brush against jaguars
    @Override
    public double getCollisionPushResistance() {
        return isBaby() ? BABY_COLLISION_PUSH_RESISTANCE : ADULT_COLLISION_PUSH_RESISTANCE;
    }

    // Applies jaguar collision resistance while preserving normal mob separation
    @Override
    public void push(Entity entity) {
        Vec3 movement = getDeltaMovement();
        Vec3 otherMovement = entity.getDeltaMovement();

        // The velocities are captured before vanilla separation, so the resistance works from each
        // entity's motion before the push.
        super.push(entity);

        AnimaliaCollisionPush.applyResistance(this, movement);
        AnimaliaCollisionPush.applyResistance(entity, otherMovement);
    }

    // Applies the same resistance when Minecraft asks this entity to push another mob
    @Override
    protected void doPush(Entity entity) {
        // Replaces the vanilla doPush, so every push this jaguar starts goes through the
        // resistance helper.
        AnimaliaCollisionPush.pushOther(this, entity);
    }

    // Goals

    // Registers jaguar AI goals by priority

    @Override
    protected void registerGoals() {
        // A lower number is higher priority. Roaring outranks leaving water, and feeding outranks
        // both pounces and melee.
        goalSelector.addGoal(1, new JaguarRoarAtTargetGoal(this));
        goalSelector.addGoal(2, new JaguarLeaveWaterGoal(this));
        goalSelector.addGoal(3, new ApproachFoodHoldingPlayerGoal(this));
        goalSelector.addGoal(4, new JaguarVerticalPounceAtTargetGoal(this));
        goalSelector.addGoal(5, new JaguarHorizontalPounceAtTargetGoal(this));
        goalSelector.addGoal(6, new JaguarMeleeAttackGoal(this));
        goalSelector.addGoal(7, new BoundParentFollowGoal(this));
        goalSelector.addGoal(8, new JaguarChillStrollGoal(this));
        goalSelector.addGoal(9, new BreedGoal(this, WALK_SPEED));
        goalSelector.addGoal(10, new JaguarLookAtPlayerGoal(this));
        goalSelector.addGoal(11, new JaguarRandomLookAroundGoal(this));

        // Retaliation outranks finding prey.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new FindJaguarPreyGoal(this));
    }

    // Pounce goal access

    public PounceGoalContext pounceGoals() {
        return pounceGoalContext;
    }

    public WaterExitGoalContext waterExitGoals() {
        return waterExitGoalContext;
    }

    public RoarGoalContext roarGoals() {
        return roarGoalContext;
    }

    public ChillStrollGoalContext chillStrollGoals() {
        return chillStrollGoalContext;
    }

    // Pounce goal data and launch control

    public final class PounceGoalContext {
        // Pounce goal delegates

        // Checks whether a horizontal pounce opportunity exists for the new goal

        public boolean canStartHorizontal(@Nullable LivingEntity target) {
            // Pounces are blocked while roaring, during the lock after a launch, and against
            // trusted meat holders. The pounce logic owns the distance and cooldown checks.
            return getBehaviorMode() == BehaviorMode.HUNT
                    && target != null
                    && !isRoaring()
                    && pounceLockTicks <= 0
                    && !isFoodHoldingPlayerTarget(target)
                    && pounceLogic.canHorizontalPounce(Jaguar.this, target, pounceCooldown);
        }

        // Checks whether an active horizontal prepare goal should remain valid this tick
        public boolean canContinueHorizontal(@Nullable LivingEntity target, int prepareTicks) {
            return canContinue(target, prepareTicks);
        }

        // Checks whether a vertical pounce opportunity exists for the new goal
        public boolean canStartVertical(@Nullable LivingEntity target) {
            return getBehaviorMode() == BehaviorMode.HUNT
                    && target != null
                    && !isRoaring()
                    && pounceLockTicks <= 0
                    && !isFoodHoldingPlayerTarget(target)
                    && pounceLogic.canVerticalPounce(Jaguar.this, target, pounceCooldown);
        }

        // Checks whether an active vertical prepare goal should remain valid this tick
        public boolean canContinueVertical(@Nullable LivingEntity target, int prepareTicks) {
            return canContinue(target, prepareTicks);
        }

        // Rechecks the horizontal window after the pounce prepare delay
        public boolean isHorizontalWindowValid(LivingEntity target) {
            return pounceLogic.canHorizontalPounce(Jaguar.this, target, pounceCooldown);
        }

        // Rechecks the vertical window after the pounce prepare delay
        public boolean isVerticalWindowValid(LivingEntity target) {
            return pounceLogic.canVerticalPounce(Jaguar.this, target, pounceCooldown);
        }

        // Returns the horizontal goal's telegraph duration
        public int horizontalPrepareTicks() {
            return HORIZONTAL_POUNCE_PREPARE_TICKS;
        }

        // Returns the vertical goal's telegraph duration
        public int verticalPrepareTicks() {
            return POUNCE_PREPARE_TICKS;
        }

        // Returns the current pounce cooldown
        public int cooldown() {
            return pounceCooldown;
        }

        // Start animation pipeline

        // Starts the pre-launch crouch animation
        public void startPrepareAnimation(int ticks) {
            startPouncePrepareAnimation(ticks);
        }

        // Stops the pre-launch crouch animation
        public void stopPrepareAnimation() {
            setPouncePreparing(false);
        }

        // Launch vectors

        // Creates a horizontal launch vector through the pounce logic owner
        public Vec3 createHorizontalVelocity(LivingEntity target) {
            return pounceLogic.createHorizontalVelocity(Jaguar.this, target);
        }

        // Creates a vertical launch vector through the pounce logic owner
        public Vec3 createVerticalVelocity(LivingEntity target) {
            return pounceLogic.createVerticalVelocity(Jaguar.this, target);
        }

        // Launch commits

        // Commits the jaguar to a horizontal pounce launch and opens the attack window
        public void launchHorizontal(LivingEntity target, Vec3 velocity) {
            getNavigation().stop();
            debugJaguar("goal.horizontalPounce.launch", "velocity=" + formatVec(velocity));
            setDeltaMovement(velocity);
            pounceLockTicks = HORIZONTAL_POUNCE_LOCK_TICKS;
            startPounceAnimation();
            // nextInt(1) always returns 0, so the cooldown is exactly 600 ticks (30 seconds).
            pounceCooldown = 600 + random.nextInt(1);
            startPounceAttackWindow(target);
        }

        // Commits the jaguar to a vertical pounce launch and opens the attack window
        public void launchVertical(LivingEntity target, Vec3 velocity) {
            getNavigation().stop();
            debugJaguar("goal.verticalPounce.launch", "velocity=" + formatVec(velocity));
            setDeltaMovement(velocity);
            pounceLockTicks = POUNCE_LOCK_TICKS;
            startJumpUpAnimation();
            pounceCooldown = 600 + random.nextInt(1);
            startPounceAttackWindow(target);
        }

        // Abort logic

        // Handles a lost horizontal launch window
        public void abortHorizontal(@Nullable LivingEntity chaseTarget) {
            debugJaguar("goal.horizontalPounce.abort", "chaseTarget=" + (chaseTarget == null ? "none" : chaseTarget.getId()));
            abortAndResumeChase(chaseTarget);
        }

        // Handles a lost vertical launch window
        public void abortVertical(@Nullable LivingEntity chaseTarget) {
            debugJaguar("goal.verticalPounce.abort", "chaseTarget=" + (chaseTarget == null ? "none" : chaseTarget.getId()));
            abortAndResumeChase(chaseTarget);
        }

        // Returns whether a pounce-prepare goal should remain active for the current tick
        private boolean canContinue(@Nullable LivingEntity target, int prepareTicks) {
            // The prepare phase also requires being on the ground and the target being alive.
            // Otherwise the goal stops before launch.
            return target != null
                    && target.isAlive()
                    && prepareTicks > 0
                    && getBehaviorMode() == BehaviorMode.HUNT
                    && pounceLockTicks <= 0
                    && onGround()
                    && !isRoaring()
                    && !isFoodHoldingPlayerTarget(target);
        }

        // Clears pounce prepare state and requests a path resume when the target is still valid
        private void abortAndResumeChase(@Nullable LivingEntity chaseTarget) {
            // A failed window uses the short 25-tick cooldown instead of the full 600, so another
            // attempt comes soon.
            pounceCooldown = FAILED_POUNCE_COOLDOWN_TICKS;
            setPouncePreparing(false);
            if (chaseTarget != null
                    && chaseTarget.isAlive()
                    && getBehaviorMode() == BehaviorMode.HUNT
                    && !shouldPrioritizeWaterExit()) {
                // Does not resume the chase when water exit takes priority; the leave-water goal
                // handles movement then.
                getNavigation().moveTo(chaseTarget, getChaseSpeed());
                debugJaguar("goal.pounce.abortResumeChase", "target=" + chaseTarget.getId());
            }
        }
    }

    // Water exit goal delegates and state handoff

    public final class WaterExitGoalContext {

        // Exposes water exit timing and search limits to the leave-water goal
        // Returns how often the goal should scan for land
        public int landSearchIntervalTicks() {
            return LAND_SEARCH_INTERVAL_TICKS;
        }

        // Returns how often a new water-exit path should be requested
        public int repathIntervalTicks() {
            return WATER_EXIT_REPATH_INTERVAL_TICKS;
        }

        // Returns how many failed water-exit repaths are allowed
        public int maxFailedRepaths() {
            return WATER_EXIT_MAX_FAILED_REPATHS;
        }

        // Returns the expensive path-check budget for one exit search
        public int maxPathChecksPerSearch() {
            return WATER_EXIT_MAX_PATH_CHECKS_PER_SEARCH;
        }

        // Returns the maximum number of land columns one exit search may inspect
        public int maxColumnsPerSearch() {
            return WATER_EXIT_MAX_COLUMNS_PER_SEARCH;
        }

        // Returns the horizontal land-search radius
        public int horizontalSearchRange() {
            return LAND_SEARCH_HORIZONTAL_RANGE;
        }

        // Returns the vertical land-search radius
        public int verticalSearchRange() {
            return LAND_SEARCH_VERTICAL_RANGE;
        }

        // Returns the water-ticks threshold before the jaguar leaves the water
        public int exitDelayTicks() {
            return WATER_EXIT_DELAY_TICKS;
        }

        // Returns how many ticks a water-only target can persist
        public int targetDropTicks() {
            return WATER_TARGET_DROP_TICKS;
        }

        // Returns how long the jaguar has currently been in water
        public int waterTicks() {
            return waterTicks;
        }

        // Returns the speed used while exiting water
        public double exitSpeed() {
            return WATER_EXIT_SPEED;
        }

        // Returns the squared distance at which terrestrial shoreline climbing takes over
        public double shoreClimbDistanceSqr() {
            return SHORE_CLIMB_DISTANCE_SQR;
        }

        // Returns the horizontal climb speed used near the shore
        public double shoreClimbHorizontalSpeed() {
            return SHORE_CLIMB_HORIZONTAL_SPEED;
        }

        // Returns the vertical climb speed used near the shore
        public double shoreClimbVerticalSpeed() {
            return SHORE_CLIMB_VERTICAL_SPEED;
        }

        // Returns whether the jaguar currently needs land for air
        public boolean needsAir() {
            return Jaguar.this.needsAir();
        }

        // Checks whether a target is allowed to keep the jaguar fighting in water
        public boolean shouldStayInWaterForTarget(@Nullable LivingEntity target) {
            return Jaguar.this.shouldStayInWaterForTarget(target);
        }

        // Stores or clears the chosen water-exit target
        public void setWaterExitTarget(@Nullable BlockPos target) {
            waterExitTarget = target;
        }

        // Returns the most recent dry land position the jaguar stood on
        @Nullable
        public BlockPos lastLandPosition() {
            return lastLandPosition;
        }
    }

    // Roar goal access and combat facing control

    public final class RoarGoalContext {
        // Checks every condition required before the jaguar may roar at a target
        public boolean canStart(@Nullable LivingEntity target) {
            // Babies never roar, and roaring needs dry land, a cooldown at 0 and a HUNT target.
            if (isBaby()
                    || getBehaviorMode() != BehaviorMode.HUNT
                    || target == null
                    || isRoaring()
                    || roarCooldown > 0
                    || isInWater()
                    || shouldPrioritizeWaterExit()
                    || isFoodHoldingPlayerTarget(target)) {
                return false;
            }

            // Never roar at retaliation targets or ones already roared at, only at targets in sight
            UUID targetId = target.getUUID();
            // UUID.equals(null) is false, so unset memory fields never block a roar. Each target
            // is roared at only once until the memory is cleared.
            return !targetId.equals(retaliationTarget)
                    && !targetId.equals(roaredTarget)
                    && hasLineOfSight(target);
        }

        // Checks whether an active roar goal should keep its locked target
        public boolean canContinue(@Nullable LivingEntity target, boolean roaringStarted) {
            return target != null
                    && target.isAlive()
                    && getBehaviorMode() == BehaviorMode.HUNT
                    && !isInWater()
                    && !shouldPrioritizeWaterExit()
                    && !isFoodHoldingPlayerTarget(target)
                    && (!roaringStarted || isRoaring());
        }

        // Rotates the body toward the target without allowing an instant snap
        public float turnBodyToward(LivingEntity target, float maxStep) {
            return Jaguar.this.turnBodyToward(target, maxStep);
        }

        // Returns the yaw adjustment allowed while turning for the roar
        public float turnYawChange() {
            return ROAR_TURN_YAW_CHANGE;
        }

        // Returns the angle considered aligned enough to begin the roar
        public float alignmentAngle() {
            return ROAR_TURN_ALIGNMENT_ANGLE;
        }

        // Returns the maximum number of ticks spent rotating toward the target
        public int maxTurnTicks() {
            return ROAR_MAX_TURN_TICKS;
        }

        // Returns the number of ticks to wait after rotation before triggering the roar animation
        public int postTurnSettleTicks() {
            return ROAR_POST_TURN_SETTLE_TICKS;
        }

        // Marks a target that the jaguar has already roared at
        public void markRoaredTarget(LivingEntity target) {
            roaredTarget = target.getUUID();
        }

        // Starts the jaguar's roar animation and associated state
        public void beginRoarAnimation() {
            startRoaring();
        }

        // Stops the roar and clears its animation state
        public void stopRoar() {
            roarTicks = 0;
            setRoaring(false);
        }
    }

    // Idle exploration goal access
    public final class ChillStrollGoalContext {
        // Returns whether idle strolling is currently allowed by the jaguar's state
        public boolean canUse() {
            return getBehaviorMode() == BehaviorMode.CHILL && !isInWater();
        }

        // Returns the body-turn angle that starts a wandering turn
        public float turnTriggerAngle() {
            return CHILL_STROLL_TURN_TRIGGER_ANGLE;
        }

        // Returns the body-turn angle that is close enough to continue moving
        public float turnAlignmentAngle() {
            return CHILL_STROLL_TURN_ALIGNMENT_ANGLE;
        }

        // Returns the maximum turn increment used while strolling
        public float turnYawChange() {
            return CHILL_STROLL_TURN_YAW_CHANGE;
        }

        // Returns how many ticks the stroll may spend completing a direction change
        public int maxTurnTicks() {
            return CHILL_STROLL_MAX_TURN_TICKS;
        }
    }

    // Jaguar target, hunt, and water rules

    // Returns whether another mob is prey for this jaguar
    private boolean canHunt(@Nullable LivingEntity target) {
        // Babies take their own path first, so they never hunt players. For adults the player
        // check comes before the null check, which is safe because instanceof is false for null.
        if (isBaby()) {
            return canBabyHunt(target);
        }

        // Players follow their own hunting rules
        if (target instanceof Player player) {
            return canHuntPlayer(player);
        }
        
        // Adults hunt only prey-tagged mobs, and only at or below 70 food. Other jaguars are never
        // prey.
        if (target == null
                || target instanceof Jaguar
                || !hasHuntingAppetite()
                || !target.getType().is(ModEntityTypeTags.JAGUAR_PREY)) {
            return false;
        }

        // Adult pandas and tamed animals are never prey
        if (target instanceof Panda panda && !panda.isBaby()) {
            return false;
        }
        if (target instanceof TamableAnimal tamableAnimal && tamableAnimal.isTame()) {
            return false;
        }
        return !(target instanceof AbstractHorse horse && horse.isTamed());
    }

    // Checks whether the jaguar can start the close-range melee attack goal
    public boolean canUseJaguarMeleeAttackGoal() {
        return getBehaviorMode() == BehaviorMode.HUNT
                && !shouldPrioritizeWaterExit()
                && pounceLockTicks <= 0
                && !isRoaring()
                && !isFoodHoldingPlayerTarget(getTarget())
                && getTarget() != null;
    }

    // Chase speed getter
    public double getChaseSpeed() {
        return CHASE_SPEED;
    }

    // Walk speed getter
    public double getWalkSpeed() {
        return WALK_SPEED;
    }

    // Melee repath interval getter
    public int getMeleeRepathIntervalTicks() {
        return MELEE_REPATH_INTERVAL_TICKS;
    }

    // Attack cooldown getter - not the attack animation
    public int getMeleeAttackCooldownTicks() {
        return MELEE_ATTACK_COOLDOWN_TICKS;
    }

    // Squared range within which a melee swipe may connect
    public double getMeleeAttackReachSqr(LivingEntity target) {
        double width = getBbWidth() * 2.0D;
        // The own width is doubled and squared, but the target width is added unsquared. For
        // example, widths of 0.6 give 1.2 squared (1.44) plus 0.6, which is 2.04.
        return width * width + target.getBbWidth();
    }

    // Checks whether the target is close enough for a melee attack to connect
    public boolean isWithinMeleeAttackReach(@Nullable LivingEntity target) {
        return target != null && distanceToSqr(target) <= getMeleeAttackReachSqr(target);
    }

    // Returns whether baby jaguars may run their parent-following goal
    public boolean canStartBoundParentFollowGoal() {
        // Following is a calm, dry-land behaviour; any HUNT target stops it.
        return isBaby()
                && getBehaviorMode() == BehaviorMode.CHILL
                && !isInWater();
    }

    // Returns whether an active parent-following goal should continue this tick
    public boolean canContinueBoundParentFollowGoal(Jaguar parent) {
        return isBaby()
                && getBehaviorMode() == BehaviorMode.CHILL
                && !isInWater()
                && parent.isAlive();
    }

    // Resolves the cached bound parent or a nearby adult replacement
    @Nullable
    public Jaguar resolveBoundParentForGoal() {
        Jaguar parent = getBoundParent();
        return parent != null ? parent : findReplacementParent();
    }

    // Distance at which a baby begins following its adopted parent
    public double getBabyParentFollowStartDistanceSqr() {
        return BABY_PARENT_FOLLOW_START_DISTANCE_SQR;
    }

    // Distance at which a baby decides the parent is close enough
    public double getBabyParentFollowStopDistanceSqr() {
        return BABY_PARENT_FOLLOW_STOP_DISTANCE_SQR;
    }

    // Parent-following repath interval getter
    public int getBabyParentRepathIntervalTicks() {
        return BABY_PARENT_REPATH_INTERVAL_TICKS;
    }

    // Baby hunt rules

    // Checks whether a baby jaguar may hunt the provided target
    private boolean canBabyHunt(@Nullable LivingEntity target) {
        // Babies also need a live target and hunting appetite.
        return target != null
                && target.isAlive()
                && hasHuntingAppetite()
                && isBabyHuntTarget(target);
    }

    // Returns whether this jaguar may search for another mob
    public boolean canSearchForJaguarPrey() {
        return hasHuntingAppetite();
    }

    // Random delay until the next prey scan
    public int getNextHuntScanDelayTicks() {
        // Scans are spread 40 to 79 ticks apart.
        return HUNT_SCAN_INTERVAL_MIN + random.nextInt(HUNT_SCAN_INTERVAL_RANDOM);
    }

    // Returns the closest valid prey inside the hunt scan area
    @Nullable
    public LivingEntity findNearestPreyForGoal() {
        AABB scanArea = getBoundingBox().inflate(
                HUNT_SCAN_HORIZONTAL_RANGE,
                HUNT_SCAN_VERTICAL_RANGE,
                HUNT_SCAN_HORIZONTAL_RANGE
        );

        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // canHunt is the filter, so the scan already applies the food and tag rules. Only the
        // nearest match is kept.
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, scanArea, this::canHunt)) {
            double distance = distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    // Checks whether a target is one of the baby jaguar's allowed prey types
    private boolean isBabyHuntTarget(@Nullable LivingEntity target) {
        return target != null
                && (target.getType() == EntityType.CHICKEN
                || target.getType() == EntityType.PARROT);
    }

    // Parent binding

    // Records which mature jaguar a baby should follow during chill behavior
    private void bindToParent(Jaguar parent) {
        boundParent = parent.getUUID();
        cachedBoundParent = parent;
    }

    // Resolves the loaded bound parent, clearing stale references
    @Nullable
    private Jaguar getBoundParent() {
        // Without a bound UUID there is no parent. A replacement is found only through
        // resolveBoundParentForGoal.
        if (boundParent == null) {
            return null;
        }

        // Reuse the cached parent while it is still valid
        if (cachedBoundParent != null
                && cachedBoundParent.isAlive()
                && cachedBoundParent.getUUID().equals(boundParent)) {
            return cachedBoundParent;
        }

        // Look for the parent entity
        if (level() instanceof ServerLevel serverLevel) {
            // The lookup works only on the server. On the client an invalid cache simply yields
            // null.
            Entity entity = serverLevel.getEntity(boundParent);
            // A bound parent must still be an adult.
            if (entity instanceof Jaguar jaguar && jaguar.isAlive() && !jaguar.isBaby()) {
                cachedBoundParent = jaguar;
                return jaguar;
            }
        }

        // Forget the cached parent if the search fails
        cachedBoundParent = null;
        return null;
    }

    // Finds a mature jaguar to replace an unavailable parent
    @Nullable
    private Jaguar findReplacementParent() {
        // Searches 16 blocks in every direction, vertically as well.
        AABB searchArea = getBoundingBox().inflate(BABY_PARENT_SEARCH_RANGE);
        Jaguar nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Jaguar candidate : level().getEntitiesOfClass(
                Jaguar.class,
                searchArea,
                adult -> adult.isAlive() && !adult.isBaby()
        )) {
            double distance = distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        // A replacement becomes the permanent bound parent.
        if (nearest != null) {
            bindToParent(nearest);
        }

        return nearest;
    }

    // Movement controls

    // Creates amphibious navigation so the jaguar can use land and water paths
    @Override
    protected PathNavigation createNavigation(Level level) {
        AmphibiousPathNavigation navigation = new JaguarAmphibiousPathNavigation(this, level);
        // Floating lets the navigation keep the jaguar at the surface while it swims.
        navigation.setCanFloat(true);
        return navigation;
    }

    // Creates the jaguar's custom body rotation control
    @Override
    protected BodyRotationControl createBodyControl() {
        return new JaguarBodyRotationControl(this);
    }

    // Server-side tick logic

    @Override
    public void aiStep() {
        debugJaguar("aiStep.start");
        if (!level().isClientSide) {
            // Runs before super.aiStep, which ticks the goals. A trusted meat holder is therefore
            // never acted on as a target during this tick.
            pacifyTrustedRawMeatTarget();
        }
        super.aiStep();
        if (!level().isClientSide) {
            updateAgeScaledAttributes();
            if (isInWater()) {
                waterTicks++;
                tickWaterTimeout();
                updateWaterMovement();
            } else {
                waterTicks = 0;
                updateLastLandPosition();
                setDiving(false);
            }
            updateWaterPathfindingPreference();
            tickFood();
            tickRawMeatTrustMemory();
            updateTargetMemory();
            updateMovementAnimationState();

            // A target that is no longer a valid combat target leaves the jaguar in CHILL mode,
            // and is dropped here so goals stop chasing it.
            LivingEntity target = getTarget();
            if (target != null && getBehaviorMode() == BehaviorMode.CHILL) {
                setTarget(null);
            }
        }

        if (!level().isClientSide) {
            if (roarCooldown > 0) {
                roarCooldown--;
            }
            if (pounceCooldown > 0) {
                pounceCooldown--;
            }
            if (reversalCooldownTicks > 0) {
                reversalCooldownTicks--;
            }
            // Airborne animation is updated before the action timers below expire. A landing
            // started this tick keeps its full duration.
            tickPounceAttackWindow();
            if (pounceLockTicks > 0) {
                pounceLockTicks--;
                // Navigation is stopped every tick of the lock, so goals cannot steer the jaguar
                // while it is in the air.
                getNavigation().stop();
            }
            updateAirAnimationState();
            tickMeleeAttack();
            if (roarTicks > 0) {
                roarTicks--;
                if (roarTicks == 0) {
                    setRoaring(false);
                }
            }
            if (attackAnimationTicks > 0) {
                attackAnimationTicks--;
                if (attackAnimationTicks == 0) {
                    setAttacking(false);
                    setBiting(false);
                }
            }
            if (pouncePrepareAnimationTicks > 0) {
                pouncePrepareAnimationTicks--;
                if (pouncePrepareAnimationTicks == 0) {
                    setPouncePreparing(false);
                }
            }
            if (pounceAnimationTicks > 0) {
                pounceAnimationTicks--;
                if (pounceAnimationTicks == 0) {
                    setPouncing(false);
                }
            }
            if (jumpUpAnimationTicks > 0) {
                jumpUpAnimationTicks--;
                if (jumpUpAnimationTicks == 0) {
                    setJumpingUp(false);
                }
            }
            if (reversalAnimationTicks > 0) {
                reversalAnimationTicks--;
                if (reversalAnimationTicks == 0) {
                    setReversing(false);
                }
            }
            if (pounceLandAnimationTicks > 0) {
                pounceLandAnimationTicks--;
                if (pounceLandAnimationTicks == 0) {
                    setPounceLanding(false);
                }
            }
            if (jumpLandAnimationTicks > 0) {
                jumpLandAnimationTicks--;
                if (jumpLandAnimationTicks == 0) {
                    setJumpLanding(false);
                }
            }
        }
        debugJaguar("aiStep.end");
    }

    // Drops an unreachable water-only target after the configured timeout
    private void tickWaterTimeout() {
        // Uses equality so the drop fires once, on the 400th tick of a water stay. waterTicks
        // keeps climbing afterwards and resets only on land.
        if (waterTicks == WATER_TARGET_DROP_TICKS && getTarget() != null) {
            debugJaguar("water.timeout.dropTarget", "waterTicks=" + waterTicks + " target=" + getTarget().getId());
            setTarget(null);
            getNavigation().stop();
            retaliationTarget = null;
            roaredTarget = null;
        }
    }

    // Maximum air the jaguar can store underwater
    public int getMaxAirSupply() {
        return MAX_AIR_SUPPLY_TICKS;
    }

    // Remembers the last dry block the jaguar stood on
    private void updateLastLandPosition() {
        // Both the feet block and the block above must be free of fluid, so shallow water does not
        // count as land.
        if (onGround()
                && level().getFluidState(blockPosition()).isEmpty()
                && level().getFluidState(blockPosition().above()).isEmpty()) {
            lastLandPosition = blockPosition().immutable();
        }
    }
    
    // Water pathing preference

    // Adjusts pathfinding costs based on whether the jaguar still wants to hunt in water
    private void updateWaterPathfindingPreference() {
        boolean waterHunt = shouldStayInWaterForTarget(getTarget());
        // A null value means no preference has been applied yet, so the first tick always writes
        // the maluses. After that the maluses are only rewritten when the water-hunt decision
        // flips.
        if (waterHuntPathfinding != null && waterHuntPathfinding == waterHunt) {
            return;
        }

        waterHuntPathfinding = waterHunt;
        // A jaguar that is hunting in water pays 2.0 per water node. Otherwise water costs 12.0,
        // so land paths are strongly preferred.
        setPathfindingMalus(PathType.WATER, waterHunt ? WATER_PATHFINDING_MALUS : WATER_AVOIDING_PATHFINDING_MALUS);
        setPathfindingMalus(
                PathType.WATER_BORDER,
                waterHunt ? WATER_BORDER_PATHFINDING_MALUS : WATER_BORDER_AVOIDING_PATHFINDING_MALUS
        );
    }

    // Returns how quickly water slows the jaguar after raw navigation movement
    @Override
    protected float getWaterSlowDown() {
        // 0.9 keeps more speed in water than the vanilla 0.8.
        return (float) WATER_SPEED_MULTIPLIER;
    }

    // Water movement and orientation

    // Applies water swim movement and matching body yaw
    private void updateWaterMovement() {
        LivingEntity target = getTarget();
        debugJaguar("waterMovement.before", () -> "waterExitTarget=" + waterExitTarget + " needsAir=" + needsAir());
        waterLogic.update(this, target, isValidCombatTarget(target), waterExitTarget, needsAir());
        setDiving(shouldUseDiveAnimation(target));
        alignWaterBodyToSwimDirection(target);
        debugJaguar("waterMovement.after", () -> "waterExitTarget=" + waterExitTarget + " diving=" + isDiving());
    }

    // Checks whether the jaguar is chasing a swimming target below it
    private boolean shouldUseDiveAnimation(@Nullable LivingEntity target) {
        // Dives only when an adult chases a valid swimming target more than 0.35 below.
        return isInWater()
                && !isBaby()
                && isValidCombatTarget(target)
                && target.isInWater()
                && target.getY() + DIVE_ANIMATION_Y_DELTA < getY();
    }

    // Air and fall animation state

    // Updates flight, jump, reversal, fall, and landing animations from movement and ground state
    private void updateAirAnimationState() {
        if (isInWater()) {
            clearAirborneAnimationStates();
            return;
        }

        if (onGround()) {
            handleGroundedAirAnimationState();
            return;
        }

        // The peak is reset on the first airborne tick and then only rises. The drop from the
        // peak, not the total fall distance, arms the long-fall landing.
        if (!wasAirborne) {
            airbornePeakY = getY();
        } else {
            airbornePeakY = Math.max(airbornePeakY, getY());
        }

        wasAirborne = true;
        Vec3 movement = getDeltaMovement();
        // A ±0.08 dead band on vertical speed keeps the animation from flickering between upward
        // and falling near the top of an arc.
        boolean movingUp = movement.y > 0.08D;
        boolean falling = movement.y < -0.08D;
        double fallDistanceFromPeak = airbornePeakY - getY();
        if (fallDistanceFromPeak >= MIN_FALL_ANIMATION_DISTANCE) {
            longFallAnimationArmed = true;
        }

        if (!isBaby() && pendingPounceLandAnimation && !isPouncing()) {
            setFlight(true);
        } else {
            setFlight(false);
        }

        // Babies never use the upward, reversal, fall or flight actions, which setActionAnimation
        // would refuse anyway. Only the generic landing is armed for them.
        if (isBaby()) {
            setUpward(false);
            setReversing(false);
            setFalling(false);
            if (falling
                    && longFallAnimationArmed
                    && !pendingPounceLandAnimation
                    && !pendingJumpLandAnimation) {
                pendingGenericLandAnimation = true;
            }
            return;
        }

        if (movingUp && pendingJumpLandAnimation && !isJumpingUp() && !pendingPounceLandAnimation) {
            setUpward(true);
            setFalling(false);
            wasMovingUpward = true;
        } else if (!movingUp) {
            setUpward(false);
        }

        // The reversal plays once near the apex, when vertical speed drops to 0.03 or below after
        // an upward phase. The 400-tick cooldown stops it repeating in a single jump.
        if (pendingJumpLandAnimation
                && wasMovingUpward
                && movement.y <= 0.03D
                && !isReversing()
                && reversalCooldownTicks <= 0
                && !isFalling()) {
            startReversalAnimation();
            wasMovingUpward = false;
        }

        // During a vertical-pounce fall, forward drift is added before the fall flag is set.
        // Generic landings are armed only when no pounce or jump landing is pending.
        if (falling && (longFallAnimationArmed || pendingJumpLandAnimation) && !isReversing()) {
            if (pendingJumpLandAnimation) {
                applyVerticalPounceForwardFallDrift();
            }
            setFalling(true);
            if (!pendingPounceLandAnimation && !pendingJumpLandAnimation) {
                pendingGenericLandAnimation = true;
            }
        } else if (!falling) {
            setFalling(false);
        }
    }

    // Applies limited horizontal drift toward the body's facing direction during vertical pounce falls
    private void applyVerticalPounceForwardFallDrift() {
        Vec3 forward = getBodyForwardVector();

        Vec3 movement = getDeltaMovement();
        Vec3 horizontal = new Vec3(movement.x, 0.0D, movement.z)
                .add(forward.scale(VERTICAL_POUNCE_FALL_FORWARD_ACCELERATION));
        // 0.0324 is 0.18 squared, the square of VERTICAL_POUNCE_FALL_FORWARD_SPEED, and it must
        // stay equal to that square. Drift adds 0.035 per tick along the facing until horizontal
        // speed reaches 0.18, and is then rescaled to exactly 0.18.
        double maxSpeedSqr = 0.0324D;
        if (horizontal.horizontalDistanceSqr() > maxSpeedSqr) {
            horizontal = horizontal.normalize().scale(VERTICAL_POUNCE_FALL_FORWARD_SPEED);
        }
        setDeltaMovement(horizontal.x, movement.y, horizontal.z);
    }

    // Converts the jaguar's body yaw into a horizontal forward vector
    private Vec3 getBodyForwardVector() {
        // Minecraft yaw 0 faces +Z. For example, yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0,
        // 0). This uses getYRot.
        double yaw = Math.toRadians(getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    // Starts landing animations once the jaguar returns to the ground
    private void handleGroundedAirAnimationState() {
        // Landing animations wait until the pounce lock has at most 9 ticks left (3 * 3). Touching
        // ground earlier clears the airborne flags without playing a landing.
        if (wasAirborne && pounceLockTicks <= POUNCE_ANIMATION_TICKS * 3) {
            clearAirborneAnimationStates();
            if (pendingPounceLandAnimation) {
                pendingPounceLandAnimation = false;
                startPounceLandAnimation();
            }
            // A landing animation plays only if the fall reached at least 2 blocks below the
            // airborne peak. Shorter hops clear the pending flags silently.
            if (longFallAnimationArmed
                    && (pendingJumpLandAnimation || pendingGenericLandAnimation)) {
                pendingJumpLandAnimation = false;
                pendingGenericLandAnimation = false;
                startJumpLandAnimation();
            } else {
                pendingJumpLandAnimation = false;
                pendingGenericLandAnimation = false;
            }
            return;
        }

        clearAirborneAnimationStates();
    }

    // Cancels every air-related animation flag
    private void clearAirborneAnimationStates() {
        wasAirborne = false;
        wasMovingUpward = false;
        longFallAnimationArmed = false;
        airbornePeakY = getY();
        setFlight(false);
        setUpward(false);
        setReversing(false);
        setFalling(false);
    }

    // Rotates the jaguar's body toward its actual water-travel direction
    private void alignWaterBodyToSwimDirection(@Nullable LivingEntity target) {
        Vec3 direction = getWaterFacingDirection(target);

        // Skips nearly zero directions, whose angle would be meaningless, so the body keeps its
        // current heading instead of spinning.
        if (direction.horizontalDistanceSqr() < WATER_BODY_ALIGN_DISTANCE_SQR) {
            return;
        }

        // Converts the direction to radians with atan2 and then to degrees, shifted by -90 to
        // match Minecraft yaw. A direction of (0, 0, 1) gives atan2(1, 0) = 90 degrees, and 90 -
        // 90 = yaw 0.
        float wantedYaw = (float) (Mth.atan2(direction.z, direction.x) * 57.2957763671875D) - 90.0F;
        float nextYaw = JaguarBodyRotationControl.approachYaw(getYRot(), wantedYaw, WATER_BODY_YAW_CHANGE);
        debugJaguar(
                "waterBodyYaw.align",
                () -> "wantedYaw=" + formatFloat(wantedYaw)
                        + " nextYaw=" + formatFloat(nextYaw)
                        + " direction=" + formatVec(direction)
        );
        setYRot(nextYaw);
        yBodyRot = nextYaw;
        yHeadRot = JaguarBodyRotationControl.clampHeadToBody(yHeadRot, nextYaw, MAX_HEAD_BODY_YAW);
    }

    // Returns the direction used for water body alignment
    private Vec3 getWaterFacingDirection(@Nullable LivingEntity target) {
        // Aims at the block centre (+0.5 on x and z), not the block corner. An exit target takes
        // priority over any combat target.
        if (waterExitTarget != null) {
            return new Vec3(waterExitTarget.getX() + 0.5D - getX(), 0.0D, waterExitTarget.getZ() + 0.5D - getZ());
        }

        // A target only steers the body while the jaguar has air. Otherwise the body follows its
        // actual velocity.
        if (!needsAir() && target != null && isValidCombatTarget(target)) {
            return new Vec3(target.getX() - getX(), 0.0D, target.getZ() - getZ());
        }

        return getDeltaMovement();
    }

    // Rotates the body toward a position and returns the remaining yaw difference
    private float turnBodyToward(LivingEntity target, float maxStep) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        if (dx * dx + dz * dz < WATER_BODY_ALIGN_DISTANCE_SQR) {
            return 0.0F;
        }

        // atan2(-dx, dz) gives the same yaw convention directly. A target straight ahead on +Z
        // gives atan2(0, 1) = 0.
        float wantedYaw = (float) (Mth.atan2(-dx, dz) * 57.2957763671875D);
        float nextYaw = Mth.wrapDegrees(JaguarBodyRotationControl.approachYaw(getYRot(), wantedYaw, maxStep));
        setYRot(nextYaw);
        yBodyRot = nextYaw;
        yHeadRot = nextYaw;
        // Returns the remaining wrapped difference. The roar goal compares it with
        // ROAR_TURN_ALIGNMENT_ANGLE (2 degrees) to decide when it is aligned.
        return Math.abs(Mth.wrapDegrees(wantedYaw - nextYaw));
    }

    // Rotates the jaguar toward the chosen water exit position
    public void faceWaterExitPosition(BlockPos target) {
        double dx = target.getX() + 0.5D - getX();
        double dz = target.getZ() + 0.5D - getZ();
        if (dx * dx + dz * dz < WATER_BODY_ALIGN_DISTANCE_SQR) {
            return;
        }

        float wantedYaw = (float) (Mth.atan2(-dx, dz) * 57.2957763671875D);
        float nextYaw = Mth.wrapDegrees(JaguarBodyRotationControl.approachYaw(getYRot(), wantedYaw, WATER_BODY_YAW_CHANGE));
        setYRot(nextYaw);
        yBodyRot = nextYaw;
        yHeadRot = nextYaw;
    }

    // Combat reactions

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Reacts only to damage that was applied and came from a living entity, and only while
        // this jaguar survives.
        if (hurt
                && !level().isClientSide
                && isAlive()
                && source.getEntity() instanceof LivingEntity attacker) {
            retaliateAgainst(attacker);
            if (isBaby()) {
                alertBoundParentToAttacker(attacker);
            }
            return true;
        }
        return hurt;
    }

    // Starts fighting an entity that hurt this jaguar
    private void retaliateAgainst(LivingEntity attacker) {
        retaliationTarget = attacker.getUUID();
        // A hit from the pounce target itself keeps the open pounce window; a hit from anyone else
        // closes it.
        if (pounceAttackTarget != null && !pounceAttackTarget.equals(attacker.getUUID())) {
            clearPounceAttackWindow();
        }
        roarTicks = 0;
        setRoaring(false);

        // A player who hurts the jaguar loses raw-meat trust for five minutes.
        if (attacker instanceof Player player) {
            ignoreRawMeatHolder(player);
        }

        if (isValidCombatTarget(attacker)) {
            setTarget(attacker);
            approachingFoodPlayer = false;
            setSniffing(false);
            getNavigation().stop();
        }
    }

    // Mobilizes the mature parent when one of its cubs is attacked
    private void alertBoundParentToAttacker(LivingEntity attacker) {
        Jaguar parent = getBoundParent();
        if (parent == null) {
            parent = findReplacementParent();
        }

        // The cub only alerts a parent within 16 blocks (256 squared).
        if (parent != null && distanceToSqr(parent) <= 16.0D * 16.0D) {
            parent.onBoundCubAttacked(attacker);
        }
    }

    // Reacts to a cub being threatened
    private void onBoundCubAttacked(LivingEntity attacker) {
        // A parent already fighting a valid target ignores the alert. Jaguars and creative or
        // spectator players are never taken on for a cub.
        if (level().isClientSide
                || isBaby()
                || !isAlive()
                || hasActiveTarget()
                || attacker == this
                || attacker instanceof Jaguar
                || !attacker.isAlive()
                || attacker.isRemoved()
                || attacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }

        retaliateAgainst(attacker);
    }

    // Fall damage

    // Some good ol fall damage reduction
    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        // The first 6 blocks are free. A fall of 8 blocks is passed on as 2, and anything of 6 or
        // less returns false without damage.
        float adjustedDistance = fallDistance - SAFE_FALL_DISTANCE;
        return adjustedDistance > 0.0F && super.causeFallDamage(adjustedDistance, damageMultiplier, source);
    }

    // Sounds

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return getRandomIdleSound();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return getRandomDamageSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return getRandomDamageSound();
    }

    // Chooses one of the idle variants
    private SoundEvent getRandomIdleSound() {
        // nextInt(6) yields 0..5, and default covers 5.
        return switch (random.nextInt(6)) {
            case 0 -> ModSounds.JAGUAR_IDLE_1.get();
            case 1 -> ModSounds.JAGUAR_IDLE_2.get();
            case 2 -> ModSounds.JAGUAR_IDLE_3.get();
            case 3 -> ModSounds.JAGUAR_IDLE_4.get();
            case 4 -> ModSounds.JAGUAR_IDLE_5.get();
            default -> ModSounds.JAGUAR_IDLE_6.get();
        };
    }

    // Picks one of the two damage/death sounds
    private SoundEvent getRandomDamageSound() {
        return random.nextBoolean() ? ModSounds.JAGUAR_DAMAGE_1.get() : ModSounds.JAGUAR_DAMAGE_2.get();
    }

    // Chooses one of the attack shout sounds

    private SoundEvent getRandomAttackSound() {
        return switch (random.nextInt(3)) {
            case 0 -> ModSounds.JAGUAR_ATTACK_1.get();
            case 1 -> ModSounds.JAGUAR_ATTACK_2.get();
            default -> ModSounds.JAGUAR_ATTACK_3.get();
        };
    }

    // Chooses one of the purring sounds

    private SoundEvent getRandomPurringSound() {
        return switch (random.nextInt(3)) {
            case 0 -> ModSounds.JAGUAR_PURRING_1.get();
            case 1 -> ModSounds.JAGUAR_PURRING_2.get();
            default -> ModSounds.JAGUAR_PURRING_3.get();
        };
    }

    // Chooses between the two roar sounds
    private SoundEvent getRandomRoarSound() {
        return random.nextBoolean() ? ModSounds.JAGUAR_ROAR_1.get() : ModSounds.JAGUAR_ROAR_2.get();
    }

    // Target helpers

    // Checks whether an entity may currently be attacked
    private boolean isValidCombatTarget(@Nullable LivingEntity target) {
        // Retaliation overrides hunger and prey rules. Anything that hurt the jaguar may be
        // fought, except creative or spectator players.
        if (target == null || !target.isAlive() || target instanceof Jaguar) {
            return false;
        }

        if (isRetaliationTarget(target)) {
            return !(target instanceof Player player) || (!player.isCreative() && !player.isSpectator());
        }

        if (target instanceof Player player) {
            return canHuntPlayer(player);
        }

        // Babies only fight chickens and parrots unless they are retaliating.
        if (isBaby()) {
            return isBabyHuntTarget(target);
        }

        return true;
    }

    // True for the entity that hurt this jaguar
    private boolean isRetaliationTarget(LivingEntity target) {
        return retaliationTarget != null && retaliationTarget.equals(target.getUUID());
    }

    // Returns the AI behavior from whether the jaguar currently has a target
    private BehaviorMode getBehaviorMode() {
        // Mode is not stored. It is recomputed from the current target on every call, so anything
        // that changes target validity, such as food or meat trust, switches modes immediately.
        return hasActiveTarget() ? BehaviorMode.HUNT : BehaviorMode.CHILL;
    }

    // Convenience wrapper around isValidCombatTarget
    private boolean hasActiveTarget() {
        return isValidCombatTarget(getTarget());
    }

    // Animation state

    // Updates the movement animation flags consumed by GeckoLib
    private void updateMovementAnimationState() {
        boolean huntingMovement = getBehaviorMode() == BehaviorMode.HUNT
                && !approachingFoodPlayer
                && !isFoodHoldingPlayerTarget(getTarget());
        animationResolver.tick(huntingMovement, isRoaring(), isInWater(), getDeltaMovement());
        setRunning(animationResolver.isRunning());
        setWalking(animationResolver.isWalking());
    }

    // Target memory

    // Counts how long the jaguar has been too far from its target
    private boolean shouldForgetTarget(@Nullable LivingEntity target) {
        // A dead target is forgotten at once. A live target is forgotten only after 140
        // consecutive ticks beyond 30 blocks; coming back into range resets the count.
        if (target == null) {
            farTargetTicks = 0;
            return false;
        }

        if (!target.isAlive()) {
            farTargetTicks = 0;
            return true;
        }

        if (distanceToSqr(target) <= TARGET_FORGET_DISTANCE_SQR) {
            farTargetTicks = 0;
            return false;
        }

        farTargetTicks++;
        return farTargetTicks >= TARGET_FORGET_TICKS;
    }

    // Forgets the current target when it remains too far away for too long
    private void updateTargetMemory() {
        if (shouldForgetTarget(getTarget())) {
            setTarget(null);
        }
    }

    // Synched data

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Synced defaults: a spotted jaguar, no action, and 70 food.
        builder.define(DATA_VARIANT, JaguarVariant.JAGUAR.id());
        builder.define(DATA_ACTION_ANIMATION, ActionAnimation.NONE.id());
        builder.define(DATA_RUNNING, false);
        builder.define(DATA_WALKING, false);
        builder.define(DATA_DIVING, false);
        builder.define(DATA_FOOD, INITIAL_FOOD);
    }

    // Variant selection

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData
    ) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // 25% of spawns that go through finalizeSpawn become black panthers. This is set after
        // super so it overrides the default.
        if (random.nextFloat() < 0.25F) {
            setVariant(JaguarVariant.BLACK_PANTHER);
        }
        return result;
    }

    // Variant synced data

    public JaguarVariant getVariant() {
        return JaguarVariant.byId(entityData.get(DATA_VARIANT));
    }

    // Sets the variant to whatever the entity requests
    public void setVariant(JaguarVariant variant) {
        entityData.set(DATA_VARIANT, variant.id());
    }

    // Current synced action animation
    private ActionAnimation getActionAnimation() {
        return ActionAnimation.byId(entityData.get(DATA_ACTION_ANIMATION));
    }

    // One-read helper for synced action checks
    private boolean isActionAnimation(ActionAnimation animation) {
        return getActionAnimation() == animation;
    }

    // Syncs one action animation and enforces baby animation allowlists
    private void setActionAnimation(ActionAnimation animation) {
        // Only one action animation is stored in the synced slot, so setting an action replaces
        // whatever was playing. A baby asking for an unsupported action stores NONE, which also
        // ends the current action.
        ActionAnimation resolved = supportsActionAnimation(animation) ? animation : ActionAnimation.NONE;
        ActionAnimation previous = getActionAnimation();
        if (previous != resolved) {
            debugJaguar("animation.actionState", "from=" + previous + " to=" + resolved);
            entityData.set(DATA_ACTION_ANIMATION, resolved.id());
        }
    }

    // Clears one action only when it is currently active
    private void clearActionAnimation(ActionAnimation animation) {
        // Clears only when this action is still the stored one. An expiring timer therefore cannot
        // cancel a different action that replaced it.
        if (isActionAnimation(animation)) {
            setActionAnimation(ActionAnimation.NONE);
        }
    }

    // Defines baby animation limits

    private boolean supportsActionAnimation(ActionAnimation animation) {
        if (!isBaby()) {
            return true;
        }
        return switch (animation) {
            case UPWARD, REVERSAL, FALL, FLIGHT, ROAR -> false;
            default -> true;
        };
    }

    // Checks whether the jaguar should lock yaw for the roar animation
    public boolean isRoaring() {
        return isActionAnimation(ActionAnimation.ROAR);
    }

    // Prevents the head from wandering during movement and other committed actions
    public boolean shouldSuppressHeadTracking() {
        // Any action, movement above the epsilon, being in water, or a HUNT target suppresses head
        // tracking.
        return isInWater()
                || getActionAnimation() != ActionAnimation.NONE
                || isRunning()
                || isWalking()
                || getDeltaMovement().horizontalDistanceSqr() >= HEAD_TRACKING_MOVEMENT_EPSILON_SQR
                || hasActiveTarget();
    }

    // Returns the age-dependent pounce scale
    public double getPounceScale() {
        return isBaby() ? BABY_POUNCE_SCALE : 1.0D;
    }

    // Age scaling and synced flags

    // Updates attributes affected by jaguar age
    private void updateAgeScaledAttributes() {
        // usingBabyAttributes starts false, so an adult makes no change on its first tick, while a
        // baby applies its values. Health is clamped when max health shrinks but is not raised on
        // growing up.
        boolean baby = isBaby();
        if (usingBabyAttributes == baby) {
            return;
        }

        usingBabyAttributes = baby;
        double maxHealth = baby ? BABY_MAX_HEALTH : ADULT_MAX_HEALTH;
        double attackDamage = baby ? BABY_ATTACK_DAMAGE : ADULT_ATTACK_DAMAGE;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
        if (getHealth() > maxHealth) {
            setHealth((float) maxHealth);
        }
    }

    // Roar animation state

    // Starts the roar animation when aligned with the target
    private void startRoaring() {
        // Babies return before any state changes, so no roar cooldown is set for them.
        if (isBaby()) {
            return;
        }
        debugJaguar("animation.startRoar", "ticks=" + ROAR_TICKS);
        roarTicks = ROAR_TICKS;
        // After a roar, 600 ticks must pass before the next one.
        roarCooldown = ROAR_COOLDOWN_TICKS;
        setRoaring(true);
        playSound(getRandomRoarSound(), 1.0F, 0.95F + random.nextFloat() * 0.1F);
    }

    // Synched roar state

    private void setRoaring(boolean roaring) {
        if (roaring) {
            setActionAnimation(ActionAnimation.ROAR);
        } else {
            clearActionAnimation(ActionAnimation.ROAR);
        }
    }

    // Attack animation state

    // Checks whether the claw attack animation is active
    private boolean isAttacking() {
        return isActionAnimation(ActionAnimation.ATTACK);
    }

    private boolean wasMovementSuppressed = false;

    // Randomly chooses one of the two melee swings and starts its damage timer
    private int startAttackAnimation() {
        debugJaguar("animation.startAttackRoll");
        // A 50/50 roll. A bite deals damage on tick 5 of its 8 animation ticks, a claw on tick 6
        // of 9. The returned tick is the damage tick.
        if (random.nextBoolean()) {
            attackAnimationTicks = BITE_ANIMATION_TICKS;
            setBiting(true);
            return BITE_DAMAGE_TICK;
        }

        attackAnimationTicks = ATTACK_ANIMATION_TICKS;
        setAttacking(true);
        return ATTACK_DAMAGE_TICK;
    }

    // Commits the jaguar to a normal melee attack until the animation deals damage
    public boolean startMeleeAttack(LivingEntity target) {
        // Only one committed swing can exist at a time, and it can only start when the action slot
        // is empty. A pounce, roar or sniff in progress blocks melee.
        if (level().isClientSide
                || meleeAttackTarget != null
                || getActionAnimation() != ActionAnimation.NONE
                || !target.isAlive()
                || target.isRemoved()
                || target.level() != level()
                || target instanceof Player player && isTrustedRawMeatHolder(player)) {
            return false;
        }

        meleeAttackTarget = target.getUUID();
        cachedMeleeAttackTarget = target;
        meleeAttackElapsedTicks = 0;
        meleeAttackDamageApplied = false;
        meleeAttackDamageTick = startAttackAnimation();
        playSound(getRandomAttackSound(), 0.9F, 0.95F + random.nextFloat() * 0.1F);
        debugJaguar("attack.melee.start", "target=" + target.getId() + " damageTick=" + meleeAttackDamageTick);
        return true;
    }

    // Owns the animation-timed normal melee wind-up
    private void tickMeleeAttack() {
        if (meleeAttackTarget == null) {
            return;
        }

        meleeAttackElapsedTicks++;
        // The damage-applied flag and the clear together make sure each swing hits at most once,
        // even if the damage tick is passed.
        if (!meleeAttackDamageApplied && meleeAttackElapsedTicks >= meleeAttackDamageTick) {
            meleeAttackDamageApplied = true;
            applyCommittedMeleeHit();
            clearCommittedMeleeHit();
        }
    }

    // Resolves a normal melee swing only if the tracked target is still valid
    private void applyCommittedMeleeHit() {
        // The swing resolves against the target captured when it started, and it still needs line
        // of sight and reach at the damage tick. A target that moved away is missed.
        LivingEntity target = resolveMeleeAttackTarget();
        if (target != null
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == level()
                && hasLineOfSight(target)
                && isWithinMeleeAttackReach(target)) {
            // Calls super.doHurtTarget directly, because going through this class's override would
            // start another committed swing instead of dealing the hit.
            boolean hurt = super.doHurtTarget(target);
            debugJaguar("attack.melee.impact", "target=" + target.getId() + " hurt=" + hurt);
            restoreFoodIfKilled(hurt, target);
        } else {
            debugJaguar("attack.melee.miss", "target=" + (target == null ? "none" : target.getId()));
        }
    }

    // Returns the cached melee target, or resolves the tracked identity when needed
    @Nullable
    private LivingEntity resolveMeleeAttackTarget() {
        // A cached target is reused until it is removed. A dead target that has not yet been
        // removed is still returned, and applyCommittedMeleeHit rejects it with the isAlive check.
        if (cachedMeleeAttackTarget != null && !cachedMeleeAttackTarget.isRemoved()) {
            return cachedMeleeAttackTarget;
        }
        if (meleeAttackTarget == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity target = serverLevel.getEntity(meleeAttackTarget);
        if (target instanceof LivingEntity livingTarget) {
            cachedMeleeAttackTarget = livingTarget;
            return livingTarget;
        }
        return null;
    }

    // Clears the committed swing after its damage tick
    private void clearCommittedMeleeHit() {
        meleeAttackTarget = null;
        cachedMeleeAttackTarget = null;
        meleeAttackElapsedTicks = 0;
        meleeAttackDamageTick = 0;
        meleeAttackDamageApplied = false;
    }

    // Synched attack animation state
    private void setAttacking(boolean attacking) {
        if (attacking) {
            setActionAnimation(ActionAnimation.ATTACK);
        } else {
            clearActionAnimation(ActionAnimation.ATTACK);
        }
    }

    // Synched biting animation state
    private boolean isBiting() {
        return isActionAnimation(ActionAnimation.BITE);
    }

    private void setBiting(boolean biting) {
        if (biting) {
            setActionAnimation(ActionAnimation.BITE);
        } else {
            clearActionAnimation(ActionAnimation.BITE);
        }
    }

    // Sniff animation state
    private boolean isSniffing() {
        return isActionAnimation(ActionAnimation.SNIFF);
    }

    // Synched sniff animation state
    private void setSniffing(boolean sniffing) {
        if (sniffing) {
            setActionAnimation(ActionAnimation.SNIFF);
        } else {
            clearActionAnimation(ActionAnimation.SNIFF);
        }
    }

    // Synched diving state
    private boolean isDiving() {
        return entityData.get(DATA_DIVING);
    }

    // Synched diving state setter
    private void setDiving(boolean diving) {
        // Logs only real changes but always writes. Writing an unchanged value does not resend
        // synced data.
        if (isDiving() != diving) {
            debugJaguar("flag.diving", "value=" + diving);
        }
        entityData.set(DATA_DIVING, diving);
    }

    // Pounce animation state

    // Checks whether the jaguar is telegraphing a pounce launch
    private boolean isPouncePreparing() {
        return isActionAnimation(ActionAnimation.POUNCE_PREPARE);
    }

    // Starts the pre-launch crouch animation
    private void startPouncePrepareAnimation(int ticks) {
        // Zeroes every other action timer so none from an earlier sequence runs on into the new
        // pounce.
        debugJaguar("animation.startPouncePrepare", "ticks=" + ticks);
        pouncePrepareAnimationTicks = ticks;
        pounceAnimationTicks = 0;
        jumpUpAnimationTicks = 0;
        reversalAnimationTicks = 0;
        pounceLandAnimationTicks = 0;
        jumpLandAnimationTicks = 0;
        setActionAnimation(ActionAnimation.POUNCE_PREPARE);
    }

    // Synched prepare pounce state setter
    private void setPouncePreparing(boolean pouncePreparing) {
        if (pouncePreparing) {
            setActionAnimation(ActionAnimation.POUNCE_PREPARE);
        } else {
            clearActionAnimation(ActionAnimation.POUNCE_PREPARE);
        }
    }

    // Synched pounce state
    private boolean isPouncing() {
        return isActionAnimation(ActionAnimation.POUNCE);
    }

    // Starts the horizontal pounce animation and arms its landing animation
    private void startPounceAnimation() {
        // Babies hold the pounce action for 15 ticks, adults for 3.
        int ticks = isBaby() ? BABY_POUNCE_ANIMATION_TICKS : POUNCE_ANIMATION_TICKS;
        debugJaguar("animation.startPounce", "ticks=" + ticks);
        pounceAnimationTicks = ticks;
        setActionAnimation(ActionAnimation.POUNCE);
        // The two landing flags are exclusive. A horizontal pounce ends in POUNCE_LAND and a
        // vertical launch in JUMP_LAND.
        pendingPounceLandAnimation = true;
        pendingJumpLandAnimation = false;
    }

    // Synched pounce state setter
    private void setPouncing(boolean pouncing) {
        if (pouncing) {
            setActionAnimation(ActionAnimation.POUNCE);
        } else {
            clearActionAnimation(ActionAnimation.POUNCE);
        }
    }

    // Synched flight state
    private boolean isFlightAnimating() {
        return isActionAnimation(ActionAnimation.FLIGHT);
    }

    // Synched flight state setter
    private void setFlight(boolean flight) {
        if (flight) {
            setActionAnimation(ActionAnimation.FLIGHT);
        } else {
            clearActionAnimation(ActionAnimation.FLIGHT);
        }
    }

    // Vertical jump animation state

    // Synched jump up state
    private boolean isJumpingUp() {
        return isActionAnimation(ActionAnimation.JUMP_UP);
    }

    // Starts the vertical jump animation and arms its landing animation
    private void startJumpUpAnimation() {
        int ticks = isBaby() ? BABY_JUMP_UP_ANIMATION_TICKS : JUMP_UP_ANIMATION_TICKS;
        debugJaguar("animation.startJumpUp", "ticks=" + ticks);
        jumpUpAnimationTicks = ticks;
        setActionAnimation(ActionAnimation.JUMP_UP);
        // Mirror of startPounceAnimation: a vertical launch arms only the jump landing.
        pendingPounceLandAnimation = false;
        pendingJumpLandAnimation = true;
    }

    // Synched jump up state setter
    private void setJumpingUp(boolean jumpingUp) {
        if (jumpingUp) {
            setActionAnimation(ActionAnimation.JUMP_UP);
        } else {
            clearActionAnimation(ActionAnimation.JUMP_UP);
        }
    }

    // Synched upward animation state
    private boolean isUpwardAnimating() {
        return isActionAnimation(ActionAnimation.UPWARD);
    }

    // Synched upward animation state setter
    private void setUpward(boolean upward) {
        if (upward) {
            setActionAnimation(ActionAnimation.UPWARD);
        } else {
            clearActionAnimation(ActionAnimation.UPWARD);
        }
    }

    // Synched reversing animation state
    private boolean isReversing() {
        return isActionAnimation(ActionAnimation.REVERSAL);
    }

    // Starts the reversal animation at the top of a vertical jump
    private void startReversalAnimation() {
        debugJaguar("animation.startReversal", "ticks=" + REVERSAL_ANIMATION_TICKS);
        reversalAnimationTicks = REVERSAL_ANIMATION_TICKS;
        reversalCooldownTicks = REVERSAL_COOLDOWN_TICKS;
        setActionAnimation(ActionAnimation.REVERSAL);
    }

    // Synched reversing animation state setter
    private void setReversing(boolean reversing) {
        if (reversing) {
            setActionAnimation(ActionAnimation.REVERSAL);
        } else {
            clearActionAnimation(ActionAnimation.REVERSAL);
        }
    }

    // Synched falling animation state
    private boolean isFalling() {
        return isActionAnimation(ActionAnimation.FALL);
    }

    // Synched falling animation state setter
    private void setFalling(boolean falling) {
        if (falling) {
            setActionAnimation(ActionAnimation.FALL);
        } else {
            clearActionAnimation(ActionAnimation.FALL);
        }
    }

    // Landing animation state

    // Synched pounce landing animation state
    private boolean isPounceLanding() {
        return isActionAnimation(ActionAnimation.POUNCE_LAND);
    }

    // Starts the pounce landing animation
    private void startPounceLandAnimation() {
        debugJaguar("animation.startPounceLand", "ticks=" + POUNCE_LAND_TICKS);
        pounceLandAnimationTicks = POUNCE_LAND_TICKS;
        setActionAnimation(ActionAnimation.POUNCE_LAND);
    }

    // Synched pounce landing animation state setter
    private void setPounceLanding(boolean pounceLanding) {
        if (pounceLanding) {
            setActionAnimation(ActionAnimation.POUNCE_LAND);
        } else {
            clearActionAnimation(ActionAnimation.POUNCE_LAND);
        }
    }

    // Synched jump/fall landing animation state
    private boolean isJumpLanding() {
        return isActionAnimation(ActionAnimation.JUMP_LAND);
    }

    // Starts the jump/fall landing animation
    private void startJumpLandAnimation() {
        debugJaguar("animation.startJumpLand", "ticks=" + JUMP_LAND_TICKS);
        jumpLandAnimationTicks = JUMP_LAND_TICKS;
        setActionAnimation(ActionAnimation.JUMP_LAND);
    }

    // Synched jump/fall landing animation state setter
    private void setJumpLanding(boolean jumpLanding) {
        if (jumpLanding) {
            setActionAnimation(ActionAnimation.JUMP_LAND);
        } else {
            clearActionAnimation(ActionAnimation.JUMP_LAND);
        }
    }

    // Movement animation state

    // Synched running animation state
    public boolean isRunning() {
        return entityData.get(DATA_RUNNING);
    }

    // Synched running animation state setter
    private void setRunning(boolean running) {
        if (isRunning() != running) {
            debugJaguar("flag.running", "value=" + running);
        }
        entityData.set(DATA_RUNNING, running);
    }

    // Synched walking animation state
    public boolean isWalking() {
        return entityData.get(DATA_WALKING);
    }

    // Synched walking animation state setter
    private void setWalking(boolean walking) {
        if (isWalking() != walking) {
            debugJaguar("flag.walking", "value=" + walking);
        }
        entityData.set(DATA_WALKING, walking);
    }

    // Food and raw-meat handling

    // Current food value
    public int getFoodPoints() {
        return entityData.get(DATA_FOOD);
    }

    public void resetFoodForCommand() {
        setFoodPoints(0);
    }

    // Clamps food to its valid range
    private void setFoodPoints(int foodPoints) {
        // Food is kept within 0..100. Adding 100 to 40 gives 100, and a drain at 0 stays at 0.
        entityData.set(DATA_FOOD, Math.max(0, Math.min(MAX_FOOD, foodPoints)));
    }

    // Checks whether hunger allows normal hunting
    private boolean hasHuntingAppetite() {
        // Uses <=, so a freshly spawned jaguar at 70 food already has the appetite to hunt.
        return getFoodPoints() <= HUNT_FOOD_THRESHOLD;
    }

    // Checks whether a player may be hunted as emergency food
    private boolean canHuntPlayer(Player player) {
        // Players are hunted only once food has reached exactly 0. Starting from 70, at one point
        // per 180 ticks, that takes 12600 ticks.
        return getFoodPoints() <= PLAYER_HUNT_FOOD_THRESHOLD
                && !player.isCreative()
                && !player.isSpectator()
                && !isTrustedRawMeatHolder(player);
    }

    // True when a raw-meat-holding player is explicitly exempt from jaguar combat goals
    public boolean isFoodHoldingPlayerTarget(@Nullable LivingEntity target) {
        // Goes through the trust check, so calling it can open or expire a player's trust window.
        return target instanceof Player player && isTrustedRawMeatHolder(player);
    }

    // Removes passive-target combat attention from a trusted raw-meat holder
    private void pacifyTrustedRawMeatTarget() {
        LivingEntity target = getTarget();
        // Clears the target and all pounce state at once, so no launch or damage window survives
        // pacification.
        if (target instanceof Player player
                && isTrustedRawMeatHolder(player)) {
            debugJaguar("rawMeat.pacifyTarget", "player=" + player.getId());
            setTarget(null);
            getNavigation().stop();
            setRunning(false);
            setPouncePreparing(false);
            setPouncing(false);
            clearPounceAttackWindow();
        }
    }

    // Opens the pounce attack window for the committed launch target
    private void startPounceAttackWindow(LivingEntity target) {
        pounceAttackTicks = POUNCE_ATTACK_TICKS;
        pounceAttackTarget = target.getUUID();
    }

    // Updates how long the committed pounce damage remains available
    private void tickPounceAttackWindow() {
        // A window already at 0 is cleared, so a stale target UUID never lingers.
        if (pounceAttackTicks <= 0) {
            clearPounceAttackWindow();
            return;
        }

        LivingEntity target = getTarget();
        pounceAttackTicks--;
        // The window closes early if the current target is no longer the launch target or has
        // died. The damage bonus cannot carry over to a different mob.
        if (pounceAttackTicks <= 0
                || target == null
                || !target.isAlive()
                || !target.getUUID().equals(pounceAttackTarget)) {
            clearPounceAttackWindow();
        }
    }

    // Checks whether a hit is the committed pounce strike
    private boolean isPounceAttackTarget(Entity target) {
        // Only the launch target within its 25 ticks counts as a pounce strike.
        return pounceAttackTicks > 0
                && pounceAttackTarget != null
                && target instanceof LivingEntity livingTarget
                && livingTarget.getUUID().equals(pounceAttackTarget);
    }

    // Removes the committed pounce strike
    private void clearPounceAttackWindow() {
        pounceAttackTicks = 0;
        pounceAttackTarget = null;
    }

    // Checks whether a player is holding raw meat
    private boolean isHoldingRawMeat(Player player) {
        return isRawMeat(player.getMainHandItem()) || isRawMeat(player.getOffhandItem());
    }

    // Checks whether an item is raw meat
    private boolean isRawMeat(ItemStack stack) {
        // The empty check guards against a tag match on an empty stack.
        return !stack.isEmpty() && stack.is(ModItemTags.RAW_MEAT);
    }

    // Allows the vanilla hand helper and jaguar-specific code to agree on meat
    public boolean isFood(ItemStack stack) {
        return isRawMeat(stack);
    }

    // Returns whether a player gets twenty seconds of non-threatening raw-meat trust
    private boolean isTrustedRawMeatHolder(Player player) {
        // This check has side effects. The first call for a meat-holding player opens a 400-tick
        // trust window, and a call after that window has passed moves the player into the
        // five-minute ignore memory. Every predicate that calls it, including entity scans, can
        // therefore start or end a player's trust.
        if (!isHoldingRawMeat(player)) {
            return false;
        }
        long gameTime = level().getGameTime();
        UUID playerId = player.getUUID();
        // The player who last hurt this jaguar is never trusted, whatever they hold, so their meat
        // cannot pacify it.
        if (playerId.equals(retaliationTarget)) {
            return false;
        }

        Long ignoredUntil = rawMeatIgnoredUntil.get(playerId);
        if (ignoredUntil != null) {
            if (ignoredUntil > gameTime) {
                return false;
            }
            rawMeatIgnoredUntil.remove(playerId);
        }

        // Babies skip the timed window. A baby trusts any meat holder who is neither its
        // retaliation target nor still inside an ignore period, and trusting does not record a
        // deadline.
        if (isBaby()) {
            return true;
        }

        Long trustDeadline = rawMeatTrustDeadlines.get(playerId);
        if (trustDeadline == null) {
            putBoundedRawMeatMemory(
                    rawMeatTrustDeadlines,
                    playerId,
                    gameTime + RAW_MEAT_TRUST_WINDOW_TICKS
            );
            return true;
        }
        // The deadline tick itself still counts as trusted. tickRawMeatTrustMemory likewise only
        // expires entries whose deadline is strictly below the current game time.
        if (trustDeadline >= gameTime) {
            return true;
        }

        rawMeatTrustDeadlines.remove(playerId);
        putBoundedRawMeatMemory(
                rawMeatIgnoredUntil,
                playerId,
                gameTime + RAW_MEAT_IGNORED_TICKS
        );
        return false;
    }

    // Clears a player's raw-meat trust and ignore memory after feeding
    private void forgiveRawMeatHolder(Player player) {
        UUID playerId = player.getUUID();
        rawMeatTrustDeadlines.remove(playerId);
        rawMeatIgnoredUntil.remove(playerId);
    }

    // Stops trusting a player's raw meat for five minutes
    private void ignoreRawMeatHolder(Player player) {
        UUID playerId = player.getUUID();
        rawMeatTrustDeadlines.remove(playerId);
        putBoundedRawMeatMemory(
                rawMeatIgnoredUntil,
                playerId,
                level().getGameTime() + RAW_MEAT_IGNORED_TICKS
        );
    }

    // Raw meat feeding and breeding

    // Checks whether raw food may start breeding
    private boolean canStartBreedingFromFood() {
        // An age of exactly 0 means an adult with no breeding cooldown left.
        return !isBaby()
                && getAge() == 0
                && !isInLove()
                && canFallInLove();
    }

    // Determines whether a held raw-meat player should be pursued
    public boolean canApproachFoodHoldingPlayer() {
        return isBaby()
                || canStartBreedingFromFood()
                || getFoodPoints() < MAX_FOOD
                || canHealFromFeeding();
    }

    // Checks whether an ongoing approach may continue
    public boolean canContinueApproachingFoodHoldingPlayer(Player player) {
        return canApproachFoodHoldingPlayer() && isTrustedRawMeatHolder(player);
    }

    // Finds a trusted raw-meat holder for approach behavior
    @Nullable
    public Player findFoodHoldingPlayerForGoal() {
        // A current target that is a trusted meat holder within 10 blocks (100 squared) is
        // preferred over scanning.
        LivingEntity target = getTarget();
        if (target instanceof Player player
                && isFoodHoldingPlayerTarget(player)
                && distanceToSqr(player) <= getFoodApproachRangeSqr()) {
            return player;
        }

        AABB scanArea = getBoundingBox().inflate(FOOD_APPROACH_RANGE);
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // The trust predicate runs for each nearby player, so this scan can open trust windows.
        for (Player candidate : level().getEntitiesOfClass(Player.class, scanArea, this::isTrustedRawMeatHolder)) {
            double distance = distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    // Maximum squared distance for meat approach
    public double getFoodApproachRangeSqr() {
        return FOOD_APPROACH_RANGE * FOOD_APPROACH_RANGE;
    }

    // Squared distance that stops the meat approach
    public double getFoodApproachStopDistanceSqr() {
        return FOOD_APPROACH_STOP_DISTANCE_SQR;
    }

    // Enables the sniffing approach animation
    public void startFoodApproachGoal() {
        approachingFoodPlayer = true;
        setSniffing(true);
    }

    // Clears the sniffing approach animation
    public void stopFoodApproachGoal() {
        approachingFoodPlayer = false;
        setSniffing(false);
    }

    // Water travel rules

    // Checks whether the target is worth staying in water for
    private boolean shouldStayInWaterForTarget(@Nullable LivingEntity target) {
        if (isBaby()) {
            return false;
        }
        return waterLogic.shouldStayInWaterForTarget(this, target, isValidCombatTarget(target), needsAir());
    }

    // Returns whether water exit logic takes priority over combat
    private boolean shouldPrioritizeWaterExit() {
        // && binds tighter than ||. The rule reads: in water, and either low on air, or past 10
        // water ticks while no target justifies staying.
        return isInWater()
                && (needsAir()
                || waterTicks >= WATER_EXIT_DELAY_TICKS
                && !shouldStayInWaterForTarget(getTarget()));
    }

    // Returns whether the remaining air is dangerously low
    private boolean needsAir() {
        // Air counts as low at 100 ticks or less of the 500-tick supply.
        return isInWater() && getAirSupply() <= LOW_AIR_THRESHOLD;
    }

    // Returns whether water movement should use swimming animations
    private boolean shouldUseWaterMovementAnimation() {
        return isInWater();
    }

    // Returns whether decorative head motion is currently permitted
    public boolean isCalmLookAllowed() {
        // Looking around is allowed only when fully idle: CHILL mode, on land, no action, no path,
        // and nearly stationary.
        return getBehaviorMode() == BehaviorMode.CHILL
                && !isInWater()
                && !approachingFoodPlayer
                && getActionAnimation() == ActionAnimation.NONE
                && getNavigation().isDone()
                && getDeltaMovement().horizontalDistanceSqr() < HEAD_TRACKING_MOVEMENT_EPSILON_SQR;
    }

    // Food cycle

    // Tick food down over time
    private void tickFood() {
        // Drains one point every 180 ticks. From 100 it reaches the 70 hunting threshold after
        // 5400 ticks.
        foodDrainTicks++;
        if (foodDrainTicks >= FOOD_DRAIN_INTERVAL) {
            foodDrainTicks = 0;
            setFoodPoints(getFoodPoints() - 1);
        }
    }

    // Moves expired raw-meat trust into the ignore memory and drops expired ignores
    private void tickRawMeatTrustMemory() {
        // Skips the game-time work when both maps are empty.
        if (rawMeatTrustDeadlines.isEmpty() && rawMeatIgnoredUntil.isEmpty()) {
            return;
        }
        long gameTime = level().getGameTime();

        var trustIterator = rawMeatTrustDeadlines.entrySet().iterator();
        while (trustIterator.hasNext()) {
            var entry = trustIterator.next();
            // Expired trust moves into the ignore memory for five minutes.
            if (entry.getValue() < gameTime) {
                putBoundedRawMeatMemory(
                        rawMeatIgnoredUntil,
                        entry.getKey(),
                        gameTime + RAW_MEAT_IGNORED_TICKS
                );
                trustIterator.remove();
            }
        }

        // Ignores end on their deadline tick, matching the > check in isTrustedRawMeatHolder.
        rawMeatIgnoredUntil.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
    }

    // Gives some food when the jaguar kills something
    private void restoreFoodFromTarget() {
        setFoodPoints(getFoodPoints() + FOOD_RESTORE_ON_KILL);
    }

    // Heals the jaguar after a kill
    private void restoreHealthFromTarget() {
        heal(HEALTH_RESTORE_ON_KILL);
    }

    // Checks whether feeding can still heal the jaguar
    private boolean canHealFromFeeding() {
        return getHealth() < getMaxHealth();
    }

    // Heals the jaguar a little when it is fed raw meat
    private void restoreHealthFromFeeding() {
        heal(HEALTH_RESTORE_ON_FEED);
    }

    // Saved state and bred-mob data

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(VARIANT_TAG, getVariant().id());
        tag.putInt(FOOD_TAG, getFoodPoints());
        if (boundParent != null) {
            tag.putUUID(BOUND_PARENT_TAG, boundParent);
        }
        writeLongMap(tag, RAW_MEAT_TRUST_TAG, rawMeatTrustDeadlines);
        writeLongMap(tag, RAW_MEAT_IGNORED_TAG, rawMeatIgnoredUntil);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, which byId maps to JAGUAR.
        setVariant(JaguarVariant.byId(tag.getInt(VARIANT_TAG)));
        // Without a saved food tag the synced default of 70 stays.
        if (tag.contains(FOOD_TAG)) {
            setFoodPoints(tag.getInt(FOOD_TAG));
        }
        if (tag.hasUUID(BOUND_PARENT_TAG)) {
            boundParent = tag.getUUID(BOUND_PARENT_TAG);
        }
        // Clears both maps before reading, so loading replaces the in-memory state rather than
        // merging with it.
        rawMeatTrustDeadlines.clear();
        rawMeatIgnoredUntil.clear();
        long gameTime = level().getGameTime();
        readLongMap(tag, RAW_MEAT_TRUST_TAG, rawMeatTrustDeadlines, gameTime);
        readLongMap(tag, RAW_MEAT_IGNORED_TAG, rawMeatIgnoredUntil, gameTime);
    }

    private void writeLongMap(CompoundTag parentTag, String key, Map<UUID, Long> values) {
        // An empty map writes no tag at all. readLongMap treats a missing key as empty, so the two
        // stay symmetric.
        if (values.isEmpty()) {
            return;
        }
        CompoundTag mapTag = new CompoundTag();
        for (var entry : values.entrySet()) {
            mapTag.putLong(entry.getKey().toString(), entry.getValue());
        }
        parentTag.put(key, mapTag);
    }

    private void readLongMap(CompoundTag parentTag, String key, Map<UUID, Long> values, long gameTime) {
        if (!parentTag.contains(key)) {
            return;
        }
        CompoundTag mapTag = parentTag.getCompound(key);
        for (String uuidText : mapTag.getAllKeys()) {
            // Loading uses the same 64-entry cap. Entries past the cap are dropped in whatever
            // order the tag returns its keys.
            if (values.size() >= RAW_MEAT_MEMORY_MAX_ENTRIES) {
                break;
            }
            try {
                long deadline = mapTag.getLong(uuidText);
                // Deadlines are absolute game ticks. Entries that ended at or before the current
                // game time are discarded on load instead of being restored as expired.
                if (deadline > gameTime) {
                    values.put(UUID.fromString(uuidText), deadline);
                }
            } catch (IllegalArgumentException ignored) {
                LOGGER.warn("Ignoring invalid Jaguar raw-meat memory UUID '{}'", uuidText);
            }
        }
    }

    /**
     * Keeps each raw-meat map at no more than 64 players. Adding a new player to a full map first
     * evicts the entry with the earliest deadline. Updating a player already in the map never
     * evicts anyone.
     */
    private void putBoundedRawMeatMemory(Map<UUID, Long> values, UUID playerId, long deadline) {
        if (!values.containsKey(playerId)
                && values.size() >= RAW_MEAT_MEMORY_MAX_ENTRIES) {
            UUID earliestPlayer = null;
            long earliestDeadline = Long.MAX_VALUE;
            for (var entry : values.entrySet()) {
                if (entry.getValue() < earliestDeadline) {
                    earliestPlayer = entry.getKey();
                    earliestDeadline = entry.getValue();
                }
            }
            if (earliestPlayer != null) {
                values.remove(earliestPlayer);
            }
        }
        values.put(playerId, deadline);
    }

    // Creates a child jaguar for adult breeding
    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) {
        // create may return null. The variant is only rolled when the mate is also a Jaguar;
        // otherwise the child keeps the default JAGUAR.
        Jaguar child = (Jaguar) getType().create(level);
        if (child != null && mate instanceof Jaguar otherParent) {
            child.setVariant(rollChildVariant(otherParent));
        }
        return child;
    }

    // Rolls the child variant from how many parents are black panthers
    private JaguarVariant rollChildVariant(Jaguar otherParent) {
        boolean firstBlack = getVariant() == JaguarVariant.BLACK_PANTHER;
        boolean secondBlack = otherParent.getVariant() == JaguarVariant.BLACK_PANTHER;
        // Two black parents give 80%, one gives 25%, none gives 3%.
        float blackChance = firstBlack && secondBlack
                ? 0.80F
                : firstBlack || secondBlack
                ? 0.25F
                : 0.03F;
        return random.nextFloat() < blackChance ? JaguarVariant.BLACK_PANTHER : JaguarVariant.JAGUAR;
    }

    // Normal adult jaguar kill reward
    @Override
    protected int getBaseExperienceReward() {
        // Gives 1 to 5 experience.
        return 1 + random.nextInt(5);
    }

    // Player interaction

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        if (!isRawMeat(itemStack)) {
            return super.mobInteract(player, hand);
        }

        // The client reports success without changing state. The server decides what the feeding
        // does.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (isBaby()) {
            feedBabyJaguar(player, itemStack, player.getUUID().equals(retaliationTarget));
            return InteractionResult.SUCCESS;
        }

        // An adult fed by its attacker still gains food and health but never starts breeding. It
        // re-targets the feeder and ignores their meat for five minutes.
        boolean restoredFood = getFoodPoints() < MAX_FOOD;
        boolean restoredHealth = canHealFromFeeding();
        boolean retaliationFeeding = player.getUUID().equals(retaliationTarget);
        boolean startedBreeding = !retaliationFeeding && canStartBreedingFromFood();
        // Returns PASS without consuming the item when the jaguar is full, at full health and
        // unable to breed.
        if (!restoredFood && !restoredHealth && !startedBreeding) {
            return InteractionResult.PASS;
        }

        if (restoredFood) {
            setFoodPoints(getFoodPoints() + FOOD_RESTORE_ON_FEED);
        }
        if (restoredHealth) {
            restoreHealthFromFeeding();
        }
        if (startedBreeding) {
            setInLove(player);
        }
        if (retaliationFeeding) {
            ignoreRawMeatHolder(player);
            setTarget(player);
            approachingFoodPlayer = false;
            setSniffing(false);
        } else {
            forgiveRawMeatHolder(player);
            playSound(getRandomPurringSound(), 0.8F, 0.95F + random.nextFloat() * 0.1F);
            // Reference comparison: only drops the target if it is this exact player.
            if (getTarget() == player) {
                setTarget(null);
            }
            if (player.getUUID().equals(retaliationTarget)) {
                retaliationTarget = null;
            }
        }
        if (!player.getAbilities().instabuild) {
            itemStack.shrink(1);
        }

        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private void feedBabyJaguar(Player player, ItemStack itemStack, boolean retaliationFeeding) {
        // Babies always consume the meat. Growth is sped up by the vanilla feeding amount for the
        // remaining ticks, since a baby's age is negative.
        ageUp(getSpeedUpSecondsWhenFeeding(-getAge()), true);
        spawnBabyGrowthParticles();
        if (getFoodPoints() < MAX_FOOD) {
            setFoodPoints(getFoodPoints() + FOOD_RESTORE_ON_FEED);
        }
        if (canHealFromFeeding()) {
            restoreHealthFromFeeding();
        }
        if (retaliationFeeding) {
            ignoreRawMeatHolder(player);
            setTarget(player);
            approachingFoodPlayer = false;
            setSniffing(false);
        } else {
            forgiveRawMeatHolder(player);
            playSound(getRandomPurringSound(), 0.8F, 0.95F + random.nextFloat() * 0.1F);
        }
        if (!player.getAbilities().instabuild) {
            itemStack.shrink(1);
        }
    }

    private void spawnBabyGrowthParticles() {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    getX(),
                    getY() + getBbHeight() * 0.65D,
                    getZ(),
                    BABY_GROWTH_PARTICLE_COUNT,
                    getBbWidth() * 0.35D,
                    getBbHeight() * 0.2D,
                    getBbWidth() * 0.35D,
                    0.0D
            );
        }
    }

    // Spawns the baby jaguar for adult breeding
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        AgeableMob child = getBreedOffspring(level, mate);
        if (child == null) {
            return;
        }

        // Falls back to the mate's love cause, so breeding stats and advancements go to whichever
        // player fed either parent.
        ServerPlayer player = getLoveCause();
        if (player == null && mate.getLoveCause() != null) {
            player = mate.getLoveCause();
        }
        if (player != null) {
            player.awardStat(Stats.ANIMALS_BRED);
            CriteriaTriggers.BRED_ANIMALS.trigger(player, this, mate, child);
            ForgeEventBusEvents.awardAnimaliaAdvancement(
                    player,
                    ForgeEventBusEvents.SMALL_SWEET_BABIES_ADVANCEMENT,
                    "bred_animalia_animals"
            );
        }

        // Both parents wait 6000 ticks before they can breed again.
        setAge(BREEDING_COOLDOWN_TICKS);
        mate.setAge(BREEDING_COOLDOWN_TICKS);
        resetLove();
        mate.resetLove();

        child.setBaby(true);
        if (child instanceof Jaguar jaguarChild) {
            // A coin flip picks the parent to follow. If the mate is not a Jaguar, the child
            // always binds to this jaguar.
            jaguarChild.bindToParent(random.nextBoolean() || !(mate instanceof Jaguar) ? this : (Jaguar) mate);
            // Applied before setHealth so the child starts at the baby maximum of about 13.33, not
            // the adult 40.
            jaguarChild.updateAgeScaledAttributes();
        }
        child.setHealth(child.getMaxHealth());
        child.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntityWithPassengers(child);

        int experience = BREEDING_EXPERIENCE_MIN + random.nextInt(BREEDING_EXPERIENCE_RANDOM);
        level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), experience));
        // Entity event 18 is the vanilla love-heart particle burst.
        level.broadcastEntityEvent(this, (byte) 18);
    }

    // Applies extra damage for the committed pounce strike
    @Override
    public boolean doHurtTarget(Entity target) {
        debugJaguar("attack.doHurtTarget.start", "target=" + target.getId() + " pounceAttackTicks=" + pounceAttackTicks);
        // Non-pounce hits never deal damage here. They only try to start a committed swing, so
        // returning true means a swing began, not that damage landed.
        if (target instanceof Player player && isTrustedRawMeatHolder(player)) {
            debugJaguar("attack.doHurtTarget.cancelTrustedMeat", "player=" + player.getId());
            return false;
        }

        if (!isPounceAttackTarget(target)) {
            return target instanceof LivingEntity livingTarget && startMeleeAttack(livingTarget);
        }

        playSound(getRandomAttackSound(), 0.9F, 0.95F + random.nextFloat() * 0.1F);
        DamageSource attackSource = damageSources().mobAttack(this);
        // A pounce hit deals a flat 7.0, or a baby's 1.0, bypassing the attack-damage attribute.
        // The window closes on the first successful hit.
        boolean hurt = target.hurt(attackSource, isBaby() ? (float) BABY_ATTACK_DAMAGE : POUNCE_DAMAGE);
        debugJaguar("attack.doHurtTarget.pounceResult", "target=" + target.getId() + " hurt=" + hurt);
        if (hurt) {
            if (level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffects(serverLevel, target, attackSource);
            }
            clearPounceAttackWindow();
            restoreFoodIfKilled(true, target);
        }
        return hurt;
    }

    private void restoreFoodIfKilled(boolean hurt, Entity target) {
        // A kill is detected by the target no longer being alive straight after a successful hit.
        // That kill restores food and health.
        if (hurt && target instanceof LivingEntity livingTarget && !livingTarget.isAlive()) {
            restoreFoodFromTarget();
            restoreHealthFromTarget();
            finishSuccessfulHunt(livingTarget);
        }
    }

    // Clears successful hunt state and remembers dry return location if this kill ended underwater
    private void finishSuccessfulHunt(LivingEntity killedTarget) {
        if (getTarget() == killedTarget) {
            setTarget(null);
        }
        getNavigation().stop();
        retaliationTarget = null;
        roaredTarget = null;

        // After a kill in water, head back to the last dry land position instead of staying in the water

        if (isInWater()) {
            // lastLandPosition may be null, in which case no exit target is set and no facing
            // happens.
            waterExitTarget = lastLandPosition;
            if (waterExitTarget != null) {
                faceWaterExitPosition(waterExitTarget);
            }
        }
    }

    // Jaguar variants

    public enum JaguarVariant {
        JAGUAR(0),
        BLACK_PANTHER(1);

        private final int id;

        JaguarVariant(int id) {
            this.id = id;
        }

        // Returns the serialized variant id
        public int id() {
            return id;
        }

        public static JaguarVariant byId(int id) {
            // Every id other than BLACK_PANTHER's maps to JAGUAR. A save without the variant tag
            // reads 0 and comes back as JAGUAR.
            return id == BLACK_PANTHER.id ? BLACK_PANTHER : JAGUAR;
        }
    }

    // Structures and runs all the animations the jaguar entity has
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", MOVEMENT_ANIMATION_TRANSITION_TICKS, state -> {
            // Forces stopping the animation
            if (shouldSuppressMovementAnimationForAction()) {
                // Resets only once when suppression starts, so the movement animation restarts
                // cleanly afterwards instead of resuming mid-cycle.
                if (!wasMovementSuppressed) {
                    state.getController().forceAnimationReset();
                    wasMovementSuppressed = true;
                }
                debugJaguar("controller.movement.stop", "reason=pounce_action");
                return PlayState.STOP;
            }
            wasMovementSuppressed = false;
            // Stops the animation when roaring at the enemy
            if (isRoaring()) {
                debugJaguar("controller.movement.stop", "reason=roaring");
                return PlayState.STOP;
            }

            if (shouldUseWaterMovementAnimation()) {
                double playbackSpeed = updateClientLocomotionPlayback(
                        AnimaliaLocomotionPlayback.waterTarget(this, BASE_MOVEMENT_SPEED, 1.0D, 1.0D)
                );
                state.getController().setAnimationSpeed(playbackSpeed);
                state.getController().setAnimation(isDiving() ? DIVE_ANIMATION : SWIM_ANIMATION);
                debugJaguar("controller.movement.play", () -> "animation=" + (isDiving() ? "dive" : "swim")
                        + " speed=" + formatDouble(playbackSpeed));
                return PlayState.CONTINUE;
            }

            if (isRunning()) {
                double playbackSpeed = updateClientLocomotionPlayback(
                        AnimaliaLocomotionPlayback.landTarget(this, BASE_MOVEMENT_SPEED, 1.0D)
                );
                state.getController().setAnimationSpeed(playbackSpeed);
                state.getController().setAnimation(RUN_ANIMATION);
                debugJaguar("controller.movement.play", () -> "animation=run speed=" + formatDouble(playbackSpeed));
            } else if (isWalking()) {
                double playbackSpeed = updateClientLocomotionPlayback(
                        AnimaliaLocomotionPlayback.landTarget(this, BASE_MOVEMENT_SPEED, WALK_ANIMATION_SPEED)
                );
                state.getController().setAnimationSpeed(playbackSpeed);
                state.getController().setAnimation(WALK_ANIMATION);
                debugJaguar("controller.movement.play", () -> "animation=walk speed=" + formatDouble(playbackSpeed));
            } else {
                state.getController().setAnimationSpeed(1.0D);
                state.getController().setAnimation(IDLE_ANIMATION);
                debugJaguar("controller.movement.play", "animation=idle");
            }

            return PlayState.CONTINUE;
        }));

        controllers.add(new AnimationController<>(this, "action", ACTION_ANIMATION_TRANSITION_TICKS, state -> {
            // Default animation playback speed
            state.getController().setAnimationSpeed(1.0D);

            ActionAnimation action = getActionAnimation();
            RawAnimation animation = getActionRawAnimation(action);
            if (animation != null && supportsActionAnimation(action)) {
                // A changed action restarts the controller so single-play animations replay even
                // when they follow another action directly.
                if (action != lastControllerAction) {
                    state.getController().forceAnimationReset();
                    lastControllerAction = action;
                }
                // Attack, bite and sniff switch in with no transition. All other actions blend
                // over 4 ticks.
                state.getController().transitionLength(
                        isLocomotionOverlayAction(action)
                                ? LOCOMOTION_OVERLAY_TRANSITION_TICKS
                                : ACTION_ANIMATION_TRANSITION_TICKS
                );
                state.getController().setAnimation(animation);
                debugJaguar("controller.action.play", "action=" + action);
                return PlayState.CONTINUE;
            }
            // Resets once when an action ends, so the next action starts from its first frame.
            if (lastControllerAction != ActionAnimation.NONE) {
                state.getController().forceAnimationReset();
                lastControllerAction = ActionAnimation.NONE;
            }
            debugJaguar("controller.action.stop", "action=" + action);
            return PlayState.STOP;
        }));
    }

    // Advances the shared client locomotion playback speed
    private double updateClientLocomotionPlayback(double targetSpeed) {
        // Playback speed is eased between frames so locomotion changes do not snap.
        clientLocomotionAnimationSpeed = AnimaliaLocomotionPlayback.smooth(clientLocomotionAnimationSpeed, targetSpeed);
        return clientLocomotionAnimationSpeed;
    }

    // Checks whether an action can share playback with one movement animation
    private boolean isLocomotionOverlayAction(ActionAnimation action) {
        return action == ActionAnimation.ATTACK
                || action == ActionAnimation.BITE
                || action == ActionAnimation.SNIFF;
    }

    // Maps the synced action animation to its GeckoLib holding animation
    @Nullable
    private RawAnimation getActionRawAnimation(ActionAnimation action) {
        return switch (action) {
            case NONE -> null;
            case POUNCE_PREPARE -> POUNCE_PREPARE_ANIMATION;
            case POUNCE -> POUNCE_ANIMATION;
            case JUMP_UP -> JUMP_UP_ANIMATION;
            case UPWARD -> UPWARD_ANIMATION;
            case REVERSAL -> REVERSAL_ANIMATION;
            case FALL -> FALL_ANIMATION;
            case FLIGHT -> FLIGHT_ANIMATION;
            case POUNCE_LAND -> isBaby() ? POUNCE_LAND_BABY_ANIMATION : POUNCE_LAND_ANIMATION;
            case JUMP_LAND -> JUMP_LAND_ANIMATION;
            case ROAR -> ROAR_ANIMATION;
            case BITE -> BITE_ANIMATION;
            case ATTACK -> ATTACK_ANIMATION;
            case SNIFF -> SNIFF_ANIMATION;
        };
    }

    // Checks whether pounce-related actions must temporarily stop locomotion playback
    private boolean shouldSuppressMovementAnimationForAction() {
        return switch (getActionAnimation()) {
            case POUNCE_PREPARE,
                    POUNCE,
                    JUMP_UP,
                    UPWARD,
                    REVERSAL,
                    FALL,
                    FLIGHT,
                    POUNCE_LAND,
                    JUMP_LAND -> true;
            default -> false;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    // Clamps the jaguar body and head yaw to keep non-stalking movement readable
    private static class JaguarBodyRotationControl extends BodyRotationControl {
        private final Jaguar jaguar;

        JaguarBodyRotationControl(Jaguar jaguar) {
            super(jaguar);
            this.jaguar = jaguar;
        }

        // Applies capped movement-facing and head-tracking rotation during client ticks
        @Override
        public void clientTick() {
            // The pre-tick yaws are captured so the vanilla rotation computed by super.clientTick
            // can be capped relative to the previous tick.
            float previousBodyYaw = jaguar.yBodyRot;
            float previousYRot = jaguar.getYRot();
            float previousHeadYaw = jaguar.yHeadRot;
            super.clientTick();

            boolean calmWalking = jaguar.isWalking()
                    && !jaguar.isRunning()
                    && !jaguar.hasActiveTarget();
            // Calm walking turns at most 8 degrees per tick; every other state allows 24.
            float maxStep = calmWalking ? WALK_BODY_YAW_CHANGE : MAX_BODY_YAW_CHANGE;
            jaguar.yBodyRot = approachYaw(previousBodyYaw, jaguar.yBodyRot, maxStep);

            // While crouching to pounce, the head is locked to the body so the telegraph points at
            // the launch direction.
            if (jaguar.isPouncePreparing()) {
                jaguar.yHeadRot = jaguar.yBodyRot;
            } else {
                jaguar.yHeadRot = clampHeadToBody(jaguar.yHeadRot, jaguar.yBodyRot, MAX_HEAD_BODY_YAW);
            }
            jaguar.setYRot(Mth.wrapDegrees(jaguar.getYRot()));
            jaguar.yBodyRot = Mth.wrapDegrees(jaguar.yBodyRot);
            jaguar.yHeadRot = Mth.wrapDegrees(jaguar.yHeadRot);
            jaguar.debugJaguar(
                    "bodyControl.clientTick",
                    () -> "prevYRot=" + jaguar.formatFloat(previousYRot)
                            + " prevBody=" + jaguar.formatFloat(previousBodyYaw)
                            + " prevHead=" + jaguar.formatFloat(previousHeadYaw)
                            + " maxStep=" + jaguar.formatFloat(maxStep)
                            + " calmWalking=" + calmWalking
            );
        }

        // Approaches a target yaw without allowing a snap
        private static float approachYaw(float current, float target, float maxStep) {
            // Wrapping the delta makes the turn take the short way across ±180. For example,
            // current 170 and target -170 wraps to +20, and the result is 190, which is unwrapped.
            // Callers wrap the result where they need it.
            float wrappedDelta = Mth.wrapDegrees(target - current);
            float delta = Mth.clamp(wrappedDelta, -maxStep, maxStep);
            return current + delta;
        }

        // Keeps the head within a comfortable angle of the body
        private static float clampHeadToBody(float headYaw, float bodyYaw, float maxDifference) {
            // For example, head 100, body 0 and a limit of 55 gives head 55. The result is body
            // plus offset and may fall outside ±180.
            float difference = Mth.wrapDegrees(headYaw - bodyYaw);
            if (difference < -maxDifference) {
                return bodyYaw - maxDifference;
            }

            if (difference > maxDifference) {
                return bodyYaw + maxDifference;
            }

            return bodyYaw + difference;
        }
    }

    // Uses wider waypoint tolerance for jaguar paths on land
    private static class JaguarAmphibiousPathNavigation extends AmphibiousPathNavigation {
        JaguarAmphibiousPathNavigation(Jaguar jaguar, Level level) {
            super(jaguar, level);
        }

        // Advances nodes with per-axis corner tolerance while on land; water paths use the default behavior
        @Override
        protected void followThePath() {
            // In water, or while heading for a water exit, the vanilla node following is kept. The
            // wide tolerance below applies only on land.
            if (mob instanceof Jaguar jaguar && (jaguar.isInWater() || jaguar.waterExitTarget != null)) {
                super.followThePath();
                return;
            }

            Vec3 currentPosition = getTempMobPos();
            // The waypoint tolerance scales with body width: 1.2 times the bounding-box width on
            // each horizontal axis.
            this.maxDistanceToWaypoint = mob.getBbWidth() * WIDE_NAV_WAYPOINT_DISTANCE_MULTIPLIER;
            BlockPos nextNodePos = path.getNextNodePos();
            double xDistance = Math.abs(mob.getX() - (nextNodePos.getX() + 0.5D));
            double yDistance = Math.abs(mob.getY() - nextNodePos.getY());
            double zDistance = Math.abs(mob.getZ() - (nextNodePos.getZ() + 0.5D));
            // A node counts as reached when the x and z offsets are each inside the tolerance and
            // the vertical offset is under one block. This is a box check, not a radius check.
            boolean reachedWideNode = xDistance < maxDistanceToWaypoint
                    && zDistance < maxDistanceToWaypoint
                    && yDistance < 1.0D;

            if (reachedWideNode || shouldAdvanceToNextNode(currentPosition)) {
                path.advance();
            }

            doStuckDetection(currentPosition);
        }

        // Advances once the jaguar has clearly passed a vulnerable corner node
        private boolean shouldAdvanceToNextNode(Vec3 currentPosition) {
            // Never skips the final node, so the path always ends at its real destination.
            if (path.getNextNodeIndex() + 1 >= path.getNodeCount()) {
                return false;
            }

            if (!canCutCorner(path.getNextNode().type)) {
                return false;
            }

            Vec3 currentNodeCenter = Vec3.atCenterOf(path.getNextNodePos());
            // Corner skipping is only considered within 2 blocks of the node centre.
            if (!currentPosition.closerThan(currentNodeCenter, 2.0D)) {
                return false;
            }

            Vec3 followingNodeCenter = Vec3.atCenterOf(path.getNode(path.getNextNodeIndex() + 1).asBlockPos());
            Vec3 pathDirection = followingNodeCenter.subtract(currentNodeCenter);
            Vec3 mobDirection = currentPosition.subtract(currentNodeCenter);
            // A positive dot product means the mob is already on the far side of the node along
            // the path direction, so the node can be skipped.
            return pathDirection.dot(mobDirection) > 0.0D;
        }
    }
}
