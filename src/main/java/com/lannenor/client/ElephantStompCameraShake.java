/*
 * Turns elephant stomps and footsteps into short camera shakes on the client. trigger and
 * triggerStep compute a strength that falls off with the local player's distance and store a timed
 * shake in one of two capped lists. onClientTick prunes expired shakes once per tick.
 * onComputeCameraAngles sums the oscillations of all live shakes at the interpolated render time
 * and adds the clamped totals to pitch, yaw and roll. The lists are tied to activeLevel, which
 * ensureLevel resets on a level change, and turning the config option off clears everything at any
 * entry point.
 */
package com.lannenor.client;

import com.lannenor.config.AnimaliaClientConfig;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantLocomotionMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "animalia", value = Dist.CLIENT)
public final class ElephantStompCameraShake {
    private static final double EFFECT_RADIUS = 20.0D;
    /**
     * Squared so the range test can compare directly with distanceToSqr without taking a square
     * root.
     */
    private static final double EFFECT_RADIUS_SQR = EFFECT_RADIUS * EFFECT_RADIUS;
    private static final double BASE_DURATION_TICKS = 10.0D;
    /**
     * Equals the aftershock delay plus its duration (1 + 13), so a close shake lives exactly until
     * its aftershock ends.
     */
    private static final double CLOSE_DURATION_TICKS = 14.0D;
    private static final double CLOSE_IMPACT_RADIUS = 4.0D;
    private static final double CLOSE_IMPACT_RADIUS_SQR = CLOSE_IMPACT_RADIUS * CLOSE_IMPACT_RADIUS;
    private static final double CLOSE_AFTERSHOCK_DELAY_TICKS = 1.0D;
    private static final double CLOSE_AFTERSHOCK_DURATION_TICKS = 13.0D;
    /**
     * When the list is full, addBounded swaps out the weakest shake instead of growing the list.
     */
    private static final int MAX_ACTIVE_SHAKES = 8;
    private static final float STOMP_STRENGTH_MULTIPLIER = 4.0F;
    private static final float BASE_PITCH_OFFSET = 1.6F;
    private static final float BASE_YAW_OFFSET = 0.6F;
    private static final float BASE_ROLL_OFFSET = 1.1F;
    private static final double BASE_PITCH_FREQUENCY = 1.55D;
    private static final double BASE_YAW_FREQUENCY = 1.15D;
    private static final double BASE_ROLL_FREQUENCY = 1.75D;
    private static final float CLOSE_PITCH_OFFSET = 3.4F;
    private static final float CLOSE_YAW_OFFSET = 0.7F;
    private static final float CLOSE_ROLL_OFFSET = 1.5F;
    private static final double CLOSE_PITCH_FREQUENCY = 1.25D;
    private static final double CLOSE_YAW_FREQUENCY = 0.90D;
    private static final double CLOSE_ROLL_FREQUENCY = 1.4D;
    /**
     * Caps on the summed offsets of all overlapping shakes, not on each shake alone.
     */
    private static final float MAX_COMBINED_PITCH_OFFSET = 20.0F;
    private static final float MAX_COMBINED_YAW_OFFSET = 7.2F;
    private static final float MAX_COMBINED_ROLL_OFFSET = 12.0F;
    private static final double ADULT_STEP_EFFECT_RADIUS = 12.0D;
    private static final double BABY_STEP_EFFECT_RADIUS = 7.0D;
    private static final double STEP_DURATION_TICKS = 4.0D;
    private static final int MAX_ACTIVE_STEP_SHAKES = 16;
    private static final float STEP_PITCH_OFFSET = 0.64F;
    private static final float STEP_YAW_OFFSET = 0.08F;
    private static final float STEP_ROLL_OFFSET = 0.24F;
    /**
     * Multipliers combine: a baby's factor stacks with the wading or running factor.
     */
    private static final float RUN_STEP_STRENGTH = 1.35F;
    private static final float WADING_STEP_STRENGTH = 0.65F;
    private static final float BABY_STEP_STRENGTH = 0.40F;
    private static final List<CameraShake> ACTIVE_SHAKES = new ArrayList<>();
    private static final List<StepShake> ACTIVE_STEP_SHAKES = new ArrayList<>();
    /**
     * The level the stored shakes belong to; null after clear, and then set again by the next
     * ensureLevel call.
     */
    private static ClientLevel activeLevel;

    private ElephantStompCameraShake() {
    }

    /**
     * Queues a stomp shake whose strength comes from the player's distance to impactOrigin, with
     * phases and lateral direction fixed by impactSeed.
     */
    public static void trigger(ClientLevel level, Vec3 impactOrigin, long impactSeed) {
        if (!AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.get()) {
            clear();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Impacts reported for a level other than the player's are ignored.
        if (player == null || player.level() != level) {
            return;
        }

        // Runs before adding, so shakes left over from a previous level are discarded first.
        ensureLevel(level);
        double distanceSqr = player.position().distanceToSqr(impactOrigin);
        if (distanceSqr >= EFFECT_RADIUS_SQR) {
            return;
        }

        // normalised is 1 at the impact point and 0 at the 20-block edge, and the smoothstep below
        // eases it: 10 blocks gives 0.5 → 0.5, and 5 blocks gives 0.75 → 0.84375.
        float normalised = Mth.clamp(1.0F - (float) (Math.sqrt(distanceSqr) / EFFECT_RADIUS), 0.0F, 1.0F);
        float strength = normalised * normalised * (3.0F - 2.0F * normalised);
        // Seeded, so the same impactSeed always gives the same three phases in [0, 2π) and the
        // same ±1 direction.
        RandomSource random = RandomSource.create(impactSeed);
        // closeImpact holds within 4 blocks (distanceSqr ≤ 16) and enables the longer aftershock.
        CameraShake shake = new CameraShake(level.getGameTime(), strength, distanceSqr <= CLOSE_IMPACT_RADIUS_SQR,
                random.nextFloat() * Mth.TWO_PI, random.nextFloat() * Mth.TWO_PI, random.nextFloat() * Mth.TWO_PI,
                random.nextBoolean() ? 1.0F : -1.0F);
        addBounded(shake);
    }

    /**
     * Queues a brief footstep shake for one elephant, scaled by distance, age and how the elephant
     * is moving.
     */
    public static void triggerStep(Elephant elephant) {
        if (!AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.get()) {
            clear();
            return;
        }

        if (!(elephant.level() instanceof ClientLevel level)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.level() != level) {
            return;
        }

        ensureLevel(level);
        double effectRadius = elephant.isBaby() ? BABY_STEP_EFFECT_RADIUS : ADULT_STEP_EFFECT_RADIUS;
        double distanceSqr = player.position().distanceToSqr(elephant.position());
        if (distanceSqr >= effectRadius * effectRadius) {
            return;
        }

        // Here normalised is the distance fraction (0 at the elephant). Strength is 1 minus the
        // smoothstep cubed: an adult 6 blocks away gives 0.5 → smooth 0.5 → strength 0.875.
        float normalised = Mth.clamp((float) (Math.sqrt(distanceSqr) / effectRadius), 0.0F, 1.0F);
        float smooth = normalised * normalised * (3.0F - 2.0F * normalised);
        float strength = 1.0F - smooth * smooth * smooth;
        if (elephant.isBaby()) {
            strength *= BABY_STEP_STRENGTH;
        }
        // Wading takes precedence, so a wading elephant never gets the chase/flee boost.
        if (elephant.getLocomotionMode() == ElephantLocomotionMode.WADING) {
            strength *= WADING_STEP_STRENGTH;
        } else if (elephant.getBehaviorState() == ElephantBehaviorState.CHASE || elephant.getBehaviorState() == ElephantBehaviorState.FLEE) {
            strength *= RUN_STEP_STRENGTH;
        }

        // Mixing in the current list size means two steps from the same elephant in the same tick
        // get different seeds. Only the lateral direction is drawn from it.
        RandomSource random = RandomSource.create(elephant.getUUID().getLeastSignificantBits()
                ^ level.getGameTime()
                ^ (ACTIVE_STEP_SHAKES.size() * -7046029254386353131L));
        addBoundedStep(new StepShake(level.getGameTime(), strength, random.nextBoolean() ? 1.0F : -1.0F));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.get()) {
            clear();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no world or player there is nothing to shake, so all state is dropped.
        if (level == null || minecraft.player == null) {
            clear();
            return;
        }

        ensureLevel(level);
        long gameTime = level.getGameTime();
        ACTIVE_SHAKES.removeIf(shake -> gameTime - shake.startGameTime >= shake.durationTicks());
        ACTIVE_STEP_SHAKES.removeIf(shake -> gameTime - shake.startGameTime >= STEP_DURATION_TICKS);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.get()) {
            clear();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Shakes recorded for a level other than the current one are never applied.
        if (level == null || level != activeLevel || (ACTIVE_SHAKES.isEmpty() && ACTIVE_STEP_SHAKES.isEmpty())) {
            return;
        }

        // Adding the partial tick makes the oscillation move smoothly between game ticks.
        double renderTime = level.getGameTime() + event.getPartialTick();
        float pitchOffset = 0.0F;
        float yawOffset = 0.0F;
        float rollOffset = 0.0F;

        for (CameraShake shake : ACTIVE_SHAKES) {
            double elapsed = renderTime - shake.startGameTime;
            if (elapsed < 0.0D || elapsed >= shake.durationTicks()) {
                continue;
            }

            // Base phase: three sine waves with per-shake phases, decaying as fade². Strength 1 at
            // elapsed 5 gives fade 0.5, so amplitude 4 × 0.25 = 1 and the pitch swing peaks at
            // ±1.6.
            if (elapsed < BASE_DURATION_TICKS) {
                float progress = Mth.clamp((float) (elapsed / BASE_DURATION_TICKS), 0.0F, 1.0F);
                float fade = 1.0F - progress;
                float amplitude = shake.strength * STOMP_STRENGTH_MULTIPLIER * fade * fade;
                pitchOffset += (float) Math.sin(elapsed * BASE_PITCH_FREQUENCY + shake.pitchPhase) * amplitude * BASE_PITCH_OFFSET;
                yawOffset += (float) Math.sin(elapsed * BASE_YAW_FREQUENCY + shake.yawPhase) * amplitude * BASE_YAW_OFFSET;
                rollOffset += (float) Math.sin(elapsed * BASE_ROLL_FREQUENCY + shake.rollPhase) * amplitude * BASE_ROLL_OFFSET;
            }

            // The aftershock starts one tick after impact and uses cosine for pitch, so it begins
            // at full amplitude. lateralDirection sets which way yaw and roll swing.
            double closeElapsed = elapsed - CLOSE_AFTERSHOCK_DELAY_TICKS;
            if (shake.closeImpact && closeElapsed >= 0.0D && closeElapsed < CLOSE_AFTERSHOCK_DURATION_TICKS) {
                float progress = Mth.clamp((float) (closeElapsed / CLOSE_AFTERSHOCK_DURATION_TICKS), 0.0F, 1.0F);
                float fade = 1.0F - progress;
                float amplitude = shake.strength * STOMP_STRENGTH_MULTIPLIER * fade * fade;
                pitchOffset += (float) Math.cos(closeElapsed * CLOSE_PITCH_FREQUENCY) * amplitude * CLOSE_PITCH_OFFSET;
                yawOffset += (float) Math.sin(closeElapsed * CLOSE_YAW_FREQUENCY) * shake.lateralDirection * amplitude * CLOSE_YAW_OFFSET;
                rollOffset += (float) Math.sin(closeElapsed * CLOSE_ROLL_FREQUENCY) * shake.lateralDirection * amplitude * CLOSE_ROLL_OFFSET;
            }
        }

        // Over 4 ticks, heel starts at 1, crosses zero at one third of the way and ends at 0. Yaw
        // completes one full sine cycle, scaled by a linear fade.
        for (StepShake shake : ACTIVE_STEP_SHAKES) {
            double elapsed = renderTime - shake.startGameTime;
            if (elapsed < 0.0D || elapsed >= STEP_DURATION_TICKS) {
                continue;
            }
            float progress = Mth.clamp((float) (elapsed / STEP_DURATION_TICKS), 0.0F, 1.0F);
            float fade = 1.0F - progress;
            float heel = (float) Math.cos(progress * Math.PI * 1.5D) * fade * fade;
            pitchOffset += heel * shake.strength * STEP_PITCH_OFFSET;
            yawOffset += (float) Math.sin(progress * Math.PI * 2.0D) * fade * shake.lateralDirection * shake.strength * STEP_YAW_OFFSET;
            rollOffset += heel * shake.lateralDirection * shake.strength * STEP_ROLL_OFFSET;
        }

        // Clamping the totals keeps the combined offset within the caps however many shakes
        // overlap.
        event.setPitch(event.getPitch() + Mth.clamp(pitchOffset, -MAX_COMBINED_PITCH_OFFSET, MAX_COMBINED_PITCH_OFFSET));
        event.setYaw(event.getYaw() + Mth.clamp(yawOffset, -MAX_COMBINED_YAW_OFFSET, MAX_COMBINED_YAW_OFFSET));
        event.setRoll(event.getRoll() + Mth.clamp(rollOffset, -MAX_COMBINED_ROLL_OFFSET, MAX_COMBINED_ROLL_OFFSET));
    }

    /**
     * When the list is full, the weakest stored shake is found (the first one wins ties). It is
     * replaced only if the new shake is strictly stronger; otherwise the new shake is dropped.
     */
    private static void addBounded(CameraShake shake) {
        if (ACTIVE_SHAKES.size() < MAX_ACTIVE_SHAKES) {
            ACTIVE_SHAKES.add(shake);
            return;
        }

        int weakestIndex = 0;
        for (int index = 1; index < ACTIVE_SHAKES.size(); index++) {
            if (ACTIVE_SHAKES.get(index).strength < ACTIVE_SHAKES.get(weakestIndex).strength) {
                weakestIndex = index;
            }
        }

        if (shake.strength > ACTIVE_SHAKES.get(weakestIndex).strength) {
            ACTIVE_SHAKES.set(weakestIndex, shake);
        }
    }

    /**
     * Same replacement rule as addBounded, applied to footsteps with a cap of 16.
     */
    private static void addBoundedStep(StepShake shake) {
        if (ACTIVE_STEP_SHAKES.size() < MAX_ACTIVE_STEP_SHAKES) {
            ACTIVE_STEP_SHAKES.add(shake);
            return;
        }
        int weakestIndex = 0;
        for (int index = 1; index < ACTIVE_STEP_SHAKES.size(); index++) {
            if (ACTIVE_STEP_SHAKES.get(index).strength < ACTIVE_STEP_SHAKES.get(weakestIndex).strength) {
                weakestIndex = index;
            }
        }
        if (shake.strength > ACTIVE_STEP_SHAKES.get(weakestIndex).strength) {
            ACTIVE_STEP_SHAKES.set(weakestIndex, shake);
        }
    }

    /**
     * Any change of level discards every stored shake before the new level is adopted.
     */
    private static void ensureLevel(ClientLevel level) {
        if (activeLevel == level) {
            return;
        }
        ACTIVE_SHAKES.clear();
        ACTIVE_STEP_SHAKES.clear();
        activeLevel = level;
    }

    /**
     * Also nulls activeLevel, so the angle handler applies nothing until a trigger adopts a level
     * again.
     */
    private static void clear() {
        ACTIVE_SHAKES.clear();
        ACTIVE_STEP_SHAKES.clear();
        activeLevel = null;
    }

    /**
     * One stomp's fixed parameters: start tick, strength in [0, 1], whether it is close enough for
     * an aftershock, the base-wave phases, and a ±1 lateral sign.
     */
    private static final class CameraShake {
        private final long startGameTime;
        private final float strength;
        private final boolean closeImpact;
        private final float pitchPhase;
        private final float yawPhase;
        private final float rollPhase;
        private final float lateralDirection;

        private CameraShake(long startGameTime, float strength, boolean closeImpact, float pitchPhase,
                float yawPhase, float rollPhase, float lateralDirection) {
            this.startGameTime = startGameTime;
            this.strength = strength;
            this.closeImpact = closeImpact;
            this.pitchPhase = pitchPhase;
            this.yawPhase = yawPhase;
            this.rollPhase = rollPhase;
            this.lateralDirection = lateralDirection;
        }

        private double durationTicks() {
            return this.closeImpact ? CLOSE_DURATION_TICKS : BASE_DURATION_TICKS;
        }
    }

    /**
     * One footstep's fixed parameters. Its duration is always STEP_DURATION_TICKS, and it has no
     * phases.
     */
    private static final class StepShake {
        private final long startGameTime;
        private final float strength;
        private final float lateralDirection;

        private StepShake(long startGameTime, float strength, float lateralDirection) {
            this.startGameTime = startGameTime;
            this.strength = strength;
            this.lateralDirection = lateralDirection;
        }
    }
}
