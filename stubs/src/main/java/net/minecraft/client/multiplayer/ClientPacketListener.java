// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: the network's part: brings the server level's state to the client level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Level serverLevel;
    private final ClientLevel level;
    private final RandomSource random = RandomSource.create();
    private int particlesSeen;

    // Joins the server level: makes the client level, and copies what is there (the first player is this client's).
    public ClientPacketListener(Minecraft minecraft, Level serverLevel) {
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
        this.level = new ClientLevel(this);
        minecraft.setLevel(this.level);
        tick();
    }

    public Minecraft getMinecraft() {
        return this.minecraft;
    }

    public Level getServerLevel() {
        return this.serverLevel;
    }

    // Game time, entities (added, copied, removed), block entities, then the entity events and particles not yet delivered.
    public void tick() {
        this.level.setGameTime(this.serverLevel.getGameTime());
        for (Entity source : this.serverLevel.getAllEntities()) {
            Entity copy = this.level.getEntity(source.getId());
            if (copy == null) {
                copy = makeCopy(source);
                if (copy == null) {
                    continue;
                }
                this.level.addEntity(copy);
            }
            copyState(source, copy);
        }
        for (Entity copy : this.level.getAllEntities()) {
            if (this.serverLevel.getEntity(copy.getId()) == null) {
                this.level.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
            }
        }
        // Each block entity's update tag is reapplied on every tick, where the game applies one
        // only when the server sends it.
        for (BlockEntity source : new ArrayList<>(this.serverLevel.blockEntities())) {
            BlockEntity copy = this.level.getBlockEntity(source.getBlockPos());
            if (copy == null || copy.getType() != source.getType()) {
                copy = source.getType().create(source.getBlockPos(), source.getBlockState());
                this.level.setBlockEntity(copy);
            }
            copy.handleUpdateTag(source.getUpdateTag(this.serverLevel.registryAccess()), this.serverLevel.registryAccess());
        }
        for (BlockEntity copy : new ArrayList<>(this.level.blockEntities())) {
            if (this.serverLevel.getBlockEntity(copy.getBlockPos()) == null) {
                this.level.removeBlockEntity(copy.getBlockPos());
            }
        }
        List<Level.EntityEvent> events = new ArrayList<>(this.serverLevel.entityEvents());
        this.serverLevel.entityEvents().clear();
        for (Level.EntityEvent event : events) {
            Entity copy = this.level.getEntity(event.entity().getId());
            if (copy != null) {
                copy.handleEntityEvent(event.id());
            }
        }
        List<Level.ParticleRecord> particles = this.serverLevel.particles();
        for (; this.particlesSeen < particles.size(); this.particlesSeen++) {
            showParticles(particles.get(this.particlesSeen));
        }
    }

    private Entity makeCopy(Entity source) {
        if (source instanceof Player player) {
            // The first player copied becomes the local player, whoever it is; in the game the
            // local player is the one the login packet names for this connection.
            Player copy = this.minecraft.player == null
                    ? (this.minecraft.player = new LocalPlayer(this.level, player.getScoreboardName()))
                    : new RemotePlayer(this.level, player.getScoreboardName());
            copy.setId(source.getId());
            copy.setUUID(source.getUUID());
            return copy;
        }
        Entity copy = source.getType().create(this.level);
        if (copy != null) {
            copy.setId(source.getId());
            copy.setUUID(source.getUUID());
        }
        return copy;
    }

    private static void copyState(Entity source, Entity copy) {
        source.getEntityData().copyTo(copy.getEntityData());
        copy.refreshDimensions();
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.xo = source.xo;
        copy.yo = source.yo;
        copy.zo = source.zo;
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        copy.yRotO = source.yRotO;
        copy.xRotO = source.xRotO;
        copy.setDeltaMovement(source.getDeltaMovement());
        copy.setOnGround(source.onGround());
        copy.tickCount = source.tickCount;
        copy.getTags().clear();
        copy.getTags().addAll(source.getTags());
        if (source instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            livingCopy.yBodyRot = living.yBodyRot;
            livingCopy.yBodyRotO = living.yBodyRotO;
            livingCopy.yHeadRot = living.yHeadRot;
            livingCopy.yHeadRotO = living.yHeadRotO;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack held = living.getItemBySlot(slot);
                ItemStack seen = livingCopy.getItemBySlot(slot);
                if (!ItemStack.isSameItemSameComponents(seen, held) || seen.getCount() != held.getCount()) {
                    livingCopy.setItemSlot(slot, held.copy());
                }
            }
            livingCopy.getActiveEffectsMap().clear();
            for (MobEffectInstance effect : living.getActiveEffects()) {
                livingCopy.getActiveEffectsMap().put(effect.getEffect(), new MobEffectInstance(effect.getEffect(), effect.getDuration(),
                        effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            }
        }
    }

    // One particle given a velocity, or count particles spread over the offsets with speeds up to the given one.
    private void showParticles(Level.ParticleRecord record) {
        // With a count of zero the offsets become the velocity unscaled; the game multiplies them
        // by the speed first.
        if (record.count() == 0) {
            this.minecraft.particleEngine.createParticle(record.options(), record.x(), record.y(), record.z(), record.xDist(), record.yDist(), record.zDist());
            return;
        }
        for (int i = 0; i < record.count(); i++) {
            this.minecraft.particleEngine.createParticle(record.options(),
                    record.x() + this.random.nextGaussian() * record.xDist(),
                    record.y() + this.random.nextGaussian() * record.yDist(),
                    record.z() + this.random.nextGaussian() * record.zDist(),
                    this.random.nextGaussian() * record.speed(), this.random.nextGaussian() * record.speed(), this.random.nextGaussian() * record.speed());
        }
    }
}
