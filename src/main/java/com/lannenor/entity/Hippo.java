/*
 * Defines a large amphibious herbivore mob that attacks, eats, dives and yields sweat bottles.
 * Timed actions (bite, stomp, land eating, seagrass eating) run as a server-side countdown. That
 * countdown is exposed to clients through a synced action state and a sequence counter. Registered
 * goals and the behavior controller, which is ticked from aiStep, drive these actions through the
 * public start, stop and query methods. They share the HippoMemory instance for targets,
 * cooldowns, dives and pacified players. GeckoLib controllers on the client read the synced
 * behavior and action states to pick animations. Land step sounds are timed against a loop
 * schedule on the server. Pacifications and the sweat cooldown are saved to NBT.
 */
package com.lannenor.entity;

import com.lannenor.entity.hippo.HippoActionState;
import com.lannenor.entity.hippo.HippoBehaviorController;
import com.lannenor.entity.hippo.HippoBehaviorState;
import com.lannenor.entity.hippo.HippoFoodTargetType;
import com.lannenor.entity.hippo.HippoMemory;
import com.lannenor.entity.hippo.HippoPlacedMelonTracker;
import com.lannenor.entity.hippo.HippoSensors;
import com.lannenor.entity.hippo.HippoWarningFearHandler;
import com.lannenor.entity.hippo.HippoWaterLogic;
import com.lannenor.entity.hippo.goal.HippoFloatGoal;
import com.lannenor.entity.hippo.goal.HippoMeleeAttackGoal;
import com.lannenor.entity.hippo.goal.HippoMoveToFoodGoal;
import com.lannenor.entity.hippo.goal.HippoRandomStrollGoal;
import com.lannenor.entity.hippo.goal.HippoStompGoal;
import com.lannenor.entity.hippo.goal.HippoTemptGoal;
import com.lannenor.entity.hippo.goal.HippoWarningGoal;
import com.lannenor.entity.hippo.goal.HippoWaterMovementGoal;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements CollisionPushResistant with an age-dependent value, and GeoEntity so two GeckoLib
 * controllers can read its synced states.
 */
public class Hippo extends Animal implements GeoEntity, CollisionPushResistant {
	/**
	 * Holds the ordinal of a HippoBehaviorState; getBehaviorState maps it back through
	 * HippoBehaviorState.byId.
	 */
	private static final EntityDataAccessor<Integer> DATA_BEHAVIOR_STATE =
			SynchedEntityData.defineId(Hippo.class, EntityDataSerializers.INT);
	/**
	 * Set by setTemptSniffing and read by isSniffingForLargeFood, so clients can play the sniff
	 * animation while tempted.
	 */
	private static final EntityDataAccessor<Boolean> DATA_TEMPT_SNIFFING =
			SynchedEntityData.defineId(Hippo.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Holds the ordinal of the current HippoActionState; it is NONE whenever no timed action is
	 * running.
	 */
	private static final EntityDataAccessor<Integer> DATA_ACTION_STATE =
			SynchedEntityData.defineId(Hippo.class, EntityDataSerializers.INT);
	/**
	 * Incremented by every startAction call, so a client can tell a new action from a repeat of
	 * the same type (two bites in a row) and force the action animation to restart.
	 */
	private static final EntityDataAccessor<Integer> DATA_ACTION_SEQUENCE =
			SynchedEntityData.defineId(Hippo.class, EntityDataSerializers.INT);

	/**
	 * The single-player pair is read only when the list tag is absent, and all three keys are
	 * removed before each save so only the list form is written.
	 */
	private static final String TAG_PACIFIED_PLAYER = "PacifiedPlayer";
	private static final String TAG_PACIFIED_TICKS = "PacifiedTicks";
	private static final String TAG_PACIFIED_PLAYERS = "PacifiedPlayers";
	private static final String TAG_SWEAT_COOLDOWN_END = "SweatCooldownEnd";

	/**
	 * Adult base values; updateAgeScaledAttributes swaps in the BABY_ values while the entity is a
	 * baby.
	 */
	private static final double MAX_HEALTH = 150.0;
	private static final double BABY_MAX_HEALTH = 45.0;
	private static final double ARMOR = 3.0;
	private static final double BABY_ARMOR = 0.8999999999999999;
	private static final double ATTACK_DAMAGE = 8.0;
	private static final double BABY_ATTACK_DAMAGE = 2.4;
	private static final double WALK_SPEED = 0.193;
	private static final double BABY_WALK_SPEED = 0.166;
	private static final double PASSIVE_SPEED_MODIFIER = 0.55;
	private static final double ATTACK_SPEED_MODIFIER = 2.8;
	private static final double BABY_ATTACK_SPEED_MODIFIER = 2.7;
	private static final double FOLLOW_PARENT_SPEED_MODIFIER = 0.75;
	private static final double KNOCKBACK_RESISTANCE = 0.82;
	private static final double ADULT_COLLISION_PUSH_RESISTANCE = 0.80;
	private static final double BABY_COLLISION_PUSH_RESISTANCE = 0.55;
	/**
	 * The bite lasts 7 ticks and deals damage when the elapsed count reaches 5; the count is
	 * incremented before the check, so the hit lands on the fifth server tick after the bite
	 * starts.
	 */
	private static final int BITE_ACTION_DURATION_TICKS = 7;
	private static final int BITE_DAMAGE_TICK = 5;
	/**
	 * Reach box measured from the entity position along its facing: forward depth and half width
	 * across, plus vertical slack above and below its own box.
	 */
	private static final double ADULT_BITE_FORWARD_REACH = 2.95;
	private static final double ADULT_BITE_HALF_WIDTH = 0.55;
	private static final double BABY_BITE_FORWARD_REACH = 1.15;
	private static final double BABY_BITE_HALF_WIDTH = 0.35;
	private static final double BITE_VERTICAL_REACH = 0.65;
	/**
	 * Most degrees of yaw turned per call when facing a chase target, a warning target or a water
	 * heading.
	 */
	private static final float CHASE_BODY_YAW_CHANGE = 16.0f;
	private static final float BABY_CHASE_BODY_YAW_CHANGE = 32.0f;
	private static final float WARNING_BODY_YAW_CHANGE = 10.0f;
	private static final float WATER_BODY_YAW_CHANGE = 12.0f;
	private static final float BOTTOM_WATER_BODY_YAW_CHANGE = 24.0f;

	/**
	 * Stomp area: the own bounding box grown by 3 blocks horizontally and 2 vertically; each stomp
	 * hits every eligible entity inside for 4 damage.
	 */
	private static final double STOMP_RADIUS = 3.0;
	private static final double STOMP_DAMAGE = 4.0;
	private static final double STOMP_VERTICAL_REACH = 2.0;
	private static final int STOMP_DUST_BURSTS = 28;
	private static final int STOMP_ACTION_DURATION_TICKS = 10;
	private static final int STOMP_DAMAGE_TICK = 5;
	/**
	 * Each eating action has a total length and an elapsed tick at which the block is actually
	 * consumed; the rest of the duration lets the animation finish.
	 */
	private static final int EAT_LAND_ACTION_DURATION_TICKS = 30;
	private static final int EAT_LAND_CONSUME_TICK = 10;
	private static final int EAT_SEAGRASS_ACTION_DURATION_TICKS = 34;
	private static final int EAT_SEAGRASS_CONSUME_TICK = 12;
	/**
	 * A zero transition makes action animations start at once instead of blending from the
	 * previous pose.
	 */
	private static final int ACTION_ANIMATION_TRANSITION_TICKS = 0;

	/**
	 * Each server tick moves the step loop clock by 0.05 seconds times the smoothed playback
	 * speed. At speed 1.0 the 2.0 second walk loop takes 40 ticks and its four step times give a
	 * step every 10 ticks.
	 */
	private static final double STEP_SOUND_TICK_SECONDS = 0.05;
	private static final double WALK_STEP_LOOP_SECONDS = 2.0;
	private static final double RUN_STEP_LOOP_SECONDS = 0.4167;
	private static final double[] WALK_STEP_SOUND_TIMES = {0.5, 1.0, 1.5, 2.0};
	private static final double[] RUN_STEP_SOUND_TIMES = {0.08, 0.29};

	/**
	 * Values for stepSoundMode; changing mode restarts the step loop clock at zero.
	 */
	private static final int STEP_SOUND_NONE = 0;
	private static final int STEP_SOUND_WALK = 1;
	private static final int STEP_SOUND_RUN = 2;
	/**
	 * 32 blocks squared (1024); combat targets farther than this are rejected by
	 * isValidCombatTarget.
	 */
	private static final double TARGET_FORGET_DISTANCE_SQR = 32.0 * 32.0;
	private static final double CALF_PROTECTION_RADIUS = 12.0;
	private static final double BABY_WATER_PARENT_FOLLOW_RADIUS = 18.0;
	private static final double NATURAL_BABY_NEARBY_ADULT_RADIUS = 12.0;
	/**
	 * Used as nextInt(10) == 0, so an eligible natural spawn becomes a baby one time in ten.
	 */
	private static final int BABY_CHANCE = 10;
	private static final int MAX_AIR_SUPPLY_TICKS = 1200;
	/**
	 * In water at or below 240 ticks of air, needsAir reports true.
	 */
	private static final int LOW_AIR_THRESHOLD_TICKS = 240;
	/**
	 * A dive may only start with at least 900 of the 1200 air ticks left.
	 */
	private static final int DIVE_READY_AIR_SUPPLY_TICKS = 900;
	private static final int DIVE_DURATION_TICKS = 320;
	private static final int DIVE_COOLDOWN_TICKS = 700;
	private static final int WATER_EXIT_COOLDOWN_TICKS = 240;
	private static final int WATER_ENTRY_COMMIT_TICKS = 80;
	private static final int WATER_MOVEMENT_REST_TICKS = 80;
	/**
	 * Hysteresis on squared horizontal speed: moving starts above 1.0e-4 (0.01 blocks per tick)
	 * and stops below 2.5e-5 (0.005 blocks per tick). Speeds in between keep the previous state.
	 */
	private static final double LOCOMOTION_START_SPEED_SQR = 1.0e-4;
	private static final double LOCOMOTION_STOP_SPEED_SQR = 2.5e-5;
	/**
	 * Returned by getWaterSlowDown; being above 1.0, it multiplies rather than damps horizontal
	 * speed in water.
	 */
	private static final float WATER_SPEED_MULTIPLIER = 1.15f;
	/**
	 * 36,000 ticks, or thirty minutes at twenty ticks per second, between sweat collections.
	 */
	private static final long SWEAT_COLLECTION_COOLDOWN_TICKS = 36_000L;

	/**
	 * Items accepted by isFood for breeding and by the tempt goal.
	 */
	private static final Ingredient FOOD = Ingredient.of(
			Items.MELON_SLICE,
			Items.SEAGRASS,
			Blocks.SHORT_GRASS.asItem());

	/**
	 * Loop animations repeat while selected; thenPlay ones run once per reset. The warning
	 * animation plays its start clip once, then loops the idle pose.
	 */
	private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
	private static final RawAnimation BITE_ANIMATION = RawAnimation.begin().thenPlay("bite");
	private static final RawAnimation STOMP_ANIMATION = RawAnimation.begin().thenPlay("stomp");
	private static final RawAnimation EAT_ANIMATION = RawAnimation.begin().thenPlay("eat");
	private static final RawAnimation SNIFF_ANIMATION = RawAnimation.begin().thenLoop("sniff");
	private static final RawAnimation AGGRESSIVE_WARNING_ANIMATION = RawAnimation.begin()
			.thenPlay("start_aggressive_idle")
			.thenLoop("aggressive_idle");
	private static final RawAnimation SWIM_ANIMATION = RawAnimation.begin().thenLoop("swim");
	private static final RawAnimation SWIM_SPRINT_ANIMATION =
			RawAnimation.begin().thenLoop("swim_sprint");
	private static final RawAnimation BOTTOM_IDLE_ANIMATION =
			RawAnimation.begin().thenLoop("idle_on_the_bottom");
	private static final RawAnimation BOTTOM_WALK_ANIMATION =
			RawAnimation.begin().thenLoop("walk_on_the_bottom");
	private static final RawAnimation EAT_SEAGRASS_ON_BOTTOM_ANIMATION =
			RawAnimation.begin().thenPlay("eating_seagrass_on_the_bottom");

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	private final HippoMemory memory = new HippoMemory();
	private final HippoSensors sensors = new HippoSensors();
	/**
	 * Shares the same memory and sensors instances with this entity, so goals, the controller and
	 * these methods all see one set of cooldowns and targets.
	 */
	private final HippoBehaviorController behaviorController =
			new HippoBehaviorController(this, memory, sensors);
	private final HippoWarningFearHandler warningFearHandler = new HippoWarningFearHandler();
	private final HippoWaterLogic waterLogic = new HippoWaterLogic();

	/**
	 * Server-side countdown of ticks left in the current action; zero means no action is running.
	 */
	private int actionTicks;
	/**
	 * Counts up from zero after startAction and is compared with the damage and consume ticks.
	 */
	private int actionElapsedTicks;
	/**
	 * Starts below any real sequence value, so the first action seen on a client always forces an
	 * animation reset.
	 */
	private int lastActionAnimationSequence = Integer.MIN_VALUE;
	/**
	 * The UUID allows lookup again through the ServerLevel when the cached reference has been
	 * removed.
	 */
	@Nullable
	private UUID biteTargetUuid;
	@Nullable
	private LivingEntity cachedBiteTarget;
	/**
	 * Snapshot of the block chosen in startEatingBlock. consumeEatingBlock checks it against the
	 * world again at the consume tick.
	 */
	@Nullable
	private BlockPos eatingBlockPos;
	@Nullable
	private BlockState expectedEatingBlockState;
	@Nullable
	private HippoFoodTargetType eatingFoodType;
	@Nullable
	private UUID eatingPacifyPlayerUuid;

	/**
	 * Client animation flags: the warning intro only resets on entering warning, and moving uses
	 * the start and stop hysteresis.
	 */
	private boolean warningAnimationActive;
	private boolean movingAnimationActive;
	/**
	 * Records which attribute set is applied; starting false means adult values, matching
	 * createAttributes.
	 */
	private boolean usingBabyMovementAttribute;
	/**
	 * Step loop state kept between server ticks.
	 */
	private int stepSoundMode;
	private double stepSoundLoopTime;
	private double stepSoundPlaybackSpeed = 1.0;
	private double clientLocomotionAnimationSpeed = 1.0;
	/**
	 * Water navigation target set by goals; the exit flag is only true while a target exists.
	 */
	@Nullable
	private Vec3 waterMoveTarget;
	private boolean waterExitTarget;
	/**
	 * Previous tick's water state, used by aiStep to detect the tick of entering water.
	 */
	private boolean wasInWaterOrBubble;
	/**
	 * Absolute game time before which bottles cannot be filled.
	 */
	private long sweatCooldownEnd;

	public Hippo(EntityType<? extends Hippo> type, Level level) {
		super(type, level);
		// Zero malus on water and its border lets pathfinding treat water like open ground.
		this.setCanPickUpLoot(false);
		this.setPathfindingMalus(PathType.WATER, 0.0f);
		this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
	}

	/**
	 * Base attributes match the adult constants; a step height of 1.0 lets it walk up full blocks.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Animal.createMobAttributes()
				.add(Attributes.MAX_HEALTH, MAX_HEALTH)
				.add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
				.add(Attributes.MOVEMENT_SPEED, WALK_SPEED)
				.add(Attributes.FOLLOW_RANGE, 24.0)
				.add(Attributes.ARMOR, ARMOR)
				.add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
				.add(Attributes.STEP_HEIGHT, 1.0);
	}

	@Override
	public double getCollisionPushResistance() {
		return this.isBaby() ? BABY_COLLISION_PUSH_RESISTANCE : ADULT_COLLISION_PUSH_RESISTANCE;
	}

	/**
	 * Captures both velocities before vanilla push changes them, and passes those earlier values
	 * to AnimaliaCollisionPush.applyResistance for each entity.
	 */
	@Override
	public void push(Entity entity) {
		Vec3 thisMomentum = this.getDeltaMovement();
		Vec3 otherMomentum = entity.getDeltaMovement();
		super.push(entity);
		AnimaliaCollisionPush.applyResistance(this, thisMomentum);
		AnimaliaCollisionPush.applyResistance(entity, otherMomentum);
	}

	@Override
	protected void doPush(Entity entity) {
		// Pushing of other entities is delegated entirely to AnimaliaCollisionPush.pushOther.
		AnimaliaCollisionPush.pushOther(this, entity);
	}

	/**
	 * Spawns only on grass or podzol with enough light, using the standard animal light check.
	 */
	public static boolean checkHippoSpawnRules(EntityType<Hippo> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		BlockState support = level.getBlockState(pos.below());
		return (support.is(Blocks.GRASS_BLOCK) || support.is(Blocks.PODZOL))
				&& isBrightEnoughToSpawn(level, pos);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		// Amphibious navigation lets paths run through water as well as over land.
		return new AmphibiousPathNavigation(this, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_BEHAVIOR_STATE, HippoBehaviorState.IDLE.ordinal());
		builder.define(DATA_TEMPT_SNIFFING, false);
		builder.define(DATA_ACTION_STATE, HippoActionState.NONE.ordinal());
		builder.define(DATA_ACTION_SEQUENCE, 0);
	}

	/**
	 * Lower numbers win when goals compete for the same controls: floating beats stomping,
	 * stomping beats melee, and feeding beats warning. The target goal takes attackers, ignoring
	 * damage from other hippos.
	 */
	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new HippoFloatGoal(this));
		this.goalSelector.addGoal(1, new HippoStompGoal(this));
		this.goalSelector.addGoal(2, new HippoMeleeAttackGoal(this));
		this.goalSelector.addGoal(3, new HippoMoveToFoodGoal(this));
		this.goalSelector.addGoal(4, new HippoWarningGoal(this));
		this.goalSelector.addGoal(5, new BreedGoal(this, 1.0));
		this.goalSelector.addGoal(6, new HippoTemptGoal(this, 1.0, FOOD, false));
		this.goalSelector.addGoal(7, new FollowParentGoal(this, FOLLOW_PARENT_SPEED_MODIFIER));
		this.goalSelector.addGoal(8, new HippoWaterMovementGoal(this));
		this.goalSelector.addGoal(9, new HippoRandomStrollGoal(this, PASSIVE_SPEED_MODIFIER));
		this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0f));
		this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Hippo.class));
	}

	@Override
	protected float getWaterSlowDown() {
		return WATER_SPEED_MULTIPLIER;
	}

	@Override
	public int getMaxAirSupply() {
		return MAX_AIR_SUPPLY_TICKS;
	}

	/**
	 * True only when in water or a bubble column and air has fallen to 240 ticks or less.
	 */
	public boolean needsAir() {
		return this.isInWaterOrBubble() && this.getAirSupply() <= LOW_AIR_THRESHOLD_TICKS;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return ModSounds.HIPPO_IDLE.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource) {
		return ModSounds.HIPPO_DAMAGE.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModSounds.HIPPO_DEATH.get();
	}

	/**
	 * Left empty so vanilla footsteps never play; tickLandStepSounds times steps to the animation
	 * loops.
	 */
	@Override
	protected void playStepSound(BlockPos pos, BlockState blockState) {
		// Step sounds are played from tickLandStepSounds instead.
	}

	/**
	 * Order matters on the server. Attributes update before the action tick, so an age change
	 * affects this tick. The water-entry edge commits to water for 80 ticks and, without a target,
	 * drops the current path and water goal before the controller picks new behavior.
	 */
	@Override
	public void aiStep() {
		super.aiStep();
		boolean inWaterOrBubble = this.isInWaterOrBubble();

		if (!this.level().isClientSide) {
			this.updateAgeScaledAttributes();
			this.tickActionState();

			if (inWaterOrBubble && !this.wasInWaterOrBubble) {
				this.memory.setWaterEntryCooldownTicks(WATER_ENTRY_COMMIT_TICKS);
				if (this.getTarget() == null) {
					this.getNavigation().stop();
					this.clearWaterMoveTarget();
				}
			}

			this.behaviorController.tickServer();
			this.tickLandStepSounds();
			this.warningFearHandler.tickServer(this);
		}

		// Runs on both sides. Leaving water ends any dive and clears the water target, so a later
		// return starts fresh.
		if (inWaterOrBubble) {
			this.waterLogic.update(this);
		} else {
			this.memory.stopDive();
			this.clearWaterMoveTarget();
		}

		// Stored last so the next tick can detect a new entry into water.
		this.wasInWaterOrBubble = inWaterOrBubble;
	}

	public boolean isFood(ItemStack stack) {
		return FOOD.test(stack);
	}

	/**
	 * A glass bottle on an adult fills with sweat. The client returns SUCCESS at once, and the
	 * server returns CONSUME even while on cooldown, so the bottle is kept without being filled.
	 * Any other item falls through to vanilla feeding and breeding.
	 */
	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack heldStack = player.getItemInHand(hand);
		if (!this.isBaby() && heldStack.is(Items.GLASS_BOTTLE)) {
			if (this.level().isClientSide) {
				return InteractionResult.SUCCESS;
			}
			if (this.level().getGameTime() < this.sweatCooldownEnd) {
				return InteractionResult.CONSUME;
			}
			ItemStack filledBottle = new ItemStack(ModItems.HIPPOPOTAMUS_SWEAT_BOTTLE.get());
			// createFilledResult swaps or adds the filled bottle depending on stack size and game
			// mode.
			player.setItemInHand(hand, ItemUtils.createFilledResult(heldStack, player, filledBottle));
			this.sweatCooldownEnd = this.level().getGameTime() + SWEAT_COLLECTION_COOLDOWN_TICKS;
			this.playSound(SoundEvents.BOTTLE_FILL, 1.0f, 0.9f + this.random.nextFloat() * 0.2f);
			this.gameEvent(GameEvent.FLUID_PICKUP, player);
			if (player instanceof ServerPlayer serverPlayer) {
				ForgeEventBusEvents.awardAnimaliaAdvancement(serverPlayer,
						ForgeEventBusEvents.HIPPOALLERGENIC_ADVANCEMENT, "collected_hippopotamus_sweat");
			}
			// Collecting from a hippo that has not pacified this player makes it retaliate and
			// grants the anger advancement.
			if (!this.isPacifiedFor(player)) {
				this.retaliateAgainst(player);
				this.awardAngerAdvancement(player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
			}
			return InteractionResult.CONSUME;
		}

		return super.mobInteract(player, hand);
	}

	@Override
	@Nullable
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
		// Only a baby flag is set; nothing is taken from either parent.
		Hippo child = ModEntities.HIPPO.get().create(level);
		if (child != null) {
			child.setBaby(true);
		}
		return child;
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
		// A natural or chunk-generation spawn becomes a baby only if an adult is within 12 blocks
		// and a 1-in-10 roll succeeds; other spawn types always stay adult.
		if (this.canSpawnNaturallyAsBaby(spawnType)
				&& this.hasNearbyAdultForNaturalBabySpawn(level)
				&& this.random.nextInt(BABY_CHANCE) == 0) {
			this.setBaby(true);
		}
		return data;
	}

	private boolean canSpawnNaturallyAsBaby(MobSpawnType spawnType) {
		return spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
	}

	/**
	 * Searches the own box grown by 12 blocks for a living adult other than this one.
	 */
	private boolean hasNearbyAdultForNaturalBabySpawn(ServerLevelAccessor level) {
		return !level.getEntitiesOfClass(
				Hippo.class,
				this.getBoundingBox().inflate(NATURAL_BABY_NEARBY_ADULT_RADIUS),
				hippo -> hippo != this && hippo.isAlive() && !hippo.isBaby()).isEmpty();
	}

	/**
	 * Vanilla melee calls this; instead of dealing damage now it only starts the timed bite, which
	 * applyCommittedBite resolves later.
	 */
	@Override
	public boolean doHurtTarget(Entity target) {
		return target instanceof LivingEntity livingTarget && this.startBiteAttack(livingTarget);
	}

	/**
	 * Server only, and refused while any other action runs or the target fails
	 * isValidCombatTarget. Storing both UUID and reference lets the hit find the target again
	 * later.
	 */
	public boolean startBiteAttack(LivingEntity target) {
		if (this.level().isClientSide || this.getActionState() != HippoActionState.NONE || !this.isValidCombatTarget(target)) {
			return false;
		}
		this.biteTargetUuid = target.getUUID();
		this.cachedBiteTarget = target;
		this.startAction(HippoActionState.BITE, BITE_ACTION_DURATION_TICKS);
		return true;
	}

	/**
	 * Each tick raises the elapsed count, fires the matching event tick, then lowers the remaining
	 * count. Example bite: start with 7 remaining; damage on elapsed 5; finishAction on the
	 * seventh tick. A stomp is cancelled outright if the hippo enters water mid-action.
	 */
	private void tickActionState() {
		if (this.actionTicks <= 0) {
			return;
		}

		this.actionElapsedTicks += 1;
		HippoActionState actionState = this.getActionState();
		if (actionState == HippoActionState.STOMP && this.isInWaterOrBubble()) {
			this.stopStompAttack();
			return;
		}

		if (actionState == HippoActionState.BITE && this.actionElapsedTicks == BITE_DAMAGE_TICK) {
			this.applyCommittedBite();
		} else if (actionState == HippoActionState.STOMP && this.actionElapsedTicks == STOMP_DAMAGE_TICK) {
			this.applyStompAttack();
		} else if (actionState == HippoActionState.EAT_LAND && this.actionElapsedTicks == EAT_LAND_CONSUME_TICK) {
			this.consumeEatingBlock();
		} else if (actionState == HippoActionState.EAT_SEAGRASS && this.actionElapsedTicks == EAT_SEAGRASS_CONSUME_TICK) {
			this.consumeEatingBlock();
		}

		this.actionTicks -= 1;
		if (this.actionTicks <= 0) {
			this.finishAction();
		}
	}

	/**
	 * The target is checked again at the damage tick for validity, level, forward reach and line
	 * of sight, so stepping out of the jaw area during the wind-up avoids the hit.
	 * super.doHurtTarget is used because the override would only start another bite.
	 */
	private void applyCommittedBite() {
		LivingEntity target = this.resolveBiteTarget();
		if (target == null
				|| !this.isValidCombatTarget(target)
				|| target.level() != this.level()
				|| !this.isTargetWithinBiteReach(target)
				|| !this.hasLineOfSight(target)) {
			return;
		}

		boolean hurt = super.doHurtTarget(target);
		if (!hurt) {
			return;
		}

		// The anger advancement is only given for survival players actually hurt by the bite.
		if (target instanceof ServerPlayer player && !player.isCreative() && !player.isSpectator()) {
			this.awardAngerAdvancement(player);
		}
		this.playSound(ModSounds.HIPPO_ATTACK.get(), 0.9f, 0.9f + this.random.nextFloat() * 0.2f);
	}

	/**
	 * Returns the cached reference until it is removed, then looks the UUID up again. On a client,
	 * or without a UUID, it returns null.
	 */
	@Nullable
	private LivingEntity resolveBiteTarget() {
		if (this.cachedBiteTarget != null && !this.cachedBiteTarget.isRemoved()) {
			return this.cachedBiteTarget;
		}
		if (this.biteTargetUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
			return null;
		}

		Entity target = serverLevel.getEntity(this.biteTargetUuid);
		if (target instanceof LivingEntity livingTarget) {
			this.cachedBiteTarget = livingTarget;
			return livingTarget;
		}
		return null;
	}

	@Nullable
	public LivingEntity getCommittedBiteTarget() {
		// Null whenever no bite action is running, even if a target is still cached.
		return this.isBiting() ? this.resolveBiteTarget() : null;
	}

	/**
	 * Negative durations clamp to zero, and a zero duration leaves the action NONE. The sequence
	 * is bumped in either case.
	 */
	private void startAction(HippoActionState state, int durationTicks) {
		this.actionElapsedTicks = 0;
		this.actionTicks = Math.max(0, durationTicks);
		this.setActionState(this.actionTicks > 0 ? state : HippoActionState.NONE);
		this.entityData.set(DATA_ACTION_SEQUENCE, this.entityData.get(DATA_ACTION_SEQUENCE) + 1);
	}

	/**
	 * Clears every per-action field, so no bite or eating data carries into the next action.
	 */
	private void finishAction() {
		this.actionTicks = 0;
		this.actionElapsedTicks = 0;
		this.biteTargetUuid = null;
		this.cachedBiteTarget = null;
		this.clearEatingActionTarget();
		this.setActionState(HippoActionState.NONE);
	}

	/**
	 * The block must still be loaded, be the same block type as the snapshot, and still match the
	 * food type. destroyBlock runs without drops, and nothing further happens if it reports
	 * failure. Eating a pacify melon also completes pacification for the stored player and removes
	 * the tracker entry.
	 */
	private void consumeEatingBlock() {
		if (this.eatingBlockPos == null
				|| this.expectedEatingBlockState == null
				|| this.eatingFoodType == null
				|| !this.level().isLoaded(this.eatingBlockPos)) {
			return;
		}

		BlockState currentState = this.level().getBlockState(this.eatingBlockPos);
		if (!currentState.is(this.expectedEatingBlockState.getBlock())
				|| !this.isMatchingFood(currentState, this.eatingFoodType)) {
			return;
		}

		if (!this.level().destroyBlock(this.eatingBlockPos, false, this)) {
			return;
		}
		if (this.level() instanceof ServerLevel serverLevel) {
			serverLevel.gameEvent(this, GameEvent.BLOCK_DESTROY, this.eatingBlockPos);
		}

		this.behaviorController.onFoodBlockEaten(currentState, this.eatingFoodType);
		if (this.eatingFoodType == HippoFoodTargetType.PACIFY_MELON) {
			this.behaviorController.completePacifyMelon(this.eatingPacifyPlayerUuid);
			HippoPlacedMelonTracker.consumePlacedMelon(this.level(), this.eatingBlockPos);
		}
	}

	/**
	 * Exhaustive over the three food types, each mapped to its HippoSensors predicate.
	 */
	private boolean isMatchingFood(BlockState state, HippoFoodTargetType foodType) {
		return switch (foodType) {
			case LAND -> HippoSensors.isLandFood(state);
			case SEAGRASS -> HippoSensors.isSeagrassFood(state);
			case PACIFY_MELON -> HippoSensors.isPacifyMelonFood(state);
		};
	}

	private void clearEatingActionTarget() {
		this.eatingBlockPos = null;
		this.expectedEatingBlockState = null;
		this.eatingFoodType = null;
		this.eatingPacifyPlayerUuid = null;
	}

	/**
	 * Pacifications are written only when the list is non-empty, and the sweat cooldown only while
	 * it still lies in the future.
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.remove(TAG_PACIFIED_PLAYER);
		tag.remove(TAG_PACIFIED_TICKS);
		tag.remove(TAG_PACIFIED_PLAYERS);
		CompoundTag pacificationsTag = this.memory.savePacifications();
		if (!pacificationsTag.isEmpty()) {
			tag.put(TAG_PACIFIED_PLAYERS, pacificationsTag);
		}
		if (this.sweatCooldownEnd > this.level().getGameTime()) {
			tag.putLong(TAG_SWEAT_COOLDOWN_END, this.sweatCooldownEnd);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		// Pacifications are cleared first so loading never merges with earlier state. A missing
		// cooldown tag reads as 0, which is never above the current game time.
		super.readAdditionalSaveData(tag);
		this.memory.clearPacifications();
		if (tag.contains(TAG_PACIFIED_PLAYERS, 10)) {
			this.memory.loadPacifications(tag.getCompound(TAG_PACIFIED_PLAYERS));
		} else if (tag.hasUUID(TAG_PACIFIED_PLAYER)) {
			this.memory.pacifyFor(tag.getUUID(TAG_PACIFIED_PLAYER), tag.getInt(TAG_PACIFIED_TICKS));
		}
		this.sweatCooldownEnd = tag.getLong(TAG_SWEAT_COOLDOWN_END);
	}

	public boolean isBiting() {
		return this.getActionState() == HippoActionState.BITE;
	}

	public boolean isBiteAnimationActive() {
		return this.isBiting();
	}

	/**
	 * Tests whether the target box overlaps a rectangle in front of the hippo. Vertically the
	 * boxes must overlap with 0.65 slack. Horizontally the target centre and half extent are
	 * projected onto the forward and side axes. Example: adult facing yaw 0, a 0.6-wide target
	 * centred 3.0 ahead and 0.2 aside. Forward span 2.7 to 3.3 overlaps 0 to 2.95. Side 0.2 is
	 * within 0.55 + 0.3, so it is in reach.
	 */
	public boolean isTargetWithinBiteReach(@Nullable LivingEntity target) {
		if (target == null) {
			return false;
		}

		AABB targetBounds = target.getBoundingBox();
		AABB verticalReach = this.getBoundingBox().inflate(0.0, BITE_VERTICAL_REACH, 0.0);
		if (targetBounds.maxY <= verticalReach.minY || targetBounds.minY >= verticalReach.maxY) {
			return false;
		}

		// At yaw 0, forward is (0, 1), along +Z. The side axis is forward turned a quarter turn;
		// its sign does not matter because only absolute values are compared.
		double yawRadians = this.getYRot() * Mth.DEG_TO_RAD;
		double forwardX = -Mth.sin((float)yawRadians);
		double forwardZ = Mth.cos((float)yawRadians);
		double rightX = forwardZ;
		double rightZ = -forwardX;

		double targetCenterX = (targetBounds.minX + targetBounds.maxX) * 0.5;
		double targetCenterZ = (targetBounds.minZ + targetBounds.maxZ) * 0.5;
		double targetHalfX = targetBounds.getXsize() * 0.5;
		double targetHalfZ = targetBounds.getZsize() * 0.5;
		double deltaX = targetCenterX - this.getX();
		double deltaZ = targetCenterZ - this.getZ();

		double forwardCenter = deltaX * forwardX + deltaZ * forwardZ;
		double forwardExtent = Math.abs(forwardX) * targetHalfX + Math.abs(forwardZ) * targetHalfZ;
		double forwardReach = this.isBaby() ? BABY_BITE_FORWARD_REACH : ADULT_BITE_FORWARD_REACH;
		// The target's forward interval must overlap the range from the entity position to the
		// reach distance.
		if (forwardCenter + forwardExtent < 0.0 || forwardCenter - forwardExtent > forwardReach) {
			return false;
		}

		double sideCenter = deltaX * rightX + deltaZ * rightZ;
		double sideExtent = Math.abs(rightX) * targetHalfX + Math.abs(rightZ) * targetHalfZ;
		double halfWidth = this.isBaby() ? BABY_BITE_HALF_WIDTH : ADULT_BITE_HALF_WIDTH;
		return Math.abs(sideCenter) <= halfWidth + sideExtent;
	}

	public double getAttackSpeedModifier() {
		return this.isBaby() ? BABY_ATTACK_SPEED_MODIFIER : ATTACK_SPEED_MODIFIER;
	}

	/**
	 * Advances the loop clock, plays a step for each step time crossed this tick, then wraps the
	 * clock. Example walk at speed 1.0: 0.45 goes to 0.50, crossing 0.5, so one step plays.
	 * Stopping resets the clock, so the next walk starts from its beginning.
	 */
	private void tickLandStepSounds() {
		int mode = this.getLandStepSoundMode();
		if (mode == STEP_SOUND_NONE) {
			this.stepSoundMode = STEP_SOUND_NONE;
			this.stepSoundLoopTime = 0.0;
			return;
		}

		if (this.stepSoundMode != mode) {
			this.stepSoundMode = mode;
			this.stepSoundLoopTime = 0.0;
		}

		// Playback speed is smoothed toward the land target, so step timing follows the same speed
		// scaling as the walk and run animations.
		double loopLength = mode == STEP_SOUND_RUN ? RUN_STEP_LOOP_SECONDS : WALK_STEP_LOOP_SECONDS;
		double[] stepTimes = mode == STEP_SOUND_RUN ? RUN_STEP_SOUND_TIMES : WALK_STEP_SOUND_TIMES;
		this.stepSoundPlaybackSpeed = AnimaliaLocomotionPlayback.smooth(
				this.stepSoundPlaybackSpeed,
				this.getLandLocomotionPlaybackTarget(1.0));
		double previousTime = this.stepSoundLoopTime;
		double nextTime = previousTime + STEP_SOUND_TICK_SECONDS * this.stepSoundPlaybackSpeed;
		for (double stepTime : stepTimes) {
			if (this.crossedStepTime(previousTime, nextTime, stepTime, loopLength)) {
				this.playHippoStepSound();
			}
		}
		this.stepSoundLoopTime = nextTime % loopLength;
	}

	/**
	 * No steps in water, in the air, while stomping, or below the stop threshold. Chase and bite
	 * states run. Wandering or moving above the start threshold walks; a speed between the
	 * thresholds outside wander gives none.
	 */
	private int getLandStepSoundMode() {
		if (this.isInWaterOrBubble() || !this.onGround() || this.isStomping()) {
			return STEP_SOUND_NONE;
		}

		double speedSqr = this.getDeltaMovement().horizontalDistanceSqr();
		if (speedSqr < LOCOMOTION_STOP_SPEED_SQR) {
			return STEP_SOUND_NONE;
		}

		HippoBehaviorState behaviorState = this.getBehaviorState();
		if (behaviorState == HippoBehaviorState.CHASE_ATTACK
				|| behaviorState == HippoBehaviorState.BITE_ATTACK) {
			return STEP_SOUND_RUN;
		}

		if (behaviorState == HippoBehaviorState.WANDER || speedSqr >= LOCOMOTION_START_SPEED_SQR) {
			return STEP_SOUND_WALK;
		}

		return STEP_SOUND_NONE;
	}

	/**
	 * Without a wrap, a step counts if it lies in (previous, next]. With a wrap it counts if it
	 * lies in (previous, loop end] or in (0, wrapped]. Example run loop 0.4167 at double speed:
	 * 0.40 to 0.50 wraps to 0.0833, so the 0.08 step plays.
	 */
	private boolean crossedStepTime(double previousTime, double nextTime, double stepTime, double loopLength) {
		if (nextTime <= loopLength) {
			return previousTime < stepTime && nextTime >= stepTime;
		}

		double wrappedTime = nextTime - loopLength;
		return (previousTime < stepTime && loopLength >= stepTime)
				|| (stepTime > 0.0 && wrappedTime >= stepTime);
	}

	private void playHippoStepSound() {
		this.playSound(ModSounds.HIPPO_STEP.get(), 0.55f, 0.85f + this.random.nextFloat() * 0.15f);
	}

	public boolean isPacifiedFor(Player player) {
		return this.memory.isPacifiedFor(player);
	}

	public boolean isFrightenedAnimal(LivingEntity entity) {
		return this.warningFearHandler.isFrightened(entity);
	}

	/**
	 * Only a baby in water searches. It picks the nearest living adult whose centre is strictly
	 * closer than 18 blocks, excluding candidates in the box corners beyond that distance.
	 */
	@Nullable
	public Hippo findNearbyAdultForBabyWaterFollow() {
		if (!this.isBaby() || !this.isInWaterOrBubble()) {
			return null;
		}

		Hippo nearest = null;
		double nearestDistanceSqr = BABY_WATER_PARENT_FOLLOW_RADIUS * BABY_WATER_PARENT_FOLLOW_RADIUS;
		for (Hippo hippo : this.level().getEntitiesOfClass(
				Hippo.class,
				this.getBoundingBox().inflate(BABY_WATER_PARENT_FOLLOW_RADIUS),
				candidate -> candidate != this && candidate.isAlive() && !candidate.isBaby())) {
			double distanceSqr = this.distanceToSqr(hippo);
			if (distanceSqr < nearestDistanceSqr) {
				nearestDistanceSqr = distanceSqr;
				nearest = hippo;
			}
		}
		return nearest;
	}

	/**
	 * Babies turn at 32 degrees per call against 16 for adults, so they track chase targets more
	 * tightly.
	 */
	public void faceChaseTarget(LivingEntity target) {
		this.faceTarget(target, this.isBaby() ? BABY_CHASE_BODY_YAW_CHANGE : CHASE_BODY_YAW_CHANGE);
	}

	public void faceWarningTarget(LivingEntity target) {
		this.faceTarget(target, WARNING_BODY_YAW_CHANGE);
	}

	public void faceWaterMovementDirection(Vec3 direction) {
		this.faceWaterMovementDirection(direction,
				this.isBottomBehaviorActive() ? BOTTOM_WATER_BODY_YAW_CHANGE : WATER_BODY_YAW_CHANGE);
	}

	public void faceWaterMovementDirection(Vec3 direction, float maxYawChange) {
		// Directions shorter than 0.01 blocks horizontally leave the heading as it is.
		if (direction.horizontalDistanceSqr() < 1.0e-4) {
			return;
		}
		// atan2(-x, z) gives the yaw convention used by entities: +Z is 0 degrees and +X is -90.
		// approachDegrees moves at most maxYawChange toward it across the wrap.
		float wantedYaw = (float)(Mth.atan2(-direction.x, direction.z) * Mth.RAD_TO_DEG);
		float nextYaw = Mth.approachDegrees(this.getYRot(), wantedYaw, maxYawChange);
		this.setYRot(nextYaw);
		this.yBodyRot = nextYaw;
		this.yHeadRot = Mth.approachDegrees(this.yHeadRot, nextYaw, maxYawChange);
	}

	/**
	 * Other hippos never qualify. Players must be in survival, not pacified toward this hippo, and
	 * within 32 blocks. Other mobs must not be frightened by the fear handler and must be within
	 * the same distance.
	 */
	public boolean isValidCombatTarget(@Nullable LivingEntity target) {
		if (target == null
				|| !target.isAlive()
				|| target.isRemoved()
				|| target == this
				|| target instanceof Hippo) {
			return false;
		}
		if (target instanceof Player player) {
			return !player.isCreative()
					&& !player.isSpectator()
					&& !this.isPacifiedFor(player)
					&& this.distanceToSqr(player) <= TARGET_FORGET_DISTANCE_SQR;
		}
		return !this.isFrightenedAnimal(target)
				&& this.distanceToSqr(target) <= TARGET_FORGET_DISTANCE_SQR;
	}

	/**
	 * A baby only fights back against the attacker stored as its retaliation target; adults accept
	 * any valid combat target.
	 */
	public boolean canRetaliateAgainst(@Nullable LivingEntity attacker) {
		return this.isValidCombatTarget(attacker)
				&& (!this.isBaby() || this.memory.isBabyRetaliationTarget(attacker));
	}

	/**
	 * A looser check than isValidCombatTarget, with no distance, pacification or fear limits. It
	 * decides whether being attacked clears pacification and current plans.
	 */
	private boolean canRetaliateAgainstAttacker(@Nullable LivingEntity attacker) {
		if (attacker == null
				|| !attacker.isAlive()
				|| attacker.isRemoved()
				|| attacker == this
				|| attacker instanceof Hippo) {
			return false;
		}

		return !(attacker instanceof Player player) || (!player.isCreative() && !player.isSpectator());
	}

	private void faceTarget(LivingEntity target, float maxYawChange) {
		double dx = target.getX() - this.getX();
		double dz = target.getZ() - this.getZ();
		if (dx * dx + dz * dz < 1.0e-4) {
			return;
		}
		float wantedYaw = (float)(Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
		float nextYaw = Mth.approachDegrees(this.getYRot(), wantedYaw, maxYawChange);
		this.setYRot(nextYaw);
		this.yBodyRot = nextYaw;
		this.yHeadRot = Mth.approachDegrees(this.yHeadRot, nextYaw, maxYawChange);
	}

	public boolean isStomping() {
		return this.getActionState() == HippoActionState.STOMP;
	}

	/**
	 * Adults on land only, with no action running. The caller's cooldown is stored before the
	 * stomp starts.
	 */
	public boolean startStompAttack(int cooldownTicks) {
		if (this.level().isClientSide
				|| this.isBaby()
				|| this.isInWaterOrBubble()
				|| this.getActionState() != HippoActionState.NONE) {
			return false;
		}

		this.memory.setStompCooldownTicks(cooldownTicks);
		this.startAction(HippoActionState.STOMP, STOMP_ACTION_DURATION_TICKS);
		return true;
	}

	public void stopStompAttack() {
		if (!this.level().isClientSide && this.getActionState() == HippoActionState.STOMP) {
			this.finishAction();
		}
	}

	/**
	 * Plays the stomp sound, hurts every eligible entity in the stomp area for 4 mob-attack
	 * damage, then sends the dust particles.
	 */
	public void applyStompAttack() {
		if (this.level().isClientSide) {
			return;
		}

			this.playSound(ModSounds.HIPPO_STOMP.get(), 1.0f, 0.9f + this.random.nextFloat() * 0.15f);

		AABB damageArea = this.getBoundingBox().inflate(STOMP_RADIUS, STOMP_VERTICAL_REACH, STOMP_RADIUS);
		// Pacified players and frightened animals are not excluded here; only self, the dead,
		// hippos, and creative or spectator players are skipped.
		for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, damageArea, this::canDamageWithStomp)) {
			if (this.isTargetWithinStompRange(target)) {
				target.hurt(this.damageSources().mobAttack(this), (float)STOMP_DAMAGE);
			}
		}

		this.spawnStompDust();
	}

	private boolean canDamageWithStomp(LivingEntity target) {
		if (target == this || !target.isAlive() || target instanceof Hippo) {
			return false;
		}
		return !(target instanceof Player player) || (!player.isCreative() && !player.isSpectator());
	}

	/**
	 * Intersects the target box with the same grown box used for the stomp query.
	 */
	public boolean isTargetWithinStompRange(@Nullable LivingEntity target) {
		return target != null
				&& this.getBoundingBox().inflate(STOMP_RADIUS, STOMP_VERTICAL_REACH, STOMP_RADIUS).intersects(target.getBoundingBox());
	}

	/**
	 * Sends 28 bursts at random points within a 3-block disc. Because the radius is uniform,
	 * points cluster near the centre. Each burst sends 4 dirt particles and 2 poof particles, 0.08
	 * above the feet.
	 */
	private void spawnStompDust() {
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		for (int i = 0; i < STOMP_DUST_BURSTS; i++) {
			double angle = this.random.nextDouble() * Math.PI * 2.0;
			double radius = this.random.nextDouble() * STOMP_RADIUS;
			double x = this.getX() + Math.cos(angle) * radius;
			double z = this.getZ() + Math.sin(angle) * radius;
			double y = this.getY() + 0.08;
			serverLevel.sendParticles(
					new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
					x,
					y,
					z,
					4,
					0.16,
					0.03,
					0.16,
					0.05);
			serverLevel.sendParticles(ParticleTypes.POOF, x, y + 0.05, z, 2, 0.12, 0.04, 0.12, 0.01);
		}
	}

	public HippoBehaviorState getBehaviorState() {
		return HippoBehaviorState.byId(this.entityData.get(DATA_BEHAVIOR_STATE));
	}

	public HippoActionState getActionState() {
		return HippoActionState.byId(this.entityData.get(DATA_ACTION_STATE));
	}

	/**
	 * Writes the synced value only when it differs from the current one.
	 */
	private void setActionState(HippoActionState state) {
		if (this.getActionState() != state) {
			this.entityData.set(DATA_ACTION_STATE, state.ordinal());
		}
	}

	public void setBehaviorState(HippoBehaviorState state) {
		if (this.getBehaviorState() != state) {
			this.entityData.set(DATA_BEHAVIOR_STATE, state.ordinal());
		}
	}

	/**
	 * Passive goals such as strolling may run only in the IDLE or WANDER behavior states.
	 */
	public boolean canUsePassiveMovementGoal() {
		HippoBehaviorState state = this.getBehaviorState();
		return state == HippoBehaviorState.IDLE || state == HippoBehaviorState.WANDER;
	}

	public boolean isBottomBehaviorActive() {
		HippoBehaviorState state = this.getBehaviorState();
		return state == HippoBehaviorState.BOTTOM_IDLE || state == HippoBehaviorState.BOTTOM_WALK;
	}

	/**
	 * Requires an adult in water and the active bottom-step flag from the water logic.
	 */
	public boolean isBottomStepActive() {
		return !this.isBaby() && this.isInWaterOrBubble() && this.waterLogic.isBottomStepActive();
	}

	public boolean isSurfacingForAir() {
		return this.getBehaviorState() == HippoBehaviorState.SURFACE_FOR_AIR;
	}

	public boolean isDivingForWaterBehavior() {
		return this.memory.isDiving();
	}

	/**
	 * The memory cooldown must allow it and at least 900 ticks of air must remain.
	 */
	public boolean canStartWaterDive() {
		return this.memory.canStartDive() && this.getAirSupply() >= DIVE_READY_AIR_SUPPLY_TICKS;
	}

	public void startWaterDive() {
		// Passes the 320-tick dive length and the 700-tick cooldown to memory.
		this.memory.startDive(DIVE_DURATION_TICKS, DIVE_COOLDOWN_TICKS);
	}

	public void stopWaterDive() {
		this.memory.stopDive();
	}

	public boolean canStartWaterExit() {
		return this.memory.canStartWaterExit();
	}

	public void startWaterExitCooldown() {
		this.memory.setWaterExitCooldownTicks(WATER_EXIT_COOLDOWN_TICKS);
	}

	public boolean canStartWaterMovement() {
		return this.memory.canStartWaterMovement();
	}

	public boolean isWaterMovementResting() {
		return this.memory.isWaterMovementResting();
	}

	public void startWaterMovementRest() {
		this.memory.setWaterMovementRestTicks(WATER_MOVEMENT_REST_TICKS);
	}

	@Nullable
	public Vec3 getWaterMoveTarget() {
		return this.waterMoveTarget;
	}

	public boolean isWaterExitTarget() {
		return this.waterExitTarget;
	}

	/**
	 * The exit flag is forced false when the target is null, so a cleared target never reads as an
	 * exit.
	 */
	public void setWaterMoveTarget(@Nullable Vec3 target, boolean exitTarget) {
		this.waterMoveTarget = target;
		this.waterExitTarget = target != null && exitTarget;
	}

	public void clearWaterMoveTarget() {
		this.waterMoveTarget = null;
		this.waterExitTarget = false;
	}

	@Nullable
	public LivingEntity getWarningTarget() {
		return this.memory.warningTarget();
	}

	@Nullable
	public BlockPos getFoodTargetPos() {
		return this.memory.foodTargetPos();
	}

	@Nullable
	public HippoFoodTargetType getFoodTargetType() {
		return this.memory.foodTargetType();
	}

	public void clearFoodTarget() {
		this.memory.clearFoodTarget();
	}

	/**
	 * Server only, while idle, and only on a loaded block that matches the requested food. A plain
	 * land melon that the tracker links to a valid owner becomes a pacify melon for that owner.
	 * Otherwise the pacify player comes from memory. The food target is cleared and navigation
	 * stopped, so the hippo stays on the block while eating.
	 */
	public boolean startEatingBlock(BlockPos target, HippoFoodTargetType foodType) {
		if (this.level().isClientSide || this.getActionState() != HippoActionState.NONE || !this.level().isLoaded(target)) {
			return false;
		}

		BlockState state = this.level().getBlockState(target);
		if (!this.isMatchingFood(state, foodType)) {
			return false;
		}

		HippoFoodTargetType resolvedFoodType = foodType;
		UUID pacifyPlayerUuid = foodType == HippoFoodTargetType.PACIFY_MELON ? this.memory.pacifyMelonPlayerUuid() : null;
		if (foodType == HippoFoodTargetType.LAND && state.is(Blocks.MELON)) {
			UUID placedMelonOwner = HippoPlacedMelonTracker.getValidPlacedMelonOwner(this.level(), target);
			if (placedMelonOwner != null) {
				resolvedFoodType = HippoFoodTargetType.PACIFY_MELON;
				pacifyPlayerUuid = placedMelonOwner;
			}
		}

		this.eatingBlockPos = target.immutable();
		this.expectedEatingBlockState = state;
		this.eatingFoodType = resolvedFoodType;
		this.eatingPacifyPlayerUuid = pacifyPlayerUuid;
		this.memory.clearFoodTarget();
		this.getNavigation().stop();
		// Pacify melons use the 30-tick land action; only seagrass gets the 34-tick seagrass
		// action.
		HippoActionState actionState = resolvedFoodType == HippoFoodTargetType.SEAGRASS
				? HippoActionState.EAT_SEAGRASS
				: HippoActionState.EAT_LAND;
		int durationTicks = actionState == HippoActionState.EAT_SEAGRASS
				? EAT_SEAGRASS_ACTION_DURATION_TICKS
				: EAT_LAND_ACTION_DURATION_TICKS;
		this.startAction(actionState, durationTicks);
		return true;
	}

	public boolean isEatingBlock() {
		HippoActionState actionState = this.getActionState();
		return actionState == HippoActionState.EAT_LAND || actionState == HippoActionState.EAT_SEAGRASS;
	}

	public boolean isEatingPacifyMelon() {
		// eatingFoodType is only set on the server, so this can only report true there.
		return this.isEatingBlock() && this.eatingFoodType == HippoFoodTargetType.PACIFY_MELON;
	}

	public boolean isEatingSeagrass() {
		return this.getActionState() == HippoActionState.EAT_SEAGRASS;
	}

	public void stopEatingBlock() {
		if (!this.level().isClientSide && this.isEatingBlock()) {
			this.finishAction();
		}
	}

	/**
	 * Creative and spectator players, and a null player, get nothing.
	 */
	public void awardAngerAdvancement(@Nullable ServerPlayer player) {
		if (player == null || player.isCreative() || player.isSpectator()) {
			return;
		}
		ForgeEventBusEvents.awardAnimaliaAdvancement(
					player,
					ForgeEventBusEvents.ANGER_HIPPO_ADVANCEMENT,
					"angered_hippo");
	}

	public void awardPacifyAdvancement(@Nullable ServerPlayer player) {
		if (player == null) {
			return;
		}
			ForgeEventBusEvents.awardAnimaliaAdvancement(
					player,
					ForgeEventBusEvents.PACIFY_HIPPO_ADVANCEMENT,
					"pacified_hippo");
	}

	/**
	 * Babies eating seagrass use the ordinary eat animation instead of the bottom one.
	 */
	public boolean isEatingSeagrassOnBottom() {
		return !this.isBaby() && this.isEatingSeagrass();
	}

	/**
	 * True while the synced tempt flag is set, while seeking a melon, or while seeking food whose
	 * loaded target block is large land food.
	 */
	public boolean isSniffingForLargeFood() {
		HippoBehaviorState state = this.getBehaviorState();
		if (this.entityData.get(DATA_TEMPT_SNIFFING)) {
			return true;
		}
		if (state == HippoBehaviorState.SEEK_MELON) {
			return true;
		}

		BlockPos target = this.memory.foodTargetPos();
		return state == HippoBehaviorState.SEEK_FOOD
				&& target != null
				&& this.level().isLoaded(target)
				&& HippoSensors.isLargeLandFood(this.level().getBlockState(target));
	}

	public void setTemptSniffing(boolean sniffing) {
		if (this.entityData.get(DATA_TEMPT_SNIFFING) != sniffing) {
			this.entityData.set(DATA_TEMPT_SNIFFING, sniffing);
		}
	}

	/**
	 * Head tracking stays off during bite, stomp and eating, so the head follows those animations.
	 */
	public boolean shouldSuppressHeadTracking() {
		return this.isBiteAnimationActive() || this.isStomping() || this.isEatingBlock();
	}

	@Override
	public void setBaby(boolean baby) {
		super.setBaby(baby);
		// Applies the age-specific attributes at once instead of waiting for the next aiStep.
		this.updateAgeScaledAttributes();
	}

	/**
	 * Runs only when the baby flag differs from the recorded attribute set. If any attribute is
	 * missing, the record is left alone so the next aiStep tries again. Health is capped at the
	 * new maximum. Example: an adult at 120 health turned into a baby drops to 45, while a growing
	 * baby keeps its health under the raised 150 cap.
	 */
	private void updateAgeScaledAttributes() {
		boolean baby = this.isBaby();
		if (this.usingBabyMovementAttribute == baby) {
			return;
		}

		if (this.getAttribute(Attributes.MOVEMENT_SPEED) == null
				|| this.getAttribute(Attributes.MAX_HEALTH) == null
				|| this.getAttribute(Attributes.ARMOR) == null
				|| this.getAttribute(Attributes.ATTACK_DAMAGE) == null) {
			return;
		}

		this.usingBabyMovementAttribute = baby;
		this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(baby ? BABY_WALK_SPEED : WALK_SPEED);
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(baby ? BABY_MAX_HEALTH : MAX_HEALTH);
		this.getAttribute(Attributes.ARMOR).setBaseValue(baby ? BABY_ARMOR : ARMOR);
		this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(baby ? BABY_ATTACK_DAMAGE : ATTACK_DAMAGE);
		if (this.getHealth() > this.getMaxHealth()) {
			this.setHealth(this.getMaxHealth());
		}
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// A successful server-side hit from a living source makes the hippo retaliate, and a hurt
		// calf also calls nearby adults.
		boolean hurt = super.hurt(source, amount);
		if (hurt && !this.level().isClientSide && source.getEntity() instanceof LivingEntity attacker) {
			this.retaliateAgainst(attacker);
			if (this.isBaby()) {
				this.alertNearbyAdultsToCalfAttacker(attacker);
			}
			return true;
		}
		return hurt;
	}

	/**
	 * Clearing the player's pacification comes first; otherwise isValidCombatTarget would still
	 * reject a pacified attacker. Food, eating, warning and fear state are dropped even when the
	 * attacker ends up out of range and is not targeted.
	 */
	private void retaliateAgainst(LivingEntity attacker) {
		if (!this.canRetaliateAgainstAttacker(attacker)) {
			return;
		}

		if (attacker instanceof Player player) {
			this.memory.clearPacification(player.getUUID());
		}

		this.memory.clearFoodTarget();
		this.stopEatingBlock();
		this.memory.clearWarningTarget();
		this.warningFearHandler.clear();
		if (this.isValidCombatTarget(attacker)) {
			// A baby records the attacker so canRetaliateAgainst will accept it later.
			if (this.isBaby()) {
				this.memory.setBabyRetaliationTarget(attacker);
			}
			this.setTarget(attacker);
		}
	}

	/**
	 * The box query is grown by 12 blocks in every direction. The filter then keeps only adults
	 * whose horizontal gap to the calf box is at most 12 blocks, squared as 144.
	 */
	private void alertNearbyAdultsToCalfAttacker(LivingEntity attacker) {
		AABB calfBounds = this.getBoundingBox();
		AABB searchBounds = calfBounds.inflate(CALF_PROTECTION_RADIUS);
		for (Hippo adult : this.level().getEntitiesOfClass(
				Hippo.class,
				searchBounds,
				candidate -> candidate != this && candidate.isAlive() && !candidate.isBaby()
						&& horizontalEdgeDistanceSqr(candidate.getBoundingBox(), calfBounds)
								<= CALF_PROTECTION_RADIUS * CALF_PROTECTION_RADIUS)) {
			adult.onNearbyCalfAttacked(attacker);
		}
	}

	private void onNearbyCalfAttacked(LivingEntity attacker) {
		// An adult already holding a valid target keeps its current fight and ignores the calf's
		// attacker.
		if (this.level().isClientSide || this.isBaby() || !this.isAlive() || this.isValidCombatTarget(this.getTarget())) {
			return;
		}
		if (this.canRetaliateAgainstAttacker(attacker)) {
			this.retaliateAgainst(attacker);
		}
	}

	/**
	 * The per-axis gap is zero when the boxes overlap on that axis. Example: x ranges 0..2 and
	 * 5..6 with overlapping z give a gap of 3 and a result of 9.
	 */
	private static double horizontalEdgeDistanceSqr(AABB first, AABB second) {
		double xGap = Math.max(0.0, Math.max(first.minX - second.maxX, second.minX - first.maxX));
		double zGap = Math.max(0.0, Math.max(first.minZ - second.maxZ, second.minZ - first.maxZ));
		return xGap * xGap + zGap * zGap;
	}

	public boolean isRunningAnimation() {
		HippoBehaviorState behaviorState = this.getBehaviorState();
		return behaviorState == HippoBehaviorState.CHASE_ATTACK || behaviorState == HippoBehaviorState.BITE_ATTACK;
	}

	public boolean isFastSwimmingAnimation() {
		HippoBehaviorState behaviorState = this.getBehaviorState();
		return this.isInWaterOrBubble()
				&& (behaviorState == HippoBehaviorState.CHASE_ATTACK
				|| behaviorState == HippoBehaviorState.BITE_ATTACK)
				&& this.isMovingAnimation();
	}

	/**
	 * Applies the start and stop thresholds to the latched flag and returns it. Example: a speed
	 * squared of 6.4e-5 lies between them and keeps whichever state was active.
	 */
	private boolean isMovingAnimation() {
		double speedSqr = this.getDeltaMovement().horizontalDistanceSqr();
		if (this.movingAnimationActive && speedSqr < LOCOMOTION_STOP_SPEED_SQR) {
			this.movingAnimationActive = false;
		} else if (!this.movingAnimationActive && speedSqr > LOCOMOTION_START_SPEED_SQR) {
			this.movingAnimationActive = true;
		}
		return this.movingAnimationActive;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The movement controller blends over 8 ticks. It stops during stomp, eating and warning
		// so the action controller alone sets the pose.
		controllers.add(new AnimationController<>(this, "movement", 8, state -> {
			if (this.isStomping() || this.isEatingBlock()) {
				return PlayState.STOP;
			}

			HippoBehaviorState behaviorState = this.getBehaviorState();
			if (behaviorState == HippoBehaviorState.WARNING) {
				return PlayState.STOP;
			}

			// On the bottom, only walking scales playback with water speed; the idle plays at
			// normal speed.
			if (behaviorState == HippoBehaviorState.BOTTOM_IDLE || behaviorState == HippoBehaviorState.BOTTOM_WALK) {
				boolean walking = behaviorState == HippoBehaviorState.BOTTOM_WALK;
				state.getController().setAnimationSpeed(
					walking
						? this.updateClientLocomotionPlayback(this.getWaterLocomotionPlaybackTarget(1.0))
						: 1.0);
				state.getController().setAnimation(walking ? BOTTOM_WALK_ANIMATION : BOTTOM_IDLE_ANIMATION);
				return PlayState.CONTINUE;
			}

			// Any time in water, or in the surface swim state, plays swimming; chasing while
			// moving uses the sprint variant.
			if (behaviorState == HippoBehaviorState.SURFACE_SWIM || this.isInWaterOrBubble()) {
				state.getController().setAnimationSpeed(
					this.updateClientLocomotionPlayback(this.getWaterLocomotionPlaybackTarget(1.0)));
				state.getController().setAnimation(this.isFastSwimmingAnimation() ? SWIM_SPRINT_ANIMATION : SWIM_ANIMATION);
				return PlayState.CONTINUE;
			}

			boolean moving = this.isMovingAnimation();
			RawAnimation animation;
			// Chasing while standing still shows idle instead of run; wandering always walks, even
			// when barely moving.
			if (behaviorState == HippoBehaviorState.CHASE_ATTACK || behaviorState == HippoBehaviorState.BITE_ATTACK) {
				animation = moving ? RUN_ANIMATION : IDLE_ANIMATION;
			} else if (behaviorState == HippoBehaviorState.WANDER || moving) {
				animation = WALK_ANIMATION;
			} else {
				animation = IDLE_ANIMATION;
			}
					state.getController().setAnimationSpeed(
						animation == WALK_ANIMATION || animation == RUN_ANIMATION
						? this.updateClientLocomotionPlayback(this.getLandLocomotionPlaybackTarget(1.0))
						: 1.0);
			state.getController().setAnimation(animation);
			return PlayState.CONTINUE;
		}));

		// Priority runs bite, stomp, eating, sniff, then warning. Every branch except warning
		// clears the warning flag, so the next warning replays its start clip.
		controllers.add(new AnimationController<>(this, "action", ACTION_ANIMATION_TRANSITION_TICKS, state -> {
					// Action clips always play at their authored speed, whatever the movement
					// controller set.
					state.getController().setAnimationSpeed(1.0);
			HippoActionState actionState = this.getActionState();
			if (actionState != HippoActionState.NONE) {
				int actionSequence = this.entityData.get(DATA_ACTION_SEQUENCE);
				// A changed sequence means a new action started, so the clip restarts even if the
				// same action type is repeated.
				if (this.lastActionAnimationSequence != actionSequence) {
					state.getController().forceAnimationReset();
					this.lastActionAnimationSequence = actionSequence;
				}
			}
			if (actionState == HippoActionState.BITE) {
				state.getController().setAnimation(BITE_ANIMATION);
				return PlayState.CONTINUE;
			}
			if (actionState == HippoActionState.STOMP) {
				this.clearWarningAnimationState();
				state.getController().setAnimation(STOMP_ANIMATION);
				return PlayState.CONTINUE;
			}
			if (actionState == HippoActionState.EAT_LAND || actionState == HippoActionState.EAT_SEAGRASS) {
				this.clearWarningAnimationState();
				state.getController().setAnimation(
						actionState == HippoActionState.EAT_SEAGRASS && !this.isBaby()
								? EAT_SEAGRASS_ON_BOTTOM_ANIMATION
								: EAT_ANIMATION);
				return PlayState.CONTINUE;
			}
			if (this.isSniffingForLargeFood()) {
				this.clearWarningAnimationState();
				state.getController().setAnimation(SNIFF_ANIMATION);
				return PlayState.CONTINUE;
			}
			if (this.getBehaviorState() == HippoBehaviorState.WARNING) {
				if (!this.warningAnimationActive) {
					state.getController().forceAnimationReset();
					this.warningAnimationActive = true;
				}
				state.getController().setAnimation(AGGRESSIVE_WARNING_ANIMATION);
				return PlayState.CONTINUE;
			}

			this.clearWarningAnimationState();
			return PlayState.STOP;
		}));
	}

	private double getLandLocomotionPlaybackTarget(double authoredPlaybackSpeed) {
		// The age-specific base walk speed is passed as the baseline for scaling playback to
		// actual movement.
		double baselineMovementSpeed = this.isBaby() ? BABY_WALK_SPEED : WALK_SPEED;
		return AnimaliaLocomotionPlayback.landTarget(this, baselineMovementSpeed, authoredPlaybackSpeed);
	}

	private double getWaterLocomotionPlaybackTarget(double authoredPlaybackSpeed) {
		double baselineMovementSpeed = this.isBaby() ? BABY_WALK_SPEED : WALK_SPEED;
		return AnimaliaLocomotionPlayback.waterTarget(
				this,
			baselineMovementSpeed,
			authoredPlaybackSpeed,
			1.0);
	}

	private double updateClientLocomotionPlayback(double targetSpeed) {
		// One smoothed value is shared by the land and water branches, so switching between them
		// continues from the current speed.
		this.clientLocomotionAnimationSpeed = AnimaliaLocomotionPlayback.smooth(
				this.clientLocomotionAnimationSpeed,
				targetSpeed);
		return this.clientLocomotionAnimationSpeed;
	}

	private void clearWarningAnimationState() {
		this.warningAnimationActive = false;
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}
}
