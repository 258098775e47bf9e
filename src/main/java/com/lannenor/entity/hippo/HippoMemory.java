/*
 * Holds a hippo's short-term state: countdown timers, the current food target, a warning target
 * and a per-player pacification table. tick() must be called once per game tick to lower every
 * positive timer by one and age the pacifications. Setters clamp negative values to zero, so no
 * timer goes below zero. The food position, its type and the melon player's UUID are set and
 * cleared together by clearFoodTarget and setPacifyMelonTarget. Pacifications can be saved to and
 * loaded from a CompoundTag keyed by UUID text, and the table is capped at 64 players.
 */
package com.lannenor.entity.hippo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class HippoMemory {
    /**
     * Starting at 3600 makes a new memory wait the full healthy interval before its first food
     * search.
     */
    private static final int INITIAL_FOOD_CHECK_COOLDOWN_TICKS = 3600;
    /**
     * Forty ticks is two seconds of keeping a warning target after it is set.
     */
    private static final int WARNING_GRACE_TICKS = 40;
    /**
     * When the table is full, adding a new player evicts the entry with the fewest ticks left.
     */
    private static final int MAX_PACIFIED_PLAYERS = 64;

    /**
     * Maps each player UUID to remaining pacified ticks. Entries are removed when they reach zero,
     * so every stored value is positive.
     */
    private final Map<UUID, Integer> pacifiedPlayers = new HashMap<>();
    private int foodCheckCooldownTicks = INITIAL_FOOD_CHECK_COOLDOWN_TICKS;
    private int stompCooldownTicks;
    private int stompChoiceCooldownTicks;
    private int diveTicks;
    private int diveCooldownTicks;
    private int waterExitCooldownTicks;
    private int waterEntryCooldownTicks;
    private int waterMovementRestTicks;
    private int largeFoodCooldownTicks;
    private int warningGraceTicks;
    private @Nullable BlockPos foodTargetPos;
    private @Nullable HippoFoodTargetType foodTargetType;
    private @Nullable LivingEntity warningTarget;
    private @Nullable UUID pacifyMelonPlayerUuid;
    private @Nullable UUID babyRetaliationTargetUuid;

    public void tick() {
        if (this.foodCheckCooldownTicks > 0) {
            this.foodCheckCooldownTicks--;
        }
        if (this.stompCooldownTicks > 0) {
            this.stompCooldownTicks--;
        }
        if (this.stompChoiceCooldownTicks > 0) {
            this.stompChoiceCooldownTicks--;
        }
        if (this.diveTicks > 0) {
            this.diveTicks--;
        }
        if (this.diveCooldownTicks > 0) {
            this.diveCooldownTicks--;
        }
        if (this.waterExitCooldownTicks > 0) {
            this.waterExitCooldownTicks--;
        }
        if (this.waterEntryCooldownTicks > 0) {
            this.waterEntryCooldownTicks--;
        }
        if (this.waterMovementRestTicks > 0) {
            this.waterMovementRestTicks--;
        }
        if (this.largeFoodCooldownTicks > 0) {
            this.largeFoodCooldownTicks--;
        }
        // Pacifications age on the same tick as the other timers, so a 12000-tick pacification
        // ends after 12000 calls.
        this.tickPacifications();
        if (this.warningGraceTicks > 0) {
            this.warningGraceTicks--;
        }
    }

    public int foodCheckCooldownTicks() {
        return this.foodCheckCooldownTicks;
    }

    public void setFoodCheckCooldownTicks(int ticks) {
        this.foodCheckCooldownTicks = Math.max(0, ticks);
    }

    public int stompCooldownTicks() {
        return this.stompCooldownTicks;
    }

    public void setStompCooldownTicks(int ticks) {
        this.stompCooldownTicks = Math.max(0, ticks);
    }

    public int stompChoiceCooldownTicks() {
        return this.stompChoiceCooldownTicks;
    }

    public void setStompChoiceCooldownTicks(int ticks) {
        this.stompChoiceCooldownTicks = Math.max(0, ticks);
    }

    public boolean isDiving() {
        return this.diveTicks > 0;
    }

    /**
     * A new dive needs both the current dive and its cooldown to have run out.
     */
    public boolean canStartDive() {
        return this.diveTicks <= 0 && this.diveCooldownTicks <= 0;
    }

    public void startDive(int durationTicks, int cooldownTicks) {
        this.diveTicks = Math.max(0, durationTicks);
        this.diveCooldownTicks = Math.max(0, cooldownTicks);
    }

    /**
     * Only the dive itself stops; the dive cooldown keeps running, so an early stop still waits
     * out the cooldown.
     */
    public void stopDive() {
        this.diveTicks = 0;
    }

    public boolean canStartWaterExit() {
        // Leaving water is blocked while either the exit or the entry cooldown is running.
        return this.waterExitCooldownTicks <= 0 && this.waterEntryCooldownTicks <= 0;
    }

    public void setWaterExitCooldownTicks(int ticks) {
        this.waterExitCooldownTicks = Math.max(0, ticks);
    }

    public void setWaterEntryCooldownTicks(int ticks) {
        this.waterEntryCooldownTicks = Math.max(0, ticks);
    }

    public boolean canStartWaterMovement() {
        return this.waterMovementRestTicks <= 0;
    }

    public boolean isWaterMovementResting() {
        return this.waterMovementRestTicks > 0;
    }

    public void setWaterMovementRestTicks(int ticks) {
        this.waterMovementRestTicks = Math.max(0, ticks);
    }

    public int largeFoodCooldownTicks() {
        return this.largeFoodCooldownTicks;
    }

    public void setLargeFoodCooldownTicks(int ticks) {
        this.largeFoodCooldownTicks = Math.max(0, ticks);
    }

    public @Nullable BlockPos foodTargetPos() {
        return this.foodTargetPos;
    }

    public void setFoodTargetPos(@Nullable BlockPos pos) {
        // The position is stored as an immutable copy so that a mutable BlockPos changed by the
        // caller later cannot move the target. The type is left unchanged.
        this.foodTargetPos = pos == null ? null : pos.immutable();
    }

    public @Nullable HippoFoodTargetType foodTargetType() {
        return this.foodTargetType;
    }

    public void setFoodTarget(@Nullable BlockPos pos, @Nullable HippoFoodTargetType type) {
        this.foodTargetPos = pos == null ? null : pos.immutable();
        // A type is kept only together with a position, so passing a null position clears both.
        this.foodTargetType = this.foodTargetPos == null ? null : type;
    }

    public void clearFoodTarget() {
        this.foodTargetPos = null;
        this.foodTargetType = null;
        // Clearing the target also forgets which player the melon was for.
        this.pacifyMelonPlayerUuid = null;
    }

    public @Nullable LivingEntity warningTarget() {
        return this.warningTarget;
    }

    public void setWarningTarget(@Nullable LivingEntity target) {
        this.warningTarget = target;
        // A new target gets 40 grace ticks; a null target gets none.
        this.warningGraceTicks = target == null ? 0 : WARNING_GRACE_TICKS;
    }

    public void clearWarningTarget() {
        this.warningTarget = null;
        this.warningGraceTicks = 0;
    }

    public void clearWarningTargetIfGraceExpired() {
        // This removes only the target; the grace count is already at or below zero.
        if (this.warningGraceTicks <= 0) {
            this.warningTarget = null;
        }
    }

    public boolean hasWarningTargetOrGrace() {
        // This is true only when a target exists and grace is still running.
        return this.warningTarget != null && this.warningGraceTicks > 0;
    }

    public @Nullable UUID pacifyMelonPlayerUuid() {
        return this.pacifyMelonPlayerUuid;
    }

    public void setPacifyMelonTarget(@Nullable BlockPos pos, @Nullable Player player) {
        // If either argument is null, the whole food target is cleared rather than half set.
        if (pos == null || player == null) {
            this.clearFoodTarget();
            return;
        }

        this.foodTargetPos = pos.immutable();
        this.foodTargetType = HippoFoodTargetType.PACIFY_MELON;
        this.pacifyMelonPlayerUuid = player.getUUID();
    }

    public boolean isPacifiedFor(Player player) {
        // A player with no entry counts as 0 ticks, which means not pacified.
        return this.pacifiedPlayers.getOrDefault(player.getUUID(), 0) > 0;
    }

    public void pacifyFor(UUID playerUuid, int ticks) {
        // Zero or negative ticks remove the player, so this call also ends a pacification early.
        int remainingTicks = Math.max(0, ticks);

        if (remainingTicks == 0) {
            this.pacifiedPlayers.remove(playerUuid);
        } else {
            this.putBoundedPacification(playerUuid, remainingTicks);
        }
    }

    public void clearPacification(UUID playerUuid) {
        this.pacifiedPlayers.remove(playerUuid);
    }

    public void clearPacifications() {
        this.pacifiedPlayers.clear();
    }

    public CompoundTag savePacifications() {
        CompoundTag pacificationsTag = new CompoundTag();

        for (Map.Entry<UUID, Integer> entry : this.pacifiedPlayers.entrySet()) {
            // Only positive counts are written, matching the rule that load skips non-positive
            // values.
            if (entry.getValue() > 0) {
                pacificationsTag.putInt(entry.getKey().toString(), entry.getValue());
            }
        }

        return pacificationsTag;
    }

    public void loadPacifications(CompoundTag pacificationsTag) {
        // Loading replaces the table rather than merging into it.
        this.pacifiedPlayers.clear();
        for (String uuidText : pacificationsTag.getAllKeys()) {
            try {
                int remainingTicks = pacificationsTag.getInt(uuidText);
                if (remainingTicks > 0) {
                    this.putBoundedPacification(UUID.fromString(uuidText), remainingTicks);
                }
            } catch (IllegalArgumentException ignored) {
                // Skip entries whose key is not a valid UUID.
            }
        }
    }

    private void tickPacifications() {
        if (this.pacifiedPlayers.isEmpty()) {
            return;
        }

        // Removal goes through the iterator so that entries can be dropped while iterating the
        // map.
        for (Iterator<Map.Entry<UUID, Integer>> iterator = this.pacifiedPlayers.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // For example, an entry at 1 becomes 0 here and is removed this tick.
            int remainingTicks = entry.getValue() - 1;

            if (remainingTicks <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remainingTicks);
            }
        }
    }

    private void putBoundedPacification(UUID playerUuid, int remainingTicks) {
        // Eviction only happens when a new key is added at capacity; updating a player already
        // present never evicts. Since the comparison is strict <, ties keep the first entry met in
        // iteration order.
        if (!this.pacifiedPlayers.containsKey(playerUuid) && this.pacifiedPlayers.size() >= MAX_PACIFIED_PLAYERS) {
            UUID earliestPlayer = null;
            int fewestRemainingTicks = Integer.MAX_VALUE;

            for (Map.Entry<UUID, Integer> entry : this.pacifiedPlayers.entrySet()) {
                if (entry.getValue() < fewestRemainingTicks) {
                    earliestPlayer = entry.getKey();
                    fewestRemainingTicks = entry.getValue();
                }
            }

            if (earliestPlayer != null) {
                this.pacifiedPlayers.remove(earliestPlayer);
            }
        }

        this.pacifiedPlayers.put(playerUuid, remainingTicks);
    }

    public void setBabyRetaliationTarget(@Nullable LivingEntity target) {
        // Only the UUID is kept, so the check still matches after the entity object is replaced.
        this.babyRetaliationTargetUuid = target == null ? null : target.getUUID();
    }

    public boolean isBabyRetaliationTarget(@Nullable LivingEntity target) {
        // A null target is never a match, and neither is any target when no UUID is stored.
        return target != null && target.getUUID().equals(this.babyRetaliationTargetUuid);
    }
}
