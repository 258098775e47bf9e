/*
 * Drives a large herd animal whose server tick re-detects whether it is on land, wading or
 * swimming, retunes water pathfinding and swim speed, regrows tusk segments, advances at most one
 * timed action and then runs the behaviour controller and the water logic. Actions such as
 * warning, tusk, trunk and stomp attacks, food reach and eating begin through startAction or
 * startTimedAction, are stepped by tickActionTimeline, which deals damage or eats food on fixed
 * ticks, and end in finishAction, which also wipes all per-action state. The server publishes
 * behaviour, action, action sequence, tusk mask, locomotion mode and food-reach timing through
 * synched entity data, and the three GeckoLib controllers and the food-reach progress getters
 * build the client pose from that data. Tusks are a six-bit mask that axe-capable items cut and a
 * timer regrows one segment at a time. Being hurt turns an adult on the attacker, while a calf
 * flees and alerts nearby adults.
 */
package com.lannenor.entity;

import com.lannenor.entity.elephant.ElephantActionState;
import com.lannenor.entity.elephant.ElephantAmphibiousPathNavigation;
import com.lannenor.entity.elephant.ElephantBehaviorController;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantClientPresentation;
import com.lannenor.entity.elephant.ElephantEnvironmentProbe;
import com.lannenor.entity.elephant.ElephantFoodType;
import com.lannenor.entity.elephant.ElephantLocomotionMode;
import com.lannenor.entity.elephant.ElephantMemory;
import com.lannenor.entity.elephant.ElephantMoveControl;
import com.lannenor.entity.elephant.ElephantPlacedHayTracker;
import com.lannenor.entity.elephant.ElephantSensors;
import com.lannenor.entity.elephant.ElephantStompCrackEffect;
import com.lannenor.entity.elephant.ElephantStompSurfacePattern;
import com.lannenor.entity.elephant.ElephantTrunkKinematics;
import com.lannenor.entity.elephant.ElephantWaterLogic;
import com.lannenor.entity.elephant.goal.ElephantBreedGoal;
import com.lannenor.entity.elephant.goal.ElephantCalfFleeGoal;
import com.lannenor.entity.elephant.goal.ElephantCalmStrollGoal;
import com.lannenor.entity.elephant.goal.ElephantCombatGoal;
import com.lannenor.entity.elephant.goal.ElephantFollowAdultGoal;
import com.lannenor.entity.elephant.goal.ElephantLeaveWaterGoal;
import com.lannenor.entity.elephant.goal.ElephantMoveToHayGoal;
import com.lannenor.entity.elephant.goal.ElephantMoveToVegetationGoal;
import com.lannenor.entity.elephant.goal.ElephantWarningGoal;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModBlockTags;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModSounds;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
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
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Elephant extends Animal implements GeoEntity, CollisionPushResistant {
    /**
     * Behaviour, action, locomotion and food-reach type are sent as enum ordinals and turned back
     * into enums with byId when read, so both sides must agree on the enum order.
     */
    private static final EntityDataAccessor<Integer> DATA_BEHAVIOR_STATE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ACTION_STATE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    /**
     * Raised by one in every startAction. The client's action controller compares it with the last
     * value it saw, so a new action restarts its clip even when the state value stays the same, as
     * with two tusk attacks in a row.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_SEQUENCE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    /**
     * Bit i set means tusk segment i is present. Bits 0-2 form the side that dropCutIvory offsets
     * along +(cos yaw, sin yaw), bits 3-5 the opposite side.
     */
    private static final EntityDataAccessor<Integer> DATA_TUSK_MASK = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_LOCOMOTION_MODE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    /**
     * Switches on or off only after the wading condition has held for several ticks in a row; see
     * updateBottomTrunkPresentationState.
     */
    private static final EntityDataAccessor<Boolean> DATA_BOTTOM_TRUNK_ACTIVE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> DATA_HELD_FOOD_ITEM = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Optional<BlockState>> DATA_HELD_FOOD_BLOCK = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.OPTIONAL_BLOCK_STATE);
    /**
     * A value of -1 here and in the other start-tick fields means nothing is running. Otherwise it
     * holds the server tickCount at which the presentation began, and the progress getters
     * subtract it from tickCount.
     */
    private static final EntityDataAccessor<Integer> DATA_HELD_FOOD_PRESENTATION_START_TICK = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    /**
     * Block the trunk reaches for and its food type, published so the client can aim the reach;
     * cleared with the two tick fields below by clearFoodReachPresentation.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_FOOD_REACH_TARGET = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Integer> DATA_FOOD_REACH_TYPE = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FOOD_REACH_START_TICK = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);
    /**
     * Stays -1 while the trunk is still extending; the tick of contact or of giving up is written
     * here and starts the hold-and-retract phase.
     */
    private static final EntityDataAccessor<Integer> DATA_FOOD_REACH_RETURN_START_TICK = SynchedEntityData.defineId(Elephant.class, EntityDataSerializers.INT);

    private static final String TAG_TUSK_MASK = "TuskMask";
    private static final String TAG_TUSK_REGROWTH_TICKS = "TuskRegrowthTicks";
    private static final int TUSK_SEGMENT_COUNT = 6;
    /**
     * (1 << 6) - 1 = 63, the mask with all six segments present. setTuskMask ANDs with it so any
     * higher bits are dropped.
     */
    private static final int ALL_TUSK_SEGMENTS_MASK = (1 << TUSK_SEGMENT_COUNT) - 1;
    private static final int TUSK_SEGMENTS_PER_SIDE = 3;
    /**
     * Ticks per regrown segment, 1200 seconds at 20 ticks a second, so a fully stripped adult
     * needs six such cycles.
     */
    private static final long TUSK_SEGMENT_REGROWTH_TICKS = 24_000L;
    /**
     * Indexed by a segment's position within its side (index % 3). Position 0 drops 3.95 blocks
     * ahead and position 2 only 2.75 ahead, so lower indices lie further out along the tusk.
     */
    private static final double[] CUT_IVORY_FORWARD_OFFSETS = {3.95, 3.30, 2.75};
    private static final double[] CUT_IVORY_HEIGHT_OFFSETS = {1.80, 1.65, 1.90};
    private static final double CUT_IVORY_SIDE_OFFSET = 0.47;
    private static final double CUT_IVORY_FORWARD_SPEED = 0.05;
    private static final double CUT_IVORY_SIDE_SPEED = 0.02;
    private static final double CUT_IVORY_UPWARD_SPEED = 0.1;

    /**
     * Adult values are the base attributes from createAttributes; updateAgeScaledAttributes swaps
     * in the baby values whenever age changes.
     */
    private static final double ADULT_MAX_HEALTH = 250.0;
    private static final double BABY_MAX_HEALTH = 75.0;
    private static final double ADULT_ATTACK_DAMAGE = 16.0;
    private static final double BABY_ATTACK_DAMAGE = 0.0;
    private static final double ADULT_KNOCKBACK_RESISTANCE = 1.0;
    private static final double BABY_KNOCKBACK_RESISTANCE = 0.75;
    /**
     * Returned by getCollisionPushResistance, so a baby resists being shoved less than an adult.
     */
    private static final double ADULT_COLLISION_PUSH_RESISTANCE = 0.90;
    private static final double BABY_COLLISION_PUSH_RESISTANCE = 0.70;
    private static final double MOVEMENT_SPEED = 0.2;

    /**
     * Speed modifiers handed to the goals that take one; the combat value of 2.7 is about five
     * times the stroll value.
     */
    private static final double PASSIVE_STROLL_SPEED_MODIFIER = 0.5445;
    private static final double FOLLOW_ADULT_SPEED_MODIFIER = 1.0;
    private static final double COMBAT_SPEED_MODIFIER = 2.7;
    private static final double CALF_FLEE_SPEED_MODIFIER = 1.5;
    private static final double CALF_PROTECTION_RADIUS = 12.0;
    private static final int CALF_FLEE_DURATION_TICKS = 100;
    /**
     * Calm land routes pay these costs to enter water. updateWaterPathfindingMalus lowers both to
     * 0 while the elephant is in water, leaving water or holding a target.
     */
    private static final float CALM_WATER_PATHFINDING_MALUS = 12.0F;
    private static final float CALM_WATER_BORDER_PATHFINDING_MALUS = 6.0F;
    private static final float ACTIVE_WATER_PATHFINDING_MALUS = 0.0F;
    /**
     * Returned by getWaterSlowDown; vanilla multiplies in-water velocity by this factor each tick.
     */
    private static final float WATER_SLOWDOWN = 0.82F;
    private static final double BOTTOM_WATER_ACCELERATION_MULTIPLIER = 1.7;
    /**
     * Adds 0.7 of the total, so while wading the swim speed becomes 1.7 times its unmodified
     * value. getWaterLocomotionAnimationSpeedTarget divides by the same 1.7, so the boost alone
     * does not change playback speed.
     */
    private static final AttributeModifier BOTTOM_WATER_ACCELERATION_MODIFIER = new AttributeModifier(
            ResourceLocation.fromNamespaceAndPath("animalia", "elephant_bottom_water_acceleration"),
            0.7,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final double DEFAULT_LOCOMOTION_ANIMATION_SPEED = 1.0;
    private static final double FAST_WALK_ANIMATION_SPEED = 1.8365472910927456;
    /**
     * Bounds and smoothing shared by the client animation speed and the server step-sound clock.
     * Each tick the value moves 18 % of the way to its target and snaps once within 0.01.
     */
    private static final double MIN_LOCOMOTION_ANIMATION_SPEED = 0.35;
    private static final double MAX_LOCOMOTION_ANIMATION_SPEED = 2.5;
    private static final double LOCOMOTION_PLAYBACK_SMOOTHING = 0.18;
    private static final double LOCOMOTION_PLAYBACK_SNAP_EPSILON = 0.01;
    /**
     * One server tick in seconds (1/20), the amount the step-sound loop clock advances per tick at
     * playback speed 1.
     */
    private static final double STEP_SOUND_TICK_SECONDS = 0.05;
    /**
     * At playback speed 1 an adult walk loop lasts 40 ticks and fires four steps, one every 10
     * ticks. A baby walk loop lasts 30 ticks, also with four steps.
     */
    private static final double ADULT_WALK_STEP_LOOP_SECONDS = 2.0;
    private static final double BABY_WALK_STEP_LOOP_SECONDS = 1.5;
    private static final double ADULT_RUN_STEP_LOOP_SECONDS = 0.3333;
    private static final double BABY_RUN_STEP_LOOP_SECONDS = 0.5;
    private static final double[] ADULT_WALK_STEP_SOUND_TIMES = {0.5, 1.0, 1.5, 2.0};
    private static final double[] BABY_WALK_STEP_SOUND_TIMES = {0.375, 0.75, 1.125, 1.5};
    /**
     * Run loops are much shorter; the adult loop of 0.3333 s is under seven ticks and fires two
     * steps per loop.
     */
    private static final double[] ADULT_RUN_STEP_SOUND_TIMES = {0.2083, 0.3333};
    private static final double[] BABY_RUN_STEP_SOUND_TIMES = {0.25, 0.5};
    /**
     * Squared horizontal speed at or below which the elephant counts as standing still, about
     * 0.0032 blocks per tick.
     */
    private static final double STEP_SOUND_MOVEMENT_SPEED_SQR = 1.0E-5;
    /**
     * The client keeps the walk clip for this many ticks after the last sign of movement while
     * approaching food, so brief stops do not flicker to idle.
     */
    private static final int FOOD_APPROACH_ANIMATION_STOP_GRACE_TICKS = 6;
    private static final int STEP_SOUND_NONE = 0;
    private static final int STEP_SOUND_WALK = 1;
    private static final int STEP_SOUND_RUN = 2;
    /**
     * Entity event id broadcast with each server step sound. handleEntityEvent intercepts it on
     * the client before the vanilla handlers see it.
     */
    private static final byte STEP_PRESENTATION_EVENT = 61;
    private static final float LAND_STEP_SOUND_VOLUME = 0.65F;
    private static final float WADING_STEP_SOUND_VOLUME = 0.45F;
    /**
     * Consecutive ticks a wading change must persist before the synced trunk flag flips: 4 to show
     * the trunk, 8 to hide it.
     */
    private static final int BOTTOM_TRUNK_ACTIVATION_CONFIRM_TICKS = 4;
    private static final int BOTTOM_TRUNK_DEACTIVATION_CONFIRM_TICKS = 8;
    private static final float BABY_HITBOX_HEIGHT_SCALE = 0.95F;
    /**
     * Natural spawns become babies 1 time in 10, and only with a living adult within 12 blocks of
     * the spawn box.
     */
    private static final double NATURAL_BABY_NEARBY_ADULT_RADIUS = 12.0;
    private static final int NATURAL_BABY_CHANCE = 10;
    private static final int MAX_SPAWN_CLUSTER_SIZE = 7;
    /**
     * Action lengths and hit ticks are counted by actionElapsedTicks, which tickActionTimeline
     * raises before checking. A tusk attack therefore hits on its fifth tick of ten, a trunk
     * attack on its seventh of twelve.
     */
    private static final int WARNING_ACTION_DURATION_TICKS = 50;
    private static final int TUSK_ATTACK_ACTION_DURATION_TICKS = 10;
    private static final int TUSK_ATTACK_DAMAGE_TICK = 5;
    /**
     * Reaches are measured forward from the elephant's position along its facing; half widths are
     * measured sideways from that line and widened by the target's own half size.
     */
    private static final double TUSK_ATTACK_FORWARD_REACH = 2.4;
    private static final double TUSK_ATTACK_HALF_WIDTH = 1.0;
    /**
     * Subtracted from the hit reaches to get the start reaches, so an attack only begins when the
     * target is slightly closer than the reach checked on the hit tick.
     */
    private static final double COMBAT_ATTACK_START_FORWARD_INSET = 0.2;
    private static final double COMBAT_ATTACK_START_LATERAL_INSET = 0.1;
    private static final double COMBAT_ATTACK_VERTICAL_REACH = 1.0;
    private static final double TUSK_HORIZONTAL_KNOCKBACK = 1.1;
    private static final double TUSK_VERTICAL_KNOCKBACK = 0.45;
    private static final int TRUNK_ATTACK_ACTION_DURATION_TICKS = 12;
    private static final int TRUNK_ATTACK_DAMAGE_TICK = 7;
    private static final double TRUNK_ATTACK_FORWARD_REACH = 3.35;
    private static final double TRUNK_ATTACK_HALF_WIDTH = 0.55;
    private static final float TRUNK_ATTACK_DAMAGE = 8.0F;
    private static final double TRUNK_HORIZONTAL_KNOCKBACK = 1.3;
    private static final double TRUNK_VERTICAL_KNOCKBACK = 0.55;
    /**
     * A stomp lasts 25 ticks and lands on tick 10, hitting within 3 blocks horizontally and 2
     * vertically of a point 1.1875 blocks ahead of the body.
     */
    private static final int STOMP_ACTION_DURATION_TICKS = 25;
    public static final int STOMP_IMPACT_TICK = 10;
    private static final float STOMP_DAMAGE = 25.0F;
    private static final double STOMP_DAMAGE_RADIUS = 3.0;
    private static final double STOMP_DAMAGE_VERTICAL_REACH = 2.0;
    private static final double STOMP_HORIZONTAL_KNOCKBACK = 1.6;
    private static final double STOMP_VERTICAL_KNOCKBACK = 0.75;
    private static final double STOMP_IMPACT_FORWARD_OFFSET = 1.1875;
    /**
     * Eating runs 23 ticks; the held food is hidden at tick 15, the same span
     * getHeldFoodConsumeProgress uses to scale from 0 to 1.
     */
    private static final int EAT_ACTION_DURATION_TICKS = 23;
    private static final int EAT_PRESENTATION_END_TICK = 15;
    private static final float HAY_HEAL_AMOUNT = 25.0F;
    private static final float VEGETATION_HEAL_AMOUNT = 15.0F;
    private static final float FOOD_REACH_SPEED_MULTIPLIER = 1.8720000f;
    /**
     * Math.round gives 27 ticks for earliest contact, 43 for the contact timeout, 5 for the hold,
     * 27 for the successful retract and 16 for the failed retract. The reach timer is thus 43 + 5
     * + 27 = 75 ticks, just long enough for a contact at the timeout tick to finish its hold and
     * retract.
     */
    private static final int FOOD_REACH_EARLIEST_CONTACT_TICK = Math.round(26.709402F);
    private static final int FOOD_REACH_CONTACT_TIMEOUT_TICK = Math.round(42.735043F);
    private static final int FOOD_REACH_SUCCESS_HOLD_TICKS = Math.round(5.3418803F);
    private static final int FOOD_REACH_SUCCESS_RETRACT_TICKS = Math.round(26.709402F);
    private static final int FOOD_REACH_FAILED_RETRACT_TICKS = Math.round(16.02564F);
    private static final int FOOD_REACH_ACTION_DURATION_TICKS =
            FOOD_REACH_CONTACT_TIMEOUT_TICK + FOOD_REACH_SUCCESS_HOLD_TICKS + FOOD_REACH_SUCCESS_RETRACT_TICKS;
    /**
     * Math.round of 2.67 gives 3, so the grip closes over three ticks after contact.
     */
    private static final int FOOD_REACH_GRIP_RAMP_TICKS = Math.round(2.6709402F);
    private static final float FOOD_REACH_BODY_YAW_CHANGE = 10.0F;
    /**
     * Targets and calf threats more than 32 blocks away are no longer valid.
     */
    private static final double TARGET_FORGET_DISTANCE_SQR = 32.0 * 32.0;
    private static final float WARNING_BODY_YAW_CHANGE = 10.0F;

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation SWIM_ANIMATION = RawAnimation.begin().thenLoop("swim");
    /**
     * Plays the entry clip once and then loops the in-water idle. The loop-only variant below
     * resumes the pose without replaying the entry.
     */
    private static final RawAnimation BOTTOM_WATER_TRUNK_ENTER_ANIMATION = RawAnimation.begin()
            .thenPlay("trunk_water_enter")
            .thenLoop("idle_in_the_water");
    private static final RawAnimation BOTTOM_WATER_TRUNK_LOOP_ANIMATION = RawAnimation.begin()
            .thenLoop("idle_in_the_water");
    private static final RawAnimation BOTTOM_WATER_TRUNK_EXIT_ANIMATION = RawAnimation.begin()
            .thenPlay("trunk_water_exit");
    private static final RawAnimation WARNING_ANIMATION = RawAnimation.begin().thenPlay("warning");
    private static final RawAnimation TUSK_ATTACK_ANIMATION = RawAnimation.begin().thenPlay("tusk_attack");
    private static final RawAnimation TRUNK_ATTACK_ANIMATION = RawAnimation.begin().thenPlay("trunk_attack");
    private static final RawAnimation TRUNK_ATTACK_WATER_ANIMATION = RawAnimation.begin().thenPlay("trunk_attack_water");
    private static final RawAnimation STOMP_ANIMATION = RawAnimation.begin().thenPlay("stomp");
    private static final RawAnimation EAT_ANIMATION = RawAnimation.begin().thenPlay("eat");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Trust and calf-threat memory, shared with the behaviour controller constructed on the next
     * line and saved with the entity.
     */
    private final ElephantMemory memory = new ElephantMemory();
    private final ElephantBehaviorController behaviorController = new ElephantBehaviorController(this, memory, new ElephantSensors());
    private final ElephantEnvironmentProbe environmentProbe = new ElephantEnvironmentProbe();
    private final ElephantWaterLogic waterLogic = new ElephantWaterLogic();

    /**
     * Where the water logic steers when there is no combat target; set by callers through
     * setWaterExitTarget.
     */
    @Nullable
    private BlockPos waterExitTarget;
    /**
     * Updated only while standing on ground in land mode with no fluid at the feet or the block
     * below.
     */
    @Nullable
    private BlockPos lastDryLandPosition;
    @Nullable
    private BlockPos committedDryDestination;
    /**
     * Server copy of the locomotion mode, refreshed at the start of each server tick; clients read
     * the synced ordinal instead.
     */
    private ElephantLocomotionMode locomotionMode = ElephantLocomotionMode.LAND;
    private boolean swimmingWaterExitActive;
    /**
     * Records which set of water maluses is currently applied, so they are rewritten only when the
     * wanted set changes.
     */
    private boolean usingActiveWaterPathfinding;
    /**
     * The flag pair lets updateAgeScaledAttributes skip work until the baby state differs from the
     * values last written.
     */
    private boolean ageScaledAttributesInitialized;
    private boolean usingBabyAttributes;
    /**
     * Countdown for timed actions; 0 means the action has no timer and ends only through
     * finishAction. actionElapsedTicks counts ticks since the action began.
     */
    private int actionTicksRemaining;
    private int actionElapsedTicks;
    /**
     * Ticks until the next segment regrows; kept at 0 while the tusk mask is full.
     */
    private long tuskRegrowthTicksRemaining;
    private int bottomTrunkActivationTicks;
    private int bottomTrunkDeactivationTicks;
    /**
     * Target of the current food reach or eating action, filled by startEatingHay or
     * startEatingVegetation and cleared by finishAction. The expected state lets the reach notice
     * when the block changed.
     */
    @Nullable
    private BlockPos eatingFoodPos;
    @Nullable
    private BlockState expectedEatingBlockState;
    @Nullable
    private ElephantFoodType eatingFoodType;
    @Nullable
    private UUID eatingHayPlayerUuid;
    /**
     * The UUID survives a removed cached entity, so resolveCombatActionTarget can look the target
     * up again from the level.
     */
    @Nullable
    private UUID combatActionTargetUuid;
    @Nullable
    private LivingEntity cachedCombatActionTarget;
    /**
     * Starts below any real sequence value, so the first action the client sees resets its clip.
     */
    private int lastClientActionSequence = Integer.MIN_VALUE;
    /**
     * Client-only smoothed animation speed, kept apart from stepSoundPlaybackSpeed, which the
     * server smooths for step timing.
     */
    private double clientLocomotionAnimationSpeed = DEFAULT_LOCOMOTION_ANIMATION_SPEED;
    /**
     * Client flags for the trunk controller: whether it has run, the trunk flag it last saw,
     * whether the exit clip is playing, whether the loop was entered without the entry clip, and
     * whether a water trunk attack was in progress.
     */
    private boolean clientBottomTrunkInitialized;
    private boolean clientBottomTrunkLastActive;
    private boolean clientBottomTrunkExitPlaying;
    private boolean clientBottomTrunkUsingDirectLoop;
    private boolean clientWaterTrunkActionWasActive;
    /**
     * Server step-sound state: the current gait mode, the position within its loop in seconds, and
     * the smoothed playback speed.
     */
    private int stepSoundMode;
    private double stepSoundLoopTime;
    private double stepSoundPlaybackSpeed = DEFAULT_LOCOMOTION_ANIMATION_SPEED;
    /**
     * Client tick at which food-approach movement was last seen; Integer.MIN_VALUE means none.
     */
    private int clientFoodApproachLastMovingTick = Integer.MIN_VALUE;

    public Elephant(EntityType<? extends Elephant> entityType, Level level) {
        super(entityType, level);
        // The calm maluses set here match usingActiveWaterPathfinding starting false, so the first
        // refresh only writes when a water route is actually needed.
        this.moveControl = new ElephantMoveControl(this);
        this.setCanPickUpLoot(false);
        this.setPathfindingMalus(PathType.WATER, CALM_WATER_PATHFINDING_MALUS);
        this.setPathfindingMalus(PathType.WATER_BORDER, CALM_WATER_BORDER_PATHFINDING_MALUS);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new ElephantAmphibiousPathNavigation(this, level);
    }

    @Override
    protected float getWaterSlowDown() {
        return WATER_SLOWDOWN;
    }

    /**
     * Babies keep the default width but take 95 % of the default height for their pose.
     */
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions defaultDimensions = super.getDefaultDimensions(pose);
        return this.isBaby() ? defaultDimensions.scale(1.0F, BABY_HITBOX_HEIGHT_SCALE) : defaultDimensions;
    }

    /**
     * Adult values; updateAgeScaledAttributes later replaces health, damage and knockback
     * resistance for babies.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, ADULT_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, ADULT_ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, ADULT_KNOCKBACK_RESISTANCE)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    public double getCollisionPushResistance() {
        return this.isBaby() ? BABY_COLLISION_PUSH_RESISTANCE : ADULT_COLLISION_PUSH_RESISTANCE;
    }

    /**
     * Both velocities are captured before super.push changes them, and each is handed to
     * AnimaliaCollisionPush.applyResistance with its own entity, so the helper receives the motion
     * from before the vanilla push.
     */
    @Override
    public void push(Entity otherEntity) {
        Vec3 selfInputMotion = this.getDeltaMovement();
        Vec3 otherInputMotion = otherEntity.getDeltaMovement();
        super.push(otherEntity);
        AnimaliaCollisionPush.applyResistance(this, selfInputMotion);
        AnimaliaCollisionPush.applyResistance(otherEntity, otherInputMotion);
    }

    /**
     * Pushes from this entity's side go through AnimaliaCollisionPush.pushOther instead of the
     * vanilla push.
     */
    @Override
    protected void doPush(Entity otherEntity) {
        AnimaliaCollisionPush.pushOther(this, otherEntity);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.ELEPHANT_IDLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.ELEPHANT_DAMAGE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ELEPHANT_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Elephant locomotion steps are gait-timed in tickLocomotionStepSounds().
    }

    /**
     * Spawning needs a block from ELEPHANT_SPAWNABLE_ON under the spawn position and enough light
     * by the vanilla animal rule.
     */
    public static boolean checkElephantSpawnRules(EntityType<Elephant> elephant, ServerLevelAccessor level,
                                                  MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getBlockState(pos.below()).is(ModBlockTags.ELEPHANT_SPAWNABLE_ON)
                && isBrightEnoughToSpawn(level, pos);
    }

    /**
     * Defaults describe an idle adult on land with a full tusk mask, no action, no held food and
     * no food reach; -1 marks the unset start ticks.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BEHAVIOR_STATE, ElephantBehaviorState.IDLE.ordinal());
        builder.define(DATA_ACTION_STATE, ElephantActionState.NONE.ordinal());
        builder.define(DATA_ACTION_SEQUENCE, 0);
        builder.define(DATA_TUSK_MASK, ALL_TUSK_SEGMENTS_MASK);
        builder.define(DATA_LOCOMOTION_MODE, ElephantLocomotionMode.LAND.ordinal());
        builder.define(DATA_BOTTOM_TRUNK_ACTIVE, false);
        builder.define(DATA_HELD_FOOD_ITEM, ItemStack.EMPTY);
        builder.define(DATA_HELD_FOOD_BLOCK, Optional.empty());
        builder.define(DATA_HELD_FOOD_PRESENTATION_START_TICK, -1);
        builder.define(DATA_FOOD_REACH_TARGET, Optional.empty());
        builder.define(DATA_FOOD_REACH_TYPE, ElephantFoodType.GRASS.ordinal());
        builder.define(DATA_FOOD_REACH_START_TICK, -1);
        builder.define(DATA_FOOD_REACH_RETURN_START_TICK, -1);
    }

    /**
     * A lower number wins when goals compete for the same control flags, so calf fleeing and
     * leaving water outrank warning, hay, combat, breeding and the calmer goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new ElephantCalfFleeGoal(this, CALF_FLEE_SPEED_MODIFIER));
        this.goalSelector.addGoal(1, new ElephantLeaveWaterGoal(this));
        this.goalSelector.addGoal(2, new ElephantWarningGoal(this));
        this.goalSelector.addGoal(3, new ElephantMoveToHayGoal(this));
        this.goalSelector.addGoal(4, new ElephantCombatGoal(this, COMBAT_SPEED_MODIFIER));
        this.goalSelector.addGoal(5, new ElephantBreedGoal(this, FOLLOW_ADULT_SPEED_MODIFIER));
        this.goalSelector.addGoal(6, new ElephantFollowAdultGoal(this, FOLLOW_ADULT_SPEED_MODIFIER));
        this.goalSelector.addGoal(7, new ElephantMoveToVegetationGoal(this));
        this.goalSelector.addGoal(8, new ElephantCalmStrollGoal(this, PASSIVE_STROLL_SPEED_MODIFIER));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));
    }

    /**
     * Server-only work runs in a fixed order: locomotion first, because most later steps read
     * this.locomotionMode, then water and attribute upkeep, tusk regrowth, the action timeline,
     * the behaviour controller, water steering and finally step sounds.
     */
    @Override
    public void aiStep() {
        // Refreshed before super.aiStep so the goals and navigation run this tick use maluses
        // matching the current target and water state; the call after updateLocomotionMode repeats
        // it with the freshly detected mode.
        if (!this.level().isClientSide) {
            updateWaterPathfindingMalus();
        }

        super.aiStep();
        if (this.level().isClientSide) {
            return;
        }

        updateLocomotionMode();
        updateBottomTrunkPresentationState();
        cancelWaterInvalidInteractions();
        updateWaterPathfindingMalus();
        updateBottomWaterAcceleration();
        rememberDryLandPosition();
        updateAgeScaledAttributes();
        tickTuskRegrowth();
        tickActionTimeline();
        this.behaviorController.tickServer();

        // Off land the water logic steers toward the combat target if there is one, otherwise
        // toward waterExitTarget, which may be null. On land any pending bottom-step intent is
        // dropped.
        if (this.locomotionMode != ElephantLocomotionMode.LAND) {
            LivingEntity combatTarget = this.getTarget();
            BlockPos activeWaterTarget = combatTarget != null ? combatTarget.blockPosition() : this.waterExitTarget;
            this.waterLogic.update(this, this.locomotionMode, this.environmentProbe.getWaterSurfaceY(), this.environmentProbe.getWadingFloorY(), activeWaterTarget);
        } else {
            this.waterLogic.clearBottomStepIntent();
        }
        tickLocomotionStepSounds();
    }

    /**
     * The step event is handled here and not passed on, so the vanilla handlers never see id 61.
     */
    @Override
    public void handleEntityEvent(byte eventId) {
        if (eventId == STEP_PRESENTATION_EVENT) {
            ElephantClientPresentation.handleStep(this);
            return;
        }
        super.handleEntityEvent(eventId);
    }

    /**
     * Writes the synced ordinal only when the detected mode differs from it.
     */
    private void updateLocomotionMode() {
        ElephantLocomotionMode detectedMode = this.environmentProbe.update(this);
        this.locomotionMode = detectedMode;
        if (this.entityData.get(DATA_LOCOMOTION_MODE) != detectedMode.ordinal()) {
            this.entityData.set(DATA_LOCOMOTION_MODE, detectedMode.ordinal());
        }
    }

    /**
     * Example: an adult wades for three ticks (the counter reaches 3), steps out for one tick (the
     * counter resets to 0) and wades again, so the trunk shows only after four further wading
     * ticks. Hiding needs eight non-wading ticks in a row, and each wading tick resets that count.
     */
    private void updateBottomTrunkPresentationState() {
        boolean shouldShowBottomTrunk = !this.isBaby()
                && this.locomotionMode == ElephantLocomotionMode.WADING;
        boolean syncedShowBottomTrunk = this.entityData.get(DATA_BOTTOM_TRUNK_ACTIVE);

        if (shouldShowBottomTrunk) {
            this.bottomTrunkDeactivationTicks = 0;
            if (!syncedShowBottomTrunk) {
                this.bottomTrunkActivationTicks++;
                if (this.bottomTrunkActivationTicks >= BOTTOM_TRUNK_ACTIVATION_CONFIRM_TICKS) {
                    this.bottomTrunkActivationTicks = 0;
                    this.entityData.set(DATA_BOTTOM_TRUNK_ACTIVE, true);
                }
            }
            return;
        }

        this.bottomTrunkActivationTicks = 0;
        if (syncedShowBottomTrunk) {
            this.bottomTrunkDeactivationTicks++;
            if (this.bottomTrunkDeactivationTicks >= BOTTOM_TRUNK_DEACTIVATION_CONFIRM_TICKS) {
                this.bottomTrunkDeactivationTicks = 0;
                this.entityData.set(DATA_BOTTOM_TRUNK_ACTIVE, false);
            }
        }
    }

    /**
     * Off land the hay and vegetation targets are dropped every tick, and any food reach or eating
     * action is cancelled through clearAction.
     */
    private void cancelWaterInvalidInteractions() {
        if (this.locomotionMode == ElephantLocomotionMode.LAND) {
            return;
        }

        this.behaviorController.clearHayTarget();
        this.behaviorController.clearVegetationTarget();

        if (this.isEating()) {
            this.clearAction();
        }
    }

    /**
     * Keeps the transient swim-speed modifier present exactly while wading. It returns early if
     * the entity has no swim-speed attribute.
     */
    private void updateBottomWaterAcceleration() {
        AttributeInstance swimSpeed = this.getAttribute(NeoForgeMod.SWIM_SPEED);
        if (swimSpeed == null) {
            return;
        }

        boolean shouldAccelerate = this.isWadingInWater();
        boolean accelerationApplied = swimSpeed.hasModifier(BOTTOM_WATER_ACCELERATION_MODIFIER.id());
        if (shouldAccelerate && !accelerationApplied) {
            swimSpeed.addTransientModifier(BOTTOM_WATER_ACCELERATION_MODIFIER);
        } else if (!shouldAccelerate && accelerationApplied) {
            swimSpeed.removeModifier(BOTTOM_WATER_ACCELERATION_MODIFIER);
        }
    }

    /**
     * Water routes become free while in water, while a swimming exit is running or while any
     * target is held; otherwise calm costs apply. Nothing is written when the wanted set matches
     * the one already in use.
     */
    private void updateWaterPathfindingMalus() {
        boolean activeWaterRoute = this.locomotionMode != ElephantLocomotionMode.LAND
                || this.swimmingWaterExitActive
                || this.getTarget() != null;
        if (activeWaterRoute == this.usingActiveWaterPathfinding) {
            return;
        }

        this.usingActiveWaterPathfinding = activeWaterRoute;
        this.setPathfindingMalus(PathType.WATER, activeWaterRoute ? ACTIVE_WATER_PATHFINDING_MALUS : CALM_WATER_PATHFINDING_MALUS);
        this.setPathfindingMalus(PathType.WATER_BORDER, activeWaterRoute ? ACTIVE_WATER_PATHFINDING_MALUS : CALM_WATER_BORDER_PATHFINDING_MALUS);
    }

    /**
     * Both the feet block and the block below must hold no fluid, so standing on a waterlogged
     * block or at a shoreline edge does not count as dry land.
     */
    private void rememberDryLandPosition() {
        if (!this.onGround() || this.locomotionMode != ElephantLocomotionMode.LAND) {
            return;
        }

        BlockPos feetPos = this.blockPosition();
        if (!this.level().getFluidState(feetPos).isEmpty() || !this.level().getFluidState(feetPos.below()).isEmpty()) {
            return;
        }

        this.lastDryLandPosition = feetPos.immutable();
    }

    /**
     * Advances a loop clock in seconds and plays a step for each scheduled time the clock passes.
     * Example: an adult walking at playback 1.0 moves 0.05 s a tick, so from 0.48 the clock
     * reaches 0.53 and passes 0.5, playing one step. A gait change restarts the clock at 0, and
     * any silent tick resets it.
     */
    private void tickLocomotionStepSounds() {
        int stepMode = getStepSoundMode();
        if (stepMode == STEP_SOUND_NONE) {
            this.stepSoundMode = STEP_SOUND_NONE;
            this.stepSoundLoopTime = 0.0;
            return;
        }

        if (this.stepSoundMode != stepMode) {
            this.stepSoundMode = stepMode;
            this.stepSoundLoopTime = 0.0;
        }

        double loopLength = getStepSoundLoopLength(stepMode);
        double[] soundTimes = getStepSoundTimes(stepMode);
        double playbackSpeedTarget = getStepSoundPlaybackSpeedTarget(stepMode);
        double playbackSpeed = updateStepSoundPlaybackSpeed(playbackSpeedTarget);
        double previousLoopTime = this.stepSoundLoopTime;
        double nextLoopTime = previousLoopTime + STEP_SOUND_TICK_SECONDS * playbackSpeed;

        for (double soundTime : soundTimes) {
            if (crossedStepTime(previousLoopTime, nextLoopTime, soundTime, loopLength)) {
                playElephantStepSound();
            }
        }

        // The remainder keeps the clock inside [0, loopLength); crossedStepTime has already
        // handled any times past the wrap.
        this.stepSoundLoopTime = nextLoopTime % loopLength;
    }

    /**
     * Silent while an action runs, while swimming, while airborne on land or when almost
     * stationary. Wading always uses the walk cadence, even while chasing or fleeing.
     */
    private int getStepSoundMode() {
        ElephantLocomotionMode physicalLocomotion = this.getLocomotionMode();
        if (this.getActionState() != ElephantActionState.NONE
                || physicalLocomotion == ElephantLocomotionMode.SWIMMING
                || (physicalLocomotion == ElephantLocomotionMode.LAND && !this.onGround())
                || this.getDeltaMovement().horizontalDistanceSqr() <= STEP_SOUND_MOVEMENT_SPEED_SQR) {
            return STEP_SOUND_NONE;
        }

        if (physicalLocomotion == ElephantLocomotionMode.WADING) {
            return STEP_SOUND_WALK;
        }

        // On land the gait follows the synced behaviour state: chasing and fleeing run, movement
        // states walk, and idle, warning and swim stay silent.
        return switch (this.getBehaviorState()) {
            case IDLE, WARNING, SWIM -> STEP_SOUND_NONE;
            case WANDER, FOLLOW_ADULT, SEEK_HAY, SEEK_FOOD, BOTTOM_WALK, BREED -> STEP_SOUND_WALK;
            case CHASE, FLEE -> STEP_SOUND_RUN;
        };
    }

    private double getStepSoundLoopLength(int stepMode) {
        if (stepMode == STEP_SOUND_RUN) {
            return this.isBaby() ? BABY_RUN_STEP_LOOP_SECONDS : ADULT_RUN_STEP_LOOP_SECONDS;
        }
        return this.isBaby() ? BABY_WALK_STEP_LOOP_SECONDS : ADULT_WALK_STEP_LOOP_SECONDS;
    }

    private double[] getStepSoundTimes(int stepMode) {
        if (stepMode == STEP_SOUND_RUN) {
            return this.isBaby() ? BABY_RUN_STEP_SOUND_TIMES : ADULT_RUN_STEP_SOUND_TIMES;
        }
        return this.isBaby() ? BABY_WALK_STEP_SOUND_TIMES : ADULT_WALK_STEP_SOUND_TIMES;
    }

    /**
     * Runs scale only with the movement-speed attribute. Wading uses the water target. Follow,
     * hay, food and breed walks start from the faster walk base before the same attribute scaling.
     */
    private double getStepSoundPlaybackSpeedTarget(int stepMode) {
        if (stepMode == STEP_SOUND_RUN) {
            return this.getLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED);
        }
        if (this.isWadingInWater()) {
            return this.getWaterLocomotionAnimationSpeedTarget(BOTTOM_WATER_ACCELERATION_MULTIPLIER);
        }
        ElephantBehaviorState behaviorState = this.getBehaviorState();
        double baseSpeed = behaviorState == ElephantBehaviorState.FOLLOW_ADULT
                || behaviorState == ElephantBehaviorState.SEEK_HAY
                || behaviorState == ElephantBehaviorState.SEEK_FOOD
                || behaviorState == ElephantBehaviorState.BREED
                ? FAST_WALK_ANIMATION_SPEED
                : DEFAULT_LOCOMOTION_ANIMATION_SPEED;
        return this.getLocomotionAnimationSpeedTarget(baseSpeed);
    }

    /**
     * Example: at a current speed of 1.0 and a target of 1.5 one tick gives 1.0 + 0.18 * 0.5 =
     * 1.09; later ticks close the gap until it is within 0.01 and snaps to 1.5.
     */
    private double updateStepSoundPlaybackSpeed(double targetSpeed) {
        double clampedTarget = Mth.clamp(targetSpeed, MIN_LOCOMOTION_ANIMATION_SPEED, MAX_LOCOMOTION_ANIMATION_SPEED);
        this.stepSoundPlaybackSpeed = Mth.lerp(LOCOMOTION_PLAYBACK_SMOOTHING, this.stepSoundPlaybackSpeed, clampedTarget);
        if (Math.abs(this.stepSoundPlaybackSpeed - clampedTarget) <= LOCOMOTION_PLAYBACK_SNAP_EPSILON) {
            this.stepSoundPlaybackSpeed = clampedTarget;
        }
        return this.stepSoundPlaybackSpeed;
    }

    /**
     * Without a wrap a time fires when the previous time is below it and the next time has reached
     * it. With a wrap it also fires if it lies in the tail up to loopLength or within the wrapped
     * head. Example: loop 2.0, previous 1.98, next 2.03: time 2.0 fires in the tail, time 0.5 does
     * not, since the wrapped head reaches only 0.03.
     */
    private static boolean crossedStepTime(double previousTime, double nextTime, double soundTime, double loopLength) {
        if (nextTime <= loopLength) {
            return previousTime < soundTime && nextTime >= soundTime;
        }

        double wrappedTime = nextTime - loopLength;
        return (previousTime < soundTime && loopLength >= soundTime)
                || (soundTime > 0.0 && wrappedTime >= soundTime);
    }

    /**
     * Plays the sound on the server, quieter when wading and with a pitch of 0.85 to 1.0, then
     * broadcasts the step event so clients run ElephantClientPresentation.handleStep.
     */
    private void playElephantStepSound() {
        float volume = this.isWadingInWater() ? WADING_STEP_SOUND_VOLUME : LAND_STEP_SOUND_VOLUME;
        this.playSound(ModSounds.ELEPHANT_STEP.get(), volume, 0.85F + this.random.nextFloat() * 0.15F);
        this.level().broadcastEntityEvent(this, STEP_PRESENTATION_EVENT);
    }

    /**
     * Apples are the breeding and feeding item that the vanilla Animal interaction code checks
     * through this method.
     */
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.APPLE);
    }

    /**
     * An axe-capable item first tries a tusk cut. An apple then tries to appease an elephant upset
     * by a cut. While the cut grace lasts, or when the elephant is off land, apples are refused
     * with PASS. Otherwise the vanilla animal handling takes over, which can feed or breed.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack heldStack = player.getItemInHand(hand);
        if (canCutTuskSegment(heldStack)) {
            return cutTuskSegment(player, hand, heldStack);
        }

        if (heldStack.is(Items.APPLE)) {
            // The client only reports success; the appeasement check and the eating presentation
            // run on the server.
            if (this.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }

            if (this.behaviorController.appeaseTuskCut(player)) {
                if (player instanceof ServerPlayer serverPlayer) {
                    ForgeEventBusEvents.awardAnimaliaAdvancement(serverPlayer,
                            ForgeEventBusEvents.SWEET_TOOTH_ADVANCEMENT,
                            "appeased_elephant_after_tusk_cut");
                }
                if (!player.getAbilities().instabuild) {
                    heldStack.shrink(1);
                }
                player.awardStat(Stats.ITEM_USED.get(Items.APPLE));
                this.playSound(SoundEvents.GENERIC_EAT, 1.0F, 0.9F + this.random.nextFloat() * 0.2F);
                this.startAppleEatingPresentation();
                return InteractionResult.CONSUME;
            }

            if (this.behaviorController.hasTuskCutGrace()) {
                return InteractionResult.PASS;
            }

            if (this.getLocomotionMode() != ElephantLocomotionMode.LAND) {
                return InteractionResult.PASS;
            }
        }

        return super.mobInteract(player, hand);
    }

    /**
     * startAppleEating is evaluated before super.usePlayerItem, because that call may shrink the
     * stack to empty, after which it no longer reads as an apple.
     */
    @Override
    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
        boolean startAppleEating = stack.is(Items.APPLE)
                && !this.level().isClientSide
                && this.getLocomotionMode() == ElephantLocomotionMode.LAND
                && this.getActionState() == ElephantActionState.NONE;

        super.usePlayerItem(player, hand, stack);

        if (startAppleEating) {
            this.startAppleEatingPresentation();
        }
    }

    /**
     * Needs an adult with a tusk segment left, no active cut grace, no running action and an item
     * that can perform the axe-strip ability.
     */
    private boolean canCutTuskSegment(ItemStack stack) {
        return !this.isBaby()
                && this.hasAnyTuskSegments()
                && !this.behaviorController.hasTuskCutGrace()
                && this.getActionState() == ElephantActionState.NONE
                && stack.canPerformAction(ItemAbilities.AXE_STRIP);
    }

    /**
     * The server picks a segment nearest the player's side, clears its bit, drops ivory, damages
     * the tool unless the player is in creative, and awards the advancement. An elephant already
     * fighting a valid target keeps fighting. Otherwise it stops and the behaviour controller gets
     * the cut with a random boolean.
     */
    private InteractionResult cutTuskSegment(Player player, InteractionHand hand, ItemStack stack) {
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        int segmentIndex = selectTuskSegmentForPlayer(player);
        if (segmentIndex < 0 || !detachTuskSegment(segmentIndex)) {
            return InteractionResult.PASS;
        }

        dropCutIvory(segmentIndex);
        if (!player.getAbilities().instabuild && stack.isDamageableItem()) {
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        this.playSound(SoundEvents.AXE_STRIP, 1.0F, 0.9F + this.random.nextFloat() * 0.2F);
        if (player instanceof ServerPlayer serverPlayer) {
            ForgeEventBusEvents.awardAnimaliaAdvancement(serverPlayer,
                    ForgeEventBusEvents.DENTIST_ADVANCEMENT,
                    "cut_elephant_tusk");
        }

        if (!this.isValidCombatTarget(this.getTarget())) {
            this.clearAction();
            this.getNavigation().stop();
            this.behaviorController.onTuskSegmentCut(player, this.random.nextBoolean());
        }

        return InteractionResult.CONSUME;
    }

    /**
     * The player's offset along (cos yaw, sin yaw) picks which side is searched first. Example: a
     * player on the positive side gets the lowest present bit among 0-2, and only if all three are
     * gone is the other side searched.
     */
    private int selectTuskSegmentForPlayer(Player player) {
        float elephantYawRadians = this.yBodyRot * Mth.DEG_TO_RAD;
        double rightX = Mth.cos(elephantYawRadians);
        double rightZ = Mth.sin(elephantYawRadians);
        double playerRightDistance = (player.getX() - this.getX()) * rightX + (player.getZ() - this.getZ()) * rightZ;
        int preferredStart = playerRightDistance >= 0.0 ? 0 : TUSK_SEGMENTS_PER_SIDE;
        int visibleSegment = firstVisibleTuskSegment(preferredStart);
        return visibleSegment >= 0 ? visibleSegment : firstVisibleTuskSegment(preferredStart == 0 ? TUSK_SEGMENTS_PER_SIDE : 0);
    }

    /**
     * Scans one side from its lowest index, the outermost segment, and returns -1 when all three
     * are gone.
     */
    private int firstVisibleTuskSegment(int start) {
        int end = start + TUSK_SEGMENTS_PER_SIDE;
        for (int index = start; index < end; index++) {
            if (hasTuskSegment(index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Starts the regrowth timer only if it is not already running, so cutting a second segment
     * does not delay the first one's return.
     */
    private boolean detachTuskSegment(int segmentIndex) {
        if (this.level().isClientSide || !hasTuskSegment(segmentIndex)) {
            return false;
        }

        this.setTuskMask(this.getTuskMask() & ~(1 << segmentIndex));
        if (this.tuskRegrowthTicksRemaining <= 0L) {
            this.tuskRegrowthTicksRemaining = TUSK_SEGMENT_REGROWTH_TICKS;
        }
        return true;
    }

    /**
     * Example: mask 60 (segments 0 and 1 cut) on an adult. Once the timer runs out, segment 1
     * comes back first (mask 62), then segment 0 after another 24000 ticks, which completes the
     * mask and zeroes the timer. Babies keep the timer paused, and a non-positive timer is
     * restarted at the full length before counting down.
     */
    private void tickTuskRegrowth() {
        if (this.getTuskMask() == ALL_TUSK_SEGMENTS_MASK) {
            this.tuskRegrowthTicksRemaining = 0L;
            return;
        }
        if (this.isBaby()) {
            return;
        }
        if (this.tuskRegrowthTicksRemaining <= 0L) {
            this.tuskRegrowthTicksRemaining = TUSK_SEGMENT_REGROWTH_TICKS;
        }
        this.tuskRegrowthTicksRemaining--;
        if (this.tuskRegrowthTicksRemaining > 0L) {
            return;
        }

        int leftSegment = nextTuskSegmentToRegrow(0);
        int rightSegment = nextTuskSegmentToRegrow(TUSK_SEGMENTS_PER_SIDE);
        int selectedSegment;
        // With missing segments on both sides a coin flip picks the side; with one side full the
        // other side is taken.
        if (leftSegment < 0) {
            selectedSegment = rightSegment;
        } else if (rightSegment < 0 || this.random.nextBoolean()) {
            selectedSegment = leftSegment;
        } else {
            selectedSegment = rightSegment;
        }

        if (selectedSegment >= 0) {
            this.setTuskMask(this.getTuskMask() | (1 << selectedSegment));
        }
        this.tuskRegrowthTicksRemaining = this.getTuskMask() == ALL_TUSK_SEGMENTS_MASK ? 0L : TUSK_SEGMENT_REGROWTH_TICKS;
    }

    /**
     * Scans from the side's highest index downward, so segments regrow from the base outward, the
     * reverse of the order in which they are cut.
     */
    private int nextTuskSegmentToRegrow(int sideStart) {
        for (int index = sideStart + TUSK_SEGMENTS_PER_SIDE - 1; index >= sideStart; index--) {
            if (!hasTuskSegment(index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Spawns one ivory item at the cut segment's spot: forward by its position's offset, sideways
     * by 0.47 toward its side and up by its height offset, with a small push forward, outward and
     * upward.
     */
    private void dropCutIvory(int segmentIndex) {
        int sideIndex = segmentIndex % TUSK_SEGMENTS_PER_SIDE;
        double side = segmentIndex < TUSK_SEGMENTS_PER_SIDE ? 1.0 : -1.0;
        float elephantYawRadians = this.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(elephantYawRadians), 0.0, Mth.cos(elephantYawRadians));
        Vec3 right = new Vec3(Mth.cos(elephantYawRadians), 0.0, Mth.sin(elephantYawRadians));
        Vec3 dropOrigin = this.position()
                .add(forward.scale(CUT_IVORY_FORWARD_OFFSETS[sideIndex]))
                .add(right.scale(CUT_IVORY_SIDE_OFFSET * side))
                .add(0.0, CUT_IVORY_HEIGHT_OFFSETS[sideIndex], 0.0);

        ItemEntity ivoryEntity = new ItemEntity(this.level(), dropOrigin.x, dropOrigin.y, dropOrigin.z,
                new ItemStack(ModItems.IVORY.get()));
        ivoryEntity.setDefaultPickUpDelay();
        ivoryEntity.setDeltaMovement(
                forward.x * CUT_IVORY_FORWARD_SPEED + right.x * CUT_IVORY_SIDE_SPEED * side,
                CUT_IVORY_UPWARD_SPEED,
                forward.z * CUT_IVORY_FORWARD_SPEED + right.z * CUT_IVORY_SIDE_SPEED * side);
        this.level().addFreshEntity(ivoryEntity);
    }

    /**
     * The offspring is a new elephant marked as a baby; the result is null if the entity type
     * could not create one.
     */
    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) {
        Elephant baby = ModEntities.ELEPHANT.get().create(level);
        if (baby != null) {
            baby.setBaby(true);
        }
        return baby;
    }

    /**
     * Babies arise from natural or chunk-generation spawns only, and only when a living adult
     * other than this one is within 12 blocks of the bounding box and a 1-in-10 roll succeeds.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData resolvedSpawnData = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (canSpawnNaturallyAsBaby(spawnType) && hasNearbyAdultForNaturalBabySpawn(level)
                && this.random.nextInt(NATURAL_BABY_CHANCE) == 0) {
            this.setBaby(true);
        }
        return resolvedSpawnData;
    }

    private boolean canSpawnNaturallyAsBaby(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
    }

    private boolean hasNearbyAdultForNaturalBabySpawn(ServerLevelAccessor level) {
        return !level.getEntitiesOfClass(Elephant.class, this.getBoundingBox().inflate(NATURAL_BABY_NEARBY_ADULT_RADIUS),
                elephant -> elephant != this && elephant.isAlive() && !elephant.isBaby()).isEmpty();
    }

    public int getMaxSpawnClusterSize() {
        return MAX_SPAWN_CLUSTER_SIZE;
    }

    /**
     * Re-applies the age-dependent attributes as soon as the age state changes, not just on the
     * next server tick.
     */
    @Override
    public void setBaby(boolean baby) {
        super.setBaby(baby);
        this.updateAgeScaledAttributes();
    }

    /**
     * The early return leaves the initialized flag unset when any of the three attributes is
     * missing, so the next call retries. Turning into a baby lowers the health cap from 250 to 75
     * and clamps current health to it; growing up raises the cap but leaves current health as it
     * is.
     */
    private void updateAgeScaledAttributes() {
        boolean shouldUseBabyAttributes = this.isBaby();
        if (this.ageScaledAttributesInitialized && this.usingBabyAttributes == shouldUseBabyAttributes) {
            return;
        }

        if (this.getAttribute(Attributes.MAX_HEALTH) == null
                || this.getAttribute(Attributes.ATTACK_DAMAGE) == null
                || this.getAttribute(Attributes.KNOCKBACK_RESISTANCE) == null) {
            return;
        }

        this.ageScaledAttributesInitialized = true;
        this.usingBabyAttributes = shouldUseBabyAttributes;
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(shouldUseBabyAttributes ? BABY_MAX_HEALTH : ADULT_MAX_HEALTH);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(shouldUseBabyAttributes ? BABY_ATTACK_DAMAGE : ADULT_ATTACK_DAMAGE);
        this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(shouldUseBabyAttributes
                ? BABY_KNOCKBACK_RESISTANCE
                : ADULT_KNOCKBACK_RESISTANCE);
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    /**
     * A missing tusk tag means a full mask. A stored timer is raised to at least 1 so a partial
     * mask keeps a running timer; without a stored timer the full 24000 ticks are used.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag compoundTag) {
        super.readAdditionalSaveData(compoundTag);
        this.setTuskMask(compoundTag.contains(TAG_TUSK_MASK) ? compoundTag.getInt(TAG_TUSK_MASK) : ALL_TUSK_SEGMENTS_MASK);
        this.tuskRegrowthTicksRemaining = this.getTuskMask() == ALL_TUSK_SEGMENTS_MASK
                ? 0L
                : compoundTag.contains(TAG_TUSK_REGROWTH_TICKS)
                        ? Math.max(1L, compoundTag.getLong(TAG_TUSK_REGROWTH_TICKS))
                        : TUSK_SEGMENT_REGROWTH_TICKS;
        this.memory.loadTrust(compoundTag, this.level().getGameTime());
        this.updateAgeScaledAttributes();
    }

    /**
     * The timer is written only for a partial mask, and never below 1, matching what
     * readAdditionalSaveData expects.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compoundTag) {
        super.addAdditionalSaveData(compoundTag);
        compoundTag.putInt(TAG_TUSK_MASK, this.getTuskMask());
        if (this.getTuskMask() != ALL_TUSK_SEGMENTS_MASK) {
            compoundTag.putLong(TAG_TUSK_REGROWTH_TICKS, Math.max(1L, this.tuskRegrowthTicksRemaining));
        }
        this.memory.saveTrust(compoundTag);
    }

    /**
     * Off land the vanilla water jump, which lifts the mob upward, is skipped so the water logic
     * keeps control of height; other fluids still use it.
     */
    @Override
    protected void jumpInLiquid(TagKey<Fluid> fluidTag) {
        if (FluidTags.WATER.equals(fluidTag) && this.getLocomotionMode() != ElephantLocomotionMode.LAND) {
            return;
        }

        super.jumpInLiquid(fluidTag);
    }

    /**
     * Passive goals may run only for a living elephant on land with no calf threat, no target, no
     * action, and a behaviour of idle, wander, follow-adult or breed.
     */
    public boolean canUsePassiveMovementGoal() {
        ElephantBehaviorState state = this.getBehaviorState();
        return this.isAlive()
                && this.getCalfFleeThreat() == null
                && this.getLocomotionMode() == ElephantLocomotionMode.LAND
                && this.getTarget() == null
                && this.getActionState() == ElephantActionState.NONE
                && (state == ElephantBehaviorState.IDLE
                || state == ElephantBehaviorState.WANDER
                || state == ElephantBehaviorState.FOLLOW_ADULT
                || state == ElephantBehaviorState.BREED);
    }

    /**
     * Clients read the synced ordinal, while the server uses its field, which is updated at the
     * start of each server tick.
     */
    public ElephantLocomotionMode getLocomotionMode() {
        return this.level().isClientSide
                ? ElephantLocomotionMode.byId(this.entityData.get(DATA_LOCOMOTION_MODE))
                : this.locomotionMode;
    }

    public boolean isWadingInWater() {
        return this.getLocomotionMode() == ElephantLocomotionMode.WADING;
    }

    public double getSafeWadingFloorYAt(double x, double y, double z) {
        return this.environmentProbe.getSafeWadingFloorYAt(this, x, y, z);
    }

    public boolean isBottomWalkingInWater() {
        return this.isWadingInWater();
    }

    public boolean isBottomTrunkActive() {
        return this.entityData.get(DATA_BOTTOM_TRUNK_ACTIVE);
    }

    public boolean isBottomStepActive() {
        return this.waterLogic.isBottomStepActive();
    }

    public void clearBottomStepIntent() {
        this.waterLogic.clearBottomStepIntent();
    }

    /**
     * A new water exit may start only off land, with no exit target, no swimming exit running and
     * no target held.
     */
    public boolean canStartWaterExit() {
        return this.getLocomotionMode() != ElephantLocomotionMode.LAND
                && this.waterExitTarget == null
                && !this.swimmingWaterExitActive
                && this.canContinueWaterExit();
    }

    public boolean canContinueWaterExit() {
        return this.isAlive() && this.getTarget() == null;
    }

    public boolean isSwimmingWaterExitActive() {
        return this.swimmingWaterExitActive;
    }

    /**
     * True while a swimming exit runs, or while the elephant is in water chasing a valid target in
     * the same level that stands on a block without fluid.
     */
    public boolean hasActiveWaterShoreTransition() {
        if (this.swimmingWaterExitActive) {
            return true;
        }

        LivingEntity combatTarget = this.getTarget();
        return this.locomotionMode != ElephantLocomotionMode.LAND
                && combatTarget != null
                && this.isValidCombatTarget(combatTarget)
                && combatTarget.level() == this.level()
                && this.level().getFluidState(combatTarget.blockPosition()).isEmpty();
    }

    public void setSwimmingWaterExitActive(boolean active) {
        this.swimmingWaterExitActive = active;
    }

    @Nullable
    public BlockPos getLastDryLandPosition() {
        return this.lastDryLandPosition;
    }

    @Nullable
    public BlockPos getCommittedDryDestination() {
        return this.committedDryDestination;
    }

    /**
     * Stored as an immutable copy, so a mutable position the caller reuses later cannot move the
     * destination.
     */
    public void setCommittedDryDestination(@Nullable BlockPos target) {
        this.committedDryDestination = target == null ? null : target.immutable();
    }

    public void clearCommittedDryDestination() {
        this.committedDryDestination = null;
    }

    public void setWaterExitTarget(@Nullable BlockPos target) {
        this.waterExitTarget = target == null ? null : target.immutable();
    }

    public ElephantBehaviorState getBehaviorState() {
        return ElephantBehaviorState.byId(this.entityData.get(DATA_BEHAVIOR_STATE));
    }

    /**
     * Clients cannot change the state; the server writes only on change.
     */
    public void setBehaviorState(ElephantBehaviorState state) {
        if (!this.level().isClientSide && getBehaviorState() != state) {
            this.entityData.set(DATA_BEHAVIOR_STATE, state.ordinal());
        }
    }

    public ElephantActionState getActionState() {
        return ElephantActionState.byId(this.entityData.get(DATA_ACTION_STATE));
    }

    public int getActionSequence() {
        return this.entityData.get(DATA_ACTION_SEQUENCE);
    }

    public int getTuskMask() {
        return this.entityData.get(DATA_TUSK_MASK);
    }

    /**
     * Indices outside 0-5 count as absent instead of testing stray bits.
     */
    public boolean hasTuskSegment(int segmentIndex) {
        return segmentIndex >= 0
                && segmentIndex < TUSK_SEGMENT_COUNT
                && (this.getTuskMask() & (1 << segmentIndex)) != 0;
    }

    /**
     * Server-only; the mask is cut down to its six bits before it is synced.
     */
    public void setTuskMask(int tuskMask) {
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_TUSK_MASK, tuskMask & ALL_TUSK_SEGMENTS_MASK);
        }
    }

    /**
     * Zeroes both timers, publishes the state and bumps the sequence so clients restart the clip.
     * The timer stays 0, so an action started this way ends only through finishAction.
     */
    public void startAction(ElephantActionState actionState) {
        if (this.level().isClientSide || actionState == ElephantActionState.NONE) {
            return;
        }
        this.actionTicksRemaining = 0;
        this.actionElapsedTicks = 0;
        this.entityData.set(DATA_ACTION_STATE, actionState.ordinal());
        this.entityData.set(DATA_ACTION_SEQUENCE, this.getActionSequence() + 1);
    }

    /**
     * Goes through finishAction only when an action is active, so idle calls do not rewrite the
     * presentation fields.
     */
    public void clearAction() {
        if (!this.level().isClientSide && getActionState() != ElephantActionState.NONE) {
            finishAction();
        }
    }

    /**
     * The timer is set after startAction because startAction zeroes it. The max keeps any timed
     * action at least one tick long.
     */
    private void startTimedAction(ElephantActionState actionState, int durationTicks) {
        startAction(actionState);
        this.actionTicksRemaining = Math.max(1, durationTicks);
    }

    /**
     * Each tick raises the elapsed count, cancels attacks whose target became invalid, cancels a
     * stomp off ground, fires the hit tick of the running attack, steps the food reach, hides held
     * food at tick 15 of eating and finally counts down the timer.
     */
    private void tickActionTimeline() {
        ElephantActionState actionState = getActionState();
        if (actionState == ElephantActionState.NONE) {
            return;
        }

        this.actionElapsedTicks++;
        // Tusk and trunk attacks stop early once their committed target dies, leaves the level or
        // becomes invalid, so they never swing at nothing.
        if ((actionState == ElephantActionState.TUSK_ATTACK || isTrunkAttackState(actionState)) && !this.hasValidCombatActionTarget()) {
            finishAction();
            return;
        }

        if (actionState == ElephantActionState.STOMP
                && (this.getLocomotionMode() != ElephantLocomotionMode.LAND || !this.onGround())) {
            finishAction();
            return;
        }

        // Each hit fires on one exact elapsed tick, so it happens at most once per action.
        if (actionState == ElephantActionState.TUSK_ATTACK
                && this.actionElapsedTicks == TUSK_ATTACK_DAMAGE_TICK) {
            this.applyCommittedTuskAttack();
        }
        if (isTrunkAttackState(actionState) && this.actionElapsedTicks == TRUNK_ATTACK_DAMAGE_TICK) {
            this.applyCommittedTrunkAttack();
        }
        if (actionState == ElephantActionState.STOMP
                && this.actionElapsedTicks == STOMP_IMPACT_TICK) {
            this.applyStompAttack();
        }
        // The reach aborts if the elephant leaves land. While the trunk extends, the body turns
        // toward the food and the reach gives up when the block changes. From tick 27 contact is
        // tested; a successful eat starts the return phase, a failed one the failed return. At
        // tick 43 without contact the reach gives up.
        if (actionState == ElephantActionState.FOOD_REACH) {
            if (this.locomotionMode != ElephantLocomotionMode.LAND) {
                finishAction();
                return;
            }

            int returnStartTick = this.entityData.get(DATA_FOOD_REACH_RETURN_START_TICK);
            if (returnStartTick < 0) {
                this.turnBodyTowardEatingFood();
                if (!this.isEatingFoodTargetValid()) {
                    startFailedFoodReachReturn();
                } else if (this.actionElapsedTicks >= FOOD_REACH_EARLIEST_CONTACT_TICK && this.hasTrunkReachedEatingFood()) {
                    if (!this.consumeEatingFood()) {
                        startFailedFoodReachReturn();
                    } else {
                        this.entityData.set(DATA_FOOD_REACH_RETURN_START_TICK, this.tickCount);
                    }
                } else if (this.actionElapsedTicks >= FOOD_REACH_CONTACT_TIMEOUT_TICK) {
                    startFailedFoodReachReturn();
                }
            } else {
                // The return phase ends once its length has passed since the return tick: 5 + 27 =
                // 32 ticks holding food, which then moves into eating, or 16 ticks empty-handed,
                // which ends the action.
                boolean successful = this.getHeldFoodBlock() != null;
                int returnDuration = successful
                        ? FOOD_REACH_SUCCESS_HOLD_TICKS + FOOD_REACH_SUCCESS_RETRACT_TICKS
                        : FOOD_REACH_FAILED_RETRACT_TICKS;
                if (this.tickCount - returnStartTick >= returnDuration) {
                    if (successful) {
                        startEatingAfterFoodReach();
                    } else {
                        finishAction();
                    }
                    return;
                }
            }
        }
        if (actionState == ElephantActionState.EAT && this.actionElapsedTicks == EAT_PRESENTATION_END_TICK) {
            clearHeldFoodPresentation();
        }

        // Pre-decrement: a timer set to 10 reaches 0 on the tenth tick and ends the action then.
        if (this.actionTicksRemaining > 0 && --this.actionTicksRemaining <= 0) {
            finishAction();
        }
    }

    /**
     * Clears every per-action field and both food presentations before publishing NONE, so no
     * state from an interrupted action leaks into the next one.
     */
    private void finishAction() {
        this.actionTicksRemaining = 0;
        this.actionElapsedTicks = 0;
        this.eatingFoodPos = null;
        this.expectedEatingBlockState = null;
        this.eatingFoodType = null;
        this.eatingHayPlayerUuid = null;
        this.combatActionTargetUuid = null;
        this.cachedCombatActionTarget = null;
        clearFoodReachPresentation();
        clearHeldFoodPresentation();
        this.entityData.set(DATA_ACTION_STATE, ElephantActionState.NONE.ordinal());
    }

    public boolean shouldSuppressHeadTracking() {
        return this.getActionState() != ElephantActionState.NONE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Chooses the locomotion clip from the synced behaviour state and sets its playback speed.
        // Example: a chasing elephant on land plays run while moving and idle while standing;
        // wading plays walk; swimming plays swim.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            ElephantBehaviorState behaviorState = this.getBehaviorState();
            boolean foodApproachState = behaviorState == ElephantBehaviorState.SEEK_HAY
                    || behaviorState == ElephantBehaviorState.SEEK_FOOD;
            boolean foodApproachMoving = false;
            // Example: the last movement during a food approach was at tick 100, so walk continues
            // through tick 106 and idle shows from tick 107. Leaving the approach state forgets
            // the tick.
            if (foodApproachState) {
                if (state.isMoving() || this.getDeltaMovement().horizontalDistanceSqr() > STEP_SOUND_MOVEMENT_SPEED_SQR) {
                    this.clientFoodApproachLastMovingTick = this.tickCount;
                }
                foodApproachMoving = this.clientFoodApproachLastMovingTick != Integer.MIN_VALUE
                        && this.tickCount - this.clientFoodApproachLastMovingTick <= FOOD_APPROACH_ANIMATION_STOP_GRACE_TICKS;
            } else {
                this.clientFoodApproachLastMovingTick = Integer.MIN_VALUE;
            }

            RawAnimation selectedAnimation = switch (behaviorState) {
                case WANDER, FOLLOW_ADULT, BOTTOM_WALK, BREED -> WALK_ANIMATION;
                case SEEK_HAY, SEEK_FOOD -> foodApproachMoving ? WALK_ANIMATION : IDLE_ANIMATION;
                case CHASE, FLEE -> this.getLocomotionMode() == ElephantLocomotionMode.LAND
                        ? state.isMoving() ? RUN_ANIMATION : IDLE_ANIMATION
                        : this.isWadingInWater()
                                ? state.isMoving() ? WALK_ANIMATION : IDLE_ANIMATION
                                : SWIM_ANIMATION;
                case IDLE, WARNING -> IDLE_ANIMATION;
                case SWIM -> SWIM_ANIMATION;
            };

            // Targets match the clip: the faster walk base for follow, food and breed; the water
            // target with the 1.7 baseline for wading walks; the swim target with baseline 1 for
            // swimming. Only walk, run and swim are smoothed, and idle plays at speed 1.
            double targetAnimationSpeed = switch (behaviorState) {
                case WANDER -> getLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED);
                case FOLLOW_ADULT, SEEK_HAY, SEEK_FOOD, BREED -> getLocomotionAnimationSpeedTarget(FAST_WALK_ANIMATION_SPEED);
                case BOTTOM_WALK -> getWaterLocomotionAnimationSpeedTarget(BOTTOM_WATER_ACCELERATION_MULTIPLIER);
                case CHASE, FLEE -> selectedAnimation == WALK_ANIMATION
                        ? getWaterLocomotionAnimationSpeedTarget(BOTTOM_WATER_ACCELERATION_MULTIPLIER)
                        : selectedAnimation == SWIM_ANIMATION
                                ? getWaterLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED)
                                : selectedAnimation == RUN_ANIMATION
                                        ? getLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED)
                                        : DEFAULT_LOCOMOTION_ANIMATION_SPEED;
                case IDLE, WARNING -> DEFAULT_LOCOMOTION_ANIMATION_SPEED;
                case SWIM -> getWaterLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED);
            };
            double animationSpeed = selectedAnimation == WALK_ANIMATION || selectedAnimation == RUN_ANIMATION || selectedAnimation == SWIM_ANIMATION
                    ? updateLocomotionAnimationSpeed(targetAnimationSpeed)
                    : DEFAULT_LOCOMOTION_ANIMATION_SPEED;
            state.getController().setAnimationSpeed(animationSpeed);
            state.getController().setAnimation(selectedAnimation);
            return PlayState.CONTINUE;
        }));

        // Shows the trunk pose for wading adults: the entry then loop while the synced flag is on,
        // the exit once when it goes off, and nothing for babies or during a water trunk attack.
        // forceAnimationReset comes before each switch so the chosen clip starts from its
        // beginning.
        controllers.add(new AnimationController<>(this, "bottom_water_trunk", 5, state -> {
            if (this.isBaby()) {
                resetClientBottomTrunkState();
                return PlayState.STOP;
            }

            boolean waterTrunkAction = this.getActionState() == ElephantActionState.TRUNK_ATTACK_WATER;
            boolean bottomTrunkActive = this.isBottomTrunkActive();

            // On the first run the current flag is taken as already seen. An elephant that becomes
            // visible already wading starts at the entry clip, and one on land plays no exit.
            if (!this.clientBottomTrunkInitialized) {
                this.clientBottomTrunkInitialized = true;
                this.clientBottomTrunkLastActive = bottomTrunkActive;
                if (!bottomTrunkActive) {
                    return PlayState.STOP;
                }

                state.getController().forceAnimationReset();
                state.getController().setAnimation(BOTTOM_WATER_TRUNK_ENTER_ANIMATION);
                return PlayState.CONTINUE;
            }

            if (waterTrunkAction) {
                this.clientWaterTrunkActionWasActive = true;
                this.clientBottomTrunkExitPlaying = false;
                return PlayState.STOP;
            }

            // After a water trunk attack the trunk resumes directly in the loop if still wading,
            // skipping the entry, or plays the exit if wading ended during the attack.
            if (this.clientWaterTrunkActionWasActive) {
                this.clientWaterTrunkActionWasActive = false;
                this.clientBottomTrunkLastActive = bottomTrunkActive;
                this.clientBottomTrunkExitPlaying = !bottomTrunkActive;
                this.clientBottomTrunkUsingDirectLoop = bottomTrunkActive;
                state.getController().forceAnimationReset();
                state.getController().setAnimation(bottomTrunkActive
                        ? BOTTOM_WATER_TRUNK_LOOP_ANIMATION
                        : BOTTOM_WATER_TRUNK_EXIT_ANIMATION);
                return PlayState.CONTINUE;
            }

            // A fresh activation restarts the entry clip. Later ticks keep whichever clip was
            // chosen, the loop after a resume or the entry-then-loop otherwise.
            if (bottomTrunkActive) {
                if (!this.clientBottomTrunkLastActive) {
                    this.clientBottomTrunkUsingDirectLoop = false;
                    state.getController().forceAnimationReset();
                    state.getController().setAnimation(BOTTOM_WATER_TRUNK_ENTER_ANIMATION);
                } else {
                    state.getController().setAnimation(this.clientBottomTrunkUsingDirectLoop
                            ? BOTTOM_WATER_TRUNK_LOOP_ANIMATION
                            : BOTTOM_WATER_TRUNK_ENTER_ANIMATION);
                }
                this.clientBottomTrunkLastActive = true;
                this.clientBottomTrunkExitPlaying = false;
                return PlayState.CONTINUE;
            }

            if (this.clientBottomTrunkLastActive) {
                this.clientBottomTrunkLastActive = false;
                this.clientBottomTrunkExitPlaying = true;
                this.clientBottomTrunkUsingDirectLoop = false;
                state.getController().forceAnimationReset();
                state.getController().setAnimation(BOTTOM_WATER_TRUNK_EXIT_ANIMATION);
                return PlayState.CONTINUE;
            }

            // Once the exit clip has finished the controller stops, and it stays stopped until the
            // flag turns on again.
            if (!this.clientBottomTrunkExitPlaying) {
                return PlayState.STOP;
            }

            if (state.getController().hasAnimationFinished()) {
                this.clientBottomTrunkExitPlaying = false;
                return PlayState.STOP;
            }

            state.getController().setAnimation(BOTTOM_WATER_TRUNK_EXIT_ANIMATION);
            return PlayState.CONTINUE;
        }));

        // Has a transition of 0, so action clips start at once. Food reach plays no clip here; its
        // motion comes from the food-reach progress getters.
        controllers.add(new AnimationController<>(this, "action", 0, state -> {
            ElephantActionState actionState = this.getActionState();
            if (actionState == ElephantActionState.NONE) {
                return PlayState.STOP;
            }
            if (actionState == ElephantActionState.FOOD_REACH) {
                return PlayState.STOP;
            }

            // A changed sequence forces the clip to restart even when the action state is
            // unchanged.
            int actionSequence = this.getActionSequence();
            if (actionSequence != this.lastClientActionSequence) {
                state.getController().forceAnimationReset();
                this.lastClientActionSequence = actionSequence;
            }

            state.getController().setAnimation(getActionAnimation(actionState));
            return PlayState.CONTINUE;
        }));
    }

    private void resetClientBottomTrunkState() {
        this.clientBottomTrunkInitialized = false;
        this.clientBottomTrunkLastActive = false;
        this.clientBottomTrunkExitPlaying = false;
        this.clientBottomTrunkUsingDirectLoop = false;
        this.clientWaterTrunkActionWasActive = false;
    }

    /**
     * Scales the base playback by the movement-speed attribute relative to 0.2. Example: an
     * attribute value of 0.3 with base 1.0 gives 1.5, and the result is held within 0.35-2.5. A
     * non-positive base falls back to 1.0.
     */
    private double getLocomotionAnimationSpeedTarget(double defaultPlaybackSpeed) {
        if (defaultPlaybackSpeed <= 0.0) {
            return DEFAULT_LOCOMOTION_ANIMATION_SPEED;
        }
        double attributeSpeedFactor = this.getAttributeValue(Attributes.MOVEMENT_SPEED) / MOVEMENT_SPEED;
        return Mth.clamp(defaultPlaybackSpeed * attributeSpeedFactor, MIN_LOCOMOTION_ANIMATION_SPEED, MAX_LOCOMOTION_ANIMATION_SPEED);
    }

    /**
     * Multiplies the land target by swim speed divided by the given baseline. Example: a wading
     * swim speed of 1.7 with baseline 1.7 gives a factor of 1, so playback follows only the land
     * target.
     */
    private double getWaterLocomotionAnimationSpeedTarget(double baselineSwimSpeed) {
        if (baselineSwimSpeed <= 0.0) {
            return getLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED);
        }
        double swimSpeedFactor = this.getAttributeValue(NeoForgeMod.SWIM_SPEED) / baselineSwimSpeed;
        return Mth.clamp(getLocomotionAnimationSpeedTarget(DEFAULT_LOCOMOTION_ANIMATION_SPEED) * swimSpeedFactor,
                MIN_LOCOMOTION_ANIMATION_SPEED, MAX_LOCOMOTION_ANIMATION_SPEED);
    }

    /**
     * Same 18 % smoothing and 0.01 snap as the step-sound speed, but for the client's animation
     * controller.
     */
    private double updateLocomotionAnimationSpeed(double targetSpeed) {
        double clampedTarget = Mth.clamp(targetSpeed, MIN_LOCOMOTION_ANIMATION_SPEED, MAX_LOCOMOTION_ANIMATION_SPEED);
        this.clientLocomotionAnimationSpeed = Mth.lerp(LOCOMOTION_PLAYBACK_SMOOTHING, this.clientLocomotionAnimationSpeed, clampedTarget);
        if (Math.abs(this.clientLocomotionAnimationSpeed - clampedTarget) <= LOCOMOTION_PLAYBACK_SNAP_EPSILON) {
            this.clientLocomotionAnimationSpeed = clampedTarget;
        }
        return this.clientLocomotionAnimationSpeed;
    }

    private RawAnimation getActionAnimation(ElephantActionState actionState) {
        return switch (actionState) {
            case WARNING -> WARNING_ANIMATION;
            case TUSK_ATTACK -> TUSK_ATTACK_ANIMATION;
            case TRUNK_ATTACK -> TRUNK_ATTACK_ANIMATION;
            case TRUNK_ATTACK_WATER -> TRUNK_ATTACK_WATER_ANIMATION;
            case STOMP -> STOMP_ANIMATION;
            case EAT -> EAT_ANIMATION;
            case FOOD_REACH -> IDLE_ANIMATION;
            case NONE -> IDLE_ANIMATION;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    public boolean isTrusted(Player player) {
        return this.memory.isTrusted(player.getUUID());
    }

    public boolean isTrusted(UUID playerId) {
        return this.memory.isTrusted(playerId);
    }

    /**
     * Only a baby on the server reports a threat. The remembered UUID must still resolve to a
     * valid threat; otherwise the memory is cleared and null is returned.
     */
    @Nullable
    public LivingEntity getCalfFleeThreat() {
        if (!this.isBaby() || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        UUID threatUuid = this.memory.calfThreatUuid(this.level().getGameTime());
        if (threatUuid == null) {
            return null;
        }

        Entity threatEntity = serverLevel.getEntity(threatUuid);
        if (threatEntity instanceof LivingEntity livingEntity && this.isValidCalfThreat(livingEntity)) {
            return livingEntity;
        }

        this.memory.clearCalfThreat();
        return null;
    }

    /**
     * Warnings skip dead, removed, creative, spectator and trusted players.
     */
    public boolean isValidWarningPlayer(Player player) {
        return player.isAlive() && !player.isRemoved() && !player.isCreative() && !player.isSpectator() && !this.isTrusted(player);
    }

    /**
     * Rejects null, dead, removed, self, other elephants, allies, anything over 32 blocks away,
     * and creative, spectator or trusted players; every other living entity qualifies.
     */
    public boolean isValidCombatTarget(@Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == this || target instanceof Elephant || this.isAlliedTo(target)) {
            return false;
        }
        if (this.distanceToSqr(target) > TARGET_FORGET_DISTANCE_SQR) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && !this.isTrusted(player);
        }
        return true;
    }

    /**
     * Unlike isValidCombatTarget it also requires the same level and ignores trust, so a trusted
     * player who hurts a calf still counts as a threat.
     */
    private boolean isValidCalfThreat(@Nullable LivingEntity threat) {
        if (threat == null || !threat.isAlive() || threat.isRemoved() || threat == this || threat.level() != this.level()
                || threat instanceof Elephant || this.isAlliedTo(threat)) {
            return false;
        }
        if (this.distanceToSqr(threat) > TARGET_FORGET_DISTANCE_SQR) {
            return false;
        }
        if (threat instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return true;
    }

    public boolean hasAnyTuskSegments() {
        return this.getTuskMask() != 0;
    }

    public boolean isTargetWithinTuskReach(@Nullable LivingEntity target) {
        return this.isTargetWithinDirectedAttackReach(target, TUSK_ATTACK_FORWARD_REACH, TUSK_ATTACK_HALF_WIDTH);
    }

    public boolean isTargetWithinTrunkReach(@Nullable LivingEntity target) {
        return this.isTargetWithinDirectedAttackReach(target, TRUNK_ATTACK_FORWARD_REACH, TRUNK_ATTACK_HALF_WIDTH);
    }

    /**
     * Passes if either the trunk or the tusk start zone holds the target; the tusk zone is 2.2
     * blocks long and 0.9 wide each side, the trunk zone 3.15 long and 0.45 wide.
     */
    public boolean isTargetWithinCombatStartReach(@Nullable LivingEntity target) {
        return this.isTargetWithinTrunkStartReach(target) || this.isTargetWithinTuskStartReach(target);
    }

    private boolean isTargetWithinTuskStartReach(@Nullable LivingEntity target) {
        return this.isTargetWithinDirectedAttackReach(
                target,
                TUSK_ATTACK_FORWARD_REACH - COMBAT_ATTACK_START_FORWARD_INSET,
                TUSK_ATTACK_HALF_WIDTH - COMBAT_ATTACK_START_LATERAL_INSET);
    }

    private boolean isTargetWithinTrunkStartReach(@Nullable LivingEntity target) {
        return this.isTargetWithinDirectedAttackReach(
                target,
                TRUNK_ATTACK_FORWARD_REACH - COMBAT_ATTACK_START_FORWARD_INSET,
                TRUNK_ATTACK_HALF_WIDTH - COMBAT_ATTACK_START_LATERAL_INSET);
    }

    /**
     * Projects the target box onto the facing axis and the sideways axis. Example: yaw 0 faces +Z.
     * A target centred 2.0 ahead and 0.5 to the side with half size 0.3 spans 1.7-2.3 forward,
     * inside 0-2.4, and its side gap of 0.5 is within 1.0 + 0.3, so the tusk reach passes. The
     * target must also lie within one block above or below the elephant's box.
     */
    private boolean isTargetWithinDirectedAttackReach(@Nullable LivingEntity target, double forwardReach, double halfWidth) {
        if (target == null) {
            return false;
        }

        AABB elephantBounds = this.getBoundingBox();
        AABB targetBounds = target.getBoundingBox();
        if (targetBounds.maxY < elephantBounds.minY - COMBAT_ATTACK_VERTICAL_REACH
                || targetBounds.minY > elephantBounds.maxY + COMBAT_ATTACK_VERTICAL_REACH) {
            return false;
        }

        double yawRadians = this.getYRot() * Mth.DEG_TO_RAD;
        double forwardX = -Mth.sin((float) yawRadians);
        double forwardZ = Mth.cos((float) yawRadians);
        double rightX = forwardZ;
        double rightZ = -forwardX;

        double targetCenterX = (targetBounds.minX + targetBounds.maxX) * 0.5;
        double targetCenterZ = (targetBounds.minZ + targetBounds.maxZ) * 0.5;
        double centerDeltaX = targetCenterX - this.getX();
        double centerDeltaZ = targetCenterZ - this.getZ();
        double targetHalfX = targetBounds.getXsize() * 0.5;
        double targetHalfZ = targetBounds.getZsize() * 0.5;

        double forwardCenter = centerDeltaX * forwardX + centerDeltaZ * forwardZ;
        double forwardRadius = Math.abs(forwardX) * targetHalfX + Math.abs(forwardZ) * targetHalfZ;
        if (forwardCenter + forwardRadius < 0.0 || forwardCenter - forwardRadius > forwardReach) {
            return false;
        }

        double horizontalCenter = centerDeltaX * rightX + centerDeltaZ * rightZ;
        double horizontalRadius = Math.abs(rightX) * targetHalfX + Math.abs(rightZ) * targetHalfZ;
        return Math.abs(horizontalCenter) <= halfWidth + horizontalRadius;
    }

    /**
     * Needs the server, an adult with tusk segments, no running action, a valid visible target and
     * the narrower start zone; the hit tick later checks the full reach again.
     */
    public boolean canStartTuskAttack(@Nullable LivingEntity target) {
        return !this.level().isClientSide
                && !this.isBaby()
                && this.hasAnyTuskSegments()
                && this.getActionState() == ElephantActionState.NONE
                && this.isValidCombatTarget(target)
                && this.hasLineOfSight(target)
                && this.isTargetWithinTuskStartReach(target);
    }

    public boolean startTuskAttack(LivingEntity target) {
        if (!this.canStartTuskAttack(target)) {
            return false;
        }

        this.combatActionTargetUuid = target.getUUID();
        this.cachedCombatActionTarget = target;
        this.startTimedAction(ElephantActionState.TUSK_ATTACK, TUSK_ATTACK_ACTION_DURATION_TICKS);
        return true;
    }

    /**
     * Unlike the tusk attack, this needs no tusk segments.
     */
    public boolean canStartTrunkAttack(@Nullable LivingEntity target) {
        return !this.level().isClientSide
                && !this.isBaby()
                && this.getActionState() == ElephantActionState.NONE
                && this.isValidCombatTarget(target)
                && this.hasLineOfSight(target)
                && this.isTargetWithinTrunkStartReach(target);
    }

    public boolean startTrunkAttack(LivingEntity target) {
        if (!this.canStartTrunkAttack(target)) {
            return false;
        }

        this.combatActionTargetUuid = target.getUUID();
        this.cachedCombatActionTarget = target;
        // Off land the water variant is used, which the trunk controller treats as a pause of the
        // in-water pose.
        this.startTimedAction(this.getLocomotionMode() == ElephantLocomotionMode.LAND
                        ? ElephantActionState.TRUNK_ATTACK
                        : ElephantActionState.TRUNK_ATTACK_WATER,
                TRUNK_ATTACK_ACTION_DURATION_TICKS);
        return true;
    }

    /**
     * Stomps need an adult on the ground on land with no running action and a valid target inside
     * the stomp circle.
     */
    public boolean canStartStompAttack(@Nullable LivingEntity target) {
        return !this.level().isClientSide
                && !this.isBaby()
                && this.getLocomotionMode() == ElephantLocomotionMode.LAND
                && this.onGround()
                && this.getActionState() == ElephantActionState.NONE
                && this.isValidCombatTarget(target)
                && this.isTargetWithinStompRange(target);
    }

    public boolean startStompAttack(LivingEntity target) {
        if (!this.canStartStompAttack(target)) {
            return false;
        }

        return this.startStompAction(target);
    }

    /**
     * Repeats the stomp preconditions but skips the range test, so a follow-up can start even if
     * the target has stepped out of the circle.
     */
    public boolean startStompComboFollowup(LivingEntity target) {
        if (this.level().isClientSide
                || this.isBaby()
                || this.getLocomotionMode() != ElephantLocomotionMode.LAND
                || !this.onGround()
                || this.getActionState() != ElephantActionState.NONE
                || !this.isValidCombatTarget(target)) {
            return false;
        }

        return this.startStompAction(target);
    }

    /**
     * Stops navigation so the elephant stays put; the stomp point is worked out again on the
     * impact tick from the body position at that time.
     */
    private boolean startStompAction(LivingEntity target) {
        this.combatActionTargetUuid = target.getUUID();
        this.cachedCombatActionTarget = target;
        this.getNavigation().stop();
        this.startTimedAction(ElephantActionState.STOMP, STOMP_ACTION_DURATION_TICKS);
        return true;
    }

    public boolean isCombatActionActive() {
        ElephantActionState actionState = this.getActionState();
        return actionState == ElephantActionState.TUSK_ATTACK
                || isTrunkAttackState(actionState)
                || actionState == ElephantActionState.STOMP;
    }

    /**
     * True only before the hit tick of a tusk or trunk attack; false for stomps and all other
     * states.
     */
    public boolean shouldAdvanceCommittedAttack() {
        ElephantActionState actionState = this.getActionState();
        if (actionState == ElephantActionState.TUSK_ATTACK) {
            return this.actionElapsedTicks < TUSK_ATTACK_DAMAGE_TICK;
        }
        return isTrunkAttackState(actionState) && this.actionElapsedTicks < TRUNK_ATTACK_DAMAGE_TICK;
    }

    private boolean isTrunkAttackState(ElephantActionState actionState) {
        return actionState == ElephantActionState.TRUNK_ATTACK || actionState == ElephantActionState.TRUNK_ATTACK_WATER;
    }

    @Nullable
    public LivingEntity getCombatActionTarget() {
        return this.resolveCombatActionTarget();
    }

    /**
     * The yaw atan2(-dx, dz) matches the forward vector (-sin yaw, cos yaw). Body and entity yaw
     * turn by at most maxYawChange per call, and the head eases toward the new yaw. Targets closer
     * than 0.001 blocks leave the yaw unchanged.
     */
    public void faceCombatTarget(LivingEntity target, float maxYawChange) {
        double deltaX = target.getX() - this.getX();
        double deltaZ = target.getZ() - this.getZ();
        if (deltaX * deltaX + deltaZ * deltaZ < 1.0E-6) {
            return;
        }

        float wantedYaw = (float) (Mth.atan2(-deltaX, deltaZ) * Mth.RAD_TO_DEG);
        float nextYaw = Mth.approachDegrees(this.getYRot(), wantedYaw, maxYawChange);
        this.setYRot(nextYaw);
        this.yBodyRot = nextYaw;
        this.yHeadRot = Mth.approachDegrees(this.yHeadRot, nextYaw, maxYawChange);
    }

    @Nullable
    public Player getWarningPlayer() {
        return this.behaviorController.getWarningPlayer();
    }

    public void faceWarningPlayer(Player player) {
        double deltaX = player.getX() - this.getX();
        double deltaZ = player.getZ() - this.getZ();
        if (deltaX * deltaX + deltaZ * deltaZ < 1.0E-6) {
            return;
        }

        float targetBodyYaw = (float) (Mth.atan2(-deltaX, deltaZ) * Mth.RAD_TO_DEG);
        float nextYaw = Mth.approachDegrees(this.getYRot(), targetBodyYaw, WARNING_BODY_YAW_CHANGE);
        this.setYRot(nextYaw);
        this.yBodyRot = nextYaw;
        this.yHeadRot = Mth.approachDegrees(this.yHeadRot, nextYaw, WARNING_BODY_YAW_CHANGE);
    }

    /**
     * Adds liveness, removal and same-level checks to the resolved target before the usual
     * combat-target test.
     */
    private boolean hasValidCombatActionTarget() {
        LivingEntity target = this.resolveCombatActionTarget();
        return target != null
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == this.level()
                && this.isValidCombatTarget(target);
    }

    /**
     * Prefers the cached entity while it is not removed. Otherwise the server looks the UUID up
     * again and caches what it finds; on the client, or with no UUID, the result is null.
     */
    @Nullable
    private LivingEntity resolveCombatActionTarget() {
        if (this.cachedCombatActionTarget != null && !this.cachedCombatActionTarget.isRemoved()) {
            return this.cachedCombatActionTarget;
        }

        if (this.combatActionTargetUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity targetEntity = serverLevel.getEntity(this.combatActionTargetUuid);
        if (targetEntity instanceof LivingEntity livingEntity) {
            this.cachedCombatActionTarget = livingEntity;
            return livingEntity;
        }
        return null;
    }

    /**
     * Uses the vanilla mob attack, which draws on the attack-damage attribute (16 for adults).
     * Only if that hurts does it play the sound, push the target away from the elephant and lift
     * it at least 0.45. hurtMarked makes the new velocity reach clients.
     */
    private void applyCommittedTuskAttack() {
        LivingEntity target = this.resolveCombatActionTarget();
        if (target == null || !this.hasValidCombatActionTarget() || !this.hasLineOfSight(target) || !this.isTargetWithinTuskReach(target)) {
            return;
        }

        if (!super.doHurtTarget(target)) {
            return;
        }

        this.playSound(ModSounds.ELEPHANT_ATTACK.get(), 0.9F, 0.9F + this.random.nextFloat() * 0.2F);
        target.knockback(TUSK_HORIZONTAL_KNOCKBACK, this.getX() - target.getX(), this.getZ() - target.getZ());
        Vec3 targetVelocity = target.getDeltaMovement();
        target.setDeltaMovement(targetVelocity.x, Math.max(targetVelocity.y, TUSK_VERTICAL_KNOCKBACK), targetVelocity.z);
        target.hurtMarked = true;
    }

    /**
     * Deals a fixed 8 damage as a mob attack instead of the attribute value, then pushes harder
     * (1.3) and lifts at least 0.55.
     */
    private void applyCommittedTrunkAttack() {
        LivingEntity target = this.resolveCombatActionTarget();
        if (target == null
                || !this.hasValidCombatActionTarget()
                || !this.hasLineOfSight(target)
                || !this.isTargetWithinTrunkReach(target)) {
            return;
        }

        if (!target.hurt(this.damageSources().mobAttack(this), TRUNK_ATTACK_DAMAGE)) {
            return;
        }

        this.playSound(ModSounds.ELEPHANT_ATTACK.get(), 0.9F, 0.9F + this.random.nextFloat() * 0.2F);
        target.knockback(TRUNK_HORIZONTAL_KNOCKBACK, this.getX() - target.getX(), this.getZ() - target.getZ());
        Vec3 targetVelocity = target.getDeltaMovement();
        target.setDeltaMovement(targetVelocity.x, Math.max(targetVelocity.y, TRUNK_VERTICAL_KNOCKBACK), targetVelocity.z);
        target.hurtMarked = true;
    }

    /**
     * Plays the sound and adds a crack effect seeded from the UUID and action sequence, so each
     * stomp gets its own repeatable pattern. It then hurts every eligible entity whose box reaches
     * the circle, pushing each away from the impact point and lifting it at least 0.75.
     */
    private void applyStompAttack() {
        this.playSound(ModSounds.ELEPHANT_STOMP.get(), 1.2F, 0.9F + this.random.nextFloat() * 0.15F);
        Vec3 stompOrigin = getStompImpactOrigin();
        long stompSeed = ElephantStompSurfacePattern.seedFor(this.getUUID(), this.getActionSequence());
        ElephantStompCrackEffect.addImpact((ServerLevel) this.level(), stompOrigin, stompSeed);

        AABB stompBounds = new AABB(
                stompOrigin.x - STOMP_DAMAGE_RADIUS,
                stompOrigin.y - STOMP_DAMAGE_VERTICAL_REACH,
                stompOrigin.z - STOMP_DAMAGE_RADIUS,
                stompOrigin.x + STOMP_DAMAGE_RADIUS,
                stompOrigin.y + STOMP_DAMAGE_VERTICAL_REACH,
                stompOrigin.z + STOMP_DAMAGE_RADIUS);
        // The box query is a square; isTargetWithinStompRange below trims it to the circle, so
        // targets near the corners are skipped.
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, stompBounds, this::canDamageWithStomp);
        for (LivingEntity target : targets) {
            if (!this.isTargetWithinStompRange(target)) {
                continue;
            }
            if (target.hurt(this.damageSources().mobAttack(this), STOMP_DAMAGE)) {
                if (target instanceof ServerPlayer serverPlayer) {
                    ForgeEventBusEvents.awardAnimaliaAdvancement(serverPlayer,
                            ForgeEventBusEvents.GROUND_SHAKER_ADVANCEMENT,
                            "hit_by_elephant_stomp");
                }
                target.knockback(STOMP_HORIZONTAL_KNOCKBACK, stompOrigin.x - target.getX(), stompOrigin.z - target.getZ());
                Vec3 targetVelocity = target.getDeltaMovement();
                target.setDeltaMovement(targetVelocity.x, Math.max(targetVelocity.y, STOMP_VERTICAL_KNOCKBACK), targetVelocity.z);
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Excludes self, the dead, other elephants, allies and creative or spectator players. Unlike
     * combat targeting, trusted players are not spared.
     */
    private boolean canDamageWithStomp(LivingEntity target) {
        return target != this
                && target.isAlive()
                && !(target instanceof Elephant)
                && !this.isAlliedTo(target)
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target);
    }

    /**
     * Uses the point of the target box closest to the impact point horizontally. Example: a box
     * spanning 3.5-4.1 blocks east of the impact point and level with it in z gives 3.5² = 12.25 >
     * 9, so it is missed.
     */
    private boolean isTargetWithinStompRange(@Nullable LivingEntity target) {
        if (target == null) {
            return false;
        }

        Vec3 stompOrigin = getStompImpactOrigin();
        AABB targetBounds = target.getBoundingBox();
        if (targetBounds.maxY < stompOrigin.y - STOMP_DAMAGE_VERTICAL_REACH
                || targetBounds.minY > stompOrigin.y + STOMP_DAMAGE_VERTICAL_REACH) {
            return false;
        }

        double radiusSqr = STOMP_DAMAGE_RADIUS * STOMP_DAMAGE_RADIUS;
        double closestX = Mth.clamp(stompOrigin.x, targetBounds.minX, targetBounds.maxX);
        double closestZ = Mth.clamp(stompOrigin.z, targetBounds.minZ, targetBounds.maxZ);
        double deltaX = closestX - stompOrigin.x;
        double deltaZ = closestZ - stompOrigin.z;
        return deltaX * deltaX + deltaZ * deltaZ <= radiusSqr;
    }

    /**
     * 1.1875 blocks ahead along body yaw, at foot height.
     */
    public Vec3 getStompImpactOrigin() {
        float yawRadians = this.yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(
                this.getX() - Mth.sin(yawRadians) * STOMP_IMPACT_FORWARD_OFFSET,
                this.getY(),
                this.getZ() + Mth.cos(yawRadians) * STOMP_IMPACT_FORWARD_OFFSET);
    }

    /**
     * Babies never warn. The warning is a 50-tick timed action with its sound played once at the
     * start.
     */
    public void startWarningAction() {
        if (this.level().isClientSide || this.isBaby()) {
            return;
        }
        this.startTimedAction(ElephantActionState.WARNING, WARNING_ACTION_DURATION_TICKS);
        this.playSound(ModSounds.ELEPHANT_WARNING.get(), 1.4F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    /**
     * Ends the action only if it is a warning, so a running attack or meal is not cancelled by
     * mistake.
     */
    public void cancelWarningAction() {
        if (!this.level().isClientSide && this.getActionState() == ElephantActionState.WARNING) {
            this.finishAction();
        }
    }

    @Nullable
    public BlockPos getHayTargetPos() {
        return this.behaviorController.getHayTargetPos();
    }

    public boolean isHayTargetValid() {
        return this.behaviorController.isHayTargetValid();
    }

    public void clearHayTarget() {
        this.behaviorController.clearHayTarget();
    }

    public void rejectUnreachableHay(BlockPos pos) {
        this.behaviorController.rejectUnreachableHay(pos);
    }

    @Nullable
    public BlockPos getVegetationTargetPos() {
        return this.behaviorController.getVegetationTargetPos();
    }

    @Nullable
    public ElephantFoodType getVegetationTargetType() {
        return this.behaviorController.getVegetationTargetType();
    }

    public boolean isVegetationTargetValid() {
        return this.behaviorController.isVegetationTargetValid();
    }

    public void clearVegetationTarget() {
        this.behaviorController.clearVegetationTarget();
    }

    /**
     * Hay must be loaded, still a hay block and recorded by the tracker as placed by the player
     * the controller remembers, and the elephant must be an idle adult on land. That player's UUID
     * is kept so that eating the hay can later credit trust to them.
     */
    public boolean startEatingHay(BlockPos hayPos) {
        UUID hayPlayerUuid = this.behaviorController.getHayPlayerUuid();
        if (this.level().isClientSide
                || this.isBaby()
                || hayPlayerUuid == null
                || this.getLocomotionMode() != ElephantLocomotionMode.LAND
                || this.getActionState() != ElephantActionState.NONE
                || !this.level().isLoaded(hayPos)
                || !this.level().getBlockState(hayPos).is(Blocks.HAY_BLOCK)
                || !ElephantPlacedHayTracker.isValidPlacedHay(this.level(), hayPos, hayPlayerUuid)) {
            return false;
        }

        BlockState hayState = this.level().getBlockState(hayPos);
        this.eatingFoodPos = hayPos.immutable();
        this.expectedEatingBlockState = hayState;
        this.eatingFoodType = ElephantFoodType.HAY;
        this.eatingHayPlayerUuid = hayPlayerUuid;
        this.behaviorController.clearHayTarget();
        this.getNavigation().stop();
        this.setBehaviorState(ElephantBehaviorState.IDLE);
        startFoodReachAction(hayPos, ElephantFoodType.HAY);
        return true;
    }

    public boolean isEatingHay() {
        return this.isEating() && this.eatingFoodType == ElephantFoodType.HAY;
    }

    /**
     * Covers both the reach toward food and the eating that follows it, so water cancellation and
     * hay checks treat them as one meal.
     */
    public boolean isEating() {
        ElephantActionState actionState = this.getActionState();
        return actionState == ElephantActionState.EAT || actionState == ElephantActionState.FOOD_REACH;
    }

    public boolean isReachingForFood() {
        return this.getActionState() == ElephantActionState.FOOD_REACH;
    }

    @Nullable
    public BlockPos getFoodReachTargetPos() {
        return this.entityData.get(DATA_FOOD_REACH_TARGET).orElse(null);
    }

    public ElephantFoodType getFoodReachType() {
        return ElephantFoodType.byId(this.entityData.get(DATA_FOOD_REACH_TYPE));
    }

    /**
     * Before the return the joint follows its extension curve. After it, the extension is frozen
     * at the value reached at the return tick, held for 5 ticks on success, then retracted over 27
     * ticks, or 16 on failure, with no hold. Example: 18.5 ticks after a successful return the
     * factor is 1 - smoothStep(0.5) = 0.5 of the frozen value.
     */
    public float getFoodReachJointProgress(float partialTick, int joint) {
        float elapsed = getFoodReachElapsed(partialTick);
        if (elapsed < 0.0F) {
            return 0.0F;
        }

        int returnStartTick = this.entityData.get(DATA_FOOD_REACH_RETURN_START_TICK);
        float reachElapsed = returnStartTick < 0
                ? elapsed
                : Mth.clamp(returnStartTick - this.entityData.get(DATA_FOOD_REACH_START_TICK),
                0.0F,
                FOOD_REACH_CONTACT_TIMEOUT_TICK);
        float contactProgress = getFoodReachJointExtension(reachElapsed, joint);
        if (returnStartTick < 0) {
            return contactProgress;
        }

        boolean successful = this.getHeldFoodBlock() != null;
        float holdTicks = successful ? FOOD_REACH_SUCCESS_HOLD_TICKS : 0.0F;
        float retractTicks = successful ? FOOD_REACH_SUCCESS_RETRACT_TICKS : FOOD_REACH_FAILED_RETRACT_TICKS;
        float afterReturnStart = this.tickCount + partialTick - returnStartTick;
        if (afterReturnStart <= holdTicks) {
            return contactProgress;
        }

        float retract = smoothStep((afterReturnStart - holdTicks) / retractTicks);
        return contactProgress * (1.0F - retract);
    }

    /**
     * The head follows joint 0, the last joint to extend.
     */
    public float getFoodReachHeadProgress(float partialTick) {
        return this.getFoodReachJointProgress(partialTick, 0);
    }

    /**
     * Joint 2 leads and is fully out by about tick 15. Joint 1 moves to 0.12 early and adds 0.88
     * between ticks 10.7 and 24. Joint 0 moves to 0.06 and adds 0.94 between ticks 20.3 and 32.
     * Example: at tick 20 the joints stand at 1.0, about 0.81 and 0.06.
     */
    private float getFoodReachJointExtension(float elapsed, int joint) {
        float tipLead = smoothStep(elapsed / 14.957265F);
        float middleFollow = 0.12F * smoothStep(elapsed / 10.683761F);
        float rootFollow = 0.06F * smoothStep(elapsed / 13.354701F);
        return switch (joint) {
            case 0 -> Mth.clamp(rootFollow + 0.94F * smoothStep((elapsed - 20.299145F) / 11.752137F), 0.0F, 1.0F);
            case 1 -> Mth.clamp(middleFollow + 0.88F * smoothStep((elapsed - 10.683761F) / 13.354701F), 0.0F, 1.0F);
            case 2 -> tipLead;
            default -> 0.0F;
        };
    }

    /**
     * Zero until a successful return starts. It then closes over 3 ticks and opens again from 5 +
     * 27 * 0.7 = 23.9 to 32 ticks after contact, when the successful return ends.
     */
    public float getFoodReachGripProgress(float partialTick) {
        int returnStartTick = this.entityData.get(DATA_FOOD_REACH_RETURN_START_TICK);
        if (returnStartTick < 0 || this.getHeldFoodBlock() == null) {
            return 0.0F;
        }

        float afterContact = this.tickCount + partialTick - returnStartTick;
        float grip = smoothStep(afterContact / FOOD_REACH_GRIP_RAMP_TICKS);
        float releaseStart = FOOD_REACH_SUCCESS_HOLD_TICKS + FOOD_REACH_SUCCESS_RETRACT_TICKS * 0.70F;
        float releaseDuration = FOOD_REACH_SUCCESS_RETRACT_TICKS * 0.30F;
        return grip * (1.0F - smoothStep((afterContact - releaseStart) / releaseDuration));
    }

    /**
     * Returns -1 when no reach is active or its data is unset; otherwise the ticks since the
     * start, held within 0-75.
     */
    private float getFoodReachElapsed(float partialTick) {
        int startTick = this.entityData.get(DATA_FOOD_REACH_START_TICK);
        if (!this.isReachingForFood() || startTick < 0 || this.getFoodReachTargetPos() == null) {
            return -1.0F;
        }
        return Mth.clamp(this.tickCount + partialTick - startTick, 0.0F, FOOD_REACH_ACTION_DURATION_TICKS);
    }

    /**
     * Cubic ease 3x² - 2x³ on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public ItemStack getHeldFoodItem() {
        return this.entityData.get(DATA_HELD_FOOD_ITEM);
    }

    @Nullable
    public BlockState getHeldFoodBlock() {
        return this.entityData.get(DATA_HELD_FOOD_BLOCK).orElse(null);
    }

    /**
     * Runs from 0 to 1 over 15 ticks once food is shown; 7.5 ticks in gives 0.5, and no food or an
     * unset start gives 0.
     */
    public float getHeldFoodConsumeProgress(float partialTick) {
        int startTick = this.entityData.get(DATA_HELD_FOOD_PRESENTATION_START_TICK);
        boolean displayingFood = this.getHeldFoodBlock() != null || !this.getHeldFoodItem().isEmpty();
        if (startTick < 0 || !displayingFood) {
            return 0.0F;
        }

        float consumeDuration = EAT_PRESENTATION_END_TICK;
        return Mth.clamp((this.tickCount + partialTick - startTick) / consumeDuration, 0.0F, 1.0F);
    }

    /**
     * Only an idle elephant on land starts it. The apple is shown as the held item with the block
     * slot cleared, so the renderer has a single food to show.
     */
    private void startAppleEatingPresentation() {
        if (this.level().isClientSide
                || this.getLocomotionMode() != ElephantLocomotionMode.LAND
                || this.getActionState() != ElephantActionState.NONE) {
            return;
        }

        this.getNavigation().stop();
        this.setBehaviorState(ElephantBehaviorState.IDLE);
        this.startTimedAction(ElephantActionState.EAT, EAT_ACTION_DURATION_TICKS);
        this.entityData.set(DATA_HELD_FOOD_BLOCK, Optional.empty());
        this.entityData.set(DATA_HELD_FOOD_PRESENTATION_START_TICK, this.tickCount);
        this.entityData.set(DATA_HELD_FOOD_ITEM, new ItemStack(Items.APPLE));
    }

    /**
     * Same flow as hay, but for non-hay food types whose matches accepts the block now at the
     * position; no placing player is involved.
     */
    public boolean startEatingVegetation(BlockPos vegetationPos, ElephantFoodType foodType) {
        if (this.level().isClientSide
                || this.isBaby()
                || foodType == ElephantFoodType.HAY
                || this.getLocomotionMode() != ElephantLocomotionMode.LAND
                || this.getActionState() != ElephantActionState.NONE
                || !this.level().isLoaded(vegetationPos)) {
            return false;
        }

        BlockState vegetationState = this.level().getBlockState(vegetationPos);
        if (!foodType.matches(vegetationState)) {
            return false;
        }

        this.eatingFoodPos = vegetationPos.immutable();
        this.expectedEatingBlockState = vegetationState;
        this.eatingFoodType = foodType;
        this.eatingHayPlayerUuid = null;
        this.behaviorController.clearVegetationTarget();
        this.getNavigation().stop();
        this.setBehaviorState(ElephantBehaviorState.IDLE);
        startFoodReachAction(vegetationPos, foodType);
        return true;
    }

    /**
     * Clears any leftover held food first, so a new reach never starts with food already in the
     * trunk.
     */
    private void startFoodReachAction(BlockPos foodPos, ElephantFoodType foodType) {
        clearHeldFoodPresentation();
        this.entityData.set(DATA_FOOD_REACH_TARGET, Optional.of(foodPos.immutable()));
        this.entityData.set(DATA_FOOD_REACH_TYPE, foodType.ordinal());
        this.entityData.set(DATA_FOOD_REACH_START_TICK, this.tickCount);
        this.entityData.set(DATA_FOOD_REACH_RETURN_START_TICK, -1);
        this.startTimedAction(ElephantActionState.FOOD_REACH, FOOD_REACH_ACTION_DURATION_TICKS);
    }

    /**
     * The block must still be loaded, of the same block as when the reach began and accepted by
     * the food type; hay must also still be recorded as placed by the same player.
     */
    private boolean isEatingFoodTargetValid() {
        if (this.eatingFoodPos == null || this.expectedEatingBlockState == null || this.eatingFoodType == null || !this.level().isLoaded(this.eatingFoodPos)) {
            return false;
        }
        BlockState currentState = this.level().getBlockState(this.eatingFoodPos);
        if (!currentState.is(this.expectedEatingBlockState.getBlock()) || !this.eatingFoodType.matches(currentState)) {
            return false;
        }
        if (this.eatingFoodType == ElephantFoodType.HAY) {
            return this.eatingHayPlayerUuid != null && ElephantPlacedHayTracker.isValidPlacedHay(this.level(), this.eatingFoodPos, this.eatingHayPlayerUuid);
        }
        return true;
    }

    /**
     * Solves the trunk pose for the food and compares the tip at the current joint progress with
     * the contact point, allowing 0.18 blocks (0.0324 squared). This runs only before a return
     * tick exists, so the grip progress and with it the tip offset are 0 here.
     */
    private boolean hasTrunkReachedEatingFood() {
        if (this.eatingFoodPos == null || this.eatingFoodType == null) {
            return false;
        }

        ElephantTrunkKinematics.Solution solution = ElephantTrunkKinematics.solve(
                this.getX(),
                this.getY(),
                this.getZ(),
                this.getYRot(),
                this.eatingFoodPos,
                this.eatingFoodType);
        ElephantTrunkKinematics.Pose contactPose = solution.pose().withTipXOffset(this.getFoodReachGripProgress(0.0F) * 8.0F * Mth.DEG_TO_RAD);
        Vec3 currentTip = ElephantTrunkKinematics.tipWorld(
                this.getX(),
                this.getY(),
                this.getZ(),
                this.getYRot(),
                contactPose,
                this.getFoodReachHeadProgress(0.0F),
                this.getFoodReachJointProgress(0.0F, 0),
                this.getFoodReachJointProgress(0.0F, 1),
                this.getFoodReachJointProgress(0.0F, 2));
        return currentTip.distanceToSqr(solution.contactWorld()) <= 0.0324;
    }

    /**
     * Runs once per reach: a set return tick means the reach already gave up or made contact.
     * Unreachable hay is reported so the controller can reject that block.
     */
    private void startFailedFoodReachReturn() {
        if (this.entityData.get(DATA_FOOD_REACH_RETURN_START_TICK) >= 0) {
            return;
        }
        if (this.eatingFoodType == ElephantFoodType.HAY && this.eatingFoodPos != null) {
            this.behaviorController.rejectUnreachableHay(this.eatingFoodPos);
        }
        this.entityData.set(DATA_FOOD_REACH_RETURN_START_TICK, this.tickCount);
    }

    /**
     * Destroys the block without drops and holds its state for display. Hay from a known player is
     * removed from the tracker, credits that player's trust and heals 25; other food heals 15. If
     * the target changed or the block could not be destroyed, nothing is eaten and the caller
     * starts the failed return.
     */
    private boolean consumeEatingFood() {
        if (!this.isEatingFoodTargetValid()) {
            return false;
        }

        BlockState eatenState = this.level().getBlockState(this.eatingFoodPos);
        if (!this.level().destroyBlock(this.eatingFoodPos, false, this)) {
            return false;
        }

        this.entityData.set(DATA_HELD_FOOD_ITEM, ItemStack.EMPTY);
        this.entityData.set(DATA_HELD_FOOD_BLOCK, Optional.of(eatenState));
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.gameEvent(this, GameEvent.BLOCK_DESTROY, this.eatingFoodPos);
        }

        if (this.eatingFoodType == ElephantFoodType.HAY && this.eatingHayPlayerUuid != null) {
            ElephantPlacedHayTracker.consumePlacedHay(this.level(), this.eatingFoodPos);
            this.behaviorController.completeHayTrust(this.eatingHayPlayerUuid);
            this.heal(HAY_HEAL_AMOUNT);
        } else {
            this.heal(VEGETATION_HEAL_AMOUNT);
        }
        return true;
    }

    /**
     * Keeps the held block from the reach and starts a new timed eat, whose bumped sequence
     * restarts the client clip; only the reach data is cleared.
     */
    private void startEatingAfterFoodReach() {
        if (this.getHeldFoodBlock() == null) {
            finishAction();
            return;
        }

        clearFoodReachPresentation();
        this.startTimedAction(ElephantActionState.EAT, EAT_ACTION_DURATION_TICKS);
        this.entityData.set(DATA_HELD_FOOD_PRESENTATION_START_TICK, this.tickCount);
    }

    /**
     * atan2(dz, dx) - 90 gives the same yaw convention as faceCombatTarget; each tick turns by at
     * most 10 degrees toward the block centre. Example: food straight ahead at +Z gives 90 - 90 =
     * 0, so yaw 0 stays unchanged.
     */
    private void turnBodyTowardEatingFood() {
        if (this.eatingFoodPos == null) {
            return;
        }
        double deltaX = this.eatingFoodPos.getX() + 0.5 - this.getX();
        double deltaZ = this.eatingFoodPos.getZ() + 0.5 - this.getZ();
        if (deltaX * deltaX + deltaZ * deltaZ <= 1.0E-6) {
            return;
        }
        float wantedYaw = (float) (Mth.atan2(deltaZ, deltaX) * Mth.RAD_TO_DEG) - 90.0F;
        float yawDelta = Mth.clamp(Mth.wrapDegrees(wantedYaw - this.getYRot()), -FOOD_REACH_BODY_YAW_CHANGE, FOOD_REACH_BODY_YAW_CHANGE);
        float nextYaw = Mth.wrapDegrees(this.getYRot() + yawDelta);
        this.setYRot(nextYaw);
        this.yBodyRot = nextYaw;
        this.yHeadRot = nextYaw;
    }

    private void clearFoodReachPresentation() {
        this.entityData.set(DATA_FOOD_REACH_TARGET, Optional.empty());
        this.entityData.set(DATA_FOOD_REACH_START_TICK, -1);
        this.entityData.set(DATA_FOOD_REACH_RETURN_START_TICK, -1);
    }

    private void clearHeldFoodPresentation() {
        this.entityData.set(DATA_HELD_FOOD_ITEM, ItemStack.EMPTY);
        this.entityData.set(DATA_HELD_FOOD_BLOCK, Optional.empty());
        this.entityData.set(DATA_HELD_FOOD_PRESENTATION_START_TICK, -1);
    }

    private static double boundsDistanceSqr(AABB first, AABB second) {
        double dx = axisSeparation(first.minX, first.maxX, second.minX, second.maxX);
        double dy = axisSeparation(first.minY, first.maxY, second.minY, second.maxY);
        double dz = axisSeparation(first.minZ, first.maxZ, second.minZ, second.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    private static double axisSeparation(double firstMin, double firstMax, double secondMin, double secondMax) {
        if (firstMax < secondMin) {
            return secondMin - firstMax;
        }
        if (secondMax < firstMin) {
            return firstMin - secondMax;
        }
        return 0.0;
    }

    /**
     * A hit from a living attacker on the server drops the committed dry destination, cancels any
     * non-combat action and stops navigation. A valid attacker becomes an adult's target and the
     * adult starts chasing. A baby clears its target, remembers the threat for 100 ticks, flees
     * and alerts adults. The result is true because only successful hits get here.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean damaged = super.hurt(source, amount);
        if (!damaged || this.level().isClientSide || !(source.getEntity() instanceof LivingEntity attacker)) {
            return damaged;
        }

        this.behaviorController.onLivingDamage(attacker);
        this.clearCommittedDryDestination();
        if (!this.isCombatActionActive()) {
            this.clearAction();
        }
        this.getNavigation().stop();
        if (!this.isBaby() && this.isAlive() && this.isValidCombatTarget(attacker)) {
            this.setTarget(attacker);
            this.setBehaviorState(ElephantBehaviorState.CHASE);
            alertNearbyAdultsToAttacker(attacker);
        } else if (this.isBaby()) {
            this.setTarget(null);
            if (this.isAlive() && this.isValidCalfThreat(attacker)) {
                this.memory.rememberCalfThreat(attacker.getUUID(), this.level().getGameTime() + CALF_FLEE_DURATION_TICKS);
                this.setBehaviorState(ElephantBehaviorState.FLEE);
                alertNearbyAdultsToAttacker(attacker);
            }
        }
        return true;
    }

    /**
     * The query box grows 12 blocks in every direction, and the horizontal edge distance test then
     * keeps adults whose boxes lie within 12 blocks of the calf's box sideways.
     */
    private void alertNearbyAdultsToAttacker(LivingEntity attacker) {
        AABB searchBounds = this.getBoundingBox().inflate(CALF_PROTECTION_RADIUS);
        List<Elephant> adults = this.level().getEntitiesOfClass(Elephant.class, searchBounds,
                candidate -> candidate != this
                        && candidate.isAlive()
                        && !candidate.isBaby()
                        && horizontalEdgeDistanceSqr(candidate.getBoundingBox(), this.getBoundingBox()) <= CALF_PROTECTION_RADIUS * CALF_PROTECTION_RADIUS);
        for (Elephant adult : adults) {
            adult.onNearbyHerdmateAttacked(attacker);
        }
    }

    /**
     * Any valid calf threat is passed to the behaviour controller. An adult already fighting a
     * valid target keeps it, and a threat that is not a valid combat target, such as a trusted
     * player, is not chased.
     */
    private void onNearbyHerdmateAttacked(LivingEntity attacker) {
        if (this.level().isClientSide || this.isBaby() || !this.isAlive() || !this.isValidCalfThreat(attacker)) {
            return;
        }

        this.behaviorController.onLivingDamage(attacker);
        if (this.isValidCombatTarget(this.getTarget())) {
            return;
        }
        if (!this.isValidCombatTarget(attacker)) {
            return;
        }

        this.clearCommittedDryDestination();
        this.clearAction();
        this.getNavigation().stop();
        this.setTarget(attacker);
        this.setBehaviorState(ElephantBehaviorState.CHASE);
    }

    /**
     * Each gap is 0 when the ranges overlap. Example: boxes 3 blocks apart in x and overlapping in
     * z give 9.
     */
    private static double horizontalEdgeDistanceSqr(AABB first, AABB second) {
        double xGap = Math.max(0.0, Math.max(first.minX - second.maxX, second.minX - first.maxX));
        double zGap = Math.max(0.0, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
        return xGap * xGap + zGap * zGap;
    }
}
