/*
 * Drives the client side of a crocodile death roll. Each client tick scans the rendered entities
 * for death-rolling crocodiles, records one ActiveDeathRoll per target id, and snaps each living
 * target to face away from the crocodile with zero pitch. Render-pre handlers for vanilla and
 * GeckoLib renderers then spin the target's model around the crocodile's facing axis. When the
 * client config allows it, the camera of an entity being rolled is turned and rolled the same way.
 * The static map and tracked level reset on a level change or when no level exists, and every
 * lookup rechecks that the roll is still live.
 */
package com.lannenor.client;

import com.lannenor.config.AnimaliaClientConfig;
import com.lannenor.entity.Crocodile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Quaternionf;

import software.bernie.geckolib.event.GeoRenderEvent;

@EventBusSubscriber(modid = "animalia", value = Dist.CLIENT)
public final class ClientForgeEventBusEvents {
    /**
     * Keyed by target entity id, so each target has at most one roll at a time.
     */
    private static final Map<Integer, ActiveDeathRoll> ACTIVE_DEATH_ROLLS = new HashMap<>();
    /**
     * Entity ids only mean something within one level, so the map is emptied whenever this
     * reference changes.
     */
    private static ClientLevel trackedLevel;

    private ClientForgeEventBusEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            clearTrackedRolls();
            return;
        }

        if (level != trackedLevel) {
            ACTIVE_DEATH_ROLLS.clear();
            trackedLevel = level;
        }

        // Collects the targets seen this tick, so entries that were not seen are pruned after the
        // scan.
        Set<Integer> activeTargetIds = new HashSet<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof Crocodile crocodile && crocodile.isDeathRolling()) {
                int targetId = crocodile.getDeathRollTargetEntityId();
                // A negative id means the crocodile has no target.
                if (targetId < 0) {
                    continue;
                }

                activeTargetIds.add(targetId);
                ActiveDeathRoll active = ACTIVE_DEATH_ROLLS.get(targetId);
                // When a different crocodile is found rolling the same target, it replaces the
                // entry, and this also restarts the start tick.
                if (active == null || active.crocodile.getId() != crocodile.getId()) {
                    // The start tick comes from the crocodile's own tickCount, because
                    // getRollDegrees subtracts from that same counter.
                    active = new ActiveDeathRoll(crocodile, targetId, crocodile.tickCount);
                    ACTIVE_DEATH_ROLLS.put(targetId, active);
                }

                Entity target = level.getEntity(targetId);
                // If the target is not loaded on this client or is not living, only the map entry
                // is kept.
                if (target instanceof LivingEntity livingTarget) {
                    alignTargetWithCrocodile(active.crocodile, livingTarget);
                }
            }
        }

        // Drops the rolls whose crocodile stopped rolling or is no longer in the render list.
        ACTIVE_DEATH_ROLLS.keySet().removeIf(targetId -> !activeTargetIds.contains(targetId));
    }

    /**
     * Lowest priority makes this run after the higher-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        ActiveDeathRoll active = getActiveDeathRoll(event.getEntity());
        if (active == null) {
            return;
        }

        applyTargetRoll(event.getPoseStack(), event.getEntity(), active, event.getPartialTick());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGeoEntityPre(GeoRenderEvent.Entity.Pre event) {
        // GeckoLib renderers post their own pre-render event, so targets drawn by GeckoLib are
        // covered here. Entities that are not living are skipped.
        if (!(event.getEntity() instanceof LivingEntity livingEntity)) {
            return;
        }

        ActiveDeathRoll active = getActiveDeathRoll(livingEntity);
        if (active == null) {
            return;
        }

        applyTargetRoll(event.getPoseStack(), livingEntity, active, event.getPartialTick());
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!AnimaliaClientConfig.CROCODILE_DEATH_ROLL_CAMERA_EFFECT.get()) {
            return;
        }

        Entity cameraEntity = event.getCamera().getEntity();
        ActiveDeathRoll active = getActiveDeathRoll(cameraEntity);
        if (active == null) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        float crocodileYaw = getCrocodileYaw(active.crocodile, partialTick);
        // The camera faces opposite the crocodile's body yaw: a yaw of 30 gives 210, which wraps
        // to -150. The pitch is flattened, and the roll is added on top of any existing roll.
        event.setYaw(Mth.wrapDegrees(crocodileYaw + 180.0F));
        event.setPitch(0.0F);
        event.setRoll(event.getRoll() + getRollDegrees(active, partialTick));
    }

    private static void alignTargetWithCrocodile(Crocodile crocodile, LivingEntity target) {
        // The previous-tick fields are set to the same value, so interpolation between frames
        // cannot swing the target back. A crocodile yaw of 90 gives 270, which wraps to -90.
        float targetYaw = Mth.wrapDegrees(crocodile.getYRot() + 180.0F);
        target.setYRot(targetYaw);
        target.yRotO = targetYaw;
        target.yBodyRot = targetYaw;
        target.yBodyRotO = targetYaw;
        target.yHeadRot = targetYaw;
        target.yHeadRotO = targetYaw;
        target.setXRot(0.0F);
        target.xRotO = 0.0F;
    }

    private static void applyTargetRoll(PoseStack poseStack, LivingEntity target, ActiveDeathRoll active, float partialTick) {
        float crocodileYaw = getCrocodileYaw(active.crocodile, partialTick);
        // A zero pitch gives a horizontal unit vector pointing where the crocodile faces, so the
        // roll axis never tilts.
        Vec3 rollAxis = Vec3.directionFromRotation(0.0F, crocodileYaw).normalize();
        float rollRadians = getRollDegrees(active, partialTick) * Mth.DEG_TO_RAD;
        // Half the bounding-box height, so the model turns about its middle instead of its feet.
        double centerHeight = target.getBbHeight() * 0.5D;

        // Rotate around the target's vertical center along the crocodile's facing axis
        poseStack.translate(0.0D, centerHeight, 0.0D);
        poseStack.mulPose(new Quaternionf().rotationAxis(rollRadians, (float) rollAxis.x, 0.0F, (float) rollAxis.z));
        poseStack.translate(0.0D, -centerHeight, 0.0D);
    }

    private static float getCrocodileYaw(Crocodile crocodile, float partialTick) {
        // rotLerp interpolates the short way round, so crossing ±180 degrees does not spin the yaw
        // a full turn.
        return Mth.rotLerp(partialTick, crocodile.yBodyRotO, crocodile.yBodyRot);
    }

    private static float getRollDegrees(ActiveDeathRoll active, float partialTick) {
        // Elapsed time is clamped at zero in case the crocodile's tickCount falls below the start
        // tick. With a 10-tick cycle, 12.5 elapsed ticks give progress 0.25, which is -90 degrees.
        float elapsedTicks = Math.max(0, active.crocodile.tickCount - active.startTick) + partialTick;
        // One full turn every 10 ticks
        float cycleProgress = (elapsedTicks % Crocodile.DEATH_ROLL_ANIMATION_TICKS) / Crocodile.DEATH_ROLL_ANIMATION_TICKS;
        return cycleProgress * -360.0F;
    }

    private static ActiveDeathRoll getActiveDeathRoll(Entity target) {
        // The map is refreshed only once per tick while render and camera events fire every frame,
        // so each lookup rechecks the level, removal, liveness and the crocodile's current target.
        if (target == null || target.level() != trackedLevel || target.isRemoved()) {
            return null;
        }

        ActiveDeathRoll active = ACTIVE_DEATH_ROLLS.get(target.getId());
        if (active == null
            || active.targetId != target.getId()
            || active.crocodile.isRemoved()
            || !active.crocodile.isAlive()
            || !active.crocodile.isDeathRolling()
            || active.crocodile.getDeathRollTargetEntityId() != target.getId()) {
            return null;
        }

        return active;
    }

    private static void clearTrackedRolls() {
        // Called when no level is loaded, so no entry or level reference outlives the world.
        ACTIVE_DEATH_ROLLS.clear();
        trackedLevel = null;
    }

    /**
     * targetId repeats the map key so that lookups can cross-check it, and startTick anchors the
     * roll phase.
     */
    private static final class ActiveDeathRoll {
        private final Crocodile crocodile;
        private final int targetId;
        private final int startTick;

        private ActiveDeathRoll(Crocodile crocodile, int targetId, int startTick) {
            this.crocodile = crocodile;
            this.targetId = targetId;
            this.startTick = startTick;
        }
    }
}
