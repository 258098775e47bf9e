package com.lannenor.entity.elephant;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Holds one elephant's trust, warning, food-target, calf-threat and tusk-grace state. Every
 * countdown advances only when its tick method is called.
 */
public final class ElephantMemory {
    // Trust is saved as plain UUID flags; older timed trust data is still read for migration.
    private static final String PERMANENT_TRUST_TAG = "PermanentTrustedPlayers";
    private static final String LEGACY_TIMED_TRUST_TAG = "TrustedPlayers";
    private static final int WARNING_EXIT_GRACE_TICKS = 40;
    private static final int MAX_REJECTED_HAY_POSITIONS = 32;

    private final Set<UUID> trustedPlayers = new HashSet<>();
    /**
     * Insertion order makes the first key the oldest rejection, and that is the one evicted when
     * the map is full.
     */
    private final Map<BlockPos, Integer> rejectedHayRetryTicksByPos = new LinkedHashMap<>();
    /**
     * A live read-only view of the keys, so it reflects later rejections and expiries without
     * being rebuilt.
     */
    private final Set<BlockPos> rejectedHayPositions = Collections.unmodifiableSet(rejectedHayRetryTicksByPos.keySet());
    private @Nullable UUID warningPlayerUuid;
    private int warningTicksRemaining;
    private int warningExitGraceTicksRemaining;
    private @Nullable BlockPos hayTargetPos;
    private @Nullable UUID hayPlayerUuid;
    private @Nullable BlockPos vegetationTargetPos;
    private @Nullable ElephantFoodType vegetationTargetType;
    /**
     * -1 marks "never set". The setter clamps to 0 or more, and ticking leaves -1 unchanged.
     */
    private int vegetationCheckCooldownTicks = -1;
    private @Nullable UUID calfThreatUuid;
    private long calfThreatDeadline;
    private @Nullable UUID tuskCutterUuid;
    private int tuskCutGraceTicksRemaining;
    private boolean pausedTuskCutterWasTrusted;

    /**
     * Checks whether a player is trusted by this elephant.
     *
     * @param playerUuid player UUID to query
     * @return {@code true} when the player is trusted
     */
    public boolean isTrusted(UUID playerUuid) {
        return this.trustedPlayers.contains(playerUuid);
    }

    /**
     * Marks a player as trusted by this elephant.
     *
     * @param playerUuid player UUID to trust
     */
    public void trust(UUID playerUuid) {
        this.trustedPlayers.add(playerUuid);
    }

    /**
     * Removes a player from elephant trust immediately.
     *
     * @param playerUuid player UUID to remove
     */
    public void removeTrust(UUID playerUuid) {
        this.trustedPlayers.remove(playerUuid);
    }

    /**
     * Removes trust for a player and reports whether they were trusted.
     *
     * @param playerUuid player UUID to pause/remove
     * @return {@code true} when the player was trusted before the pause
     */
    public boolean pauseTrust(UUID playerUuid) {
        return this.trustedPlayers.remove(playerUuid);
    }

    /**
     * Persists trusted player UUIDs as an entity-CompoundTag entry.
     *
     * @param entityTag entity data tag that will receive trust state
     */
    public void saveTrust(CompoundTag entityTag) {
        // Both tags are removed first, so a save never carries stale legacy entries. An empty
        // trust set writes no tag at all.
        entityTag.remove(LEGACY_TIMED_TRUST_TAG);
        entityTag.remove(PERMANENT_TRUST_TAG);
        if (this.trustedPlayers.isEmpty()) {
            return;
        }

        CompoundTag trustTag = new CompoundTag();
        for (UUID playerUuid : this.trustedPlayers) {
            // The UUID is the key; loading reads only the keys and ignores the boolean.
            trustTag.putBoolean(playerUuid.toString(), true);
        }
        entityTag.put(PERMANENT_TRUST_TAG, trustTag);
    }

    /**
     * Restores trust state from an entity-CompoundTag entry.
     *
     * @param entityTag entity data tag that may contain trust entries
     * @param gameTime current world game time used only for legacy timed-trust migration
     */
    public void loadTrust(CompoundTag entityTag, long gameTime) {
        // Permanent entries and unexpired legacy entries merge into one set.
        this.trustedPlayers.clear();
        if (entityTag.contains(PERMANENT_TRUST_TAG)) {
            loadPermanentTrust(entityTag.getCompound(PERMANENT_TRUST_TAG));
        }
        if (entityTag.contains(LEGACY_TIMED_TRUST_TAG)) {
            loadLegacyTimedTrust(entityTag.getCompound(LEGACY_TIMED_TRUST_TAG), gameTime);
        }
    }

    private void loadPermanentTrust(CompoundTag trustTag) {
        for (String uuidText : trustTag.getAllKeys()) {
            try {
                this.trustedPlayers.add(UUID.fromString(uuidText));
            } catch (IllegalArgumentException ignored) {
                // Ignore corrupt trust entries and keep loading the rest of the save data.
            }
        }
    }

    private void loadLegacyTimedTrust(CompoundTag trustTag, long gameTime) {
        // Legacy entries store an expiry tick; only unexpired ones are kept.
        for (String uuidText : trustTag.getAllKeys()) {
            try {
                // A value that is not a long reads as 0, so the entry is treated as expired.
                long deadline = trustTag.getLong(uuidText);
                // Example: with a deadline of 1200, the entry is kept at game time 1000 and
                // dropped at 1200.
                if (deadline > gameTime) {
                    this.trustedPlayers.add(UUID.fromString(uuidText));
                }
            } catch (IllegalArgumentException ignored) {
                // Skip entries whose key is not a valid UUID.
            }
        }
    }

    /**
     * Starts a pending warning against a player.
     *
     * @param playerUuid player UUID currently evaluated for warning
     * @param durationTicks warning window length in ticks
     */
    public void startWarning(UUID playerUuid, int durationTicks) {
        this.warningPlayerUuid = playerUuid;
        // A negative duration clamps to 0. hasWarning is then false at once, while the exit grace
        // still runs its 40 ticks.
        this.warningTicksRemaining = Math.max(0, durationTicks);
        this.warningExitGraceTicksRemaining = WARNING_EXIT_GRACE_TICKS;
    }

    /**
     * Checks whether a valid warning target is currently active.
     *
     * @return {@code true} when there is an active warning target at this time
     */
    public boolean hasWarning() {
        return this.warningPlayerUuid != null && this.warningTicksRemaining > 0;
    }

    /**
     * Returns the current warning target UUID.
     *
     * @return warning target UUID, or {@code null} when none is active
     */
    public @Nullable UUID warningPlayerUuid() {
        return this.warningPlayerUuid;
    }

    /**
     * Gets remaining warning time in ticks.
     *
     * @return warning ticks left
     */
    public int warningTicksRemaining() {
        return this.warningTicksRemaining;
    }

    /**
     * Decrements the warning timer by one tick.
     */
    public void tickWarning() {
        // Reaching 0 leaves warningPlayerUuid set, so the exit grace can keep the warning pending
        // until clearWarning.
        if (this.warningTicksRemaining > 0) {
            this.warningTicksRemaining--;
        }
    }

    /**
     * Refreshes the short exit grace window while a warning target is set.
     */
    public void refreshWarningExitGrace() {
        // Does nothing without a target, so grace cannot be revived after clearWarning.
        if (this.warningPlayerUuid != null) {
            this.warningExitGraceTicksRemaining = WARNING_EXIT_GRACE_TICKS;
        }
    }

    /**
     * Decrements the exit grace window by one tick.
     */
    public void tickWarningExitGrace() {
        if (this.warningExitGraceTicksRemaining > 0) {
            this.warningExitGraceTicksRemaining--;
        }
    }

    /**
     * Checks whether the exit grace window for the warning target is still running.
     *
     * @return {@code true} when the warning should remain pending
     */
    public boolean hasWarningExitGrace() {
        return this.warningPlayerUuid != null && this.warningExitGraceTicksRemaining > 0;
    }

    /**
     * Clears active warning state.
     */
    public void clearWarning() {
        this.warningPlayerUuid = null;
        this.warningTicksRemaining = 0;
        this.warningExitGraceTicksRemaining = 0;
    }

    /**
     * Stores the hay target and the player associated with it.
     *
     * @param pos block position of hay candidate
     * @param playerUuid player UUID associated with this hay target
     */
    public void setHayTarget(BlockPos pos, UUID playerUuid) {
        this.hayTargetPos = pos.immutable();
        this.hayPlayerUuid = playerUuid;
    }

    /**
     * Checks whether hay-target state is present for the eat goal.
     *
     * @return {@code true} when all hay target fields are set
     */
    public boolean hasHayTarget() {
        return this.hayTargetPos != null && this.hayPlayerUuid != null;
    }

    /**
     * Returns the currently selected hay block position.
     *
     * @return hay target position, or {@code null} when none
     */
    public @Nullable BlockPos hayTargetPos() {
        return this.hayTargetPos;
    }

    /**
     * Returns the player UUID associated with the hay target.
     *
     * @return hay target player UUID
     */
    public @Nullable UUID hayPlayerUuid() {
        return this.hayPlayerUuid;
    }

    /**
     * Clears the currently selected hay target for the eat goal.
     */
    public void clearHayTarget() {
        this.hayTargetPos = null;
        this.hayPlayerUuid = null;
    }

    /**
     * Temporarily skips a hay block and clears the current hay target. When the list is full the
     * oldest rejected position is dropped.
     *
     * @param pos hay block to skip
     * @param retryTicks time to wait before trying it again
     */
    public void rejectHayTemporarily(BlockPos pos, int retryTicks) {
        BlockPos rejectedPos = pos.immutable();
        // Evicts only when a new position arrives at capacity. Rejecting a position that is
        // already stored never evicts another.
        if (!this.rejectedHayRetryTicksByPos.containsKey(rejectedPos)
                && this.rejectedHayRetryTicksByPos.size() >= MAX_REJECTED_HAY_POSITIONS) {
            Iterator<BlockPos> oldest = this.rejectedHayRetryTicksByPos.keySet().iterator();
            if (oldest.hasNext()) {
                oldest.next();
                oldest.remove();
            }
        }
        // An existing entry keeps the longer of its old and new waits and also keeps its place in
        // the eviction order. The wait is always at least 1 tick.
        this.rejectedHayRetryTicksByPos.merge(rejectedPos, Math.max(1, retryTicks), Math::max);
        // The current hay target is cleared even when it is a different position.
        clearHayTarget();
    }

    /**
     * Returns temporarily rejected hay positions for target filtering.
     *
     * @return immutable view of rejected hay positions
     */
    public Set<BlockPos> rejectedHayPositions() {
        return this.rejectedHayPositions;
    }

    /**
     * Reduces rejected hay cooldowns and removes expired entries.
     */
    public void tickRejectedHay() {
        Iterator<Map.Entry<BlockPos, Integer>> iterator = this.rejectedHayRetryTicksByPos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> rejectedHay = iterator.next();
            // An entry with 1 tick left is removed on the next call.
            int remainingTicks = rejectedHay.getValue() - 1;
            if (remainingTicks <= 0) {
                iterator.remove();
            } else {
                rejectedHay.setValue(remainingTicks);
            }
        }
    }

    /**
     * Stores a vegetation block as an eat target.
     *
     * @param pos vegetation block position
     * @param foodType matching elephant food category for that block
     */
    public void setVegetationTarget(BlockPos pos, ElephantFoodType foodType) {
        this.vegetationTargetPos = pos.immutable();
        this.vegetationTargetType = foodType;
    }

    /**
     * Checks whether a populated vegetation target is present.
     *
     * @return {@code true} when position and food type are both set
     */
    public boolean hasVegetationTarget() {
        return this.vegetationTargetPos != null && this.vegetationTargetType != null;
    }

    /**
     * Returns the cached vegetation target position.
     *
     * @return vegetation target position, or {@code null} when none
     */
    public @Nullable BlockPos vegetationTargetPos() {
        return this.vegetationTargetPos;
    }

    /**
     * Returns the vegetation food category for the cached target.
     *
     * @return vegetation food category, or {@code null} when none
     */
    public @Nullable ElephantFoodType vegetationTargetType() {
        return this.vegetationTargetType;
    }

    /**
     * Clears any cached vegetation target state.
     */
    public void clearVegetationTarget() {
        this.vegetationTargetPos = null;
        this.vegetationTargetType = null;
    }

    /**
     * Returns remaining ticks before another nearby-vegetation scan is allowed.
     *
     * @return remaining cooldown ticks
     */
    public int vegetationCheckCooldownTicks() {
        return this.vegetationCheckCooldownTicks;
    }

    /**
     * Sets the ticks before another scan for nearby vegetation.
     *
     * @param ticks ticks before another vegetation scan is allowed
     */
    public void setVegetationCheckCooldownTicks(int ticks) {
        // Negative input clamps to 0, which means a scan is allowed at once.
        this.vegetationCheckCooldownTicks = Math.max(0, ticks);
    }

    /**
     * Counts down the next vegetation scan window by one tick.
     */
    public void tickVegetationCheckCooldown() {
        if (this.vegetationCheckCooldownTicks > 0) {
            this.vegetationCheckCooldownTicks--;
        }
    }

    /**
     * Remembers which attacker most recently hurt a calf and when that memory should expire.
     *
     * @param attackerUuid attacker UUID
     * @param deadline game time in ticks when this memory should stop counting as a recent aggressor
     */
    public void rememberCalfThreat(UUID attackerUuid, long deadline) {
        this.calfThreatUuid = attackerUuid;
        this.calfThreatDeadline = deadline;
    }

    /**
     * Returns the remembered calf threat if it is still fresh.
     *
     * @param gameTime current level game time in ticks
     * @return remembered attacker UUID, or {@code null} when expired
     */
    public @Nullable UUID calfThreatUuid(long gameTime) {
        // The deadline is exclusive: at gameTime equal to the deadline the threat has expired.
        // Reading an expired threat also clears it.
        if (this.calfThreatUuid != null && this.calfThreatDeadline > gameTime) {
            return this.calfThreatUuid;
        }
        clearCalfThreat();
        return null;
    }

    /**
     * Clears the remembered calf threat.
     */
    public void clearCalfThreat() {
        this.calfThreatUuid = null;
        this.calfThreatDeadline = 0L;
    }

    /**
     * Starts the grace window after a player cut the tusks.
     *
     * @param cutterUuid player UUID that just cut the tusks
     * @param durationTicks grace window length in ticks
     * @param cutterWasTrusted whether that cutter was trusted when cutting
     */
    public void startTuskCutGrace(UUID cutterUuid, int durationTicks, boolean cutterWasTrusted) {
        this.tuskCutterUuid = cutterUuid;
        // At least 1 tick, so hasTuskCutGrace is true right after starting.
        this.tuskCutGraceTicksRemaining = Math.max(1, durationTicks);
        this.pausedTuskCutterWasTrusted = cutterWasTrusted;
    }

    /**
     * Returns whether a live tusk-cut grace window is active.
     *
     * @return {@code true} when the current cutter is still inside the grace window
     */
    public boolean hasTuskCutGrace() {
        return this.tuskCutterUuid != null && this.tuskCutGraceTicksRemaining > 0;
    }

    /**
     * Returns the player UUID that is currently protected by the post-cut grace window.
     *
     * @return tusk-cut grace player UUID, or {@code null} when none
     */
    public @Nullable UUID tuskCutterUuid() {
        return this.tuskCutterUuid;
    }

    /**
     * Returns the remaining tusk-cut grace window length.
     *
     * @return remaining grace ticks
     */
    public int tuskCutGraceTicksRemaining() {
        return this.tuskCutGraceTicksRemaining;
    }

    /**
     * Returns whether the grace player was already trusted and their trust was only paused.
     *
     * @return {@code true} when the cutter was trusted when the grace started
     */
    public boolean pausedTuskCutterWasTrusted() {
        return this.pausedTuskCutterWasTrusted;
    }

    /**
     * Advances the tusk-cut grace window by one tick.
     */
    public void tickTuskCutGrace() {
        // Reaching 0 ends hasTuskCutGrace, but the cutter UUID and trust flag remain until
        // clearTuskCutGrace.
        if (this.tuskCutGraceTicksRemaining > 0) {
            this.tuskCutGraceTicksRemaining--;
        }
    }

    /**
     * Clears tusk-cut grace state.
     */
    public void clearTuskCutGrace() {
        this.tuskCutterUuid = null;
        this.tuskCutGraceTicksRemaining = 0;
        this.pausedTuskCutterWasTrusted = false;
    }
}
