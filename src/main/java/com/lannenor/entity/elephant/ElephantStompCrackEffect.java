/*
 * Shows block-cracking overlays around elephant stomps on the server and fades them away.
 * addImpact asks ElephantStompSurfacePattern for the affected surfaces and their stage
 * contributions, then creates or strengthens one Crack per block in that level's LevelCracks. Each
 * Crack owns a breaker id that destroyBlockProgress uses to identify its overlay. The post-tick
 * handler lowers stages over time, removes cracks that expired or whose block changed, and drops a
 * level's entry once it is empty. Unloading a level discards its cracks.
 */
package com.lannenor.entity.elephant;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "animalia")
public final class ElephantStompCrackEffect {
    public static final double VISUAL_RADIUS = ElephantStompSurfacePattern.VISUAL_RADIUS;

    /**
     * Block states are rechecked only on ticks divisible by 20, so a broken block can keep its
     * overlay for up to 19 more ticks.
     */
    private static final int BLOCK_VALIDATION_INTERVAL_TICKS = 20;
    /**
     * When a level holds this many cracks, makeRoom evicts the least recently accessed one before
     * a new crack is added.
     */
    private static final int MAX_ACTIVE_CRACKS_PER_LEVEL = 4096;
    private static final AtomicInteger NEXT_BREAKER_ID = new AtomicInteger(Integer.MIN_VALUE);
    /**
     * WeakHashMap holds its keys weakly, so a level that is no longer referenced elsewhere can be
     * collected along with its entry.
     */
    private static final Map<ServerLevel, LevelCracks> LEVEL_CRACKS = new WeakHashMap<>();

    private ElephantStompCrackEffect() {
    }

    public static void addImpact(ServerLevel level, Vec3 impactOrigin, long impactSeed) {
        LevelCracks levelCracks = LEVEL_CRACKS.computeIfAbsent(level, ignored -> new LevelCracks());
        long gameTime = level.getGameTime();

        // Every surface is sampled with the same impact seed. The per-block random stream also
        // depends on position, so each block gets its own contribution.
        for (ElephantStompSurfacePattern.Surface surface : ElephantStompSurfacePattern.collectSurfaces(level, impactOrigin)) {
            int contribution = ElephantStompSurfacePattern.sample(impactSeed, surface).contribution();
            levelCracks.addOrStrengthen(level, surface, contribution, gameTime);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Levels that are not server levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        LevelCracks levelCracks = LEVEL_CRACKS.get(level);
        if (levelCracks == null) {
            return;
        }

        levelCracks.tick(level, level.getGameTime());
        // Removing an empty entry means idle levels cost only a map lookup per tick.
        if (levelCracks.isEmpty()) {
            LEVEL_CRACKS.remove(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        LevelCracks levelCracks = LEVEL_CRACKS.remove(level);
        if (levelCracks != null) {
            // Discarding only clears the map; no -1 progress is sent for these cracks.
            levelCracks.discard();
        }
    }

    // Breaker ids cycle through the negative values from Integer.MIN_VALUE up to -2.
    private static int nextBreakerId() {
        // getAndUpdate returns the value from before the update, so the first id is
        // Integer.MIN_VALUE. That gives 2^31 - 1 distinct ids before any repeats.
        return NEXT_BREAKER_ID.getAndUpdate(value -> value == -2 ? Integer.MIN_VALUE : value + 1);
    }

    private static final class LevelCracks {
        /**
         * With access order enabled, every get or put moves the entry to the end, so iteration
         * starts at the least recently touched crack. makeRoom relies on this. Iterating in tick
         * does not reorder entries.
         */
        private final LinkedHashMap<Long, Crack> cracks = new LinkedHashMap<>(64, 0.75F, true);

        private void addOrStrengthen(ServerLevel level, ElephantStompSurfacePattern.Surface surface, int contribution,
                long gameTime) {
            long key = surface.pos().asLong();
            Crack crack = cracks.get(key);
            // If the block changed since the crack was created, the old overlay is cleared and a
            // fresh crack with a new breaker id replaces it.
            if (crack != null && !crack.expectedState.equals(surface.state())) {
                clearOverlay(level, crack);
                cracks.remove(key);
                crack = null;
            }

            if (crack == null) {
                makeRoom(level);
                // Stages add up and are capped. A new crack with contribution 6 starts at 6. A
                // later hit of 5 gives 11, which is capped to 9, and reset restarts both timers.
                int stage = Math.min(ElephantStompSurfacePattern.MAX_ACCUMULATED_STAGE, contribution);
                crack = new Crack(nextBreakerId(), surface.pos(), surface.state(), stage, gameTime);
                cracks.put(key, crack);
            } else {
                crack.reset(Math.min(ElephantStompSurfacePattern.MAX_ACCUMULATED_STAGE, crack.stage + contribution),
                        gameTime);
            }

            // Progress is sent on every hit, even when the stage did not change.
            level.destroyBlockProgress(crack.breakerId, crack.pos, crack.stage);
        }

        private void tick(ServerLevel level, long gameTime) {
            boolean validateBlocks = gameTime % BLOCK_VALIDATION_INTERVAL_TICKS == 0L;
            Iterator<Map.Entry<Long, Crack>> iterator = cracks.entrySet().iterator();
            while (iterator.hasNext()) {
                Crack crack = iterator.next().getValue();
                // Expiry is checked on every tick. isStillValid also fails when the chunk is not
                // loaded, so those cracks are removed on validation ticks.
                if (gameTime >= crack.expiresAtGameTime || (validateBlocks && !isStillValid(level, crack))) {
                    clearOverlay(level, crack);
                    iterator.remove();
                    continue;
                }

                // A crack holds its full stage until the fade start.
                if (gameTime <= crack.fadeStartGameTime) {
                    continue;
                }

                long fadeElapsedTicks = gameTime - crack.fadeStartGameTime;
                // The fade window is split into initialStage + 1 equal steps. With a 100-tick
                // window and initial stage 4, each step is 20 ticks: after 20 ticks the stage is
                // 3, after 80 ticks it is 0, and at 100 ticks the crack expires.
                int completedFadeSteps = Mth.floor((double) fadeElapsedTicks * (crack.initialStage + 1)
                        / (crack.expiresAtGameTime - crack.fadeStartGameTime));
                int nextStage = Math.max(0, crack.initialStage - completedFadeSteps);
                // Progress is sent only when the stage actually drops.
                if (nextStage == crack.stage) {
                    continue;
                }

                crack.stage = nextStage;
                level.destroyBlockProgress(crack.breakerId, crack.pos, nextStage);
            }
        }

        private boolean isStillValid(ServerLevel level, Crack crack) {
            return level.hasChunkAt(crack.pos) && level.getBlockState(crack.pos).equals(crack.expectedState);
        }

        private void makeRoom(ServerLevel level) {
            // At most one crack is evicted per new crack, so the map never grows past the cap.
            if (cracks.size() < MAX_ACTIVE_CRACKS_PER_LEVEL) {
                return;
            }

            Iterator<Map.Entry<Long, Crack>> iterator = cracks.entrySet().iterator();
            if (iterator.hasNext()) {
                Crack oldest = iterator.next().getValue();
                clearOverlay(level, oldest);
                iterator.remove();
            }
        }

        private void clearOverlay(ServerLevel level, Crack crack) {
            // A progress value of -1 removes the overlay drawn for this breaker id.
            level.destroyBlockProgress(crack.breakerId, crack.pos, -1);
        }

        private boolean isEmpty() {
            return cracks.isEmpty();
        }

        private void discard() {
            cracks.clear();
        }
    }

    /**
     * The breaker id, position and expected block state stay fixed. Stage and timers change on
     * each hit and as the crack fades.
     */
    private static final class Crack {
        private final int breakerId;
        private final BlockPos pos;
        private final BlockState expectedState;
        private int initialStage;
        private int stage;
        private long fadeStartGameTime;
        private long expiresAtGameTime;

        private Crack(int breakerId, BlockPos pos, BlockState expectedState, int stage, long gameTime) {
            this.breakerId = breakerId;
            this.pos = pos;
            this.expectedState = expectedState;
            reset(stage, gameTime);
        }

        /**
         * Used both on creation and on each strengthening hit. Fade starts 300 ticks after the
         * latest hit and the crack expires at 400 ticks, leaving a 100-tick fade window.
         */
        private void reset(int stage, long gameTime) {
            this.initialStage = stage;
            this.stage = stage;
            this.fadeStartGameTime = gameTime + ElephantStompSurfacePattern.FADE_DELAY_TICKS;
            this.expiresAtGameTime = gameTime + ElephantStompSurfacePattern.TOTAL_DURATION_TICKS;
        }
    }
}
