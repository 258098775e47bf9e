// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's level, holding client copies of the server's entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.model.data.ModelDataManager;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ModelDataManager modelDataManager = new ModelDataManager();

    public ClientLevel() {
        super(true);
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
