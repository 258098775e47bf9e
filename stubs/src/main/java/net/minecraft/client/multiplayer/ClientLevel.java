// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's level: the server's blocks as sent, client copies of its entities and block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelDataManager;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ModelDataManager modelDataManager = new ModelDataManager();
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        super(true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    // The blocks are the server level's (the chunks the network sends).
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // No chunks are held on the client side, so a block changed on the server is seen here at
        // once, while the game's client level keeps its own chunks.
        return this.connection.getServerLevel().getBlockState(pos);
    }

    // Shown at once by the client's particle engine.
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super.addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        this.connection.getMinecraft().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(int entityId, Entity.RemovalReason reason) {
        Entity entity = getEntity(entityId);
        if (entity != null) {
            entity.remove(reason);
        }
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public ModelDataManager getModelDataManager() {
        return this.modelDataManager;
    }
}
