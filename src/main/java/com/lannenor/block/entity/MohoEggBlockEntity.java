/*
 * Keeps up to five eggs on one block: each slot holds the game tick at which that egg hatches, or
 * -1 when the slot is empty. Changes to the slots go through finishMutation, which marks the
 * entity dirty, copies slot occupancy into the block's per-slot boolean properties and schedules
 * one block tick for the earliest hatch time. hatchDueEggs spawns a baby Moho for every egg that
 * is due, then either reschedules or removes the block once no eggs remain. Occupied slots are
 * saved to NBT as a list of slot and time compounds, and loading rebuilds the array from that
 * list.
 */
package com.lannenor.block.entity;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.entity.Moho;
import com.lannenor.registry.ModBlockEntities;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class MohoEggBlockEntity extends BlockEntity {
    public static final int MAX_EGGS = 5;
    public static final String ITEM_HATCH_TIME_TAG = "MohoEggHatchGameTime";

    /**
     * Marks an empty slot, so a real hatch time of -1 cannot be stored. Every slot check compares
     * against this value.
     */
    private static final long EMPTY_SLOT = -1L;
    private static final String EGGS_TAG = "Eggs";
    private static final String SLOT_TAG = "Slot";
    private static final String HATCH_TIME_TAG = "HatchGameTime";

    /**
     * The slot index matters beyond counting: it selects the matching EGG block property and the
     * chick's spawn angle.
     */
    private final long[] hatchGameTimes = new long[MAX_EGGS];

    public MohoEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MOHO_EGG.get(), pos, state);
        // Slots must start empty, because Java's zero-filled default would read as five eggs due
        // at tick 0.
        Arrays.fill(this.hatchGameTimes, EMPTY_SLOT);
    }

    public int eggCount() {
        int count = 0;
        for (long hatchGameTime : this.hatchGameTimes) {
            if (hatchGameTime != EMPTY_SLOT) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns an unmodifiable snapshot in slot order with the empty slots skipped. For example,
     * eggs in slots 0 and 3 give two entries whose slots are 0 and 3.
     */
    public List<EggEntry> eggs() {
        List<EggEntry> eggs = new ArrayList<>();
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (this.hatchGameTimes[slot] != EMPTY_SLOT) {
                eggs.add(new EggEntry(slot, this.hatchGameTimes[slot]));
            }
        }
        return List.copyOf(eggs);
    }

    public boolean hasEggInSlot(int slot) {
        // Slots outside 0..4 return false instead of throwing, so callers can probe any index.
        return slot >= 0 && slot < MAX_EGGS && this.hatchGameTimes[slot] != EMPTY_SLOT;
    }

    /**
     * Fills the lowest empty slot, so a gap left by a hatched egg is reused first. When all five
     * slots are taken, it returns false and leaves the state unchanged.
     */
    public boolean addEgg(long hatchGameTime) {
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (!hasEggInSlot(slot)) {
                this.hatchGameTimes[slot] = hatchGameTime;
                finishMutation();
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole clutch: slots 0 through eggCount-1 all get the same hatch time. A count
     * above five is capped, and a count of zero or less leaves every slot empty.
     */
    public void setClutch(int eggCount, long hatchGameTime) {
        Arrays.fill(this.hatchGameTimes, EMPTY_SLOT);
        for (int slot = 0; slot < Math.min(eggCount, MAX_EGGS); slot++) {
            this.hatchGameTimes[slot] = hatchGameTime;
        }
        finishMutation();
    }

    /**
     * Unlike finishMutation, this leaves the block state as it is. It only persists the empty
     * slots and drops any pending tick at this position.
     */
    public void clearEggs() {
        Arrays.fill(this.hatchGameTimes, EMPTY_SLOT);
        setChanged();
        clearScheduledWakeup();
    }

    public boolean setHatchDelay(long delayTicks) {
        if (!(this.level instanceof ServerLevel serverLevel) || eggCount() <= 0) {
            return false;
        }

        // Every present egg is moved to one common tick at least one tick ahead. At game time
        // 1000, a delay of 0 or any negative delay gives 1001.
        long hatchGameTime = serverLevel.getGameTime() + Math.max(1L, delayTicks);
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (hasEggInSlot(slot)) {
                this.hatchGameTimes[slot] = hatchGameTime;
            }
        }
        finishMutation();
        return true;
    }

    public void hatchDueEggs() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        long gameTime = serverLevel.getGameTime();
        int hatched = 0;
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            long hatchGameTime = this.hatchGameTimes[slot];
            // An egg is due once its time is at or before the current tick.
            if (hatchGameTime == EMPTY_SLOT || hatchGameTime > gameTime) {
                continue;
            }

            // The chick is spawned before its slot is cleared, because spawnBaby reads eggCount
            // for the spawn radius. If two eggs are due, the first chick sees a count of 2 and
            // gets radius 0.18, and the second sees 1 and lands at the centre.
            spawnBaby(serverLevel, slot);
            this.hatchGameTimes[slot] = EMPTY_SLOT;
            hatched++;
        }

        // An early tick hatches nothing, so the wakeup is scheduled again for the eggs that
        // remain.
        if (hatched <= 0) {
            scheduleNextWakeup();
            return;
        }

        serverLevel.playSound(
            null,
            this.worldPosition,
            SoundEvents.TURTLE_EGG_BREAK,
            SoundSource.BLOCKS,
            0.8F,
            0.9F + (serverLevel.random.nextFloat() * 0.2F)
        );
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()),
            this.worldPosition.getX() + 0.5,
            this.worldPosition.getY() + 0.2,
            this.worldPosition.getZ() + 0.5,
            8 + (hatched * 2),
            0.25,
            0.1,
            0.25,
            0.02
        );

        // Removing the block when the last egg hatches ends the cycle. Otherwise the state is
        // resynced and the next egg is scheduled.
        if (eggCount() <= 0) {
            serverLevel.removeBlock(this.worldPosition, false);
        } else {
            finishMutation();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // loadAdditional only fills the array, so the server schedules the wakeup here once the
        // level is attached.
        if (this.level instanceof ServerLevel) {
            scheduleNextWakeup();
        }
    }

    private void finishMutation() {
        setChanged();
        refreshBlockState();
        scheduleNextWakeup();
    }

    private void refreshBlockState() {
        // With no eggs left, the block state is not rewritten.
        if (this.level == null || this.level.isClientSide || eggCount() <= 0) {
            return;
        }

        BlockState state = getBlockState();
        // Returns early when the state lacks the slot properties, since setValue throws for a
        // property the state does not have.
        if (!state.hasProperty(MohoEggBlock.EGG_1)) {
            return;
        }

        BlockState updatedState = state;
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            updatedState = updatedState.setValue(MohoEggBlock.EGG_PROPERTIES.get(slot), hasEggInSlot(slot));
        }
        // setValue returns the same state instance when nothing changed, so the identity check
        // avoids a needless setBlock.
        if (updatedState != state) {
            this.level.setBlock(this.worldPosition, updatedState, Block.UPDATE_ALL);
        }
    }

    private void scheduleNextWakeup() {
        if (!(this.level instanceof ServerLevel serverLevel) || eggCount() <= 0) {
            return;
        }

        // Starts at Long.MAX_VALUE so that the smallest hatch time among the filled slots wins.
        long nextHatchTime = Long.MAX_VALUE;
        for (long hatchGameTime : this.hatchGameTimes) {
            if (hatchGameTime != EMPTY_SLOT) {
                nextHatchTime = Math.min(nextHatchTime, hatchGameTime);
            }
        }

        // Any existing tick at this position is cleared first, so only one wakeup stays pending.
        clearScheduledWakeup();
        // The delay is at least one tick, so overdue eggs wake on the next tick. It is capped at
        // Integer.MAX_VALUE because scheduleTick takes an int. For example, with the earliest
        // hatch at 1200 and the time now 1000, the delay is 200.
        long delay = Math.max(1L, nextHatchTime - serverLevel.getGameTime());
        serverLevel.scheduleTick(this.worldPosition, ModBlocks.MOHO_EGG.get(), (int) Math.min(Integer.MAX_VALUE, delay));
    }

    private void clearScheduledWakeup() {
        if (this.level instanceof ServerLevel serverLevel) {
            // A box around just this position removes every block tick scheduled there.
            serverLevel.getBlockTicks().clearArea(new BoundingBox(this.worldPosition));
        }
    }

    private void spawnBaby(ServerLevel level, int slot) {
        Moho chick = ModEntities.MOHO.get().create(level);
        // If the entity cannot be created, the egg is simply lost, because the caller clears the
        // slot anyway.
        if (chick == null) {
            return;
        }

        chick.setBaby(true);
        chick.setVariant(Moho.MohoVariant.random(level.random));
        // Spreads the slots evenly around a circle, so slot 1 sits at 72 degrees and slot 4 at 288
        // degrees.
        double angle = Math.PI * 2.0 * slot / MAX_EGGS;
        double radius = eggCount() <= 1 ? 0.0 : 0.18;
        chick.moveTo(
            this.worldPosition.getX() + 0.5 + (Math.cos(angle) * radius),
            this.worldPosition.getY() + 0.1,
            this.worldPosition.getZ() + 0.5 + (Math.sin(angle) * radius),
            level.random.nextFloat() * 360.0F,
            0.0F
        );
        level.addFreshEntity(chick);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        ListTag eggsTag = new ListTag();
        // Only occupied slots are written, so an empty clutch saves an empty list.
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (this.hatchGameTimes[slot] == EMPTY_SLOT) {
                continue;
            }

            CompoundTag eggTag = new CompoundTag();
            eggTag.putInt(SLOT_TAG, slot);
            eggTag.putLong(HATCH_TIME_TAG, this.hatchGameTimes[slot]);
            eggsTag.add(eggTag);
        }
        tag.put(EGGS_TAG, eggsTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // Resets first, so any slot absent from the tag ends up empty.
        Arrays.fill(this.hatchGameTimes, EMPTY_SLOT);

        ListTag eggsTag = tag.getList(EGGS_TAG, Tag.TAG_COMPOUND);
        // At most five entries are read.
        for (int index = 0; index < eggsTag.size() && index < MAX_EGGS; index++) {
            CompoundTag eggTag = eggsTag.getCompound(index);
            // An entry without a slot falls back to its list index. Entries with an out-of-range
            // slot or no hatch time are dropped, and when two entries share a slot the later one
            // wins.
            int slot = eggTag.contains(SLOT_TAG) ? eggTag.getInt(SLOT_TAG) : index;
            if (slot >= 0 && slot < MAX_EGGS && eggTag.contains(HATCH_TIME_TAG)) {
                this.hatchGameTimes[slot] = eggTag.getLong(HATCH_TIME_TAG);
            }
        }
    }

    public record EggEntry(int slot, long hatchGameTime) {
    }
}
