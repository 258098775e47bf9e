/*
 * Renders temporary lifted, tilted and cracking copies of ground blocks around a stomping
 * elephant, on the client only. Each client tick watches the rendered elephants and detects when a
 * stomp reaches its impact tick. It then samples the surrounding surface to create or strengthen
 * entries in a shared map of raised blocks, keyed by packed position. The same tick drops entries
 * that have expired or, on validation ticks, whose real block or chunk no longer matches. At the
 * render stage after block entities, nearby visible entries are drawn in two passes: the block
 * models first, then crack overlays on top. All state is static and is wiped whenever the client
 * level changes or disappears.
 */
package com.lannenor.client;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantActionState;
import com.lannenor.entity.elephant.ElephantStompSurfacePattern;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

@EventBusSubscriber(modid = "animalia", value = Dist.CLIENT)
public final class ElephantStompRaisedBlockRenderer {
    /**
     * Ticks a new block takes to go from flush to its full raise and tilt; see transformAmount.
     */
    private static final int RISE_DURATION_TICKS = 4;
    /**
     * Every this many game ticks, each raised block is checked against the real block in the
     * world.
     */
    private static final int VALIDATION_INTERVAL_TICKS = 20;
    /**
     * Capacity of RAISED_BLOCKS; makeRoom drops one entry before each new one is added at this
     * size.
     */
    private static final int MAX_ACTIVE_RAISED_BLOCKS = 512;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: 64 blocks from the
     * block centre to the camera.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * Shrinks the copy about its centre by half a percent, so its faces sit just inside those of
     * the real block at the same position.
     */
    private static final float MODEL_SCALE = 0.995F;

    /**
     * Immediate buffer sources owned by this class; each render pass fills its own source and
     * flushes it with endBatch before the next pass starts.
     */
    private static final MultiBufferSource.BufferSource BLOCK_BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(32_768));
    private static final MultiBufferSource.BufferSource CRACK_BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(8_192));
    /**
     * Per-entity stomp tracking keyed by entity id; SEEN_ELEPHANTS is only scratch space for
     * pruning it each tick.
     */
    private static final Map<Integer, ObservedElephant> OBSERVED_ELEPHANTS = new HashMap<>();
    private static final Set<Integer> SEEN_ELEPHANTS = new HashSet<>();
    // Access-ordered so makeRoom evicts the least recently touched block first.
    private static final LinkedHashMap<Long, RaisedBlock> RAISED_BLOCKS = new LinkedHashMap<>(64, 0.75F, true);

    /**
     * Level the stored state belongs to; a different level instance makes every map stale.
     */
    private static ClientLevel activeLevel;

    private ElephantStompRaisedBlockRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;

        // With no level, all state is dropped so nothing carries over to the next world.
        if (level == null) {
            clear();
            return;
        }

        // A new level object means the stored ids and positions refer to another world, so
        // everything is reset before tracking starts.
        if (activeLevel != level) {
            clear();
            activeLevel = level;
        }

        SEEN_ELEPHANTS.clear();
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof Elephant elephant)) {
                continue;
            }

            SEEN_ELEPHANTS.add(elephant.getId());
            observe(elephant);
        }

        // Elephants not rendered this tick lose their observation; if one returns, it starts fresh
        // and a stomp already under way will not trigger an impact.
        OBSERVED_ELEPHANTS.keySet().removeIf(id -> !SEEN_ELEPHANTS.contains(id));

        long gameTime = level.getGameTime();
        // True on one tick in twenty, so the world lookups in isStillValid happen only on those
        // ticks.
        boolean validateBlocks = gameTime % VALIDATION_INTERVAL_TICKS == 0L;
        // An explicit iterator allows removal while walking; iterating does not count as access
        // for the LinkedHashMap order.
        var iterator = RAISED_BLOCKS.entrySet().iterator();

        while (iterator.hasNext()) {
            RaisedBlock raisedBlock = iterator.next().getValue();

            if (raisedBlock.isExpired(gameTime) || (validateBlocks && !raisedBlock.isStillValid(level))) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only this one stage is used, so the copies are drawn after world blocks and block
        // entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || RAISED_BLOCKS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;

        // Entries are only meaningful for the level they were recorded in.
        if (level == null || level != activeLevel) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        // Adds the fraction between ticks so rise and fade move smoothly every frame; for example,
        // game time 1000 with partial 0.4 gives 1000.4.
        double renderTime = level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        List<RenderableBlock> visibleBlocks = new ArrayList<>();

        for (RaisedBlock raisedBlock : RAISED_BLOCKS.values()) {
            if (raisedBlock.distanceToSqr(cameraPos) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // Inflated by a quarter block so a lifted or tilted copy that reaches past the block
            // bounds is not culled.
            if (!event.getFrustum().isVisible(new AABB(raisedBlock.pos).inflate(0.25))) {
                continue;
            }

            float transformAmount = raisedBlock.transformAmount(renderTime);

            // Zero at the creation instant or after a full fade; such blocks draw nothing.
            if (transformAmount <= 0.0F) {
                continue;
            }

            int crackStage = raisedBlock.crackStage(renderTime);
            // Both values are computed once per frame so the block pass and the crack pass use the
            // same pose.
            visibleBlocks.add(new RenderableBlock(raisedBlock, transformAmount, crackStage));
        }

        if (visibleBlocks.isEmpty()) {
            return;
        }

        BlockRenderDispatcher dispatcher = minecraft.getBlockRenderer();

        for (RenderableBlock renderable : visibleBlocks) {
            renderBlock(level, dispatcher, poseStack, cameraPos, renderable);
        }

        // The models are flushed first so the crack decals are drawn over geometry that is already
        // in place.
        BLOCK_BUFFERS.endBatch();
        // Sorting puts equal stages next to each other, so each destroy render type is requested
        // in one run from the shared crack buffer instead of alternating.
        visibleBlocks.sort(Comparator.comparingInt(RenderableBlock::crackStage));

        for (RenderableBlock renderable : visibleBlocks) {
            renderCrack(level, dispatcher, poseStack, cameraPos, renderable);
        }

        CRACK_BUFFERS.endBatch();
    }

    /**
     * Counts ticks of the current stomp action and fires one impact when the count reaches
     * Elephant.STOMP_IMPACT_TICK. A change in action sequence marks a new action: if it is a
     * stomp, the count restarts at 0 and is incremented on this same tick, so the change tick
     * counts as the first. impactCreated stops one sequence from firing twice.
     */
    private static void observe(Elephant elephant) {
        int entityId = elephant.getId();
        int actionSequence = elephant.getActionSequence();
        ElephantActionState actionState = elephant.getActionState();
        ObservedElephant observation = OBSERVED_ELEPHANTS.get(entityId);

        // A first sighting only records the sequence, with stompTicks at -1, so a stomp already in
        // progress produces no impact.
        if (observation == null) {
            OBSERVED_ELEPHANTS.put(entityId, new ObservedElephant(actionSequence));
            return;
        }

        if (observation.actionSequence != actionSequence) {
            observation.actionSequence = actionSequence;
            observation.stompTicks = actionState == ElephantActionState.STOMP ? 0 : -1;
            observation.impactCreated = false;
        } else if (actionState != ElephantActionState.STOMP) {
            observation.stompTicks = -1;
            return;
        }

        if (observation.stompTicks < 0 || observation.impactCreated) {
            return;
        }

        observation.stompTicks++;

        if (observation.stompTicks < Elephant.STOMP_IMPACT_TICK) {
            return;
        }

        observation.impactCreated = true;
        addImpact(
                (ClientLevel)elephant.level(),
                elephant.getStompImpactOrigin(),
                ElephantStompSurfacePattern.seedFor(elephant.getUUID(), actionSequence)
        );
    }

    /**
     * Shakes the camera, samples every surface around the impact, then chooses where new blocks
     * rise. Up to MAX_RAISED_BLOCKS_PER_IMPACT candidates with a model render shape are chosen,
     * lowest raiseRoll first. Existing raised blocks at any sampled position are strengthened
     * whether chosen or not; new ones are created only at chosen positions.
     */
    private static void addImpact(ClientLevel level, Vec3 impactOrigin, long impactSeed) {
        ElephantStompCameraShake.trigger(level, impactOrigin, impactSeed);
        List<SampledSurface> sampledSurfaces = new ArrayList<>();

        for (ElephantStompSurfacePattern.Surface surface : ElephantStompSurfacePattern.collectSurfaces(level, impactOrigin)) {
            ElephantStompSurfacePattern.Sample sample = ElephantStompSurfacePattern.sample(impactSeed, surface);
            sampledSurfaces.add(new SampledSurface(surface, sample));
        }

        Set<Long> selectedPositions = new HashSet<>();
        sampledSurfaces.stream()
                .filter(sampledSurface -> sampledSurface.sample.raiseCandidate())
                .filter(sampledSurface -> sampledSurface.surface.state().getRenderShape() == RenderShape.MODEL)
                .sorted(Comparator.comparingDouble(sampledSurface -> sampledSurface.sample.raiseRoll()))
                .limit(ElephantStompSurfacePattern.MAX_RAISED_BLOCKS_PER_IMPACT)
                .forEach(sampledSurface -> selectedPositions.add(sampledSurface.surface.pos().asLong()));

        long gameTime = level.getGameTime();

        for (SampledSurface sampledSurface : sampledSurfaces) {
            ElephantStompSurfacePattern.Surface surface = sampledSurface.surface;
            long key = surface.pos().asLong();
            // get also counts as an access, moving an existing entry to the end of the eviction
            // order.
            RaisedBlock raisedBlock = RAISED_BLOCKS.get(key);

            // The recorded state no longer matches the sampled one, so the old entry is dropped
            // and the position is handled as new.
            if (raisedBlock != null && !raisedBlock.expectedState.equals(surface.state())) {
                RAISED_BLOCKS.remove(key);
                raisedBlock = null;
            }

            if (raisedBlock != null) {
                raisedBlock.strengthen(sampledSurface.sample.contribution(), gameTime);
            } else if (selectedPositions.contains(key)) {
                // Called before put so the map never grows past MAX_ACTIVE_RAISED_BLOCKS.
                makeRoom();
                ElephantStompSurfacePattern.Sample sample = sampledSurface.sample;
                RAISED_BLOCKS.put(key, new RaisedBlock(
                        surface.pos(),
                        surface.state(),
                        sample.contribution(),
                        sample.raise(),
                        sample.tiltX(),
                        sample.tiltZ(),
                        gameTime
                ));
            }
        }
    }

    private static void renderBlock(
            ClientLevel level,
            BlockRenderDispatcher dispatcher,
            PoseStack poseStack,
            Vec3 cameraPos,
            RenderableBlock renderable
    ) {
        RaisedBlock raisedBlock = renderable.raisedBlock;
        BlockState state = raisedBlock.expectedState;
        BlockPos pos = raisedBlock.pos;

        // Only baked-model shapes can be tessellated here.
        if (state.getRenderShape() != RenderShape.MODEL) {
            return;
        }

        poseStack.pushPose();
        applyTransform(poseStack, pos, cameraPos, raisedBlock, renderable.transformAmount);

        var model = dispatcher.getBlockModel(state);
        // Model data is looked up at the real position, falls back to EMPTY when none is stored,
        // and is then refined by the model itself.
        ModelData modelData = level.getModelDataManager().getAt(pos);
        if (modelData == null) {
            modelData = ModelData.EMPTY;
        }
        modelData = model.getModelData(level, pos, state, modelData);
        // The position seed keeps random model variants identical to the real block's.
        long modelSeed = state.getSeed(pos);
        // Light is sampled from the cell above, since the block's own cell holds the real block.
        BlockPos lightingPos = pos.above();

        for (var renderType : model.getRenderTypes(state, RandomSource.create(modelSeed), modelData)) {
            // Chunk render types are mapped to their moving-block counterparts so they can be
            // drawn through a buffer source.
            renderType = RenderTypeHelper.getMovingBlockRenderType(renderType);
            dispatcher.getModelRenderer().tesselateWithoutAO(
                    level,
                    model,
                    state,
                    lightingPos,
                    poseStack,
                    BLOCK_BUFFERS.getBuffer(renderType),
                    false,
                    RandomSource.create(),
                    modelSeed,
                    OverlayTexture.NO_OVERLAY,
                    modelData,
                    renderType
            );
        }

        poseStack.popPose();
    }

    private static void renderCrack(
            ClientLevel level,
            BlockRenderDispatcher dispatcher,
            PoseStack poseStack,
            Vec3 cameraPos,
            RenderableBlock renderable
    ) {
        RaisedBlock raisedBlock = renderable.raisedBlock;
        BlockPos pos = raisedBlock.pos;

        poseStack.pushPose();
        applyTransform(poseStack, pos, cameraPos, raisedBlock, renderable.transformAmount);

        PoseStack.Pose pose = poseStack.last();
        // The decal generator maps the crack texture from the current pose, so the cracks follow
        // the lifted and tilted copy; crackStage indexes ModelBakery.DESTROY_TYPES.
        SheetedDecalTextureGenerator crackConsumer = new SheetedDecalTextureGenerator(
                CRACK_BUFFERS.getBuffer(ModelBakery.DESTROY_TYPES.get(renderable.crackStage)),
                pose,
                1.0F
        );

        ModelData modelData = level.getModelDataManager().getAt(pos);
        dispatcher.renderBreakingTexture(
                raisedBlock.expectedState,
                pos,
                level,
                poseStack,
                crackConsumer,
                modelData == null ? ModelData.EMPTY : modelData
        );

        poseStack.popPose();
    }

    /**
     * Places the copy relative to the camera, then lifts and tilts it about the block centre,
     * scaled by amount. For example, raise 0.3 with amount 0.5 lifts it 0.15 blocks, and tiltX 10
     * with the same amount gives 5 degrees about X, applied before the Z tilt.
     */
    private static void applyTransform(PoseStack poseStack, BlockPos pos, Vec3 cameraPos, RaisedBlock raisedBlock, float amount) {
        poseStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);
        poseStack.translate(0.5, 0.5 + raisedBlock.raise * amount, 0.5);
        poseStack.mulPose(Axis.XP.rotationDegrees(raisedBlock.tiltX * amount));
        poseStack.mulPose(Axis.ZP.rotationDegrees(raisedBlock.tiltZ * amount));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        poseStack.translate(-0.5, -0.5, -0.5);
    }

    /**
     * At capacity, evicts the first entry in access order, which is the least recently used. One
     * removal is enough because every put is preceded by a call.
     */
    private static void makeRoom() {
        if (RAISED_BLOCKS.size() < MAX_ACTIVE_RAISED_BLOCKS) {
            return;
        }

        Iterator<Map.Entry<Long, RaisedBlock>> iterator = RAISED_BLOCKS.entrySet().iterator();
        if (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Also resets activeLevel; onClientTick assigns the current level right after when one exists.
     */
    private static void clear() {
        activeLevel = null;
        OBSERVED_ELEPHANTS.clear();
        SEEN_ELEPHANTS.clear();
        RAISED_BLOCKS.clear();
    }

    /**
     * stompTicks is -1 while no stomp is being counted; impactCreated blocks repeat impacts within
     * one action sequence.
     */
    private static final class ObservedElephant {
        private int actionSequence;
        private int stompTicks = -1;
        private boolean impactCreated;

        private ObservedElephant(int actionSequence) {
            this.actionSequence = actionSequence;
        }
    }

    /**
     * createdAtGameTime drives only the rise, while lastImpactGameTime drives the crack fade, the
     * transform fade and expiry, so a later impact refreshes the fade without replaying the rise.
     */
    private static final class RaisedBlock {
        private final BlockPos pos;
        private final BlockState expectedState;
        private final float raise;
        private final float tiltX;
        private final float tiltZ;
        private final long createdAtGameTime;
        /**
         * Crack stage as of the last impact; crackStage derives the current stage from it.
         */
        private int initialStage;
        private long lastImpactGameTime;

        private RaisedBlock(
                BlockPos pos,
                BlockState expectedState,
                int stage,
                float raise,
                float tiltX,
                float tiltZ,
                long gameTime
        ) {
            this.pos = pos;
            this.expectedState = expectedState;
            this.raise = raise;
            this.tiltX = tiltX;
            this.tiltZ = tiltZ;
            this.createdAtGameTime = gameTime;
            this.initialStage = stage;
            this.lastImpactGameTime = gameTime;
        }

        /**
         * Adds to the stage remaining now rather than the original one, capped at
         * MAX_ACCUMULATED_STAGE. A block that faded from 5 to 3 and gets contribution 2 returns to
         * 5 if the cap allows.
         */
        private void strengthen(int contribution, long gameTime) {
            this.initialStage = Math.min(ElephantStompSurfacePattern.MAX_ACCUMULATED_STAGE, this.crackStage(gameTime) + contribution);
            this.lastImpactGameTime = gameTime;
        }

        /**
         * Holds initialStage for FADE_DELAY_TICKS after the last impact, then removes initialStage
         * + 1 steps spread over the next 100 ticks. With initialStage 5 and 40 ticks into the
         * fade, floor(40 * 6 / 100) = 2 gives stage 3; at 100 ticks it reaches 0 and stays clamped
         * there.
         */
        private int crackStage(double renderTime) {
            double fadeElapsed = renderTime - this.lastImpactGameTime - ElephantStompSurfacePattern.FADE_DELAY_TICKS;

            if (fadeElapsed <= 0.0) {
                return this.initialStage;
            }

            int completedFadeSteps = Mth.floor(fadeElapsed * (this.initialStage + 1) / 100.0);
            return Math.max(0, this.initialStage - completedFadeSteps);
        }

        /**
         * The rise ramps from 0 to 1 over RISE_DURATION_TICKS from creation, giving 0.5 two ticks
         * in. After the fade delay, it is multiplied by a factor that falls linearly to 0 over 100
         * ticks, giving 0.5 at 50 ticks in.
         */
        private float transformAmount(double renderTime) {
            float riseAmount = Mth.clamp((float)((renderTime - this.createdAtGameTime) / RISE_DURATION_TICKS), 0.0F, 1.0F);
            double elapsed = renderTime - this.lastImpactGameTime - ElephantStompSurfacePattern.FADE_DELAY_TICKS;

            if (elapsed <= 0.0) {
                return riseAmount;
            }

            float fadeAmount = Mth.clamp(1.0F - (float)(elapsed / 100.0), 0.0F, 1.0F);
            return riseAmount * fadeAmount;
        }

        private boolean isExpired(long gameTime) {
            // Measured from the last impact, so strengthening postpones removal.
            return gameTime - this.lastImpactGameTime >= ElephantStompSurfacePattern.TOTAL_DURATION_TICKS;
        }

        private boolean isStillValid(ClientLevel level) {
            // False when the chunk is unloaded or the real block has changed; either case ends the
            // effect on the next validation tick.
            return level.hasChunkAt(this.pos) && level.getBlockState(this.pos).equals(this.expectedState);
        }

        /**
         * Measured from the block centre.
         */
        private double distanceToSqr(Vec3 point) {
            double dx = this.pos.getX() + 0.5 - point.x;
            double dy = this.pos.getY() + 0.5 - point.y;
            double dz = this.pos.getZ() + 0.5 - point.z;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    /**
     * Per-frame snapshot shared by the block pass and the crack pass.
     */
    private record RenderableBlock(RaisedBlock raisedBlock, float transformAmount, int crackStage) {
    }

    /**
     * Keeps each surface together with its sample so selection and creation read the same values.
     */
    private record SampledSurface(ElephantStompSurfacePattern.Surface surface, ElephantStompSurfacePattern.Sample sample) {
    }
}
