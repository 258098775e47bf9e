/*
 * Stores up to four crocodile eggs in fixed slots, each with its own crack stage from 0 to
 * MAX_DAMAGE_STAGE, and keeps the CrocodileEggBlock egg flags in step with which slots are filled.
 * Each server tick, serverTick hatches every egg that is at least HATCH_TIME_TICKS old by spawning
 * a baby crocodile from the egg's alleles. It removes the block once no eggs are left.
 * damageAllEggs breaks eggs that are already at the last stage and cracks the rest. The slot
 * arrays are written to NBT, and that same tag is sent to clients through the update packet and
 * update tag. It is a GeckoLib animatable with no controllers.
 */
package com.lannenor.block.entity;

import com.lannenor.block.CrocodileEggBlock;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.crocodile.CrocodileAllele;
import com.lannenor.entity.crocodile.CrocodileVariant;
import com.lannenor.registry.ModBlockEntities;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CrocodileEggBlockEntity extends BlockEntity implements GeoBlockEntity {
    public static final int MAX_EGGS = 4;
    public static final int MAX_DAMAGE_STAGE = 3;
    /**
     * Six days of 24000 ticks each, 144000 ticks from laying to hatching.
     */
    public static final long HATCH_TIME_TICKS = 6L * 24000L;
    public static final long RANDOM_TICK_HATCH_BONUS_TICKS = 20L;
    public static final String ITEM_EGG_DATA_TAG = "CrocodileEgg";

    private static final String EGGS_TAG = "Eggs";
    private static final String SLOT_TAG = "Slot";
    private static final String DAMAGE_STAGE_TAG = "DamageStage";

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * eggs and damageStages are parallel by slot; a null egg marks an empty slot, and its stage is
     * reset to 0 whenever the slot is filled or emptied.
     */
    private final CrocodileEggData[] eggs = new CrocodileEggData[MAX_EGGS];
    private final int[] damageStages = new int[MAX_EGGS];

    public CrocodileEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CROCODILE_EGG.get(), pos, state);
    }

    public int eggCount() {
        int count = 0;
        for (CrocodileEggData egg : eggs) {
            if (egg != null) {
                count++;
            }
        }
        return count;
    }

    public List<CrocodileEggData> eggs() {
        // Compacts the occupied slots in slot order, losing their slot positions, and returns an
        // unmodifiable copy.
        List<CrocodileEggData> presentEggs = new ArrayList<>();
        for (CrocodileEggData egg : eggs) {
            if (egg != null) {
                presentEggs.add(egg);
            }
        }
        return List.copyOf(presentEggs);
    }

    public boolean addEgg(CrocodileEggData eggData) {
        // Fills the lowest empty slot with a fresh, uncracked egg; returns false and stores
        // nothing when all four slots are taken.
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (eggs[slot] == null) {
                eggs[slot] = eggData;
                damageStages[slot] = 0;
                refreshBlockState();
                markChangedAndSync();
                return true;
            }
        }
        return false;
    }

    public void setEggs(List<CrocodileEggData> eggData) {
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            // List position becomes slot number: a two-egg list fills slots 0 and 1 and clears 2
            // and 3, and entries past the fourth are ignored.
            eggs[slot] = slot < eggData.size() ? eggData.get(slot) : null;
            damageStages[slot] = 0;
        }
        refreshBlockState();
        markChangedAndSync();
    }

    /**
     * The block state is not refreshed here, and refreshBlockState would skip an empty clutch
     * anyway, so the egg flags keep their old values.
     */
    public void clearEggs() {
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            eggs[slot] = null;
            damageStages[slot] = 0;
        }
        markChangedAndSync();
    }

    public boolean hasEggInSlot(int slot) {
        // Out-of-range slots report false instead of throwing, which also makes damageStage return
        // 0 for them.
        return slot >= 0 && slot < MAX_EGGS && eggs[slot] != null;
    }

    public int damageStage(int slot) {
        if (!hasEggInSlot(slot)) {
            return 0;
        }
        return damageStages[slot];
    }

    public void damageAllEggs() {
        // Only the server changes damage, and an empty clutch or a detached block entity does
        // nothing.
        if (eggCount() <= 0 || level == null || level.isClientSide) {
            return;
        }

        // Breaking eggs are counted before any stage changes, so the sound and particles reflect
        // this hit: the break sound if any egg breaks, otherwise the crack sound.
        int breakingEggCount = 0;
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (hasEggInSlot(slot) && damageStages[slot] >= MAX_DAMAGE_STAGE) {
                breakingEggCount++;
            }
        }

        boolean breaksAny = breakingEggCount > 0;
        level.playSound(
                null,
                worldPosition,
                breaksAny ? SoundEvents.TURTLE_EGG_BREAK : SoundEvents.TURTLE_EGG_CRACK,
                SoundSource.BLOCKS,
                0.8F,
                0.9F + level.random.nextFloat() * 0.2F);
        if (breaksAny && level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()),
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.25,
                    worldPosition.getZ() + 0.5,
                    breakingEggCount * 8,
                    0.3,
                    0.2,
                    0.3,
                    0.04);
        }

        // Eggs already at the last damage stage break; the rest crack one stage further.
        boolean removedAny = false;
        // Example: stages 3, 1, empty, 0 become empty, 2, empty, 1; slot 0 was breaking, so eight
        // particles were sent.
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (!hasEggInSlot(slot)) {
                continue;
            }
            if (damageStages[slot] >= MAX_DAMAGE_STAGE) {
                eggs[slot] = null;
                damageStages[slot] = 0;
                removedAny = true;
            } else {
                damageStages[slot]++;
            }
        }

        // When every egg broke, the block is removed without refreshing the state first.
        if (eggCount() <= 0) {
            level.removeBlock(worldPosition, false);
            return;
        }
        // Cracking alone changes no egg flags, so only a slot that was emptied needs a new block
        // state; the sync still sends the new stages to clients.
        if (removedAny) {
            refreshBlockState();
        }
        markChangedAndSync();
    }

    /**
     * Each present egg gets an earlier laid time, as an updated copy from CrocodileEggData. The
     * block entity is marked dirty whenever any egg exists, but no client sync is sent.
     */
    public void advanceHatchProgress(long ticks) {
        boolean changed = false;
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            if (eggs[slot] != null) {
                eggs[slot] = eggs[slot].advanceHatchProgress(ticks);
                changed = true;
            }
        }
        if (changed) {
            setChanged();
        }
    }

    private void refreshBlockState() {
        // Skipped on the client, before a level is attached, and for an empty clutch, which
        // callers remove instead.
        if (level == null || level.isClientSide || eggCount() <= 0) {
            return;
        }

        BlockState state = getBlockState();
        // If the position no longer holds a state with the egg flags, nothing is written.
        if (!state.hasProperty(CrocodileEggBlock.EGG_1)) {
            return;
        }
        // Rewrites all four flags from the slots and resets HATCH to 0 in the same update.
        level.setBlock(
                worldPosition,
                state.setValue(CrocodileEggBlock.EGG_1, hasEggInSlot(0))
                        .setValue(CrocodileEggBlock.EGG_2, hasEggInSlot(1))
                        .setValue(CrocodileEggBlock.EGG_3, hasEggInSlot(2))
                        .setValue(CrocodileEggBlock.EGG_4, hasEggInSlot(3))
                        .setValue(CrocodileEggBlock.HATCH, 0),
                Block.UPDATE_ALL);
    }

    private void markChangedAndSync() {
        // setChanged marks the data for saving; sendBlockUpdated with an unchanged state still
        // makes the server send getUpdatePacket to clients watching this block.
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, CrocodileEggBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel) || blockEntity.eggCount() <= 0) {
            return;
        }

        // HATCH is pushed back to 0 on any tick where it is non-zero.
        if (state.hasProperty(CrocodileEggBlock.HATCH) && state.getValue(CrocodileEggBlock.HATCH) != 0) {
            state = state.setValue(CrocodileEggBlock.HATCH, 0);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }

        long gameTime = level.getGameTime();
        boolean hatchedAny = false;
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            CrocodileEggData eggData = blockEntity.eggs[slot];
            // An egg hatches once the elapsed time reaches the limit: laid at 1000, it hatches on
            // the first tick at game time 145000 or later.
            if (eggData == null || gameTime - eggData.laidGameTime() < HATCH_TIME_TICKS) {
                continue;
            }

            // The slot is cleared even if spawnBaby could not create an entity, so that egg is
            // consumed.
            spawnBaby(serverLevel, pos, eggData);
            blockEntity.eggs[slot] = null;
            blockEntity.damageStages[slot] = 0;
            hatchedAny = true;
        }

        if (!hatchedAny) {
            return;
        }

        // One sound and one burst of 12 particles per tick, however many eggs hatched together.
        serverLevel.playSound(null, pos, SoundEvents.TURTLE_EGG_BREAK, SoundSource.BLOCKS, 0.8F, 0.9F + serverLevel.random.nextFloat() * 0.2F);
        serverLevel.sendParticles(
                new BlockParticleOption(
                        ParticleTypes.BLOCK,
                        ModBlocks.CROCODILE_EGG.get().defaultBlockState().setValue(CrocodileEggBlock.HATCH, 0)),
                pos.getX() + 0.5,
                pos.getY() + 0.2,
                pos.getZ() + 0.5,
                12,
                0.25,
                0.1,
                0.25,
                0.02);
        if (blockEntity.eggCount() <= 0) {
            level.removeBlock(pos, false);
        } else {
            blockEntity.refreshBlockState();
        }
    }

    private static void spawnBaby(ServerLevel level, BlockPos pos, CrocodileEggData eggData) {
        Crocodile child = ModEntities.CROCODILE.get().create(level);
        if (child == null) {
            return;
        }

        // The baby takes one allele from each parent's pair, and its variant is derived from that
        // genotype.
        CrocodileAllele first = eggData.childFirstAllele(level.random);
        CrocodileAllele second = eggData.childSecondAllele(level.random);
        child.setGenotype(first, second);
        child.setVariant(CrocodileVariant.fromGenotype(first, second));
        child.setBaby(true);
        child.setFoodPoints(Crocodile.INITIAL_FOOD);
        // Placed at the block centre, slightly raised, facing a random yaw; imprinting runs only
        // after the entity is in the world.
        child.moveTo(pos.getX() + 0.5, pos.getY() + 0.15, pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(child);
        child.imprintOnNearestMother(pos);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        ListTag eggsTag = new ListTag();
        // Only occupied slots are written, each with its slot index and damage stage, so gaps
        // between eggs survive a reload.
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            CrocodileEggData egg = eggs[slot];
            if (egg == null) {
                continue;
            }

            CompoundTag eggTag = egg.save();
            eggTag.putInt(SLOT_TAG, slot);
            eggTag.putInt(DAMAGE_STAGE_TAG, damageStages[slot]);
            eggsTag.add(eggTag);
        }
        tag.put(EGGS_TAG, eggsTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // Both arrays are cleared first, so eggs that are no longer in the tag, such as on a
        // client sync, do not linger.
        for (int slot = 0; slot < MAX_EGGS; slot++) {
            eggs[slot] = null;
        }
        Arrays.fill(damageStages, 0);

        ListTag eggsTag = tag.getList(EGGS_TAG, Tag.TAG_COMPOUND);
        // Eggs saved without a laid time take the current game time, or 0 when no level is
        // attached yet; with 0, the first server tick after game time 144000 hatches them.
        long fallbackTime = level == null ? 0L : level.getGameTime();
        BlockState state = getBlockState();
        // Used for eggs saved without their own damage stage.
        int legacyDamageStage =
                state.hasProperty(CrocodileEggBlock.HATCH) ? state.getValue(CrocodileEggBlock.HATCH) : 0;
        // At most four list entries are read. A missing slot tag falls back to the list index, an
        // out-of-range slot is skipped, and a repeated slot keeps the later entry.
        for (int index = 0; index < eggsTag.size() && index < MAX_EGGS; index++) {
            CompoundTag eggTag = eggsTag.getCompound(index);
            int slot = eggTag.contains(SLOT_TAG) ? eggTag.getInt(SLOT_TAG) : index;
            if (slot < 0 || slot >= MAX_EGGS) {
                continue;
            }

            eggs[slot] = CrocodileEggData.load(eggTag, fallbackTime);
            // Stored stages are clamped to 0..3, and tags with no stage use the block's HATCH
            // value instead.
            damageStages[slot] = Mth.clamp(
                    eggTag.contains(DAMAGE_STAGE_TAG) ? eggTag.getInt(DAMAGE_STAGE_TAG) : legacyDamageStage,
                    0,
                    MAX_DAMAGE_STAGE);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which is the full saved data without metadata, so
        // clients receive every egg and its stage.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookupProvider) {
        return saveWithoutMetadata(lookupProvider);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookupProvider) {
        // Both client paths load through loadWithComponents, which runs loadAdditional above.
        loadWithComponents(packet.getTag(), lookupProvider);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        loadWithComponents(tag, lookupProvider);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
