// Stand-in for net.minecraft.world.level.Level: a map of block states (air by default), block entities, entities and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import net.minecraft.world.level.border.WorldBorder;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));

    /** The stand-in has one dimension per level; every level made so far is the overworld. */
    public net.minecraft.resources.ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside build height also read as air here; vanilla gives void air there.
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Stores the state (air removes it), keeps the block entity in step with the block, and tells the old block. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            existing.setRemoved();
            blockEntities.remove(key);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        // Flags only pass on to the neighbours here: shape updates always run, though vanilla
        // skips them under flag 16. Vanilla also notifies neighbours under flag 1 and clients
        // under flag 2, runs the old block's onRemove and the new block's onPlace, and refuses
        // positions outside build height; none of that happens here.
        updateNeighbourShapes(key, state, flags);
        return true;
    }

    /** Each neighbour re-checks its shape against the new state; one that turns to air is broken. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated == neighbor) {
                continue;
            }
            if (updated.isAir() && !neighbor.isAir()) {
                // A neighbour broken this way always drops its item and the chain of updates has
                // no depth limit; vanilla suppresses drops under flag 32 and stops after 512
                // levels.
                destroyBlock(neighborPos, true);
            } else {
                setBlock(neighborPos, updated, flags);
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // The block always becomes air here, whereas vanilla leaves the position's fluid behind,
        // such as the water of a waterlogged block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block, dropping its item when asked (server only). */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && !isClientSide) {
            // One of the block's own item drops here, whereas vanilla rolls the block's loot
            // table, so a melon there drops slices rather than itself.
            Item item = state.getBlock().asItem();
            if (item != Items.AIR) {
                Block.popResource(this, pos, new ItemStack(item));
            }
        }
        // A block holding water (seagrass) leaves its water behind.
        BlockState remains = state.getFluidState().isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState();
        return setBlock(pos, remains, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos key = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(this);
        blockEntities.put(key, blockEntity);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Every block entity in the level, in placing order. */
    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    public boolean isLoaded(BlockPos pos) {
        // Every position inside build height counts as loaded, since no chunk is ever unloaded
        // here.
        return !isOutsideBuildHeight(pos);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /**
     * This does nothing here, whereas vanilla sends the change to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * This does nothing here, whereas vanilla plays the event's sound or particles.
     */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    // ---- entities

    /** Adds an entity to the level; it then ticks with the level. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    public final void entityRemoved(Entity entity) {
        if (entities.remove(entity)) {
            entity.onRemovedFromLevel();
        }
    }

    /** A copy of the entity list, so ticking may add or remove entities. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Queues a status event for the entity's client copies (the server copy does not handle it). */
    public void broadcastEntityEvent(Entity entity, byte id) {
        if (entityEvents.size() >= 4096) {
            entityEvents.remove(0);
        }
        entityEvents.add(new EntityEvent(entity, id));
    }

    private final List<EntityEvent> entityEvents = new ArrayList<>();

    /** The stand-in's queue of entity events not yet delivered (the newest 4096 are kept); the client side reads and clears it. */
    public List<EntityEvent> entityEvents() {
        return entityEvents;
    }

    public record EntityEvent(Entity entity, byte id) {
    }

    private final List<ParticleRecord> particles = new ArrayList<>();

    /** Every particle shown in this level so far, in order (what a client would draw). */
    public List<ParticleRecord> particles() {
        return particles;
    }

    /** One particle call: count is 0 for a single particle given a velocity (addParticle). */
    public record ParticleRecord(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                                 int count, double xDist, double yDist, double zDist, double speed) {
    }

    public void addParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        // Particles are recorded on either side here, whereas a vanilla server level ignores
        // addParticle and only a client draws it.
        particles.add(new ParticleRecord(options, x, y, z, 0, xSpeed, ySpeed, zSpeed, 1.0));
    }

    /** Sounds are no-ops in the stand-in. */
    public void playSound(@Nullable Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }

    @Nullable
    private net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;

    /** One biome for the whole level: plains unless set. */
    @Override
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        if (biome == null) {
            biome = net.minecraft.core.registries.BuiltInRegistries.BIOME.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
        }
        return biome;
    }

    public void setBiome(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        this.biome = biome;
    }

    /** Whether a living, non-spectating player is within the range of the point. */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (Player player : players()) {
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(x, y, z) < range * range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the ray cell by cell from its start and returns the first block or fluid shape it meets
     * (as the context counts them), else a miss at the end point.
     */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom();
        net.minecraft.world.phys.Vec3 delta = context.getTo().subtract(from);
        int x = net.minecraft.util.Mth.floor(from.x);
        int y = net.minecraft.util.Mth.floor(from.y);
        int z = net.minecraft.util.Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            net.minecraft.world.phys.BlockHitResult hit = clipCell(context, pos, from, delta);
            if (hit != null) {
                return hit;
            }
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (next > 1.0) {
                break;
            }
            if (next == tMaxX) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (next == tMaxY) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        // The miss face ignores the ray's vertical part: a straight-down ray gives EAST here,
        // whereas vanilla takes the nearest direction of the reversed ray and gives UP.
        net.minecraft.core.Direction face = Math.abs(delta.x) >= Math.abs(delta.z)
                ? (delta.x > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST)
                : (delta.z > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH);
        return net.minecraft.world.phys.BlockHitResult.miss(context.getTo(), face, BlockPos.containing(context.getTo()));
    }

    @Nullable
    private net.minecraft.world.phys.BlockHitResult clipCell(ClipContext context, BlockPos pos, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 delta) {
        List<AABB> boxes = new ArrayList<>(context.getBlockShape(getBlockState(pos), this, pos).toAabbs());
        boxes.addAll(context.getFluidShape(getFluidState(pos), this, pos).toAabbs());
        double bestT = Double.MAX_VALUE;
        net.minecraft.core.Direction bestFace = null;
        double[] start = {from.x, from.y, from.z};
        double[] d = {delta.x, delta.y, delta.z};
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            double enter = Double.NEGATIVE_INFINITY;
            double exit = Double.POSITIVE_INFINITY;
            int enterAxis = -1;
            for (int axis = 0; axis < 3; axis++) {
                if (d[axis] == 0.0) {
                    if (start[axis] < min[axis] || start[axis] > max[axis]) {
                        enter = Double.POSITIVE_INFINITY;
                    }
                    continue;
                }
                double t1 = (min[axis] - start[axis]) / d[axis];
                double t2 = (max[axis] - start[axis]) / d[axis];
                if (Math.min(t1, t2) > enter) {
                    enter = Math.min(t1, t2);
                    enterAxis = axis;
                }
                exit = Math.min(exit, Math.max(t1, t2));
            }
            double t = Math.max(0.0, enter);
            if (enter <= exit && exit >= 0.0 && t <= 1.0 && t < bestT) {
                bestT = t;
                bestFace = switch (enterAxis) {
                    case 0 -> d[0] > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
                    case 1 -> d[1] > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
                    default -> d[2] > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
                };
            }
        }
        if (bestFace == null) {
            return null;
        }
        return new net.minecraft.world.phys.BlockHitResult(from.add(delta.scale(bestT)), bestFace, pos, bestT == 0.0);
    }

    private final GameRules gameRules = new GameRules();

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    private final WorldBorder worldBorder = new WorldBorder();

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Game events reach vibration listeners in the game; the stand-in has none, so this is a no-op. */
    public void gameEvent(@javax.annotation.Nullable net.minecraft.world.entity.Entity entity,
            net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, net.minecraft.core.BlockPos pos) {
    }
}
