/*
 * Defines an amphibious predator mob whose behaviour is driven by a food meter: it hunts when
 * hungry, can be pacified and hand-fed with raw meat, bites in melee and, when it and its prey are
 * both in water, follows a bite with a death roll that holds and repeatedly damages the prey.
 * Breeding makes one parent a mother that lays an egg block and guards it, babies imprint on a
 * nearby adult crocodile or other creature, and a stomach list keeps swallowed prey drops until
 * they digest. On the server, aiStep runs timers and target checks every tick, and the nested goal
 * classes share its private fields: target, food-offer state, rest state and remembered water.
 * Synced data flags carry action and rest states to the client, where two GeckoLib controllers
 * choose movement and action animations from those flags alone.
 */
package com.lannenor.entity;

import com.lannenor.block.CrocodileEggBlock;
import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.block.entity.CrocodileEggData;
import com.lannenor.config.AnimaliaServerConfig;
import com.lannenor.entity.crocodile.CrocodileAllele;
import com.lannenor.entity.crocodile.CrocodileMotherBondIndex;
import com.lannenor.entity.crocodile.CrocodileVariant;
import com.lannenor.event.ForgeEventBusEvents;
import com.lannenor.registry.ModBlockTags;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModItemTags;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BiomeTags;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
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
 * Holds adult and baby stats, movement tuning, timers and synced flags in one class. Per-tick
 * server logic lives in aiStep, the nested goals read and write the same private fields, and the
 * animation controllers only read synced entity data, so the client shows whatever the server
 * decided.
 */
public class Crocodile extends Animal implements GeoEntity, CollisionPushResistant {
    /**
     * Baby values equal the adult ones times the 0.30 stat scale: 76 × 0.30 = 22.8 health and 10 ×
     * 0.30 = 3.0 damage. updateAgeScaledAttributes swaps between the two sets when the age
     * changes.
     */
    private static final double MAX_HEALTH = 76.0;
    private static final double BABY_STAT_SCALE = 0.30D;
    private static final double BABY_MOVEMENT_SPEED_SCALE = 0.65D;
    private static final double BABY_MAX_HEALTH = 22.8D;
    private static final double ATTACK_DAMAGE = 10.0;
    private static final double BABY_ATTACK_DAMAGE = 3.0D;

    /**
     * Returned by getCollisionPushResistance for the shared collision-push helper; babies resist
     * less than adults.
     */
    private static final double ADULT_COLLISION_PUSH_RESISTANCE = 0.55D;
    private static final double BABY_COLLISION_PUSH_RESISTANCE = 0.3D;
    private static final double WALK_SPEED = 0.18;
    /**
     * 0.18 × 0.65 = 0.117, the base movement speed while a baby; the playback helpers also use it
     * as the baseline speed.
     */
    private static final double BABY_WALK_SPEED = WALK_SPEED * BABY_MOVEMENT_SPEED_SCALE;
    /**
     * Chase modifiers multiply the movement speed attribute. The burst value applies while
     * landChaseBurstTicks is positive, which is 40 on-land ticks after a new target; the sustained
     * value applies after that. For an adult the burst gives 3.0 × 0.18 = 0.54.
     */
    private static final double LAND_CHASE_BURST_SPEED_MODIFIER = 3.0;
    private static final double LAND_CHASE_SUSTAINED_SPEED_MODIFIER = 2.65;
    private static final double BABY_LAND_CHASE_BURST_SPEED_MODIFIER = 2.7D;
    private static final double BABY_LAND_CHASE_SUSTAINED_SPEED_MODIFIER = 1.55D;
    /**
     * Navigation modifiers used while chasing in water, returned by getChaseSpeedModifier; babies
     * get 2.0 instead of 1.55.
     */
    private static final double WATER_CHASE_NAVIGATION_SPEED_MODIFIER = 1.55D;
    private static final double LAND_STROLL_SPEED_MODIFIER = 0.75D;
    /**
     * Speed modifier for swimming toward a feeding player and for surface strolls; it is passed to
     * navigation or move control, not to travel.
     */
    private static final double SWIM_SPEED = 0.95;
    private static final float WATER_SLOWDOWN = 0.8F;
    /**
     * Acceleration handed to moveRelative in water. Hunting uses the larger value, and babies
     * multiply either one by 1.45, so a calm baby gets 0.035 × 1.45 = 0.05075.
     */
    private static final double WATER_CALM_MOVE_ACCELERATION = 0.035D;
    private static final double WATER_HUNT_MOVE_ACCELERATION = 0.075D;
    private static final double BABY_WATER_MOVE_ACCELERATION_MULTIPLIER = 1.45D;
    /**
     * Drag multiplies velocity after each water move. A hunting crocodile keeps 96% of its speed
     * per tick instead of 91%, so it coasts farther between strokes.
     */
    private static final double WATER_CALM_DRAG = 0.91D;
    private static final double WATER_HUNT_DRAG = 0.96D;
    /**
     * Horizontal speed caps applied by clampWaterHorizontalSpeed; babies multiply them by 1.25,
     * giving 0.225 calm and 0.425 hunting.
     */
    private static final double WATER_MAX_CALM_HORIZONTAL_SPEED = 0.18D;
    private static final double WATER_MAX_HUNT_HORIZONTAL_SPEED = 0.34D;
    private static final double BABY_WATER_MAX_SPEED_MULTIPLIER = 1.25D;
    private static final double BABY_WATER_CHASE_NAVIGATION_SPEED_MODIFIER = 2.0D;
    /**
     * Fraction of body height kept below the water surface when swimming at the top; babies float
     * higher, at 0.22 of their height against 0.60 for adults.
     */
    private static final double SURFACE_SWIM_SUBMERGED_RATIO = 0.60D;
    private static final double BABY_SURFACE_SWIM_SUBMERGED_RATIO = 0.22D;
    /**
     * Vertical swim tuning used by travel: correction strength toward the target depth, the speed
     * limit either way, damping, and the minimum upward push when swimming into a bank.
     */
    private static final double MAX_VERTICAL_SWIM_SPEED = 0.055D;
    private static final double SHORE_EXIT_VERTICAL_BOOST = 0.18D;
    private static final double SWIM_DEPTH_CORRECTION = 0.08D;
    private static final double SWIM_VERTICAL_DAMPING = 0.75D;
    private static final double HUNT_SWIM_VERTICAL_DAMPING = 0.90D;
    /**
     * A crocodile only dives after a target whose centre is more than 0.35 blocks below its own
     * feet, and never more than 4 blocks below its surface swim height.
     */
    private static final double CONTROLLED_DIVE_MAX_DEPTH = 4.0D;
    private static final double CONTROLLED_DIVE_TRIGGER_DISTANCE = 0.35D;
    /**
     * 1200 ticks gives 60 seconds of breath under water.
     */
    private static final int CROCODILE_MAX_AIR_SUPPLY = 1200;
    /**
     * Natural spawns must be at most 8 blocks above sea level, with surface water in a 20-block
     * disc, from 8 blocks below to 4 above; a water patch needs 2 water blocks in the 3×3 layer
     * around it.
     */
    private static final int SPAWN_MAX_Y_ABOVE_SEA_LEVEL = 8;
    private static final int SPAWN_NEAR_WATER_RADIUS = 20;
    private static final int SPAWN_WATER_VERTICAL_BELOW = 8;
    private static final int SPAWN_WATER_VERTICAL_ABOVE = 4;
    private static final int MIN_SURFACE_WATER_PATCH_BLOCKS = 2;
    /**
     * Remembered-water search radii, with a 100-tick pause between searches.
     */
    private static final int WATER_MEMORY_SEARCH_RADIUS = 12;
    private static final int WATER_MEMORY_SEARCH_VERTICAL_RADIUS = 4;
    private static final int WATER_MEMORY_REFRESH_INTERVAL_TICKS = 100;
    /**
     * Returning to water starts when the remembered water has been more than 24 blocks away (576
     * squared) for 120 ticks in a row, and stops within 1.5 blocks (2.25 squared); re-pathing
     * happens about every 10 ticks.
     */
    private static final double WATER_RETURN_START_DISTANCE = 24.0D;
    private static final double WATER_RETURN_START_DISTANCE_SQR = WATER_RETURN_START_DISTANCE * WATER_RETURN_START_DISTANCE;
    private static final double WATER_RETURN_STOP_DISTANCE_SQR = 1.5D * 1.5D;
    private static final int WATER_RETURN_GRACE_TICKS = 120;
    private static final int WATER_RETURN_REPATH_INTERVAL_TICKS = 10;
    private static final double WATER_RETURN_SPEED_MODIFIER = 1.0D;
    /**
     * Surface stroll tuning: about one attempt per 120-tick interval, at most 160 ticks of
     * swimming, up to 16 random targets within ±8 blocks and at least 3 blocks away, with the
     * straight route sampled every half block.
     */
    private static final int WATER_STROLL_INTERVAL_TICKS = 120;
    private static final int WATER_STROLL_MAX_TICKS = 160;
    private static final int WATER_STROLL_TARGET_ATTEMPTS = 16;
    private static final int WATER_STROLL_HORIZONTAL_RADIUS = 8;
    private static final double WATER_STROLL_MIN_DISTANCE_SQR = 3.0D * 3.0D;
    private static final double WATER_STROLL_STOP_DISTANCE_SQR = 1.5D * 1.5D;
    private static final double WATER_STROLL_ROUTE_SAMPLE_STEP = 0.5D;
    /**
     * Food runs from 0 to 100 and drops by 1 every 240 ticks (12 seconds). Hand feeding is
     * accepted at 90 or less, breeding needs 96, and hunting begins at 20 or less. Example: from
     * 100 down to 20 takes 80 × 240 = 19,200 ticks, which is 16 minutes.
     */
    private static final int MAX_FOOD = 100;
    public static final int INITIAL_FOOD = 20;
    private static final int FOOD_DRAIN_INTERVAL = 12 * 20;
    private static final int TICKS_PER_SECOND = 20;
    private static final int STOMACH_CAPACITY = 27;
    private static final int FEEDING_FOOD_THRESHOLD = MAX_FOOD * 9 / 10;
    private static final int BREEDING_FOOD_THRESHOLD = MAX_FOOD * 24 / 25;
    private static final int FOOD_PER_MEAT = 10;
    private static final int FOOD_FROM_PREY = 30;
    private static final int BABY_GROWTH_PARTICLE_COUNT = 7;
    /**
     * Healing per meal: 2 for one meat, 10 for the big meal and 20 for a killed prey.
     */
    private static final float HEALTH_FROM_MEAT = 2.0F;
    private static final float HEALTH_FROM_BIG_MEAT = HEALTH_FROM_MEAT * 5.0F;
    private static final float HEALTH_FROM_PREY = HEALTH_FROM_MEAT * 10.0F;
    /**
     * The big meal takes 16 meat from one stack and can then not be repeated for 36,000 ticks,
     * which is 30 minutes.
     */
    private static final int SLAM_MEAT_COST = 16;
    private static final int SLAM_COOLDOWN_TICKS = 30 * 60 * 20;
    /**
     * The mouth stays open 100 ticks after meat is seen or eaten, and 20 ticks after the feeding
     * goal ends on land.
     */
    private static final int OPEN_MOUTH_AFTER_MEAT_TICKS = 5 * 20;
    private static final int FOOD_WAIT_MOUTH_LINGER_TICKS = 1 * 20;
    /**
     * A pacified player has 100 ticks to feed. After the window expires the crocodile retargets
     * them, and the expired mark clears once they have held no meat for 10 ticks in a row.
     */
    private static final int FOOD_OFFER_WINDOW_TICKS = TICKS_PER_SECOND * 5;
    private static final int EXPIRED_FOOD_OFFER_MEAT_RELEASE_TICKS = TICKS_PER_SECOND / 2;
    /**
     * Retaliation lasts 200 ticks, the land sprint burst 40 ticks, and periodic target scans run
     * every 40 ticks.
     */
    private static final int RETALIATION_TICKS = 10 * 20;
    private static final int LAND_CHASE_BURST_TICKS = 2 * 20;
    private static final int TARGET_SCAN_INTERVAL_TICKS = 40;
    /**
     * Raw meat is noticed within 12 blocks (144 squared); the feeding goal rescans every 10 ticks
     * and re-paths in water every 4 ticks.
     */
    private static final double FOOD_INTEREST_RANGE = 12.0;
    private static final int FOOD_INTEREST_SCAN_INTERVAL_TICKS = 10;
    private static final int FOOD_FOLLOW_REPATH_INTERVAL_TICKS = 4;
    /**
     * Targets farther than 48 blocks (2304 squared) are dropped by isInvalidCurrentTarget and the
     * melee goal.
     */
    private static final double TARGET_LOCK_MAX_DISTANCE = 48.0;
    /**
     * Imprinting looks 12 blocks around the baby. An adult defends its imprinted mother within 32
     * blocks. The ambient imprint waits 3 ticks after the entity is created.
     */
    private static final double MOTHER_IMPRINT_SEARCH_RADIUS = 12.0;
    private static final double ADULT_MOTHER_DEFENSE_RADIUS = 32.0;
    private static final int AMBIENT_MOTHER_IMPRINT_DELAY_TICKS = 3;
    /**
     * The baby starts following its mother beyond 4 blocks and stops within 2.5. The gap between
     * the two stops it toggling every tick at the edge.
     */
    private static final double MOTHER_FOLLOW_START_DISTANCE_SQR = 4.0 * 4.0;
    private static final double MOTHER_FOLLOW_STOP_DISTANCE_SQR = 2.5 * 2.5;
    private static final double MOTHER_FOLLOW_SPEED_MODIFIER = 1.35;
    private static final int MOTHER_FOLLOW_REPATH_INTERVAL_TICKS = 10;
    /**
     * A melee swing can only start every 14 ticks, and damage lands on tick 4 of the 10-tick
     * swing.
     */
    private static final int MELEE_ATTACK_INTERVAL_TICKS = 14;
    private static final int MELEE_DAMAGE_TICK = 4;
    private static final int ADULT_MELEE_REPATH_INTERVAL_TICKS = 10;
    private static final int BABY_MELEE_REPATH_INTERVAL_TICKS = 4;
    /**
     * The straight-line land chase starts only after 3 ticks in a row of eligibility, and only
     * while the target's feet are at most 1.75 blocks higher or 4 blocks lower.
     */
    private static final int VISIBLE_LAND_DIRECT_ENTRY_TICKS = 3;
    private static final double VISIBLE_LAND_DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE = 1.75;
    private static final double VISIBLE_LAND_DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE = 4.0;
    /**
     * Multipliers on body width used by isWithinMeleeAttackReach.
     */
    private static final double ADULT_MELEE_REACH_WIDTH_MULTIPLIER = 2.0;
    private static final double BABY_MELEE_REACH_WIDTH_MULTIPLIER = 1.0;
    /**
     * Maximum yaw change per tick while turning toward prey: 4 × 30 = 120 degrees for babies, 90
     * for adults.
     */
    private static final float BABY_HUNT_TURN_YAW_PER_TICK = 4.0F * 30.0F;
    private static final float ADULT_HUNT_TURN_YAW_PER_TICK = 90.0F;
    private static final float MELEE_ATTACK_MAX_ANGLE = 60.0F;
    /**
     * Tooth drop launch speed, and how far the head may turn from the body when picking the drop
     * direction.
     */
    private static final double TOOTH_DROP_UPWARD_SPEED = 0.1;
    private static final float TOOTH_DROP_MAX_HEAD_YAW = 35.0F;
    /**
     * All action animations last 10 ticks. The slam tooth drop happens at 10 × 2 / 5 = 4 ticks
     * into the slam.
     */
    private static final int EAT_ANIMATION_TICKS = 10;
    private static final int SLAM_ANIMATION_TICKS = EAT_ANIMATION_TICKS;
    private static final int SLAM_TOOTH_DROP_TICK = EAT_ANIMATION_TICKS * 2 / 5;
    private static final int ATTACK_ANIMATION_TICKS = EAT_ANIMATION_TICKS;
    private static final int BITE_ANIMATION_TICKS = ATTACK_ANIMATION_TICKS;
    private static final int END_WAIT_TICKS = EAT_ANIMATION_TICKS;
    /**
     * The death roll hits for 3 damage every 10 ticks. It ends with a 1200-tick cooldown, and 3
     * damage taken by the crocodile frees the prey. During the bite wind-up the prey is pulled 45%
     * of the remaining distance per tick.
     */
    private static final int DEATH_ROLL_COOLDOWN_TICKS = 1200;
    public static final int DEATH_ROLL_ANIMATION_TICKS = EAT_ANIMATION_TICKS;
    private static final int DEATH_ROLL_DAMAGE_INTERVAL_TICKS = DEATH_ROLL_ANIMATION_TICKS;
    private static final double DEATH_ROLL_WARMUP_HOLD_STRENGTH = 0.45D;
    /**
     * Mouth position in blocks from the feet along the body direction. Only adult code paths use
     * it: babies never reach the slam branch and cannot start a death roll.
     */
    private static final double ADULT_MOUTH_FORWARD_OFFSET = 2.78125D;
    private static final double ADULT_MOUTH_CENTER_HEIGHT = 0.71875D;
    /**
     * 12 + 4 = 16 blocks around a prey are searched for another crocodile already holding it.
     */
    private static final double DEATH_ROLL_CLAIM_SEARCH_RADIUS = MOTHER_IMPRINT_SEARCH_RADIUS + 4.0;
    private static final float DEATH_ROLL_DAMAGE = 3.0F;
    private static final float DEATH_ROLL_RELEASE_DAMAGE = DEATH_ROLL_DAMAGE;
    /**
     * Timers for the lie-down and stand-up transitions, run by tickRestAnimationTimer.
     */
    private static final int LIE_DOWN_TICKS = 10;
    private static final int STAND_UP_TICKS = 10;
    /**
     * Both parents get their age set to 6000 ticks (5 minutes) after breeding.
     */
    private static final int BREEDING_COOLDOWN_TICKS = 5 * 60 * 20;
    /**
     * A mother strolls and swims within 13 blocks of its clutch and attacks anything within 7
     * blocks of it. A nest is searched 6 blocks around, every 20 ticks, and is reached within 2
     * blocks (4 squared).
     */
    private static final int GUARD_EGG_RADIUS = 13;
    private static final int GUARD_EGG_REPATH_INTERVAL_TICKS = 10;
    private static final int DEFEND_EGG_RADIUS = 7;
    private static final int EGG_LAY_SEARCH_RADIUS = 6;
    private static final int EGG_LAY_SEARCH_INTERVAL_TICKS = 20;
    private static final int EGG_LAY_REPATH_INTERVAL_TICKS = 10;
    private static final double EGG_LAY_REACH_DISTANCE_SQR = 4.0;
    private static final double EGG_LAY_MOVE_SPEED = 1.0;
    /**
     * While ticking, the tick/tock sound plays every 10 ticks if a player is within 32 blocks.
     */
    private static final int TICKING_SOUND_INTERVAL_TICKS = 10;
    private static final double TICKING_SOUND_PLAYER_RANGE = 32.0;
    /**
     * Blend ticks for the movement and action controllers.
     */
    private static final int MOVEMENT_ANIMATION_TRANSITION_TICKS = EAT_ANIMATION_TICKS;
    private static final int ACTION_ANIMATION_TRANSITION_TICKS = 3;
    private static final double LOCOMOTION_ANIMATION_START_SPEED_THRESHOLD = 0.0001D;
    /**
     * Squared horizontal speeds. Moving starts above 0.0001 (0.01 blocks per tick) and stops only
     * below a quarter of that, 0.000025, so small jitters do not flip between idle and walk.
     */
    private static final double LOCOMOTION_ANIMATION_STOP_SPEED_THRESHOLD =
            LOCOMOTION_ANIMATION_START_SPEED_THRESHOLD * 0.25D;
    /**
     * Squared speeds for fast swimming: it starts above 0.04 (0.2 blocks per tick) and stops below
     * 0.025 (about 0.158). Babies halve both values.
     */
    private static final double FAST_SWIM_ANIMATION_START_SPEED_THRESHOLD = 0.04D;
    private static final double FAST_SWIM_ANIMATION_STOP_SPEED_THRESHOLD = 0.025D;
    private static final double BABY_FAST_SWIM_ANIMATION_THRESHOLD_SCALE = 0.5D;
    /**
     * Animation names must match the entity's GeckoLib animation file. thenLoop repeats, thenPlay
     * runs once, and thenPlayAndHold freezes on the last frame.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation SPRINT_ANIMATION = RawAnimation.begin().thenLoop("sprint");
    private static final RawAnimation SWIM_ANIMATION = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation FAST_SWIM_ANIMATION = RawAnimation.begin().thenLoop("fast_swim");
    private static final RawAnimation IDLE_IN_WATER_ANIMATION = RawAnimation.begin().thenLoop("idle_in_the_water");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation BITE_ANIMATION = RawAnimation.begin().thenPlayAndHold("bite");
    private static final RawAnimation DEATH_ROLL_ANIMATION = RawAnimation.begin().thenLoop("death_roll");
    private static final RawAnimation LIE_DOWN_ANIMATION = RawAnimation.begin().thenPlayAndHold("lie_down");
    private static final RawAnimation LYING_ANIMATION = RawAnimation.begin().thenLoop("lying");
    private static final RawAnimation LYING_OPENING_MOUTH_ANIMATION = RawAnimation.begin().thenPlayAndHold("lying_opening_mouth");
    private static final RawAnimation LYING_WITH_OPEN_MOUTH_ANIMATION = RawAnimation.begin().thenLoop("lying_with_open_mouth");
    private static final RawAnimation LYING_CLOSING_MOUTH_ANIMATION = RawAnimation.begin().thenPlayAndHold("lying_closing_mouth");
    private static final RawAnimation STAND_UP_ANIMATION = RawAnimation.begin().thenPlayAndHold("stand_up");
    private static final RawAnimation BEGINNING_FOR_WAIT_ANIMATION = RawAnimation.begin().thenPlay("beginning_for_wait");
    private static final RawAnimation WAITING_FOR_FEEDING_ANIMATION = RawAnimation.begin().thenLoop("waiting_for_feeding");
    private static final RawAnimation EAT_ANIMATION = RawAnimation.begin().thenPlay("eat");
    private static final RawAnimation SLAM_ANIMATION = RawAnimation.begin().thenPlay("slam");
    private static final RawAnimation END_FOR_WAIT_ANIMATION = RawAnimation.begin().thenPlay("end_for_wait");

    /**
     * Synced to clients so the animation controllers and rendering can react. All server-side
     * writes go through the setters below.
     */
    private static final EntityDataAccessor<Integer> DATA_FOOD =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_TICKING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_WAITING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BITING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DEATH_ROLLING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_DEATH_ROLL_TARGET_ID =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_EATING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SLAMMING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_HUNTING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_LAND_CHASE_SPRINTING =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_REST_STATE =
            SynchedEntityData.defineId(Crocodile.class, EntityDataSerializers.INT);

    /**
     * NBT keys used by the save and load methods; both methods must use the same keys.
     */
    private static final String FOOD_TAG = "Food";
    private static final String VARIANT_TAG = "Variant";
    private static final String TICKING_TAG = "Ticking";
    private static final String FIRST_ALLELE_TAG = "FirstAllele";
    private static final String SECOND_ALLELE_TAG = "SecondAllele";
    private static final String FED_BY_PLAYER_TAG = "FedByPlayer";
    private static final String SLAM_COOLDOWN_TAG = "SlamCooldown";
    private static final String DEATH_ROLL_COOLDOWN_TAG = "DeathRollCooldown";
    private static final String MOTHER_TAG = "Mother";
    private static final String GUARDED_EGG_X_TAG = "GuardedEggX";
    private static final String GUARDED_EGG_Y_TAG = "GuardedEggY";
    private static final String GUARDED_EGG_Z_TAG = "GuardedEggZ";
    private static final String MOTHER_IMPRINT_ATTEMPTED_TAG = "MotherImprintAttempted";
    private static final String IMPRINTED_MOTHER_UUID_TAG = "ImprintedMother";
    private static final String PREFERRED_WATER_X_TAG = "PreferredWaterX";
    private static final String PREFERRED_WATER_Y_TAG = "PreferredWaterY";
    private static final String PREFERRED_WATER_Z_TAG = "PreferredWaterZ";
    private static final String STOMACH_CONTENTS_TAG = "StomachContents";
    private static final String STOMACH_STACK_TAG = "Stack";
    private static final String STOMACH_DIGESTION_TICKS_TAG = "DigestionTicks";

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Swallowed prey drops, capped at 27 entries. Each entry is one stack with its own digestion
     * countdown.
     */
    private final List<StomachEntry> stomachContents = new ArrayList<>();

    /**
     * Genotype; the synced variant is derived from it in setGenotype. Both alleles are copied into
     * laid eggs.
     */
    private CrocodileAllele firstAllele = CrocodileAllele.NORMAL;
    private CrocodileAllele secondAllele = CrocodileAllele.NORMAL;
    /**
     * Action timers count down once per server aiStep, except foodDrainTicks, which counts up to
     * the drain interval.
     */
    private int foodDrainTicks;
    private int slamCooldown;
    private int openMouthTicks;
    private int retaliationTicks;
    private int eatTicks;
    private int slamTicks;
    private int attackTicks;
    private int deathRollCooldown;
    private int deathRollDamageTicks;
    private float deathRollReleaseDamageTaken;
    private int restTicks;
    private int endWaitTicks;
    private int landChaseBurstTicks;
    /**
     * Set when an adult is hand-fed. canStartBreedingFromFood requires it, and
     * spawnChildFromBreeding clears it for both parents.
     */
    private boolean fedByPlayer;
    /**
     * True from breeding until the clutch disappears. While guardedEggPos is still null, the eggs
     * have not been laid yet.
     */
    private boolean mother;
    /**
     * Which stat set the attributes currently hold. It starts false to match the adult values from
     * createAttributes.
     */
    private boolean usingBabyAttributes;
    /**
     * Client-side animation bookkeeping, so a controller is reset once when an action starts and
     * not on every frame.
     */
    private boolean meleeAnimationWasActive;
    private boolean movementAnimationWasSuppressed;
    private boolean locomotionAnimationMoving;
    private boolean fastSwimAnimationActive;
    /**
     * Smoothed animation playback speed carried between frames.
     */
    private double clientLocomotionAnimationSpeed = 1.0D;
    @Nullable
    private UUID lastLandChaseTargetId;
    @Nullable
    private BlockPos guardedEggPos;
    @Nullable
    private UUID meleeAttackTargetId;
    @Nullable
    private LivingEntity cachedMeleeAttackTarget;
    @Nullable
    private UUID deathRollTargetId;
    @Nullable
    private LivingEntity cachedDeathRollTarget;
    @Nullable
    private UUID imprintedMotherId;
    @Nullable
    private LivingEntity cachedImprintedMother;
    @Nullable
    private UUID committedCombatTargetId;
    @Nullable
    private UUID foodOfferPlayerId;
    private int foodOfferTicks;
    @Nullable
    private UUID expiredFoodOfferPlayerId;
    private int expiredFoodOfferMeatReleaseTicks;
    @Nullable
    private BlockPos preferredWaterPos;
    private int waterReturnGraceTicks;
    private int waterMemorySearchCooldown;
    /**
     * Imprinting happens at most once per baby, and this flag is saved so a reload does not
     * imprint again.
     */
    private boolean motherImprintAttempted;
    private int ambientMotherImprintDelayTicks = AMBIENT_MOTHER_IMPRINT_DELAY_TICKS;
    /**
     * Second parent's alleles, stored by becomeMother and written into every egg from layEggsAt.
     */
    private CrocodileAllele eggSecondParentFirstAllele = CrocodileAllele.NORMAL;
    private CrocodileAllele eggSecondParentSecondAllele = CrocodileAllele.NORMAL;

    /**
     * A zero malus on water and water edges lets paths run through water at the same cost as land.
     */
    public Crocodile(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        setPathfindingMalus(PathType.WATER, 0.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    /**
     * Registers this instance in the mother-bond index when added to the level; mirrored by
     * {@link #onRemovedFromLevel()}.
     */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        CrocodileMotherBondIndex.refresh(this, imprintedMotherId);
    }

    /**
     * Drops this entity from the mother-bond index when it leaves the level.
     *
     * @see #onAddedToLevel()
     */
    @Override
    public void onRemovedFromLevel() {
        CrocodileMotherBondIndex.unregister(this);
        super.onRemovedFromLevel();
    }

    /**
     * Adult values. updateAgeScaledAttributes overwrites the health, damage and speed base values
     * whenever the baby flag changes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, WALK_SPEED)
                .add(Attributes.FOLLOW_RANGE, 36.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.65D);
    }

    @Override
    public double getCollisionPushResistance() {
        return isBaby() ? BABY_COLLISION_PUSH_RESISTANCE : ADULT_COLLISION_PUSH_RESISTANCE;
    }

    /**
     * Both velocities are captured before the vanilla push changes them, then each side goes
     * through AnimaliaCollisionPush.applyResistance with its pre-push motion.
     */
    @Override
    public void push(Entity entity) {
        Vec3 movement = getDeltaMovement();
        Vec3 otherMovement = entity.getDeltaMovement();
        super.push(entity);
        AnimaliaCollisionPush.applyResistance(this, movement);
        AnimaliaCollisionPush.applyResistance(entity, otherMovement);
    }

    /**
     * Pushing other entities is handed entirely to the shared collision helper.
     */
    @Override
    protected void doPush(Entity entity) {
        AnimaliaCollisionPush.pushOther(this, entity);
    }

    /**
     * The type, spawn reason and random source are ignored; only the position decides.
     */
    public static boolean checkCrocodileSpawnRules(EntityType<Crocodile> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return isValidNaturalSpawnLocation(level, pos);
    }

    /**
     * Checks run from cheap to expensive: the feet and head blocks must be free of collision and
     * fluid, the height limit must hold, then the support block, and last the wide water scan.
     */
    public static boolean isValidNaturalSpawnLocation(ServerLevelAccessor level, BlockPos pos) {
        BlockState spawnState = level.getBlockState(pos);
        if (!spawnState.getCollisionShape(level, pos).isEmpty()) {
            return false;
        }

        BlockPos headPos = pos.above();
        if (!level.getBlockState(headPos).getCollisionShape(level, headPos).isEmpty()) {
            return false;
        }

        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(headPos).isEmpty()) {
            return false;
        }

        // Example: with sea level 63, spawns above y = 71 are refused.
        if (pos.getY() > level.getSeaLevel() + SPAWN_MAX_Y_ABOVE_SEA_LEVEL) {
            return false;
        }

        return isValidCrocodileSpawnSupport(level, pos)
                && hasNearbySpawnSurfaceWater(level, pos);
    }

    /**
     * The block below must be in the crocodile spawnable tag and have a full upward face.
     */
    private static boolean isValidCrocodileSpawnSupport(LevelReader level, BlockPos pos) {
        BlockPos supportPos = pos.below();
        BlockState supportState = level.getBlockState(supportPos);
        return supportState.is(ModBlockTags.CROCODILE_SPAWNABLE_ON)
                && supportState.isFaceSturdy(level, supportPos, Direction.UP);
    }

    /**
     * Scans a disc of radius 20 around the spawn point. In each column it looks from 8 below to 4
     * above for a surface water patch, and returns true as soon as 2 separate columns have one.
     * Unloaded positions are skipped and do not count.
     */
    private static boolean hasNearbySpawnSurfaceWater(LevelReader level, BlockPos origin) {
        int waterColumns = 0;
        BlockPos.MutableBlockPos candidate = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos nearby = new BlockPos.MutableBlockPos();
        for (int dx = -SPAWN_NEAR_WATER_RADIUS; dx <= SPAWN_NEAR_WATER_RADIUS; dx++) {
            for (int dz = -SPAWN_NEAR_WATER_RADIUS; dz <= SPAWN_NEAR_WATER_RADIUS; dz++) {
                // Corners outside the circle are skipped. Example: dx = 15, dz = 14 gives 225 +
                // 196 = 421, which is more than 400, so that column is not checked.
                if (dx * dx + dz * dz > SPAWN_NEAR_WATER_RADIUS * SPAWN_NEAR_WATER_RADIUS) {
                    continue;
                }

                for (int dy = -SPAWN_WATER_VERTICAL_BELOW; dy <= SPAWN_WATER_VERTICAL_ABOVE; dy++) {
                    candidate.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.hasChunkAt(candidate) && isSurfaceWaterPatch(level, candidate, above, nearby)) {
                        waterColumns++;
                        // Stops after the first patch in a column, so one deep pool cannot count
                        // more than once per column.
                        break;
                    }
                }

                if (waterColumns >= MIN_SURFACE_WATER_PATCH_BLOCKS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the surface water patch nearest the origin by squared distance within the given
     * radii, or null. On equal distance the first one found is kept because the comparison is
     * strict.
     */
    @Nullable
    private static BlockPos findNearbySurfaceWater(LevelReader level, BlockPos origin, int horizontalRadius,
            int verticalRadius) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos candidate = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos nearby = new BlockPos.MutableBlockPos();
        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                if (dx * dx + dz * dz > horizontalRadius * horizontalRadius) {
                    continue;
                }

                for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                    candidate.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (!level.hasChunkAt(candidate) || !isSurfaceWaterPatch(level, candidate, above, nearby)) {
                        continue;
                    }

                    double distance = candidate.distSqr(origin);
                    if (distance < nearestDistance) {
                        // The candidate is a reused mutable position, so the stored result must be
                        // an immutable copy.
                        nearest = candidate.immutable();
                        nearestDistance = distance;
                    }
                }
            }
        }

        return nearest;
    }

    private static boolean isSurfaceWaterPatch(LevelReader level, BlockPos waterPos) {
        return isSurfaceWaterPatch(level, waterPos, new BlockPos.MutableBlockPos(), new BlockPos.MutableBlockPos());
    }

    /**
     * A surface patch is a water block with no water directly above it and at least 2 water blocks
     * in its own 3×3 layer. The centre counts, so one water neighbour is enough. The passed
     * mutable positions are scratch space so scanning loops avoid allocating.
     */
    private static boolean isSurfaceWaterPatch(LevelReader level, BlockPos waterPos, BlockPos.MutableBlockPos above,
            BlockPos.MutableBlockPos nearby) {
        above.set(waterPos.getX(), waterPos.getY() + 1, waterPos.getZ());
        if (!level.getFluidState(waterPos).is(Fluids.WATER)) {
            return false;
        }
        if (level.getFluidState(above).is(Fluids.WATER)) {
            return false;
        }

        int waterBlocks = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                nearby.set(waterPos.getX() + dx, waterPos.getY(), waterPos.getZ() + dz);
                if (level.hasChunkAt(nearby) && level.getFluidState(nearby).is(Fluids.WATER)) {
                    waterBlocks++;
                    if (waterBlocks >= MIN_SURFACE_WATER_PATCH_BLOCKS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In water it keeps refreshing the remembered spot. On land it drops a remembered spot that is
     * loaded but dry, searches again when nothing is remembered, and fills the grace counter while
     * the spot is beyond 24 blocks. Example: 120 ticks in a row that far away enable the return
     * goal.
     */
    private void tickPreferredWaterMemory() {
        if (waterMemorySearchCooldown > 0) {
            waterMemorySearchCooldown--;
        }

        if (isInWaterOrBubble()) {
            waterReturnGraceTicks = 0;
            if (waterMemorySearchCooldown <= 0) {
                // The in-water refresh uses a radius of 8 / 2 = 4, so the memory follows the water
                // the crocodile is actually swimming in. An empty result keeps the old spot.
                BlockPos waterPos = findNearbySurfaceWater(level(), blockPosition(),
                        WATER_STROLL_HORIZONTAL_RADIUS / 2, SPAWN_WATER_VERTICAL_ABOVE);
                if (waterPos != null) {
                    preferredWaterPos = waterPos;
                }
                waterMemorySearchCooldown = WATER_MEMORY_REFRESH_INTERVAL_TICKS;
            }
            return;
        }

        // Only checked when the chunk is loaded; an unloaded spot is kept as it is.
        if (preferredWaterPos != null && level().hasChunkAt(preferredWaterPos)
                && !isSurfaceWaterPatch(level(), preferredWaterPos)) {
            preferredWaterPos = null;
        }

        if (preferredWaterPos == null && waterMemorySearchCooldown <= 0 && !isWaterReturnBlocked()) {
            preferredWaterPos = findNearbySurfaceWater(level(), blockPosition(),
                    WATER_MEMORY_SEARCH_RADIUS, WATER_MEMORY_SEARCH_VERTICAL_RADIUS);
            waterMemorySearchCooldown = WATER_MEMORY_REFRESH_INTERVAL_TICKS;
        }

        // Blocked states and being near the water reset the grace counter, so it only reaches 120
        // through unbroken time far from water.
        if (isWaterReturnBlocked() || preferredWaterPos == null
                || distanceToSqr(Vec3.atCenterOf(preferredWaterPos)) <= WATER_RETURN_START_DISTANCE_SQR) {
            waterReturnGraceTicks = 0;
            return;
        }

        waterReturnGraceTicks = Math.min(WATER_RETURN_GRACE_TICKS, waterReturnGraceTicks + 1);
    }

    /**
     * Any of these keeps the crocodile from leaving for water: fighting, an action or rest
     * animation, a feeding wait or offer, being a mother, love mode, or being a baby that still
     * has a live imprinted mother.
     */
    private boolean isWaterReturnBlocked() {
        return hasValidCombatTarget()
                || hasActiveCombatAction()
                || isBlockingLocomotionAnimation()
                || isFeedingWaitTransitionActive()
                || foodOfferPlayerId != null
                || mother
                || isInLove()
                || (isBaby() && resolveImprintedMother() != null);
    }

    /**
     * Start conditions: on land, not blocked, a remembered spot, full grace time, and the spot
     * still valid and more than 24 blocks away.
     */
    private boolean canStartReturnToPreferredWater() {
        if (isInWaterOrBubble()
                || isWaterReturnBlocked()
                || preferredWaterPos == null
                || waterReturnGraceTicks < WATER_RETURN_GRACE_TICKS) {
            return false;
        }

        return isPreferredWaterValid()
                && distanceToSqr(Vec3.atCenterOf(preferredWaterPos)) > WATER_RETURN_START_DISTANCE_SQR;
    }

    /**
     * Keeps going until the crocodile is in water or within 1.5 blocks. The gap from the 24-block
     * start gives one long walk rather than repeated short starts.
     */
    private boolean canContinueReturningToPreferredWater() {
        if (isInWaterOrBubble() || isWaterReturnBlocked() || preferredWaterPos == null) {
            return false;
        }

        return isPreferredWaterValid()
                && distanceToSqr(Vec3.atCenterOf(preferredWaterPos)) > WATER_RETURN_STOP_DISTANCE_SQR;
    }

    /**
     * An unloaded spot counts as valid because it cannot be checked. A loaded spot that is no
     * longer a patch is forgotten, and the grace counter resets with it.
     */
    private boolean isPreferredWaterValid() {
        if (!level().hasChunkAt(preferredWaterPos) || isSurfaceWaterPatch(level(), preferredWaterPos)) {
            return true;
        }

        preferredWaterPos = null;
        waterReturnGraceTicks = 0;
        return false;
    }

    /**
     * Lower numbers win when goals want the same flags. Feeding waits outrank defence and melee.
     * Breeding and following the mother share priority 4, and the two strolls share 9 but split by
     * water: one only runs in water, the other only on land.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new CrocodileFeedingWaitGoal(this));
        goalSelector.addGoal(2, new CrocodileMotherDefenseGoal(this));
        goalSelector.addGoal(3, new CrocodileMeleeAttackGoal(this));
        goalSelector.addGoal(4, new BreedGoal(this, 1.0D));
        goalSelector.addGoal(4, new CrocodileFollowImprintedMotherGoal(this));
        goalSelector.addGoal(5, new CrocodileLayEggGoal(this));
        goalSelector.addGoal(6, new CrocodileGuardEggGoal(this));
        goalSelector.addGoal(7, new CrocodileReturnToWaterGoal(this));
        goalSelector.addGoal(8, new CrocodileRestGoal(this));
        goalSelector.addGoal(9, new CrocodileSurfaceWaterStrollGoal(this));
        goalSelector.addGoal(9, new CrocodileRandomStrollGoal(this));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));

        // Retaliation comes first; the periodic scans then look for animal prey, and after that
        // for players.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new CrocodilePeriodicTargetGoal<>(
                this,
                Animal.class,
                animal -> animal instanceof Animal prey && canHuntAnimal(prey)
        ));
        targetSelector.addGoal(3, new CrocodilePeriodicTargetGoal<>(
                this,
                Player.class,
                player -> player instanceof Player prey && canHuntPlayer(prey)
        ));
    }

    /**
     * Amphibious navigation with floating off, so the path follower does not hold the crocodile at
     * the surface; travel sets the swim depth itself.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        AmphibiousPathNavigation navigation = new AmphibiousPathNavigation(this, level);
        navigation.setCanFloat(false);
        return navigation;
    }

    @Override
    protected float getWaterSlowDown() {
        return WATER_SLOWDOWN;
    }

    /**
     * Custom water physics apply only when this side controls the entity and it is in water. A
     * locked action holds it in place horizontally. Otherwise it accelerates, moves, applies drag,
     * caps horizontal speed, and blends vertical speed toward the target depth.
     */
    @Override
    public void travel(Vec3 travelVector) {
        if (!isEffectiveAi() || !isInWater()) {
            super.travel(travelVector);
            return;
        }

        if (isMovementLockedByAction()) {
            travelWhileMovementLockedInWater();
            return;
        }

        // Any living target counts as hunting here, even on land, so a crocodile with prey swims
        // with hunt acceleration, drag and speed cap.
        boolean hunting = hasHuntTarget();
        double acceleration = hunting ? WATER_HUNT_MOVE_ACCELERATION : WATER_CALM_MOVE_ACCELERATION;
        if (isBaby()) {
            acceleration *= BABY_WATER_MOVE_ACCELERATION_MULTIPLIER;
        }

        moveRelative((float) acceleration, travelVector);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 movement = getDeltaMovement().scale(hunting ? WATER_HUNT_DRAG : WATER_CALM_DRAG);
        double maxHorizontalSpeed = hunting ? WATER_MAX_HUNT_HORIZONTAL_SPEED : WATER_MAX_CALM_HORIZONTAL_SPEED;
        if (isBaby()) {
            maxHorizontalSpeed *= BABY_WATER_MAX_SPEED_MULTIPLIER;
        }
        movement = clampWaterHorizontalSpeed(movement, maxHorizontalSpeed);

        double targetY = getWaterTargetY();
        // The correction is proportional to the depth error and capped. Example: 1 block below the
        // target depth gives 0.08, which is capped to 0.055.
        double verticalSpeed = (targetY - getY()) * SWIM_DEPTH_CORRECTION;
        verticalSpeed = Mth.clamp(verticalSpeed, -MAX_VERTICAL_SWIM_SPEED, MAX_VERTICAL_SWIM_SPEED);
        double verticalDamping = hasWaterHuntTarget() ? HUNT_SWIM_VERTICAL_DAMPING : SWIM_VERTICAL_DAMPING;
        // Old vertical speed is kept by the damping weight. Example: calm damping 0.75, old speed
        // 0, correction 0.055 gives 0.25 × 0.055 = 0.01375 upward.
        double smoothedY = (movement.y * verticalDamping) + (verticalSpeed * (1.0D - verticalDamping));

        // Bumping a wall while steering forces at least 0.18 upward speed, so the crocodile can
        // climb out over a bank instead of pressing against it.
        if (horizontalCollision && isTryingToMoveInWater(travelVector)) {
            smoothedY = Math.max(smoothedY, SHORE_EXIT_VERTICAL_BOOST);
        }

        setDeltaMovement(movement.x, smoothedY, movement.z);
    }

    /**
     * During a locked action only capped vertical drift is applied, and it is damped for the next
     * tick; horizontal speed is zeroed.
     */
    private void travelWhileMovementLockedInWater() {
        double verticalMovement = Mth.clamp(getDeltaMovement().y, -MAX_VERTICAL_SWIM_SPEED, MAX_VERTICAL_SWIM_SPEED);
        move(MoverType.SELF, new Vec3(0.0D, verticalMovement, 0.0D));
        setDeltaMovement(0.0D, verticalMovement * SWIM_VERTICAL_DAMPING, 0.0D);
    }

    @Override
    public int getMaxAirSupply() {
        return CROCODILE_MAX_AIR_SUPPLY;
    }

    /**
     * Scales only x and z so their length equals the cap. Example: (0.3, 0.4) has speed 0.5; the
     * hunt cap 0.34 gives scale 0.68, so the result is (0.204, 0.272), with y unchanged.
     */
    private Vec3 clampWaterHorizontalSpeed(Vec3 movement, double maxHorizontalSpeed) {
        double horizontalSpeedSqr = movement.horizontalDistanceSqr();
        double maxHorizontalSpeedSqr = maxHorizontalSpeed * maxHorizontalSpeed;
        if (horizontalSpeedSqr <= maxHorizontalSpeedSqr) {
            return movement;
        }

        double scale = maxHorizontalSpeed / Math.sqrt(horizontalSpeedSqr);
        return new Vec3(movement.x * scale, movement.y, movement.z * scale);
    }

    /**
     * Climbs from the body block through water at most 8 blocks or to the build limit. The block
     * under the stopping point is treated as the top water block, and its fluid height gives the
     * surface. The result is that surface minus the body height times the submerged ratio.
     */
    private double getSurfaceSwimY() {
        BlockPos.MutableBlockPos cursor = blockPosition().mutable();
        int maxY = Math.min(level().getMaxBuildHeight() - 1, cursor.getY() + 8);
        while (cursor.getY() < maxY && level().getFluidState(cursor).is(Fluids.WATER)) {
            cursor.move(0, 1, 0);
        }

        BlockPos surfaceWaterPos = cursor.below();
        double waterSurfaceY = surfaceWaterPos.getY() + level().getFluidState(surfaceWaterPos).getHeight(level(), surfaceWaterPos);
        double submergedRatio = isBaby() ? BABY_SURFACE_SWIM_SUBMERGED_RATIO : SURFACE_SWIM_SUBMERGED_RATIO;
        return waterSurfaceY - getBbHeight() * submergedRatio;
    }

    /**
     * Uses the surface height unless a live target is in water with its centre more than 0.35
     * below the crocodile. Example: surface swim height 62, target centre at 55, so the result is
     * clamped to 62 − 4 = 58.
     */
    private double getWaterTargetY() {
        double surfaceY = getSurfaceSwimY();
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || !target.isInWaterOrBubble()) {
            return surfaceY;
        }

        double targetY = target.getY() + target.getBbHeight() * 0.5D;
        if (targetY >= getY() - CONTROLLED_DIVE_TRIGGER_DISTANCE) {
            return surfaceY;
        }

        return Mth.clamp(targetY, surfaceY - CONTROLLED_DIVE_MAX_DEPTH, surfaceY);
    }

    /**
     * Animals are prey only when food is 20 or less, no feeding wait is running, the animal is not
     * the imprinted mother or a crocodile, and babies only take baby animals.
     */
    private boolean canHuntAnimal(Animal animal) {
        return getFoodPoints() <= INITIAL_FOOD
                && !isFeedingWaitTransitionActive()
                && animal.isAlive()
                && !isImprintedMother(animal)
                && !(animal instanceof Crocodile)
                && (!isBaby() || animal.isBaby());
    }

    /**
     * Players are prey only for hungry adults. A player holding raw meat in either hand, or in
     * creative or spectator mode, is skipped.
     */
    private boolean canHuntPlayer(Player player) {
        return !isBaby()
                && getFoodPoints() <= INITIAL_FOOD
                && !isFeedingWaitTransitionActive()
                && player.isAlive()
                && !isImprintedMother(player)
                && !player.isCreative()
                && !player.isSpectator()
                && !isHoldingRawMeat(player);
    }

    /**
     * Shared by setTarget, canAttack and doHurtTarget. A baby may only target a baby animal that
     * is not a crocodile, so every player and adult counts as forbidden for it.
     */
    private boolean isForbiddenAttackTarget(Entity target) {
        return isImprintedMother(target)
                || (target instanceof Player player && (player.isCreative() || player.isSpectator()))
                || (isBaby()
                && (!(target instanceof Animal animal)
                || !animal.isBaby()
                || animal instanceof Crocodile));
    }

    /**
     * super.canAttack is called directly because the overridden canAttack already adds the
     * forbidden check included above.
     */
    private boolean isInvalidCurrentTarget(LivingEntity target) {
        return !target.isAlive()
                || target.isRemoved()
                || isForbiddenAttackTarget(target)
                || !super.canAttack(target)
                || distanceToSqr(target) > TARGET_LOCK_MAX_DISTANCE * TARGET_LOCK_MAX_DISTANCE;
    }

    /**
     * Stopping navigation alone would leave a direct move order running. The zero-speed order to
     * its own position also cancels direct chases and surface strolls.
     */
    private void stopMovementCommands() {
        getNavigation().stop();
        getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0D);
    }

    /**
     * When the guarded egg block is gone from a loaded chunk, the mother state is dropped. If no
     * valid fight is running, any walk back to the eggs is stopped too.
     */
    private void clearMissingGuardedClutch() {
        if (guardedEggPos == null
                || !level().hasChunkAt(guardedEggPos)
                || level().getBlockState(guardedEggPos).is(ModBlocks.CROCODILE_EGG.get())) {
            return;
        }

        guardedEggPos = null;
        mother = false;
        if (!hasValidCombatTarget()) {
            stopMovementCommands();
        }
    }

    /**
     * A non-null target still counts as invalid if it is dead, removed, forbidden or beyond 48
     * blocks.
     */
    private boolean hasValidCombatTarget() {
        LivingEntity target = getTarget();
        return target != null && !isInvalidCurrentTarget(target);
    }

    /**
     * The crocodile is committed to its current target when it chose the fight, is within the
     * retaliation window, or is mid-bite or rolling. Raw meat cannot calm a committed fight.
     */
    private boolean isCommittedCombatWith(LivingEntity target) {
        LivingEntity currentTarget = getTarget();
        if (currentTarget == null || !currentTarget.getUUID().equals(target.getUUID())) {
            return false;
        }

        return target.getUUID().equals(committedCombatTargetId)
                || retaliationTicks > 0
                || isAttacking()
                || isBiting()
                || isDeathRolling();
    }

    /**
     * Clearing the offer means a feeding window cannot stay open during a fight the crocodile
     * chose.
     */
    private void commitCombatWith(LivingEntity target) {
        committedCombatTargetId = target.getUUID();
        clearActiveFoodOffer();
    }

    private boolean canAcceptRawMeat() {
        return getFoodPoints() <= FEEDING_FOOD_THRESHOLD;
    }

    private boolean isFoodOfferExpiredFor(Player player) {
        return player.getUUID().equals(expiredFoodOfferPlayerId);
    }

    /**
     * Raw meat calms a hunt against this exact player only when the target is still valid and
     * within 12 blocks, food is at most 90, the player holds meat, their previous window has not
     * expired, and the fight is not committed.
     */
    private boolean shouldRawMeatPacifyPlayerTarget(Player player) {
        LivingEntity target = getTarget();
        return target != null
                && target.getUUID().equals(player.getUUID())
                && !isInvalidCurrentTarget(target)
                && distanceToSqr(player) <= FOOD_INTEREST_RANGE * FOOD_INTEREST_RANGE
                && canAcceptRawMeat()
                && isHoldingRawMeat(player)
                && !isFoodOfferExpiredFor(player)
                && !isCommittedCombatWith(player);
    }

    /**
     * Drops the target, stops moving and opens a 100-tick feeding window for this player. Returns
     * whether that happened so callers can skip their own movement.
     */
    private boolean pacifyPreContactPlayerTarget(Player player) {
        if (!shouldRawMeatPacifyPlayerTarget(player)) {
            return false;
        }

        setTarget(null);
        stopMovementCommands();
        foodOfferPlayerId = player.getUUID();
        foodOfferTicks = FOOD_OFFER_WINDOW_TICKS;
        expiredFoodOfferPlayerId = null;
        expiredFoodOfferMeatReleaseTicks = 0;
        return true;
    }

    /**
     * Expired state is handled first. An active window ends early if the player becomes invalid or
     * combat starts; otherwise it counts down and expires at zero.
     */
    private void tickFoodOfferState() {
        tickExpiredFoodOfferState();
        if (foodOfferPlayerId == null) {
            return;
        }

        Player player = resolveFoodOfferPlayer(foodOfferPlayerId);
        if (!isValidFoodOfferPlayer(player) || hasValidCombatTarget() || hasActiveCombatAction()) {
            cancelActiveFoodOffer();
            return;
        }

        // Decrements only while positive, so expireFoodOffer fires once, on the tick the count
        // reaches zero.
        if (foodOfferTicks > 0 && --foodOfferTicks <= 0) {
            expireFoodOffer(player);
        }
    }

    /**
     * Keeps the expired mark only while the crocodile still targets that player. Holding meat
     * resets the release count; 10 ticks in a row without meat clear the mark, so a player who
     * puts the meat away can later pacify again.
     */
    private void tickExpiredFoodOfferState() {
        if (expiredFoodOfferPlayerId == null) {
            return;
        }

        Player player = resolveFoodOfferPlayer(expiredFoodOfferPlayerId);
        LivingEntity target = getTarget();
        if (!isValidFoodOfferPlayer(player)
                || target == null
                || !target.getUUID().equals(expiredFoodOfferPlayerId)) {
            clearExpiredFoodOffer();
            return;
        }

        if (isHoldingRawMeat(player)) {
            expiredFoodOfferMeatReleaseTicks = 0;
            return;
        }

        expiredFoodOfferMeatReleaseTicks++;
        if (expiredFoodOfferMeatReleaseTicks >= EXPIRED_FOOD_OFFER_MEAT_RELEASE_TICKS) {
            clearExpiredFoodOffer();
        }
    }

    /**
     * Ends the window without feeding: closes the mouth, leaves rest and wait states, stops
     * moving, then either resumes the attack on that player or forgets the expiry if an attack is
     * not allowed.
     */
    private void expireFoodOffer(Player player) {
        UUID playerId = player.getUUID();
        clearActiveFoodOffer();
        expiredFoodOfferPlayerId = playerId;
        expiredFoodOfferMeatReleaseTicks = 0;
        openMouthTicks = 0;
        setWaitingForFeeding(false);
        endWaitTicks = 0;
        setRestState(RestState.NONE);
        stopMovementCommands();

        if (canResumeExpiredFoodOfferAttack(player)) {
            setTarget(player);
        } else {
            clearExpiredFoodOffer();
        }
    }

    /**
     * Only a hungry adult resumes, and only against a valid player within 48 blocks that it may
     * attack.
     */
    private boolean canResumeExpiredFoodOfferAttack(Player player) {
        return !isBaby()
                && getFoodPoints() <= INITIAL_FOOD
                && isValidFoodOfferPlayer(player)
                && distanceToSqr(player) <= TARGET_LOCK_MAX_DISTANCE * TARGET_LOCK_MAX_DISTANCE
                && canAttack(player);
    }

    /**
     * Besides being alive and present, the player must not be creative, spectator or the imprinted
     * mother, and must be within 12 blocks.
     */
    private boolean isValidFoodOfferPlayer(@Nullable Player player) {
        return player != null
                && player.isAlive()
                && !player.isRemoved()
                && !player.isCreative()
                && !player.isSpectator()
                && !isImprintedMother(player)
                && distanceToSqr(player) <= FOOD_INTEREST_RANGE * FOOD_INTEREST_RANGE;
    }

    /**
     * UUID lookups need the server level; on the client this returns null.
     */
    @Nullable
    private Player resolveFoodOfferPlayer(@Nullable UUID playerId) {
        if (playerId == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.getPlayerByUUID(playerId);
    }

    /**
     * Cancelling also closes the mouth, which moves a waiting pose into its end transition;
     * clearing only forgets the window.
     */
    private void cancelActiveFoodOffer() {
        clearActiveFoodOffer();
        openMouthTicks = 0;
        setWaitingForFeeding(false);
    }

    private void clearActiveFoodOffer() {
        foodOfferPlayerId = null;
        foodOfferTicks = 0;
    }

    private void clearExpiredFoodOffer() {
        expiredFoodOfferPlayerId = null;
        expiredFoodOfferMeatReleaseTicks = 0;
    }

    /**
     * Called after a successful meal, so neither the window nor the expiry mark survives the
     * feeding.
     */
    private void completeFoodOffer() {
        clearActiveFoodOffer();
        clearExpiredFoodOffer();
    }

    /**
     * Used by the periodic target goal. When this returns false, that goal clears the target and
     * may scan for a new one.
     */
    private boolean shouldKeepCurrentTarget() {
        LivingEntity target = getTarget();
        if (target == null
                || !target.isAlive()
                || target.isRemoved()
                || isImprintedMother(target)
                || distanceToSqr(target) > TARGET_LOCK_MAX_DISTANCE * TARGET_LOCK_MAX_DISTANCE) {
            return false;
        }

        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }

        // A player who can be calmed with meat is not kept as a target, so a new scan does not
        // instantly re-lock them while the feeding window opens.
        if (target instanceof Player player && shouldRawMeatPacifyPlayerTarget(player)) {
            return false;
        }

        // A baby keeps an adult or non-animal target only while retaliating; adults keep any
        // remaining valid target.
        return retaliationTicks > 0 || !isBaby() || !(target instanceof Animal animal) || animal.isBaby();
    }

    private boolean hasHuntTarget() {
        LivingEntity target = getTarget();
        return target != null && target.isAlive();
    }

    private boolean hasWaterHuntTarget() {
        LivingEntity target = getTarget();
        return target != null && target.isAlive() && target.isInWaterOrBubble();
    }

    /**
     * The entity counts as trying to move if its input vector is non-zero or navigation still has
     * a path.
     */
    private boolean isTryingToMoveInWater(Vec3 travelVector) {
        return travelVector.horizontalDistanceSqr() > 1.0E-5D || !getNavigation().isDone();
    }

    /**
     * Defaults: food starts at 20, the variant is normal, all action flags are false, no death
     * roll target (-1) and no rest state.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FOOD, INITIAL_FOOD);
        builder.define(DATA_VARIANT, CrocodileVariant.NORMAL.id());
        builder.define(DATA_TICKING, false);
        builder.define(DATA_WAITING, false);
        builder.define(DATA_ATTACKING, false);
        builder.define(DATA_BITING, false);
        builder.define(DATA_DEATH_ROLLING, false);
        builder.define(DATA_DEATH_ROLL_TARGET_ID, -1);
        builder.define(DATA_EATING, false);
        builder.define(DATA_SLAMMING, false);
        builder.define(DATA_HUNTING, false);
        builder.define(DATA_LAND_CHASE_SPRINTING, false);
        builder.define(DATA_REST_STATE, RestState.NONE.id);
    }

    /**
     * Attributes are updated on both sides so client stats match the age. Everything after runs
     * only on the server, in an order that matters: imprinting and clutch checks, food offers
     * before target validation, then target clean-up, timers, actions and sounds.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        updateAgeScaledAttributes();
        if (level().isClientSide) {
            return;
        }

        tickAmbientMotherImprint();
        clearMissingGuardedClutch();
        tickFoodOfferState();
        // A target that became invalid is dropped here every tick, whichever goal set it.
        if (getTarget() != null && isInvalidCurrentTarget(getTarget())) {
            setTarget(null);
            stopMovementCommands();
        }
        // A player target may become a feeding window at any tick, not only while the melee goal
        // is running.
        if (getTarget() instanceof Player player) {
            pacifyPreContactPlayerTarget(player);
        }
        // Locked actions such as eating, slamming, rolling and rest poses cancel any movement
        // order each tick.
        if (isMovementLockedByAction()) {
            stopMovementCommands();
        }
        tickLandChaseBurst();
        setHunting(hasHuntTarget());
        updateLandChaseSprintPresentation();
        tickPreferredWaterMemory();
        tickStomachDigestion();

        // Example: food drops from 50 to 49 once 240 ticks have passed since the last drop.
        foodDrainTicks++;
        if (foodDrainTicks >= FOOD_DRAIN_INTERVAL) {
            foodDrainTicks = 0;
            setFoodPoints(getFoodPoints() - 1);
        }

        if (slamCooldown > 0) {
            slamCooldown--;
        }
        if (deathRollCooldown > 0) {
            deathRollCooldown--;
        }
        if (retaliationTicks > 0) {
            retaliationTicks--;
        }

        // When the open-mouth time runs out, the wait ends; setWaitingForFeeding then plays the
        // 10-tick end transition.
        if (openMouthTicks > 0) {
            openMouthTicks--;
            if (openMouthTicks <= 0) {
                setWaitingForFeeding(false);
            }
        }
        // The end-wait pose only returns to NONE if nothing else has replaced it in the meantime.
        if (endWaitTicks > 0) {
            endWaitTicks--;
            if (endWaitTicks <= 0 && getRestState() == RestState.END_WAIT) {
                setRestState(RestState.NONE);
            }
        }

        if (eatTicks > 0) {
            eatTicks--;
            if (eatTicks <= 0) {
                setEating(false);
            }
        }

        if (slamTicks > 0) {
            slamTicks--;
            // Teeth drop when slamTicks goes from 10 to 6, four ticks into the slam, with 2 or 3
            // teeth (2 + nextInt(2)).
            if (slamTicks == SLAM_ANIMATION_TICKS - SLAM_TOOTH_DROP_TICK) {
                spawnCrocodileTeeth(2 + random.nextInt(2));
            }
            if (slamTicks <= 0) {
                setSlamming(false);
            }
        }

        // Melee and death roll progress are driven here rather than by a goal, so a started swing
        // or roll keeps running even after its goal stops.
        if (isAttacking()) {
            tickMeleeAttack();
        }
        if (isDeathRolling()) {
            tickDeathRoll();
        }

        tickRestAnimationTimer();

        // Ticking is a permanent state set by feeding a clock. The sound alternates on each
        // 10-tick step: tickCount 20 gives 2 (even, tick), tickCount 30 gives 3 (odd, tock).
        if (isTicking() && tickCount % TICKING_SOUND_INTERVAL_TICKS == 0
                && level().hasNearbyAlivePlayer(getX(), getY(), getZ(), TICKING_SOUND_PLAYER_RANGE)) {
            playSound(tickCount / TICKING_SOUND_INTERVAL_TICKS % 2 == 0
                            ? ModSounds.CROCODILE_TICK.get()
                            : ModSounds.CROCODILE_TOCK.get(),
                    0.7F, 1.0F);
        }
    }

    /**
     * A clock works only while the crocodile waits for food. Raw meat is refused during combat
     * actions or an uncalmable fight; otherwise it grows babies or feeds adults, and feeding can
     * start love mode.
     */
    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // isWaitingForFeeding is synced data, so both sides agree and return matching results.
        if (stack.is(Items.CLOCK) && isWaitingForFeeding()) {
            if (!level().isClientSide) {
                setTicking(true);
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                if (player instanceof ServerPlayer serverPlayer) {
                    ForgeEventBusEvents.awardAnimaliaAdvancement(
                            serverPlayer,
                            ForgeEventBusEvents.TICK_TOCK_ADVANCEMENT,
                            "fed_clock_to_crocodile");
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        // Anything else gets the vanilla handling.
        if (!isRawMeat(stack)) {
            return super.mobInteract(player, hand);
        }

        // Meat offered by the player being hunted can still calm a fight that has not been
        // committed yet.
        boolean canPacifyCurrentTarget = getTarget() instanceof Player targetPlayer
                && targetPlayer.getUUID().equals(player.getUUID())
                && shouldRawMeatPacifyPlayerTarget(player);
        // Combat blocks feeding. The exception is the hunted player whose meat can calm the
        // crocodile; that path continues.
        if (hasActiveCombatAction() || (hasValidCombatTarget() && !canPacifyCurrentTarget)) {
            return InteractionResult.FAIL;
        }
        if (!level().isClientSide && canPacifyCurrentTarget) {
            pacifyPreContactPlayerTarget(player);
        }

        // Babies eat regardless of food points and never slam, enter love mode or touch the food
        // meter.
        if (isBaby()) {
            if (!level().isClientSide) {
                feedBaby(player, stack);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        // Adults above 90 food refuse meat on both sides; the synced food value keeps the client's
        // answer in line.
        if (getFoodPoints() > FEEDING_FOOD_THRESHOLD) {
            return InteractionResult.FAIL;
        }

        if (!level().isClientSide) {
            fedByPlayer = true;
            openMouthTicks = OPEN_MOUTH_AFTER_MEAT_TICKS;
            // The big meal needs 16 or more meat in the stack and no active cooldown. It fills
            // food to 100, heals 10, takes 16 meat and starts the 30-minute cooldown. Otherwise
            // one meat gives +10 food and 2 health.
            if (stack.getCount() >= SLAM_MEAT_COST && slamCooldown <= 0) {
                setFoodPoints(MAX_FOOD);
                heal(HEALTH_FROM_BIG_MEAT);
                setSlamming(true);
                slamTicks = SLAM_ANIMATION_TICKS;
                slamCooldown = SLAM_COOLDOWN_TICKS;
                // Once full, the open-mouth wait ends right away instead of lasting the full 100
                // ticks.
                closeMouthIfFull();
                if (!player.getAbilities().instabuild) {
                    stack.shrink(SLAM_MEAT_COST);
                }
                if (player instanceof ServerPlayer serverPlayer) {
                    ForgeEventBusEvents.awardAnimaliaAdvancement(
                            serverPlayer,
                            ForgeEventBusEvents.BIG_CROCODILE_FEED_ADVANCEMENT,
                            "fed_big_crocodile_meal");
                }
            } else {
                setFoodPoints(getFoodPoints() + FOOD_PER_MEAT);
                heal(HEALTH_FROM_MEAT);
                setEating(true);
                eatTicks = EAT_ANIMATION_TICKS;
                closeMouthIfFull();
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }

            // Love mode needs food of at least 96 after the meal. Example: 88 + 10 = 98 qualifies,
            // but 85 + 10 = 95 does not.
            if (canStartBreedingFromFood()) {
                setInLove(player);
            }
            completeFoodOffer();
        }

        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Growth uses the vanilla feeding speed-up computed from the ticks left as a baby. Example:
     * 24,000 ticks left is 1200 seconds, a tenth of that is 120 seconds, so 2400 ticks are
     * skipped. Creative players keep the meat.
     */
    private void feedBaby(final Player player, final ItemStack stack) {
        ageUp(getSpeedUpSecondsWhenFeeding(-getAge()), true);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    getX(), getY() + getBbHeight() * 0.65D, getZ(),
                    BABY_GROWTH_PARTICLE_COUNT,
                    getBbWidth() * 0.35D, getBbHeight() * 0.20D, getBbWidth() * 0.35D,
                    0.0D);
        }

        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    /**
     * Food at or above 100 ends the wait, since nothing more would be accepted.
     */
    private void closeMouthIfFull() {
        if (getFoodPoints() >= MAX_FOOD) {
            openMouthTicks = 0;
            setWaitingForFeeding(false);
        }
    }

    /**
     * The drop point follows the body yaw plus a head turn limited to ±35 degrees, moved to the
     * mouth offset, and the item gets a small forward and upward push so it falls out in front.
     */
    private void spawnCrocodileTeeth(final int count) {
        if (count <= 0 || level().isClientSide) {
            return;
        }

        float bodyYaw = yBodyRot;
        float headYawOffset = Mth.clamp(Mth.wrapDegrees(yHeadRot - bodyYaw), -TOOTH_DROP_MAX_HEAD_YAW, TOOTH_DROP_MAX_HEAD_YAW);
        Vec3 forward = Vec3.directionFromRotation(0.0F, bodyYaw + headYawOffset).normalize();
        Vec3 dropPosition = position()
                .add(forward.scale(ADULT_MOUTH_FORWARD_OFFSET))
                .add(0.0D, ADULT_MOUTH_CENTER_HEIGHT, 0.0D);

        ItemEntity itemEntity = new ItemEntity(level(),
                dropPosition.x,
                dropPosition.y,
                dropPosition.z,
                new ItemStack(ModItems.CROCODILE_TOOTH.get(), count));
        itemEntity.setDefaultPickUpDelay();
        itemEntity.setDeltaMovement(forward.x * 0.05D, TOOTH_DROP_UPWARD_SPEED, forward.z * 0.05D);
        level().addFreshEntity(itemEntity);
    }

    /**
     * Forbidden targets take no hit at all. Damage comes from the baby or adult constant rather
     * than the attribute. A landed hit may prepare a death roll, and a kill gives +30 food and 20
     * health.
     */
    @Override
    public boolean doHurtTarget(final Entity target) {
        if (isForbiddenAttackTarget(target)) {
            return false;
        }

        playSound(ModSounds.CROCODILE_ATTACK.get(), 0.9F, 0.9F + random.nextFloat() * 0.2F);
        final DamageSource attackSource = damageSources().mobAttack(this);
        final boolean hurt = target.hurt(attackSource, (float) (isBaby() ? BABY_ATTACK_DAMAGE : ATTACK_DAMAGE));
        if (hurt) {
            if (level() instanceof ServerLevel serverLevel) {
                // Post-attack enchantment effects need a server level.
                EnchantmentHelper.doPostAttackEffects(serverLevel, target, attackSource);
            }
            // The roll is only prepared here; it starts when the bite animation ends in
            // tickMeleeAttack.
            if (canStartDeathRoll(target)) {
                prepareDeathRoll((LivingEntity) target);
            }
            if (target instanceof LivingEntity livingTarget && !livingTarget.isAlive()) {
                setFoodPoints(getFoodPoints() + FOOD_FROM_PREY);
                heal(HEALTH_FROM_PREY);
            }
        }
        return hurt;
    }

    /**
     * Leaves any rest or wait pose and starts a fresh 10-tick swing against this target. Any
     * earlier death roll preparation is discarded, so only a hit landed in this swing can prepare
     * a new one.
     */
    private void startMeleeAttack(final LivingEntity target) {
        commitCombatWith(target);
        setRestState(RestState.NONE);
        restTicks = 0;
        endWaitTicks = 0;
        setAttacking(true);
        // Adults are flagged as biting and play the bite animation; babies play the attack
        // animation.
        setBiting(!isBaby());
        setDeathRolling(false);
        attackTicks = 0;
        meleeAttackTargetId = target.getUUID();
        cachedMeleeAttackTarget = target;
        deathRollDamageTicks = 0;
        deathRollReleaseDamageTaken = 0.0F;
        deathRollTargetId = null;
        cachedDeathRollTarget = null;
        setDeathRollTargetEntityId(-1);
    }

    /**
     * Damage lands only on tick 4, and only if the target is still reachable and visible. During
     * the wind-up a prepared roll target is drawn toward the mouth. At the end, a prepared roll
     * starts; otherwise the swing just finishes.
     */
    private void tickMeleeAttack() {
        attackTicks++;
        LivingEntity target = resolveMeleeAttackTarget();
        if (attackTicks == MELEE_DAMAGE_TICK && canLandCommittedMeleeHit(target)) {
            doHurtTarget(target);
        }

        LivingEntity deathRollTarget = resolveDeathRollTarget();
        if (deathRollTarget != null && deathRollTarget.isAlive()) {
            holdDeathRollTarget(deathRollTarget, false);
        }

        if (attackTicks < getMeleeAttackDurationTicks()) {
            return;
        }

        // deathRollTargetId is only set by prepareDeathRoll during this swing, because
        // startMeleeAttack clears it.
        if (deathRollTargetId != null) {
            startPreparedDeathRoll();
        } else {
            finishMeleeAttack();
        }
    }

    private int getMeleeAttackDurationTicks() {
        return isBaby() ? BITE_ANIMATION_TICKS : ATTACK_ANIMATION_TICKS;
    }

    /**
     * Re-checks the target at damage time, since it may have moved, died or changed level during
     * the wind-up.
     */
    private boolean canLandCommittedMeleeHit(@Nullable LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == level()
                && !isForbiddenAttackTarget(target)
                && hasLineOfSight(target)
                && isWithinMeleeAttackReach(target);
    }

    /**
     * Reach squared is (body width × multiplier)² plus the target's width, compared with the
     * squared distance between feet. Example: with body width 1.5 an adult reach width is 3.0, and
     * against a 0.6-wide player the limit is 9.0 + 0.6 = 9.6, about 3.1 blocks.
     */
    private boolean isWithinMeleeAttackReach(LivingEntity target) {
        double widthMultiplier = isBaby() ? BABY_MELEE_REACH_WIDTH_MULTIPLIER : ADULT_MELEE_REACH_WIDTH_MULTIPLIER;
        double reachWidth = getBbWidth() * widthMultiplier;
        double attackReachSqr = reachWidth * reachWidth + target.getBbWidth();
        return distanceToSqr(target.getX(), target.getY(), target.getZ()) <= attackReachSqr;
    }

    /**
     * The cached reference is used while not removed; otherwise the UUID is looked up again on the
     * server and the result is cached.
     */
    @Nullable
    private LivingEntity resolveMeleeAttackTarget() {
        if (cachedMeleeAttackTarget != null && !cachedMeleeAttackTarget.isRemoved()) {
            return cachedMeleeAttackTarget;
        }
        if (meleeAttackTargetId == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity entity = serverLevel.getEntity(meleeAttackTargetId);
        if (entity instanceof LivingEntity livingEntity) {
            cachedMeleeAttackTarget = livingEntity;
            return livingEntity;
        }

        return null;
    }

    /**
     * Ends the swing and clears the swing target; a prepared roll target is left for
     * startPreparedDeathRoll to decide on.
     */
    private void finishMeleeAttack() {
        setAttacking(false);
        setBiting(false);
        attackTicks = 0;
        meleeAttackTargetId = null;
        cachedMeleeAttackTarget = null;
    }

    /**
     * Only adults in water biting a live target in water, with no active cooldown and no other
     * crocodile already holding that target.
     */
    private boolean canStartDeathRoll(final Entity target) {
        return !isBaby()
                && target instanceof LivingEntity livingTarget
                && isInWaterOrBubble()
                && livingTarget.isInWaterOrBubble()
                && livingTarget.isAlive()
                && deathRollCooldown <= 0
                && !isDeathRollClaimedByAnotherCrocodile(livingTarget);
    }

    /**
     * Looks for any other crocodile within 16 blocks of the prey that is mid-swing or rolling with
     * this same target.
     */
    private boolean isDeathRollClaimedByAnotherCrocodile(LivingEntity target) {
        return !level().getEntitiesOfClass(
                Crocodile.class,
                target.getBoundingBox().inflate(DEATH_ROLL_CLAIM_SEARCH_RADIUS),
                crocodile -> crocodile != this && crocodile.hasDeathRollClaimOn(target)
        ).isEmpty();
    }

    /**
     * A stored roll target only counts as a claim while the swing or roll is actually running.
     */
    private boolean hasDeathRollClaimOn(LivingEntity target) {
        return deathRollTargetId != null
                && deathRollTargetId.equals(target.getUUID())
                && (isAttacking() || isDeathRolling());
    }

    /**
     * Stops pathing so the crocodile stays put while the prey is pulled in for the rest of the
     * swing.
     */
    private void prepareDeathRoll(final LivingEntity target) {
        deathRollTargetId = target.getUUID();
        cachedDeathRollTarget = target;
        deathRollReleaseDamageTaken = 0.0F;
        getNavigation().stop();
    }

    /**
     * Re-checks the prey after the swing ends and either clears all roll state or starts rolling.
     * The synced id carries the prey's network entity id so clients can find it.
     */
    private void startPreparedDeathRoll() {
        LivingEntity target = resolveDeathRollTarget();
        finishMeleeAttack();
        if (target == null || !target.isAlive() || isDeathRollClaimedByAnotherCrocodile(target)) {
            deathRollTargetId = null;
            cachedDeathRollTarget = null;
            deathRollReleaseDamageTaken = 0.0F;
            setDeathRollTargetEntityId(-1);
            return;
        }

        setDeathRollTargetEntityId(target.getId());
        setDeathRolling(true);
        deathRollDamageTicks = DEATH_ROLL_DAMAGE_INTERVAL_TICKS;
    }

    /**
     * Each tick the prey is snapped to the mouth and turned to face the crocodile, with pitch
     * levelled. A sneaking player breaks free at once. Damage lands every 10 ticks, and a kill
     * ends the roll with the prey reward.
     */
    private void tickDeathRoll() {
        LivingEntity target = resolveDeathRollTarget();
        if (target == null || !target.isAlive()) {
            stopDeathRoll();
            return;
        }

        if (target instanceof Player player && player.isShiftKeyDown()) {
            stopDeathRoll();
            return;
        }

        getNavigation().stop();
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        holdDeathRollTarget(target, true);

        // The previous-rotation fields are set too, so the prey does not visibly interpolate a
        // turn between ticks.
        float targetYaw = Mth.wrapDegrees(getYRot() + 180.0F);
        target.setYRot(targetYaw);
        target.yRotO = targetYaw;
        target.yBodyRot = targetYaw;
        target.yBodyRotO = targetYaw;
        target.yHeadRot = targetYaw;
        target.yHeadRotO = targetYaw;
        target.setXRot(0.0F);
        target.xRotO = 0.0F;

        // Example: starting from 10, hits land on the 10th, 20th and 30th roll tick, 3 damage
        // each, until the prey dies or is released.
        if (deathRollDamageTicks > 0 && --deathRollDamageTicks <= 0) {
            target.hurt(damageSources().mobAttack(this), DEATH_ROLL_DAMAGE);
            deathRollDamageTicks = DEATH_ROLL_DAMAGE_INTERVAL_TICKS;
            if (!target.isAlive()) {
                setFoodPoints(getFoodPoints() + FOOD_FROM_PREY);
                heal(HEALTH_FROM_PREY);
                stopDeathRoll();
            }
        }
    }

    /**
     * Rolling snaps the prey to the hold point and stops its motion. The wind-up instead moves it
     * 45% of the gap per tick and keeps 20% of its velocity. Example: 2 blocks away means 0.9
     * blocks closer this tick. hurtMarked makes the new motion sync to clients.
     */
    private void holdDeathRollTarget(LivingEntity target, boolean rolling) {
        Vec3 holdPosition = getDeathRollHoldPosition(target);
        if (rolling) {
            target.teleportTo(holdPosition.x, holdPosition.y, holdPosition.z);
            target.setDeltaMovement(Vec3.ZERO);
        } else {
            Vec3 nextPosition = target.position().add(holdPosition.subtract(target.position()).scale(DEATH_ROLL_WARMUP_HOLD_STRENGTH));
            target.teleportTo(nextPosition.x, nextPosition.y, nextPosition.z);
            target.setDeltaMovement(target.getDeltaMovement().scale(0.20D));
        }
        target.hurtMarked = true;
    }

    /**
     * The hold point is at the mouth offset along the body yaw, lowered by half the prey's height
     * so the prey's centre sits at the mouth.
     */
    private Vec3 getDeathRollHoldPosition(LivingEntity target) {
        Vec3 forward = Vec3.directionFromRotation(0.0F, getYRot()).normalize();
        return position()
                .add(forward.scale(ADULT_MOUTH_FORWARD_OFFSET))
                .add(0.0D, ADULT_MOUTH_CENTER_HEIGHT - target.getBbHeight() * 0.5D, 0.0D);
    }

    /**
     * A cached prey is used while alive; a dead or missing one is looked up again, and the lookup
     * result is returned even if it is dead, so callers check isAlive.
     */
    @Nullable
    private LivingEntity resolveDeathRollTarget() {
        if (cachedDeathRollTarget != null && cachedDeathRollTarget.isAlive()) {
            return cachedDeathRollTarget;
        }
        if (deathRollTargetId == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity entity = serverLevel.getEntity(deathRollTargetId);
        if (entity instanceof LivingEntity livingEntity) {
            cachedDeathRollTarget = livingEntity;
            return livingEntity;
        }

        return null;
    }

    /**
     * Every way a roll ends goes through here, so the 1200-tick cooldown and the cleared synced id
     * always follow a roll.
     */
    private void stopDeathRoll() {
        setDeathRolling(false);
        deathRollDamageTicks = 0;
        deathRollReleaseDamageTaken = 0.0F;
        deathRollCooldown = DEATH_ROLL_COOLDOWN_TICKS;
        deathRollTargetId = null;
        cachedDeathRollTarget = null;
        setDeathRollTargetEntityId(-1);
    }

    /**
     * Only damage that was actually taken counts. During a roll, damage adds up until 3 or more
     * frees the prey. Any living attacker may then draw retaliation, and a hurt baby also alerts
     * its crocodile mother.
     */
    @Override
    public boolean hurt(final DamageSource damageSource, final float amount) {
        final boolean hurt = super.hurt(damageSource, amount);
        if (hurt && !level().isClientSide && isDeathRolling()) {
            deathRollReleaseDamageTaken += amount;
            if (deathRollReleaseDamageTaken >= DEATH_ROLL_RELEASE_DAMAGE) {
                stopDeathRoll();
            }
        }
        // Retaliation is checked after the roll logic, so an attacker that breaks a roll may also
        // become the new target.
        if (hurt && !level().isClientSide) {
            Entity attacker = damageSource.getEntity();
            if (attacker instanceof LivingEntity livingAttacker) {
                if (canRetaliateAgainstAttacker(livingAttacker)) {
                    retaliateAgainst(livingAttacker);
                }
                if (isBaby()) {
                    alertImprintedMotherToAttacker(livingAttacker);
                }
            }
        }
        return hurt;
    }

    /**
     * Other crocodiles and forbidden targets never provoke retaliation, so a baby only retaliates
     * against baby animals.
     */
    private boolean canRetaliateAgainstAttacker(final LivingEntity attacker) {
        return attacker != this
                && attacker.isAlive()
                && !attacker.isRemoved()
                && !(attacker instanceof Crocodile)
                && !isForbiddenAttackTarget(attacker);
    }

    /**
     * Clears feeding and rest poses, targets the attacker and commits, so meat held by that
     * attacker will not calm this fight.
     */
    private void retaliateAgainst(final LivingEntity attacker) {
        retaliationTicks = RETALIATION_TICKS;
        openMouthTicks = 0;
        setWaitingForFeeding(false);
        endWaitTicks = 0;
        setRestState(RestState.NONE);
        setTarget(attacker);
        commitCombatWith(attacker);
    }

    /**
     * Only a crocodile mother within 12 blocks is told; a mother that is a player or another mob
     * is not.
     */
    private void alertImprintedMotherToAttacker(final LivingEntity attacker) {
        LivingEntity mother = resolveImprintedMother();
        if (mother instanceof Crocodile motherCrocodile
                && distanceToSqr(motherCrocodile) <= MOTHER_IMPRINT_SEARCH_RADIUS * MOTHER_IMPRINT_SEARCH_RADIUS) {
            motherCrocodile.onImprintedBabyAttacked(attacker);
        }
    }

    /**
     * A mother already in a valid fight keeps that fight rather than switching to the baby's
     * attacker.
     */
    private void onImprintedBabyAttacked(final LivingEntity attacker) {
        if (level().isClientSide
                || isBaby()
                || !isAlive()
                || hasValidCombatTarget()
                || !canRetaliateAgainstAttacker(attacker)) {
            return;
        }

        retaliateAgainst(attacker);
    }

    /**
     * Both crocodiles must meet the food breeding rule, as well as the vanilla love checks.
     */
    @Override
    public boolean canMate(final Animal otherAnimal) {
        return otherAnimal instanceof Crocodile crocodile
                && crocodile != this
                && canStartBreedingFromFood()
                && crocodile.canStartBreedingFromFood()
                && super.canMate(otherAnimal);
    }

    /**
     * No baby entity is spawned. One parent, chosen at random, becomes the mother and stores the
     * other's alleles for its eggs. Both parents get the breeding cooldown, lose love mode and
     * must be hand-fed again.
     */
    @Override
    public void spawnChildFromBreeding(final ServerLevel level, final Animal mate) {
        ServerPlayer player = getLoveCause();
        if (player == null && mate.getLoveCause() != null) {
            player = mate.getLoveCause();
        }
        if (player != null) {
            player.awardStat(Stats.ANIMALS_BRED);
            CriteriaTriggers.BRED_ANIMALS.trigger(player, this, mate, null);
            ForgeEventBusEvents.awardAnimaliaAdvancement(
                    player,
                    ForgeEventBusEvents.SMALL_SWEET_BABIES_ADVANCEMENT,
                    "bred_animalia_animals");
        }

        // When nextBoolean is false the mate becomes the mother, otherwise this crocodile does;
        // the other parent is always the one that was not picked.
        Crocodile motherCrocodile = !random.nextBoolean() && mate instanceof Crocodile ? (Crocodile) mate : this;
        Crocodile otherParent = motherCrocodile == this && mate instanceof Crocodile crocodileMate
                ? crocodileMate
                : this;
        motherCrocodile.becomeMother(otherParent);
        setAge(BREEDING_COOLDOWN_TICKS);
        mate.setAge(BREEDING_COOLDOWN_TICKS);
        resetLove();
        mate.resetLove();
        fedByPlayer = false;
        if (mate instanceof Crocodile crocodileMate) {
            crocodileMate.fedByPlayer = false;
        }
        level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), 4 + random.nextInt(5)));
        level.broadcastEntityEvent(this, (byte) 18);
    }

    /**
     * Offspring come from the egg block placed by layEggsAt, so no direct child is created.
     */
    @Override
    @Nullable
    public AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob otherParent) {
        return null;
    }

    /**
     * Places the egg block and fills its block entity with 1 to 4 eggs. Each egg carries this
     * crocodile's alleles and the stored second parent's, and the crocodile becomes the guard of
     * that position. Returns false without changes if the spot is occupied or unsuitable.
     */
    public boolean layEggsAt(final BlockPos pos) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (!serverLevel.isEmptyBlock(pos) || !CrocodileEggBlock.isValidEggPosition(serverLevel, pos)) {
            return false;
        }

        int eggCount = 1 + random.nextInt(4);
        serverLevel.setBlock(pos, ModBlocks.CROCODILE_EGG.get().defaultBlockState(), Block.UPDATE_ALL);
        // If the block did not produce the expected block entity, the block is removed again so no
        // empty clutch remains.
        if (!(serverLevel.getBlockEntity(pos) instanceof CrocodileEggBlockEntity egg)) {
            serverLevel.removeBlock(pos, false);
            return false;
        }

        for (int i = 0; i < eggCount; i++) {
            egg.addEgg(new CrocodileEggData(
                    serverLevel.getGameTime(),
                    firstAllele,
                    secondAllele,
                    eggSecondParentFirstAllele,
                    eggSecondParentSecondAllele
            ));
        }
        // Setting the position ends the lay-egg goal and enables guarding, defence and the
        // missing-clutch check.
        guardedEggPos = pos.immutable();
        mother = true;
        serverLevel.playSound(null, pos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
        return true;
    }

    /**
     * Requires an adult that was hand-fed to at least 96 food and has no pending or guarded
     * clutch.
     */
    public boolean canStartBreedingFromFood() {
        return fedByPlayer
                && getFoodPoints() >= BREEDING_FOOD_THRESHOLD
                && !isBaby()
                && !mother
                && guardedEggPos == null;
    }

    /**
     * Strictly below 90, while meat is still accepted at exactly 90; the crocodile must not be
     * retaliating or holding any target.
     */
    public boolean shouldWaitForFeeding() {
        return getFoodPoints() < FEEDING_FOOD_THRESHOLD
                && retaliationTicks <= 0
                && getTarget() == null;
    }

    private boolean isFeedingWaitTransitionActive() {
        RestState restState = getRestState();
        return restState == RestState.BEGIN_WAIT
                || restState == RestState.WAITING
                || restState == RestState.END_WAIT;
    }

    /**
     * Attack, bite, death roll, eat and slam are the actions that block feeding and water returns.
     */
    private boolean hasActiveCombatAction() {
        return isAttacking()
                || isBiting()
                || isDeathRolling()
                || isEating()
                || isSlamming();
    }

    /**
     * The burst counts down only on land and outside action animations, so time spent in water or
     * mid-bite does not use it up.
     */
    private void tickLandChaseBurst() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            landChaseBurstTicks = 0;
            return;
        }

        if (!isInWaterOrBubble() && !isBlockingLocomotionAnimation() && landChaseBurstTicks > 0) {
            landChaseBurstTicks--;
        }
    }

    /**
     * Only a hunting adult on land with burst time left shows the sprint animation.
     */
    private void updateLandChaseSprintPresentation() {
        entityData.set(DATA_LAND_CHASE_SPRINTING,
                !isBaby() && hasHuntTarget() && !isInWaterOrBubble() && landChaseBurstTicks > 0);
    }

    /**
     * Water uses the swim chase modifier; on land the burst modifier applies until the burst runs
     * out, then the sustained one.
     */
    private double getChaseSpeedModifier() {
        if (isInWaterOrBubble()) {
            return isBaby() ? BABY_WATER_CHASE_NAVIGATION_SPEED_MODIFIER : WATER_CHASE_NAVIGATION_SPEED_MODIFIER;
        }
        if (landChaseBurstTicks > 0) {
            return isBaby() ? BABY_LAND_CHASE_BURST_SPEED_MODIFIER : LAND_CHASE_BURST_SPEED_MODIFIER;
        }
        return isBaby() ? BABY_LAND_CHASE_SUSTAINED_SPEED_MODIFIER : LAND_CHASE_SUSTAINED_SPEED_MODIFIER;
    }

    /**
     * Forbidden targets are turned into null before the vanilla call. On the server, a change of
     * target identity clears commitment, and a newly chosen target earns a fresh 40-tick land
     * burst.
     */
    @Override
    public void setTarget(@Nullable final LivingEntity target) {
        LivingEntity effectiveTarget = target != null && isForbiddenAttackTarget(target) ? null : target;
        LivingEntity previousTarget = getTarget();
        // The change is judged by UUID, so setting the same entity again keeps its commitment.
        boolean targetChanged = previousTarget == null
                ? effectiveTarget != null
                : effectiveTarget == null || !previousTarget.getUUID().equals(effectiveTarget.getUUID());
        super.setTarget(effectiveTarget);
        if (level().isClientSide) {
            return;
        }
        if (targetChanged) {
            committedCombatTargetId = null;
        }
        // A burst is granted only when the reference changes and the UUID differs from the last
        // burst target. Example: A, then B, then A again grants a burst each time; setting A twice
        // grants one.
        if (effectiveTarget == null) {
            landChaseBurstTicks = 0;
        } else if (effectiveTarget != previousTarget
                && !effectiveTarget.getUUID().equals(lastLandChaseTargetId)) {
            lastLandChaseTargetId = effectiveTarget.getUUID();
            landChaseBurstTicks = LAND_CHASE_BURST_TICKS;
        }
        updateLandChaseSprintPresentation();
    }

    /**
     * Raw meat is any non-empty stack in the raw meat item tag.
     */
    public boolean isRawMeat(final ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItemTags.RAW_MEAT);
    }

    /**
     * Vanilla food checks, such as those used in breeding, accept the same raw meat.
     */
    public boolean isFood(final ItemStack stack) {
        return isRawMeat(stack);
    }

    public boolean isHoldingRawMeat(final Player player) {
        return isRawMeat(player.getMainHandItem()) || isRawMeat(player.getOffhandItem());
    }

    @Override
    public boolean canAttack(final LivingEntity target) {
        return !isForbiddenAttackTarget(target) && super.canAttack(target);
    }

    /**
     * Preference order: the adult mother guarding this exact clutch within 12 blocks, then the
     * nearest visible adult crocodile, then the nearest visible non-crocodile candidate. The
     * attempt is marked done even when nothing is found.
     */
    public void imprintOnNearestMother(final BlockPos clutchPos) {
        if (motherImprintAttempted || !isBaby() || !(level() instanceof ServerLevel)) {
            return;
        }

        Crocodile knownMother = level().getEntitiesOfClass(
                        Crocodile.class,
                        getBoundingBox().inflate(MOTHER_IMPRINT_SEARCH_RADIUS),
                        candidate -> candidate != this
                                && candidate.isAlive()
                                && !candidate.isRemoved()
                                && !candidate.isBaby()
                                && candidate.isMother()
                                && clutchPos.equals(candidate.guardedEggPos()))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        // Only searches further when no clutch mother was found.
        Crocodile nearbyCrocodile = knownMother == null ? findNearestAdultCrocodileCandidate() : null;
        LivingEntity motherCandidate = knownMother != null
                ? knownMother
                : nearbyCrocodile != null ? nearbyCrocodile : findFallbackMotherCandidate();
        completeMotherImprint(motherCandidate);
    }

    /**
     * The given candidate only has to be eligible; no line of sight is needed.
     */
    public void imprintOnKnownMother(final LivingEntity motherCandidate) {
        if (motherImprintAttempted || !isBaby()) {
            return;
        }

        completeMotherImprint(isEligibleMotherCandidate(motherCandidate) ? motherCandidate : null);
    }

    /**
     * Babies that never got an explicit imprint try once, 3 ticks after the entity is created,
     * with the same crocodile-then-fallback order minus the clutch check.
     */
    private void tickAmbientMotherImprint() {
        if (!isBaby() || motherImprintAttempted || imprintedMotherId != null) {
            return;
        }
        // Post-decrement: with 3 the check returns for three ticks and imprints on the fourth
        // call.
        if (ambientMotherImprintDelayTicks-- > 0) {
            return;
        }

        Crocodile crocodileCandidate = findNearestAdultCrocodileCandidate();
        completeMotherImprint(crocodileCandidate != null
                ? crocodileCandidate
                : findFallbackMotherCandidate());
    }

    /**
     * The attempt flag is set even without a candidate, so a baby that found nothing stays
     * unimprinted. The bond index is refreshed with the final id in both cases.
     */
    private void completeMotherImprint(@Nullable final LivingEntity motherCandidate) {
        motherImprintAttempted = true;
        if (motherCandidate != null) {
            imprintedMotherId = motherCandidate.getUUID();
            cachedImprintedMother = motherCandidate;
        }
        CrocodileMotherBondIndex.refresh(this, imprintedMotherId);
    }

    @Nullable
    private Crocodile findNearestAdultCrocodileCandidate() {
        return level().getEntitiesOfClass(
                        Crocodile.class,
                        getBoundingBox().inflate(MOTHER_IMPRINT_SEARCH_RADIUS),
                        candidate -> candidate != this
                                && !candidate.isBaby()
                                && isValidMotherCandidate(candidate))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    /**
     * Players, other mobs and other living entities are possible; crocodiles are handled by the
     * search above.
     */
    @Nullable
    private LivingEntity findFallbackMotherCandidate() {
        return level().getEntitiesOfClass(
                        LivingEntity.class,
                        getBoundingBox().inflate(MOTHER_IMPRINT_SEARCH_RADIUS),
                        candidate -> !(candidate instanceof Crocodile) && isValidMotherCandidate(candidate))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private boolean isValidMotherCandidate(final LivingEntity candidate) {
        if (!isEligibleMotherCandidate(candidate)) {
            return false;
        }
        return hasLineOfSight(candidate);
    }

    /**
     * Players qualify unless spectating; creative players are accepted. Mobs must be adults, and
     * living entities that are not mobs qualify if alive and present.
     */
    private boolean isEligibleMotherCandidate(final LivingEntity candidate) {
        if (candidate == this || !candidate.isAlive() || candidate.isRemoved()) {
            return false;
        }
        if (candidate instanceof Player player) {
            return !player.isSpectator();
        }
        return !(candidate instanceof Mob mob) || !mob.isBaby();
    }

    /**
     * Compares UUIDs, so a null imprint or a null entity never matches.
     */
    public boolean isImprintedMother(final Entity entity) {
        return entity != null && imprintedMotherId != null && imprintedMotherId.equals(entity.getUUID());
    }

    /**
     * The cached reference is used while it is still the imprinted entity, in this level, alive,
     * present and not a spectating player. Otherwise the UUID is looked up again; a failed lookup
     * clears the cache.
     */
    @Nullable
    private LivingEntity resolveImprintedMother() {
        if (imprintedMotherId == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (cachedImprintedMother != null
                && isImprintedMother(cachedImprintedMother)
                && cachedImprintedMother.level() == level()
                && cachedImprintedMother.isAlive()
                && !cachedImprintedMother.isRemoved()
                && (!(cachedImprintedMother instanceof Player player) || !player.isSpectator())) {
            return cachedImprintedMother;
        }

        Entity entity = serverLevel.getEntity(imprintedMotherId);
        if (entity instanceof LivingEntity livingEntity
                && livingEntity.level() == level()
                && livingEntity.isAlive()
                && !livingEntity.isRemoved()
                && (!(livingEntity instanceof Player player) || !player.isSpectator())) {
            cachedImprintedMother = livingEntity;
            return livingEntity;
        }

        cachedImprintedMother = null;
        return null;
    }

    /**
     * Public entry for a hurt imprinted mother. Only an adult in the same level within 32 blocks
     * that is not already fighting turns on an attacker it may attack within 48 blocks.
     */
    public void onImprintedMotherDamaged(final LivingEntity motherEntity, final LivingEntity attacker) {
        if (level().isClientSide
                || isBaby()
                || !isAlive()
                || motherEntity.level() != level()
                || attacker.level() != level()
                || !isImprintedMother(motherEntity)
                || distanceToSqr(motherEntity) > ADULT_MOTHER_DEFENSE_RADIUS * ADULT_MOTHER_DEFENSE_RADIUS) {
            return;
        }
        if (hasValidCombatTarget()
                || attacker == this
                || !attacker.isAlive()
                || attacker.isRemoved()
                || isImprintedMother(attacker)
                || distanceToSqr(attacker) > TARGET_LOCK_MAX_DISTANCE * TARGET_LOCK_MAX_DISTANCE
                || !canAttack(attacker)) {
            return;
        }

        retaliateAgainst(attacker);
    }

    public int getFoodPoints() {
        return entityData.get(DATA_FOOD);
    }

    /**
     * Values are clamped to 0 through 100, so additions such as +30 prey food never overflow the
     * meter.
     */
    public void setFoodPoints(final int food) {
        entityData.set(DATA_FOOD, Mth.clamp(food, 0, MAX_FOOD));
    }

    /**
     * Forces an attribute swap right away, rather than waiting for the next aiStep.
     */
    @Override
    public void setBaby(final boolean baby) {
        super.setBaby(baby);
        updateAgeScaledAttributes();
    }

    /**
     * Runs only when the baby state differs from the stored one. Health is cut to the new maximum
     * when shrinking but not raised when growing, so a grown crocodile keeps its current health.
     */
    private void updateAgeScaledAttributes() {
        boolean baby = isBaby();
        if (usingBabyAttributes == baby) {
            return;
        }

        usingBabyAttributes = baby;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(baby ? BABY_MAX_HEALTH : MAX_HEALTH);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(baby ? BABY_ATTACK_DAMAGE : ATTACK_DAMAGE);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(baby ? BABY_WALK_SPEED : WALK_SPEED);
        if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    public CrocodileVariant getVariant() {
        return CrocodileVariant.byId(entityData.get(DATA_VARIANT));
    }

    public void setVariant(final CrocodileVariant variant) {
        entityData.set(DATA_VARIANT, variant.id());
    }

    /**
     * The two alleles decide the synced variant; eggs later reuse them.
     */
    public void setGenotype(final CrocodileAllele firstAllele, final CrocodileAllele secondAllele) {
        this.firstAllele = firstAllele;
        this.secondAllele = secondAllele;
        setVariant(CrocodileVariant.fromGenotype(firstAllele, secondAllele));
    }

    public CrocodileAllele firstAllele() {
        return firstAllele;
    }

    public CrocodileAllele secondAllele() {
        return secondAllele;
    }

    public boolean isTicking() {
        return entityData.get(DATA_TICKING);
    }

    public void setTicking(final boolean ticking) {
        entityData.set(DATA_TICKING, ticking);
    }

    public boolean isWaitingForFeeding() {
        return entityData.get(DATA_WAITING);
    }

    /**
     * Setting true moves straight to the WAITING pose. Setting false changes the pose only when it
     * was WAITING, starting the 10-tick end transition, so other rest poses are not disturbed.
     */
    public void setWaitingForFeeding(final boolean waiting) {
        entityData.set(DATA_WAITING, waiting);
        if (waiting) {
            endWaitTicks = 0;
            setRestState(RestState.WAITING);
        } else if (getRestState() == RestState.WAITING) {
            setRestState(RestState.END_WAIT);
            endWaitTicks = END_WAIT_TICKS;
        }
    }

    public boolean isAttacking() {
        return entityData.get(DATA_ATTACKING);
    }

    public void setAttacking(final boolean attacking) {
        entityData.set(DATA_ATTACKING, attacking);
    }

    public boolean isBiting() {
        return entityData.get(DATA_BITING);
    }

    public void setBiting(final boolean biting) {
        entityData.set(DATA_BITING, biting);
    }

    public boolean isDeathRolling() {
        return entityData.get(DATA_DEATH_ROLLING);
    }

    public void setDeathRolling(final boolean deathRolling) {
        entityData.set(DATA_DEATH_ROLLING, deathRolling);
    }

    public int getDeathRollTargetEntityId() {
        return entityData.get(DATA_DEATH_ROLL_TARGET_ID);
    }

    private void setDeathRollTargetEntityId(final int entityId) {
        entityData.set(DATA_DEATH_ROLL_TARGET_ID, entityId);
    }

    public boolean isEating() {
        return entityData.get(DATA_EATING);
    }

    public void setEating(final boolean eating) {
        entityData.set(DATA_EATING, eating);
    }

    public boolean isSlamming() {
        return entityData.get(DATA_SLAMMING);
    }

    public void setSlamming(final boolean slamming) {
        entityData.set(DATA_SLAMMING, slamming);
    }

    public boolean isHunting() {
        return entityData.get(DATA_HUNTING);
    }

    public void setHunting(final boolean hunting) {
        entityData.set(DATA_HUNTING, hunting);
    }

    public boolean isLandChaseSprinting() {
        return entityData.get(DATA_LAND_CHASE_SPRINTING);
    }

    public RestState getRestState() {
        return RestState.byId(entityData.get(DATA_REST_STATE));
    }

    public void setRestState(final RestState restState) {
        entityData.set(DATA_REST_STATE, restState.id);
    }

    /**
     * True during any action or any rest pose other than NONE.
     */
    public boolean shouldSuppressNeckTracking() {
        return isAttacking() || isBiting() || isDeathRolling() || isEating() || isSlamming() || getRestState().isAction();
    }

    /**
     * Completes the timed transitions: LIE_DOWN becomes LYING and STAND_UP becomes NONE after 10
     * ticks. Other poses are advanced by the rest goal or the feeding logic.
     */
    private void tickRestAnimationTimer() {
        if (restTicks <= 0) {
            return;
        }

        restTicks--;
        if (restTicks > 0) {
            return;
        }

        if (getRestState() == RestState.LIE_DOWN) {
            setRestState(RestState.LYING);
        } else if (getRestState() == RestState.STAND_UP) {
            setRestState(RestState.NONE);
        }
    }

    /**
     * A crocodile that bred but has not laid yet has mother set but no position, so this still
     * returns false.
     */
    public boolean isMother() {
        return mother && guardedEggPos != null;
    }

    @Nullable
    public BlockPos guardedEggPos() {
        return guardedEggPos;
    }

    /**
     * Clearing the egg position activates the lay-egg goal, which needs mother true with no
     * clutch.
     */
    public void becomeMother(final Crocodile otherParent) {
        this.mother = true;
        this.guardedEggPos = null;
        this.eggSecondParentFirstAllele = otherParent.firstAllele;
        this.eggSecondParentSecondAllele = otherParent.secondAllele;
    }

    /**
     * Drops are copied and merged into full stacks, each stack becoming one entry, with a limit of
     * 27 entries. Example: 70 beef in separate drops merges into 64 + 6, two entries. A configured
     * time of 0 stores -1, which never digests.
     */
    public void swallowPreyDrops(final Collection<ItemEntity> drops) {
        if (level().isClientSide || drops.isEmpty() || stomachContents.size() >= STOMACH_CAPACITY) {
            return;
        }

        List<ItemStack> meal = new ArrayList<>();
        for (ItemEntity drop : drops) {
            mergeMealStack(meal, drop.getItem().copy());
        }

        int configuredSeconds = AnimaliaServerConfig.CROCODILE_DIGESTION_TIME_SECONDS.get();
        // Example: 60 configured seconds gives 1200 ticks.
        int digestionTicks = configuredSeconds == 0 ? -1 : configuredSeconds * TICKS_PER_SECOND;
        for (ItemStack stack : meal) {
            if (stomachContents.size() >= STOMACH_CAPACITY) {
                break;
            }
            stomachContents.add(new StomachEntry(stack, digestionTicks));
        }
    }

    /**
     * Everything stored is added to the given drop list at the crocodile's position, and the
     * stomach is emptied.
     */
    public void releaseStoredPreyLoot(final Collection<ItemEntity> drops) {
        if (level().isClientSide || stomachContents.isEmpty()) {
            return;
        }

        for (StomachEntry entry : stomachContents) {
            ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), entry.stack.copy());
            drop.setDefaultPickUpDelay();
            drops.add(drop);
        }
        stomachContents.clear();
    }

    /**
     * Tops up existing stacks of the same item and components first, then splits what remains into
     * new max-size stacks. Example: 70 items with limit 64 become 64 and 6.
     */
    private static void mergeMealStack(final List<ItemStack> meal, final ItemStack incoming) {
        if (incoming.isEmpty()) {
            return;
        }

        for (ItemStack stored : meal) {
            if (!ItemStack.isSameItemSameComponents(stored, incoming)) {
                continue;
            }

            int moved = Math.min(incoming.getCount(), stored.getMaxStackSize() - stored.getCount());
            if (moved > 0) {
                stored.grow(moved);
                incoming.shrink(moved);
            }
            if (incoming.isEmpty()) {
                return;
            }
        }

        while (!incoming.isEmpty()) {
            int splitSize = Math.min(incoming.getCount(), incoming.getMaxStackSize());
            meal.add(incoming.split(splitSize));
        }
    }

    /**
     * Only positive counters tick down; an entry is removed when its counter reaches 0, and -1
     * entries stay until released.
     */
    private void tickStomachDigestion() {
        Iterator<StomachEntry> iterator = stomachContents.iterator();
        while (iterator.hasNext()) {
            StomachEntry entry = iterator.next();
            if (entry.digestionTicksRemaining > 0 && --entry.digestionTicksRemaining <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Wild spawns get two copies of the same biome allele and start hungry at 20 food. Natural and
     * chunk-generation spawns also remember the nearest water within 12 blocks.
     */
    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
            final MobSpawnType spawnType, @Nullable final SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        CrocodileAllele allele = resolveWildAllele(level, blockPosition());
        setGenotype(allele, allele);
        setFoodPoints(INITIAL_FOOD);
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            preferredWaterPos = findNearbySurfaceWater(level, blockPosition(),
                    WATER_MEMORY_SEARCH_RADIUS, WATER_MEMORY_SEARCH_VERTICAL_RADIUS);
        }
        return data;
    }

    /**
     * The savanna tag is checked first. Otherwise the biome id path is matched by substring:
     * mangrove, warm ocean or beach give SEA, desert or badlands give DESERT, and anything else
     * gives NORMAL.
     */
    private static CrocodileAllele resolveWildAllele(final ServerLevelAccessor level, final BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(BiomeTags.IS_SAVANNA)) {
            return CrocodileAllele.NORMAL;
        }
        Optional<ResourceKey<Biome>> biomeKey = biome.unwrapKey();
        if (biomeKey.isPresent()) {
            ResourceLocation id = biomeKey.get().location();
            String path = id.getPath();
            if (path.contains("mangrove") || path.contains("warm_ocean") || path.contains("beach")) {
                return CrocodileAllele.SEA;
            }
            if (path.contains("desert") || path.contains("badlands")) {
                return CrocodileAllele.DESERT;
            }
        }
        return CrocodileAllele.NORMAL;
    }

    /**
     * Saves state that cannot be rebuilt: food, variant, alleles, feeding and cooldown state,
     * mother and imprint data, positions, and each stomach entry with its remaining ticks.
     * Optional positions are written only when present.
     */
    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(FOOD_TAG, getFoodPoints());
        tag.putInt(VARIANT_TAG, getVariant().id());
        tag.putBoolean(TICKING_TAG, isTicking());
        tag.putString(FIRST_ALLELE_TAG, firstAllele.code());
        tag.putString(SECOND_ALLELE_TAG, secondAllele.code());
        tag.putBoolean(FED_BY_PLAYER_TAG, fedByPlayer);
        tag.putInt(SLAM_COOLDOWN_TAG, slamCooldown);
        tag.putInt(DEATH_ROLL_COOLDOWN_TAG, deathRollCooldown);
        tag.putBoolean(MOTHER_TAG, mother);
        tag.putBoolean(MOTHER_IMPRINT_ATTEMPTED_TAG, motherImprintAttempted);
        if (imprintedMotherId != null) {
            tag.putUUID(IMPRINTED_MOTHER_UUID_TAG, imprintedMotherId);
        }
        tag.putString("EggSecondParentFirstAllele", eggSecondParentFirstAllele.code());
        tag.putString("EggSecondParentSecondAllele", eggSecondParentSecondAllele.code());
        if (guardedEggPos != null) {
            tag.putInt(GUARDED_EGG_X_TAG, guardedEggPos.getX());
            tag.putInt(GUARDED_EGG_Y_TAG, guardedEggPos.getY());
            tag.putInt(GUARDED_EGG_Z_TAG, guardedEggPos.getZ());
        }
        if (preferredWaterPos != null) {
            tag.putInt(PREFERRED_WATER_X_TAG, preferredWaterPos.getX());
            tag.putInt(PREFERRED_WATER_Y_TAG, preferredWaterPos.getY());
            tag.putInt(PREFERRED_WATER_Z_TAG, preferredWaterPos.getZ());
        }
        if (!stomachContents.isEmpty()) {
            ListTag contentsTag = new ListTag();
            for (StomachEntry entry : stomachContents) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.put(STOMACH_STACK_TAG, entry.stack.save(level().registryAccess()));
                entryTag.putInt(STOMACH_DIGESTION_TICKS_TAG, entry.digestionTicksRemaining);
                contentsTag.add(entryTag);
            }
            tag.put(STOMACH_CONTENTS_TAG, contentsTag);
        }
    }

    /**
     * Restores the saved state. Missing food falls back to 20, and missing positions leave the
     * current value in place. The bond index is refreshed with the loaded mother id.
     */
    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setFoodPoints(tag.contains(FOOD_TAG) ? tag.getInt(FOOD_TAG) : INITIAL_FOOD);
        setVariant(CrocodileVariant.byId(tag.getInt(VARIANT_TAG)));
        setTicking(tag.getBoolean(TICKING_TAG));
        firstAllele = CrocodileAllele.byCode(tag.getString(FIRST_ALLELE_TAG));
        secondAllele = CrocodileAllele.byCode(tag.getString(SECOND_ALLELE_TAG));
        fedByPlayer = tag.getBoolean(FED_BY_PLAYER_TAG);
        slamCooldown = tag.getInt(SLAM_COOLDOWN_TAG);
        deathRollCooldown = tag.getInt(DEATH_ROLL_COOLDOWN_TAG);
        mother = tag.getBoolean(MOTHER_TAG);
        motherImprintAttempted = tag.getBoolean(MOTHER_IMPRINT_ATTEMPTED_TAG);
        // The cache is cleared with it, so the mother is looked up again by UUID.
        imprintedMotherId = tag.hasUUID(IMPRINTED_MOTHER_UUID_TAG) ? tag.getUUID(IMPRINTED_MOTHER_UUID_TAG) : null;
        cachedImprintedMother = null;
        CrocodileMotherBondIndex.refresh(this, imprintedMotherId);
        eggSecondParentFirstAllele = CrocodileAllele.byCode(tag.getString("EggSecondParentFirstAllele"));
        eggSecondParentSecondAllele = CrocodileAllele.byCode(tag.getString("EggSecondParentSecondAllele"));
        if (tag.contains(GUARDED_EGG_X_TAG)) {
            guardedEggPos = new BlockPos(
                    tag.getInt(GUARDED_EGG_X_TAG),
                    tag.getInt(GUARDED_EGG_Y_TAG),
                    tag.getInt(GUARDED_EGG_Z_TAG)
            );
        }
        if (tag.contains(PREFERRED_WATER_X_TAG)) {
            preferredWaterPos = new BlockPos(
                    tag.getInt(PREFERRED_WATER_X_TAG),
                    tag.getInt(PREFERRED_WATER_Y_TAG),
                    tag.getInt(PREFERRED_WATER_Z_TAG)
            );
        }

        stomachContents.clear();
        // Type 10 selects compound entries. Loading stops at 27 entries, skips empty stacks and
        // zero counters, and turns any negative counter into -1.
        ListTag contentsTag = tag.getList(STOMACH_CONTENTS_TAG, 10);
        for (int i = 0; i < contentsTag.size() && stomachContents.size() < STOMACH_CAPACITY; i++) {
            CompoundTag entryTag = contentsTag.getCompound(i);
            ItemStack stack = ItemStack.parseOptional(level().registryAccess(), entryTag.getCompound(STOMACH_STACK_TAG));
            int digestionTicks = entryTag.getInt(STOMACH_DIGESTION_TICKS_TAG);
            if (!stack.isEmpty() && digestionTicks != 0) {
                stomachContents.add(new StomachEntry(stack, Math.max(-1, digestionTicks)));
            }
        }
    }

    /**
     * One swallowed stack with its countdown: positive values count down, -1 means it never
     * digests.
     */
    private static final class StomachEntry {
        private final ItemStack stack;
        private int digestionTicksRemaining;

        private StomachEntry(final ItemStack stack, final int digestionTicksRemaining) {
            this.stack = stack;
            this.digestionTicksRemaining = digestionTicksRemaining;
        }
    }

    /**
     * Babies use their own idle and hurt sounds; death uses a single sound for both ages.
     */
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return isBaby() ? ModSounds.BABY_CROCODILE_IDLE.get() : ModSounds.CROCODILE_IDLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource damageSource) {
        return isBaby() ? ModSounds.BABY_CROCODILE_DAMAGE.get() : ModSounds.CROCODILE_DAMAGE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.CROCODILE_DEATH.get();
    }

    /**
     * The movement controller picks swim, fast swim, walk, run, sprint or idle from synced state
     * and speed, and stops while an action or rest animation plays. The action controller plays
     * the current action, or the rest pose when no action is active.
     */
    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", MOVEMENT_ANIMATION_TRANSITION_TICKS, state -> {
            // The controller is reset once when suppression begins, so locomotion restarts cleanly
            // after the action.
            if (isBlockingLocomotionAnimation()) {
                if (!movementAnimationWasSuppressed) {
                    state.getController().forceAnimationReset();
                    movementAnimationWasSuppressed = true;
                }
                return PlayState.STOP;
            }

            movementAnimationWasSuppressed = false;
            double horizontalSpeedSqr = getDeltaMovement().horizontalDistanceSqr();
            boolean hunting = isHunting();
            // Updated every frame even in water, so the moving state stays current when the
            // crocodile leaves the water.
            boolean moving = updateLocomotionAnimationMovement(horizontalSpeedSqr);
            if (isInWaterOrBubble()) {
                if (updateFastSwimAnimationState(hunting, horizontalSpeedSqr)) {
                    state.getController().setAnimationSpeed(updateClientLocomotionPlayback(getWaterLocomotionPlaybackTarget()));
                    state.getController().setAnimation(FAST_SWIM_ANIMATION);
                } else if (moving) {
                    state.getController().setAnimationSpeed(updateClientLocomotionPlayback(getWaterLocomotionPlaybackTarget()));
                    state.getController().setAnimation(SWIM_ANIMATION);
                } else {
                    state.getController().setAnimationSpeed(1.0D);
                    state.getController().setAnimation(IDLE_IN_WATER_ANIMATION);
                }
            } else if (moving) {
                fastSwimAnimationActive = false;
                state.getController().setAnimationSpeed(updateClientLocomotionPlayback(getLandLocomotionPlaybackTarget()));
                state.getController().setAnimation(hunting
                        ? (isLandChaseSprinting() ? SPRINT_ANIMATION : RUN_ANIMATION)
                        : WALK_ANIMATION);
            } else {
                fastSwimAnimationActive = false;
                state.getController().setAnimationSpeed(1.0D);
                state.getController().setAnimation(IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));

        // Priority: death roll, slam, eat, attack or bite, then the rest pose. Babies stop on
        // slam, and use the lying or stand-up clips in place of the open-mouth poses.
        controllers.add(new AnimationController<>(this, "action", ACTION_ANIMATION_TRANSITION_TICKS, state -> {
            state.getController().setAnimationSpeed(1.0D);

            // The melee reset flag clears whenever no plain melee swing is showing, so the next
            // swing restarts from its first frame.
            boolean meleeAnimationActive = isAttacking() && !isSlamming() && !isEating() && !isDeathRolling();
            if (!meleeAnimationActive) {
                meleeAnimationWasActive = false;
            }

            if (isDeathRolling() && !isBaby()) {
                state.getController().setAnimation(DEATH_ROLL_ANIMATION);
                return PlayState.CONTINUE;
            }

            if (isSlamming()) {
                if (isBaby()) {
                    return PlayState.STOP;
                }
                state.getController().setAnimation(SLAM_ANIMATION);
                return PlayState.CONTINUE;
            }

            if (isEating()) {
                state.getController().setAnimation(EAT_ANIMATION);
                return PlayState.CONTINUE;
            }

            if (isAttacking()) {
                if (!meleeAnimationWasActive) {
                    state.getController().forceAnimationReset();
                    meleeAnimationWasActive = true;
                }
                if (isBiting()) {
                    state.getController().setAnimation(BITE_ANIMATION);
                } else {
                    state.getController().setAnimation(ATTACK_ANIMATION);
                }
                return PlayState.CONTINUE;
            }

            switch (getRestState()) {
                case LIE_DOWN:
                    state.getController().setAnimation(LIE_DOWN_ANIMATION);
                    break;
                case LYING:
                    state.getController().setAnimation(LYING_ANIMATION);
                    break;
                case OPENING_MOUTH:
                    state.getController().setAnimation(isBaby() ? LYING_ANIMATION : LYING_OPENING_MOUTH_ANIMATION);
                    break;
                case OPEN_MOUTH:
                    state.getController().setAnimation(isBaby() ? LYING_ANIMATION : LYING_WITH_OPEN_MOUTH_ANIMATION);
                    break;
                case CLOSING_MOUTH:
                    state.getController().setAnimation(isBaby() ? STAND_UP_ANIMATION : LYING_CLOSING_MOUTH_ANIMATION);
                    break;
                case STAND_UP:
                    state.getController().setAnimation(STAND_UP_ANIMATION);
                    break;
                case BEGIN_WAIT:
                    state.getController().setAnimation(BEGINNING_FOR_WAIT_ANIMATION);
                    break;
                case WAITING:
                    state.getController().setAnimation(WAITING_FOR_FEEDING_ANIMATION);
                    break;
                case END_WAIT:
                    state.getController().setAnimation(END_FOR_WAIT_ANIMATION);
                    break;
                default:
                    return PlayState.STOP;
            }
            return PlayState.CONTINUE;
        }));
    }

    /**
     * Both targets are computed by the shared playback helper relative to the age's base walk
     * speed, then smoothed so playback speed changes gradually.
     */
    private double getLandLocomotionPlaybackTarget() {
        double baselineMovementSpeed = isBaby() ? BABY_WALK_SPEED : WALK_SPEED;
        return AnimaliaLocomotionPlayback.landTarget(this, baselineMovementSpeed, 1.0D);
    }

    private double getWaterLocomotionPlaybackTarget() {
        double baselineMovementSpeed = isBaby() ? BABY_WALK_SPEED : WALK_SPEED;
        return AnimaliaLocomotionPlayback.waterTarget(this, baselineMovementSpeed, 1.0D, 1.0D);
    }

    private double updateClientLocomotionPlayback(double targetSpeed) {
        clientLocomotionAnimationSpeed = AnimaliaLocomotionPlayback.smooth(clientLocomotionAnimationSpeed, targetSpeed);
        return clientLocomotionAnimationSpeed;
    }

    /**
     * Compares squared speed against scaled start and stop thresholds. Babies scale by 0.65² =
     * 0.4225 because the speeds are squared.
     */
    private boolean updateLocomotionAnimationMovement(double horizontalSpeedSqr) {
        double thresholdScale = isBaby() ? BABY_MOVEMENT_SPEED_SCALE * BABY_MOVEMENT_SPEED_SCALE : 1.0D;
        if (locomotionAnimationMoving) {
            if (horizontalSpeedSqr < LOCOMOTION_ANIMATION_STOP_SPEED_THRESHOLD * thresholdScale) {
                locomotionAnimationMoving = false;
            }
        } else if (horizontalSpeedSqr > LOCOMOTION_ANIMATION_START_SPEED_THRESHOLD * thresholdScale) {
            locomotionAnimationMoving = true;
        }
        return locomotionAnimationMoving;
    }

    /**
     * Hunting forces fast swimming. Otherwise it turns on above 0.04 and off below 0.025 squared
     * speed, halved for babies.
     */
    private boolean updateFastSwimAnimationState(boolean hunting, double horizontalSpeedSqr) {
        double thresholdScale = isBaby() ? BABY_FAST_SWIM_ANIMATION_THRESHOLD_SCALE : 1.0D;
        if (hunting) {
            fastSwimAnimationActive = true;
        } else if (fastSwimAnimationActive) {
            if (horizontalSpeedSqr < FAST_SWIM_ANIMATION_STOP_SPEED_THRESHOLD * thresholdScale) {
                fastSwimAnimationActive = false;
            }
        } else if (horizontalSpeedSqr > FAST_SWIM_ANIMATION_START_SPEED_THRESHOLD * thresholdScale) {
            fastSwimAnimationActive = true;
        }
        return fastSwimAnimationActive;
    }

    /**
     * Includes attack and bite, unlike isMovementLockedByAction, so leg animations pause during a
     * bite.
     */
    private boolean isBlockingLocomotionAnimation() {
        return isAttacking()
                || isBiting()
                || isDeathRolling()
                || isEating()
                || isSlamming()
                || getRestState().isAction();
    }

    /**
     * Attack and bite are left out so the crocodile can still lunge during the first ticks of a
     * swing.
     */
    private boolean isMovementLockedByAction() {
        return isDeathRolling()
                || isEating()
                || isSlamming()
                || getRestState().isAction();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    /**
     * Numeric ids are what is synced. isAction is true for every state except NONE, and unknown
     * ids read back as NONE.
     */
    public enum RestState {
        NONE(0),
        LIE_DOWN(1),
        LYING(2),
        OPENING_MOUTH(3),
        OPEN_MOUTH(4),
        CLOSING_MOUTH(5),
        STAND_UP(6),
        BEGIN_WAIT(7),
        WAITING(8),
        END_WAIT(9);

        private final int id;

        RestState(final int id) {
            this.id = id;
        }

        public boolean isAction() {
            return this != NONE;
        }

        public static RestState byId(final int id) {
            for (RestState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return NONE;
        }
    }

    /**
     * Draws a hungry, idle crocodile to a player holding raw meat. On land it stands still with
     * its mouth open; in water it closes its mouth and swims toward the player. It also claims the
     * target flag, so other target goals pause while it runs.
     */
    private static class CrocodileFeedingWaitGoal extends Goal {
        private final Crocodile crocodile;
        @Nullable
        private Player player;
        private long nextScanTick;
        private int repathTicks;

        CrocodileFeedingWaitGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            if (!crocodile.shouldWaitForFeeding()) {
                return false;
            }
            // During an open feeding window only that player is checked, and without waiting for a
            // scan.
            if (crocodile.foodOfferPlayerId != null) {
                player = crocodile.resolveFoodOfferPlayer(crocodile.foodOfferPlayerId);
                return player != null
                        && crocodile.isHoldingRawMeat(player)
                        && crocodile.distanceToSqr(player) < FOOD_INTEREST_RANGE * FOOD_INTEREST_RANGE;
            }
            long gameTime = crocodile.level().getGameTime();
            if (gameTime < nextScanTick) {
                return false;
            }
            nextScanTick = gameTime + FOOD_INTEREST_SCAN_INTERVAL_TICKS;

            // Only the single nearest player within 12 blocks is considered; if that player holds
            // no meat, nothing starts until the next scan 10 ticks later.
            player = crocodile.level().getNearestPlayer(crocodile, FOOD_INTEREST_RANGE);
            return player != null && crocodile.isHoldingRawMeat(player);
        }

        /**
         * Ends when the crocodile is no longer waiting or the player dies, drops the meat or
         * leaves the 12-block range.
         */
        @Override
        public boolean canContinueToUse() {
            return player != null
                    && player.isAlive()
                    && crocodile.shouldWaitForFeeding()
                    && crocodile.isHoldingRawMeat(player)
                    && crocodile.distanceToSqr(player) < FOOD_INTEREST_RANGE * FOOD_INTEREST_RANGE;
        }

        /**
         * Clears any target and starts the waiting pose only when on land.
         */
        @Override
        public void start() {
            repathTicks = 0;
            crocodile.setTarget(null);
            crocodile.setWaitingForFeeding(!crocodile.isInWater());
        }

        /**
         * On land with the mouth still open, the mouth stays open 20 more ticks; in water the wait
         * ends at once.
         */
        @Override
        public void stop() {
            crocodile.getNavigation().stop();
            repathTicks = 0;
            if (crocodile.isInWater() || !crocodile.isWaitingForFeeding()) {
                crocodile.openMouthTicks = 0;
                crocodile.setWaitingForFeeding(false);
            } else {
                crocodile.openMouthTicks = FOOD_WAIT_MOUTH_LINGER_TICKS;
            }
            player = null;
        }

        /**
         * On land, seeing meat keeps the mouth open 100 ticks and navigation stopped. In water the
         * wait pose is dropped and the path to the player is renewed every 4 ticks at swim speed.
         */
        @Override
        public void tick() {
            if (player == null) {
                return;
            }
            crocodile.getLookControl().setLookAt(player, 20.0F, 20.0F);
            if (!crocodile.isInWater() && crocodile.isHoldingRawMeat(player)) {
                crocodile.openMouthTicks = OPEN_MOUTH_AFTER_MEAT_TICKS;
            }

            if (crocodile.isInWater()) {
                crocodile.openMouthTicks = 0;
                crocodile.setWaitingForFeeding(false);
                if (repathTicks > 0) {
                    repathTicks--;
                }
                if (repathTicks <= 0) {
                    repathTicks = FOOD_FOLLOW_REPATH_INTERVAL_TICKS;
                    crocodile.getNavigation().moveTo(player, SWIM_SPEED);
                }
            } else {
                repathTicks = 0;
                crocodile.setWaitingForFeeding(true);
                crocodile.getNavigation().stop();
            }
        }
    }

    /**
     * Chases the target by pathing, by a straight move-control order when a path fails but the
     * target is visible, or by an immediate straight line on land once the target has been visible
     * and close in height for 3 ticks. In reach and facing within 60 degrees it starts a swing,
     * then lunges until tick 4 of the swing.
     */
    private static class CrocodileMeleeAttackGoal extends Goal {
        private final Crocodile crocodile;
        private int attackCooldown;
        private int repathCooldown;
        private int visibleLandDirectReadyTicks;
        private boolean usingVisibleLandDirectPursuit;
        private boolean usingDirectFallback;

        CrocodileMeleeAttackGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The goal's start check is only whether the target may be attacked; range and life are
         * checked when continuing.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = crocodile.getTarget();
            return target != null && crocodile.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = crocodile.getTarget();
            return target != null
                    && target.isAlive()
                    && !target.isRemoved()
                    && crocodile.canAttack(target)
                    && crocodile.distanceToSqr(target) <= TARGET_LOCK_MAX_DISTANCE * TARGET_LOCK_MAX_DISTANCE;
        }

        @Override
        public void start() {
            attackCooldown = 0;
            repathCooldown = 0;
            visibleLandDirectReadyTicks = 0;
            usingVisibleLandDirectPursuit = false;
            usingDirectFallback = false;
        }

        @Override
        public void tick() {
            LivingEntity target = crocodile.getTarget();
            if (target == null || !crocodile.canAttack(target)) {
                crocodile.setTarget(null);
                return;
            }
            // A calmed player stops the chase on this tick.
            if (target instanceof Player player && crocodile.pacifyPreContactPlayerTarget(player)) {
                stopMovement();
                return;
            }

            if (attackCooldown > 0) {
                attackCooldown--;
            }

            // During a swing, the goal only drives the lunge toward the swing target.
            if (crocodile.isAttacking()) {
                continueCommittedAttackMovement();
                return;
            }

            crocodile.getLookControl().setLookAt(target, turnSpeed(), 20.0F);
            if (crocodile.isMovementLockedByAction()) {
                stopMovement();
                return;
            }

            // Out of reach or out of sight, the crocodile chases; otherwise it stops and turns to
            // strike.
            if (!isWithinAttackReach(target) || !crocodile.hasLineOfSight(target)) {
                boolean visibleLandDirectEligible = shouldUseVisibleLandDirectPursuit(target);
                if (visibleLandDirectEligible) {
                    visibleLandDirectReadyTicks = Math.min(
                            VISIBLE_LAND_DIRECT_ENTRY_TICKS,
                            visibleLandDirectReadyTicks + 1);
                } else {
                    visibleLandDirectReadyTicks = 0;
                    clearVisibleLandDirectPursuitCommand();
                }

                // Once started, the straight chase keeps running as long as eligibility holds,
                // with no wait for 3 more ticks.
                if (visibleLandDirectEligible
                        && (usingVisibleLandDirectPursuit
                        || visibleLandDirectReadyTicks >= VISIBLE_LAND_DIRECT_ENTRY_TICKS)) {
                    startVisibleLandDirectPursuit();
                    setDirectWantedPosition(target, crocodile.getChaseSpeedModifier());
                } else {
                    // A straight fallback is dropped when sight is lost or navigation found a
                    // path.
                    if (usingDirectFallback && (!crocodile.hasLineOfSight(target) || !crocodile.getNavigation().isDone())) {
                        clearDirectFallbackCommand();
                    }
                    if (repathCooldown > 0) {
                        repathCooldown--;
                    }
                    // Re-paths every 10 ticks for adults and 4 for babies. When moveTo finds no
                    // path but the target is visible, a straight order replaces the path.
                    if (repathCooldown <= 0) {
                        repathCooldown = getRepathIntervalTicks();
                        double speedModifier = crocodile.getChaseSpeedModifier();
                        clearDirectFallbackCommand();
                        boolean hasPath = crocodile.getNavigation().moveTo(target, speedModifier);
                        // The fallback is only used when the target can be seen, so the crocodile
                        // does not push blindly into walls.
                        usingDirectFallback = !hasPath && crocodile.hasLineOfSight(target);
                        if (usingDirectFallback) {
                            crocodile.getNavigation().stop();
                            setDirectWantedPosition(target, speedModifier);
                        }
                    } else if (usingDirectFallback) {
                        setDirectWantedPosition(target, crocodile.getChaseSpeedModifier());
                    }
                }
                return;
            }

            // In reach the crocodile stands and turns up to the yaw limit per tick. The swing
            // starts only with cooldown done and the angle at 60 degrees or less.
            stopMovement();
            turnTowardTarget(target);
            if (attackCooldown <= 0 && angleToTarget(target) <= MELEE_ATTACK_MAX_ANGLE) {
                crocodile.startMeleeAttack(target);
                attackCooldown = MELEE_ATTACK_INTERVAL_TICKS;
                continueCommittedAttackMovement();
            }
        }

        @Override
        public void stop() {
            stopMovement();
        }

        private void stopMovement() {
            crocodile.stopMovementCommands();
            visibleLandDirectReadyTicks = 0;
            usingVisibleLandDirectPursuit = false;
            usingDirectFallback = false;
        }

        /**
         * Adult on land chasing a target that is also on land, visible, not blocked by a wall,
         * within the vertical window and not yet in reach; any action animation prevents it.
         */
        private boolean shouldUseVisibleLandDirectPursuit(LivingEntity target) {
            return !crocodile.isBaby()
                    && crocodile.canAttack(target)
                    && target.isAlive()
                    && !target.isRemoved()
                    && !crocodile.isInWaterOrBubble()
                    && !target.isInWaterOrBubble()
                    && crocodile.hasLineOfSight(target)
                    && !crocodile.horizontalCollision
                    && !crocodile.isBlockingLocomotionAnimation()
                    && isWithinVisibleLandDirectVerticalRange(target)
                    && !isWithinAttackReach(target);
        }

        /**
         * Compares the bottoms of the two bounding boxes: up to 1.75 blocks up or 4 down. Example:
         * target 2 blocks higher fails, target 3 blocks lower passes.
         */
        private boolean isWithinVisibleLandDirectVerticalRange(LivingEntity target) {
            double minYDifference = target.getBoundingBox().minY - crocodile.getBoundingBox().minY;
            if (minYDifference >= 0.0) {
                return minYDifference <= VISIBLE_LAND_DIRECT_MAX_UPWARD_MIN_Y_DIFFERENCE;
            }
            return minYDifference >= -VISIBLE_LAND_DIRECT_MAX_DOWNWARD_MIN_Y_DIFFERENCE;
        }

        private int getRepathIntervalTicks() {
            return crocodile.isBaby() ? BABY_MELEE_REPATH_INTERVAL_TICKS : ADULT_MELEE_REPATH_INTERVAL_TICKS;
        }

        /**
         * On entry, a fallback order and any path are cleared, so only the straight order steers.
         */
        private void startVisibleLandDirectPursuit() {
            if (usingVisibleLandDirectPursuit) {
                return;
            }

            clearDirectFallbackCommand();
            crocodile.getNavigation().stop();
            usingVisibleLandDirectPursuit = true;
        }

        /**
         * On leaving the straight chase, its order is cancelled and the repath cooldown zeroed, so
         * a path is requested on the next chase tick.
         */
        private void clearVisibleLandDirectPursuitCommand() {
            if (!usingVisibleLandDirectPursuit) {
                return;
            }

            crocodile.getMoveControl().setWantedPosition(
                    crocodile.getX(),
                    crocodile.getY(),
                    crocodile.getZ(),
                    0.0D);
            usingVisibleLandDirectPursuit = false;
            repathCooldown = 0;
        }

        private void clearDirectFallbackCommand() {
            if (!usingDirectFallback) {
                return;
            }

            crocodile.getMoveControl().setWantedPosition(
                    crocodile.getX(),
                    crocodile.getY(),
                    crocodile.getZ(),
                    0.0D);
            usingDirectFallback = false;
        }

        /**
         * Lunges toward the swing target until the damage tick. At tick 4 or later, or if the
         * target is gone, movement stops so the swing ends in place.
         */
        private void continueCommittedAttackMovement() {
            LivingEntity target = crocodile.resolveMeleeAttackTarget();
            if (target == null
                    || !target.isAlive()
                    || target.isRemoved()
                    || target.level() != crocodile.level()
                    || crocodile.attackTicks >= MELEE_DAMAGE_TICK) {
                stopMovement();
                return;
            }

            clearVisibleLandDirectPursuitCommand();
            clearDirectFallbackCommand();
            crocodile.getNavigation().stop();
            crocodile.getLookControl().setLookAt(target, turnSpeed(), 20.0F);
            setDirectWantedPosition(target, crocodile.getChaseSpeedModifier());
        }

        /**
         * On land the order keeps the crocodile's own height, so the move control does not try to
         * jump toward a higher target; in water the target's height is used so it can dive or
         * rise.
         */
        private void setDirectWantedPosition(LivingEntity target, double speedModifier) {
            double targetY = crocodile.isInWaterOrBubble() || target.isInWaterOrBubble()
                    ? target.getY()
                    : crocodile.getY();
            crocodile.getMoveControl().setWantedPosition(target.getX(), targetY, target.getZ(), speedModifier);
        }

        /**
         * Turns body, yaw and head together, each limited to the turn speed per tick.
         */
        private void turnTowardTarget(final LivingEntity target) {
            float targetYaw = targetYaw(target);
            float nextYaw = Mth.approachDegrees(crocodile.getYRot(), targetYaw, turnSpeed());
            crocodile.setYRot(nextYaw);
            crocodile.yBodyRot = nextYaw;
            crocodile.yHeadRot = Mth.approachDegrees(crocodile.yHeadRot, nextYaw, turnSpeed());
        }

        private float turnSpeed() {
            return crocodile.isBaby() ? BABY_HUNT_TURN_YAW_PER_TICK : ADULT_HUNT_TURN_YAW_PER_TICK;
        }

        private float angleToTarget(final LivingEntity target) {
            return Math.abs(Mth.wrapDegrees(targetYaw(target) - crocodile.getYRot()));
        }

        /**
         * Converts the horizontal offset to Minecraft yaw by subtracting 90 from the atan2 angle.
         * Example: a target due south (+z) gives atan2(1, 0) = 90 degrees, so yaw 0.
         */
        private float targetYaw(final LivingEntity target) {
            double deltaX = target.getX() - crocodile.getX();
            double deltaZ = target.getZ() - crocodile.getZ();
            return (float) (Mth.atan2(deltaZ, deltaX) * (180.0F / (float) Math.PI)) - 90.0F;
        }

        private boolean isWithinAttackReach(final LivingEntity target) {
            return crocodile.isWithinMeleeAttackReach(target);
        }
    }

    /**
     * Babies walk toward their imprinted mother when she is more than 4 blocks away and stop
     * within 2.5, while looking at her.
     */
    private static class CrocodileFollowImprintedMotherGoal extends Goal {
        private final Crocodile crocodile;
        @Nullable
        private LivingEntity mother;
        private int repathTicks;

        CrocodileFollowImprintedMotherGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!crocodile.isBaby()) {
                return false;
            }
            mother = crocodile.resolveImprintedMother();
            return mother != null && crocodile.distanceToSqr(mother) > MOTHER_FOLLOW_START_DISTANCE_SQR;
        }

        @Override
        public boolean canContinueToUse() {
            mother = crocodile.resolveImprintedMother();
            return crocodile.isBaby()
                    && mother != null
                    && crocodile.distanceToSqr(mother) > MOTHER_FOLLOW_STOP_DISTANCE_SQR;
        }

        @Override
        public void start() {
            repathTicks = 0;
        }

        @Override
        public void tick() {
            if (mother == null) {
                return;
            }
            crocodile.getLookControl().setLookAt(mother, 20.0F, 20.0F);

            // Post-decrement: after setting 10, ten ticks return early and the eleventh re-paths,
            // so paths renew every 11 ticks. The first tick after start paths at once.
            if (repathTicks-- > 0) {
                return;
            }

            repathTicks = MOTHER_FOLLOW_REPATH_INTERVAL_TICKS;
            crocodile.getNavigation().moveTo(mother, MOTHER_FOLLOW_SPEED_MODIFIER);
        }

        @Override
        public void stop() {
            crocodile.getNavigation().stop();
            mother = null;
        }
    }

    /**
     * Nearest-target search with a line-of-sight requirement, a shared prey predicate and a scan
     * at most every 40 ticks.
     */
    private static class CrocodilePeriodicTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
        private final Crocodile crocodile;
        private long nextScanTick;

        CrocodilePeriodicTargetGoal(final Crocodile crocodile, final Class<T> targetType,
                final Predicate<LivingEntity> targetPredicate) {
            super(crocodile, targetType, 1, true, false, targetPredicate);
            this.crocodile = crocodile;
        }

        /**
         * When the current target should be kept, no scan happens. Otherwise the target is cleared
         * before any scan, so a rejected target is dropped even between scans.
         */
        @Override
        public boolean canUse() {
            if (crocodile.shouldKeepCurrentTarget()) {
                return false;
            }
            if (crocodile.getTarget() != null) {
                crocodile.setTarget(null);
            }

            long gameTime = crocodile.level().getGameTime();
            if (gameTime < nextScanTick) {
                return false;
            }

            nextScanTick = gameTime + TARGET_SCAN_INTERVAL_TICKS;
            return super.canUse();
        }
    }

    /**
     * Walks back to the remembered water after a long stay far away. Only movement orders from its
     * own successful paths are cancelled when it stops.
     */
    private static class CrocodileReturnToWaterGoal extends Goal {
        private final Crocodile crocodile;
        private int repathTicks;
        private boolean ownsNavigation;

        CrocodileReturnToWaterGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return crocodile.canStartReturnToPreferredWater();
        }

        @Override
        public boolean canContinueToUse() {
            return crocodile.canContinueReturningToPreferredWater();
        }

        @Override
        public void start() {
            repathTicks = 0;
            ownsNavigation = false;
        }

        @Override
        public void tick() {
            BlockPos waterPos = crocodile.preferredWaterPos;
            if (waterPos == null) {
                return;
            }

            // Re-paths every 11 ticks in practice, since the post-decrement skips ten ticks after
            // each reset to 10.
            if (repathTicks-- > 0) {
                return;
            }

            repathTicks = WATER_RETURN_REPATH_INTERVAL_TICKS;
            ownsNavigation = crocodile.getNavigation().moveTo(
                    waterPos.getX() + 0.5,
                    waterPos.getY(),
                    waterPos.getZ() + 0.5,
                    WATER_RETURN_SPEED_MODIFIER);
        }

        /**
         * A movement stop at the end only applies to its own path and not during a valid fight, so
         * it does not cancel a chase that took over.
         */
        @Override
        public void stop() {
            if (ownsNavigation && !crocodile.hasValidCombatTarget()) {
                crocodile.stopMovementCommands();
            }
            ownsNavigation = false;
        }
    }

    /**
     * Occasional rest on land without a target: lie down, lie still, open the mouth, hold it,
     * close it, stand up. The whole rest runs on a countdown of phase ticks, followed by a
     * 1200-call cooldown.
     */
    private static class CrocodileRestGoal extends Goal {
        private final Crocodile crocodile;
        private int cooldown;
        private int phaseTicks;

        CrocodileRestGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The cooldown counts down per canUse call. After that, each call has a 1 in 900 chance to
         * start.
         */
        @Override
        public boolean canUse() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            return !crocodile.isInWater() && crocodile.getTarget() == null && crocodile.random.nextInt(900) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return phaseTicks > 0 && crocodile.getTarget() == null;
        }

        @Override
        public void start() {
            // 260 to 519 ticks, so the countdown always passes the 220, 160, 75 and 15 marks.
            // Example: from 300, the crocodile lies for 80 ticks before opening its mouth.
            phaseTicks = 260 + crocodile.random.nextInt(260);
            crocodile.getNavigation().stop();
            crocodile.setRestState(RestState.LIE_DOWN);
            crocodile.restTicks = LIE_DOWN_TICKS;
        }

        /**
         * Each mark swaps the pose. STAND_UP also starts the 10-tick timer that returns the pose
         * to NONE.
         */
        @Override
        public void tick() {
            crocodile.getNavigation().stop();
            if (phaseTicks == 220) {
                crocodile.setRestState(RestState.OPENING_MOUTH);
            } else if (phaseTicks == 160) {
                crocodile.setRestState(RestState.OPEN_MOUTH);
            } else if (phaseTicks == 75) {
                crocodile.setRestState(RestState.CLOSING_MOUTH);
            } else if (phaseTicks == 15) {
                crocodile.setRestState(RestState.STAND_UP);
                crocodile.restTicks = STAND_UP_TICKS;
            }
            phaseTicks--;
        }

        /**
         * Any pose left behind, such as after a target interrupts the rest, is reset to NONE.
         */
        @Override
        public void stop() {
            cooldown = 1200;
            if (crocodile.getRestState() != RestState.NONE) {
                crocodile.setRestState(RestState.NONE);
            }
        }
    }

    /**
     * Land-only wandering at 0.75 speed. Mothers only wander while their egg block exists and they
     * are within 13 blocks of it.
     */
    private static class CrocodileRandomStrollGoal extends RandomStrollGoal {
        private final Crocodile crocodile;

        CrocodileRandomStrollGoal(final Crocodile crocodile) {
            super(crocodile, LAND_STROLL_SPEED_MODIFIER);
            this.crocodile = crocodile;
        }

        @Override
        public boolean canUse() {
            return canStroll() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return canStroll() && super.canContinueToUse();
        }

        /**
         * No strolling in water, with a target or during actions. A mother whose egg block is
         * missing or unloaded does not stroll at all.
         */
        private boolean canStroll() {
            if (crocodile.isInWaterOrBubble()
                    || crocodile.getTarget() != null
                    || crocodile.isBlockingLocomotionAnimation()) {
                return false;
            }
            BlockPos eggPos = crocodile.guardedEggPos;
            if (!crocodile.mother || eggPos == null) {
                return true;
            }

            if (!crocodile.level().hasChunkAt(eggPos)
                    || !crocodile.level().getBlockState(eggPos).is(ModBlocks.CROCODILE_EGG.get())) {
                return false;
            }
            return crocodile.distanceToSqr(Vec3.atCenterOf(eggPos)) <= GUARD_EGG_RADIUS * GUARD_EGG_RADIUS;
        }
    }

    /**
     * Occasional short swims across the surface in a straight line toward a random water spot. It
     * uses the move control instead of navigation, and stops at 160 ticks, on a wall hit, or
     * within 1.5 blocks.
     */
    private static class CrocodileSurfaceWaterStrollGoal extends Goal {
        private final Crocodile crocodile;
        @Nullable
        private Vec3 target;
        private int remainingTicks;

        CrocodileSurfaceWaterStrollGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Skipped when the mob has been idle for 100 or more ticks. Otherwise a random roll over
         * the reduced interval must hit zero, and then a target with a clear route must be found.
         */
        @Override
        public boolean canUse() {
            if (!canOwnSurfaceMovement()
                    || crocodile.getNoActionTime() >= 100
                    || crocodile.random.nextInt(reducedTickDelay(WATER_STROLL_INTERVAL_TICKS)) != 0) {
                return false;
            }

            target = findSurfaceTarget();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            return target != null
                    && remainingTicks > 0
                    && canOwnSurfaceMovement()
                    && !crocodile.horizontalCollision
                    && horizontalDistanceToTargetSqr() > WATER_STROLL_STOP_DISTANCE_SQR;
        }

        @Override
        public void start() {
            remainingTicks = WATER_STROLL_MAX_TICKS;
            crocodile.getNavigation().stop();
            updateSurfaceMovementCommand();
        }

        @Override
        public void tick() {
            remainingTicks--;
            updateSurfaceMovementCommand();
        }

        @Override
        public void stop() {
            target = null;
            remainingTicks = 0;
            if (!crocodile.hasValidCombatTarget()) {
                crocodile.stopMovementCommands();
            }
        }

        /**
         * Same rules as the land stroll, but the crocodile must be in water, and a mother stays
         * within 13 blocks of an existing egg block.
         */
        private boolean canOwnSurfaceMovement() {
            if (!crocodile.isInWaterOrBubble()
                    || crocodile.getTarget() != null
                    || crocodile.isBlockingLocomotionAnimation()) {
                return false;
            }

            BlockPos eggPos = crocodile.guardedEggPos;
            if (!crocodile.mother || eggPos == null) {
                return true;
            }

            return crocodile.level().hasChunkAt(eggPos)
                    && crocodile.level().getBlockState(eggPos).is(ModBlocks.CROCODILE_EGG.get())
                    && crocodile.distanceToSqr(Vec3.atCenterOf(eggPos)) <= GUARD_EGG_RADIUS * GUARD_EGG_RADIUS;
        }

        /**
         * Tries up to 16 random offsets within ±8 blocks and skips any closer than 3 blocks. The
         * first one with a clear straight water route wins, at the crocodile's current height.
         */
        @Nullable
        private Vec3 findSurfaceTarget() {
            BlockPos origin = crocodile.blockPosition();
            for (int attempt = 0; attempt < WATER_STROLL_TARGET_ATTEMPTS; attempt++) {
                int offsetX = crocodile.random.nextInt(WATER_STROLL_HORIZONTAL_RADIUS * 2 + 1)
                        - WATER_STROLL_HORIZONTAL_RADIUS;
                int offsetZ = crocodile.random.nextInt(WATER_STROLL_HORIZONTAL_RADIUS * 2 + 1)
                        - WATER_STROLL_HORIZONTAL_RADIUS;
                if (offsetX * offsetX + offsetZ * offsetZ < WATER_STROLL_MIN_DISTANCE_SQR) {
                    continue;
                }

                double targetX = origin.getX() + offsetX + 0.5D;
                double targetZ = origin.getZ() + offsetZ + 0.5D;
                if (!hasClearSurfaceRoute(targetX, targetZ)) {
                    continue;
                }

                return new Vec3(targetX, crocodile.getY(), targetZ);
            }

            return null;
        }

        /**
         * Samples the line every half block: each point must be loaded water just above the feet,
         * and the shifted bounding box must not collide. Example: a 6-block route gives 12
         * samples.
         */
        private boolean hasClearSurfaceRoute(final double targetX, final double targetZ) {
            double deltaX = targetX - crocodile.getX();
            double deltaZ = targetZ - crocodile.getZ();
            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            int samples = Math.max(1, Mth.ceil(distance / WATER_STROLL_ROUTE_SAMPLE_STEP));
            AABB currentBounds = crocodile.getBoundingBox();
            for (int sample = 1; sample <= samples; sample++) {
                double progress = sample / (double) samples;
                double sampleX = Mth.lerp(progress, crocodile.getX(), targetX);
                double sampleZ = Mth.lerp(progress, crocodile.getZ(), targetZ);
                BlockPos samplePos = BlockPos.containing(sampleX, crocodile.getY() + 0.05D, sampleZ);
                if (!crocodile.level().hasChunkAt(samplePos)
                        || !crocodile.level().getFluidState(samplePos).is(Fluids.WATER)) {
                    return false;
                }

                AABB sampleBounds = currentBounds.move(
                        sampleX - crocodile.getX(),
                        0.0D,
                        sampleZ - crocodile.getZ());
                if (!crocodile.level().noCollision(crocodile, sampleBounds)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * The order is renewed each tick at the current height, so the surface depth stays under
         * travel's control.
         */
        private void updateSurfaceMovementCommand() {
            if (target != null) {
                crocodile.getMoveControl().setWantedPosition(target.x, crocodile.getY(), target.z, SWIM_SPEED);
            }
        }

        private double horizontalDistanceToTargetSqr() {
            if (target == null) {
                return 0.0D;
            }

            double deltaX = target.x - crocodile.getX();
            double deltaZ = target.z - crocodile.getZ();
            return deltaX * deltaX + deltaZ * deltaZ;
        }
    }

    /**
     * For a mother that has not laid yet: finds a nest spot, walks to it and calls layEggsAt when
     * within 2 blocks. It keeps trying until a clutch position exists.
     */
    private static class CrocodileLayEggGoal extends Goal {
        private final Crocodile crocodile;
        private int searchCooldown;
        private int repathCooldown;
        @Nullable
        private BlockPos nestPos;

        CrocodileLayEggGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return crocodile.mother && crocodile.guardedEggPos == null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            searchCooldown = 0;
            repathCooldown = 0;
            nestPos = null;
        }

        /**
         * A nest that became invalid is dropped. Searches run every 21 ticks in practice, because
         * of the post-decrement after each reset to 20.
         */
        @Override
        public void tick() {
            if (nestPos != null && !isValidNestPosition(nestPos)) {
                nestPos = null;
            }

            if (nestPos == null) {
                if (searchCooldown-- > 0) {
                    return;
                }
                searchCooldown = EGG_LAY_SEARCH_INTERVAL_TICKS;
                nestPos = findNestPosition();
                if (nestPos == null) {
                    return;
                }
            }

            Vec3 nestCenter = Vec3.atBottomCenterOf(nestPos);
            // In reach, the crocodile stops. A failed lay keeps the spot, so it is retried next
            // tick unless it became invalid.
            if (crocodile.distanceToSqr(nestCenter) <= EGG_LAY_REACH_DISTANCE_SQR) {
                crocodile.getNavigation().stop();
                if (crocodile.layEggsAt(nestPos)) {
                    nestPos = null;
                }
                return;
            }

            // Post-decrement check: paths on the first tick, then every 11 ticks.
            if (repathCooldown-- <= 0) {
                repathCooldown = EGG_LAY_REPATH_INTERVAL_TICKS;
                crocodile.getNavigation().moveTo(nestCenter.x, nestCenter.y, nestCenter.z, EGG_LAY_MOVE_SPEED);
            }
        }

        @Override
        public void stop() {
            crocodile.getNavigation().stop();
            nestPos = null;
        }

        /**
         * Checks a fixed fan in front first: 1 to 4 blocks ahead, sideways in the order 0, −1, 1,
         * −2, 2, and one block down to one up. Only when all fail does it take the nearest of 32
         * random spots within ±6 horizontally and ±2 vertically.
         */
        @Nullable
        private BlockPos findNestPosition() {
            BlockPos origin = crocodile.blockPosition();
            Direction forward = Direction.fromYRot(crocodile.getYRot());
            Direction side = forward.getClockWise();
            int[] sideOffsets = new int[] {0, -1, 1, -2, 2};
            for (int forwardOffset = 1; forwardOffset <= 4; forwardOffset++) {
                for (int sideOffset : sideOffsets) {
                    for (int verticalOffset = -1; verticalOffset <= 1; verticalOffset++) {
                        BlockPos candidate = origin.relative(forward, forwardOffset)
                                .relative(side, sideOffset)
                                .above(verticalOffset);
                        if (isValidNestPosition(candidate)) {
                            return candidate.immutable();
                        }
                    }
                }
            }

            BlockPos nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (int tries = 0; tries < 32; tries++) {
                BlockPos candidate = origin.offset(
                        crocodile.random.nextInt(EGG_LAY_SEARCH_RADIUS * 2 + 1) - EGG_LAY_SEARCH_RADIUS,
                        crocodile.random.nextInt(5) - 2,
                        crocodile.random.nextInt(EGG_LAY_SEARCH_RADIUS * 2 + 1) - EGG_LAY_SEARCH_RADIUS
                );
                if (!isValidNestPosition(candidate)) {
                    continue;
                }
                double distance = candidate.distSqr(origin);
                if (distance < nearestDistance) {
                    nearest = candidate.immutable();
                    nearestDistance = distance;
                }
            }
            return nearest;
        }

        /**
         * A nest must be an empty block that the egg block accepts.
         */
        private boolean isValidNestPosition(final BlockPos pos) {
            return crocodile.level().isEmptyBlock(pos)
                    && CrocodileEggBlock.isValidEggPosition(crocodile.level(), pos);
        }
    }

    /**
     * Walks a mother back toward her eggs when she is more than 13 blocks away and not fighting or
     * in an action. Stopping only cancels movement it started itself.
     */
    private static class CrocodileGuardEggGoal extends Goal {
        private final Crocodile crocodile;
        private int repathTicks;
        private boolean ownsNavigation;

        CrocodileGuardEggGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return canReturnToEggs();
        }

        @Override
        public boolean canContinueToUse() {
            return canReturnToEggs();
        }

        @Override
        public void start() {
            repathTicks = 0;
            ownsNavigation = false;
        }

        @Override
        public void tick() {
            BlockPos eggPos = crocodile.guardedEggPos;
            if (eggPos == null) {
                return;
            }

            if (repathTicks-- > 0) {
                return;
            }

            repathTicks = GUARD_EGG_REPATH_INTERVAL_TICKS;
            if (crocodile.getNavigation().moveTo(eggPos.getX() + 0.5, eggPos.getY(), eggPos.getZ() + 0.5, 1.0D)) {
                ownsNavigation = true;
            }
        }

        @Override
        public void stop() {
            if (ownsNavigation && !crocodile.hasValidCombatTarget()) {
                crocodile.stopMovementCommands();
            }
            ownsNavigation = false;
        }

        /**
         * isMother already requires a clutch position; the null check guards the distance call.
         */
        private boolean canReturnToEggs() {
            BlockPos eggPos = crocodile.guardedEggPos;
            return crocodile.isMother()
                    && eggPos != null
                    && !crocodile.hasValidCombatTarget()
                    && !crocodile.isBlockingLocomotionAnimation()
                    && crocodile.distanceToSqr(Vec3.atCenterOf(eggPos)) > GUARD_EGG_RADIUS * GUARD_EGG_RADIUS;
        }
    }

    /**
     * A mother picks a threat near her clutch and targets it. Everything happens inside canUse,
     * and the goal has no tick of its own.
     */
    private static class CrocodileMotherDefenseGoal extends Goal {
        private final Crocodile crocodile;

        CrocodileMotherDefenseGoal(final Crocodile crocodile) {
            this.crocodile = crocodile;
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            BlockPos eggPos = crocodile.guardedEggPos;
            if (!crocodile.isMother() || eggPos == null) {
                return false;
            }
            if (!crocodile.level().hasChunkAt(eggPos)
                    || !crocodile.level().getBlockState(eggPos).is(ModBlocks.CROCODILE_EGG.get())) {
                return false;
            }
            if (crocodile.hasValidCombatTarget()) {
                return false;
            }

            // The box is the egg block grown 7 blocks each way. findFirst takes the first match in
            // list order, not the nearest, and players holding raw meat are ignored.
            AABB defenseArea = new AABB(eggPos).inflate(DEFEND_EGG_RADIUS);
            LivingEntity threat = crocodile.level().getEntitiesOfClass(
                            LivingEntity.class,
                            defenseArea,
                            entity -> entity.isAlive()
                                    && entity != crocodile
                                    && !(entity instanceof Crocodile)
                                    && crocodile.canAttack(entity)
                                    && (!(entity instanceof Player player) || !crocodile.isHoldingRawMeat(player)))
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (threat == null) {
                return false;
            }

            // Targeting and committing here means meat brought later will not calm this defence.
            crocodile.setTarget(threat);
            crocodile.commitCombatWith(threat);
            return true;
        }
    }
}
