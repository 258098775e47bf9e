// Stand-in for net.minecraft.server.level.ServerLevel: the server's level: ticks its entities, block entities and block ticks, sends particles.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.ServerLevelAccessor {
    private final net.minecraft.server.MinecraftServer server;

    public ServerLevel(net.minecraft.server.MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }

    /**
     * One server tick: LevelTickEvent.Pre; every entity (players between PlayerTickEvent.Pre and .Post);
     * block entity tickers; scheduled block ticks; game time + 1; LevelTickEvent.Post.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(this));
        for (net.minecraft.world.entity.Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof net.minecraft.world.entity.player.Player player) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(player));
                player.tick();
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(player));
            } else {
                entity.tick();
            }
        }
        for (net.minecraft.world.level.block.entity.BlockEntity blockEntity : new java.util.ArrayList<>(blockEntities())) {
            net.minecraft.world.level.block.state.BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
                net.minecraft.world.level.block.entity.BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
        runBlockTicks();
        setGameTime(getGameTime() + 1);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(this));
    }

    private final net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.block.Block> blockTicks =
            new net.minecraft.world.ticks.LevelTicks<>();

    public net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.block.Block> getBlockTicks() {
        return blockTicks;
    }

    /** Records the particles (count spread over the offsets, as clients would show them); returns the count. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T options, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        particles().add(new ParticleRecord(options, x, y, z, count, xDist, yDist, zDist, speed));
        return count;
    }

    /** Adds the entity; the stand-in models no riding, so it carries no passengers to add with it. */
    public void addFreshEntityWithPassengers(net.minecraft.world.entity.Entity entity) {
        addFreshEntity(entity);
    }

    /** The stand-in's levels are all on normal difficulty (2). */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(2.0F);
    }

    /** Queues a scheduled tick for the block at the position, due after the delay in game ticks. */
    public void scheduleTick(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        blockTicks.schedule(pos, block, getGameTime() + delay);
    }

    /** Runs the due scheduled block ticks on blocks that are still in place; ServerLevel.tick calls this. */
    public void runBlockTicks() {
        blockTicks.tick(getGameTime(), (pos, block) -> {
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
            if (state.is(block)) {
                state.tick(this, pos, random);
            }
        });
    }

    private final java.util.Map<Integer, BlockDestruction> blockDestruction = new java.util.LinkedHashMap<>();

    /** Shows crack stage 0..9 on a block for a breaker id; any other stage removes that breaker's overlay. */
    public void destroyBlockProgress(int breakerId, net.minecraft.core.BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            blockDestruction.remove(breakerId);
        } else {
            blockDestruction.put(breakerId, new BlockDestruction(pos.immutable(), progress));
        }
    }

    /** The stand-in's record of the crack overlays now shown, by breaker id (what clients would draw). */
    public java.util.Map<Integer, BlockDestruction> blockDestruction() {
        return java.util.Collections.unmodifiableMap(blockDestruction);
    }

    public record BlockDestruction(net.minecraft.core.BlockPos pos, int progress) {
    }
}
