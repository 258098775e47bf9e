// Stand-in for net.minecraft.advancements.critereon.SummonedEntityTrigger: fired when a player summons an entity.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SummonedEntityTrigger {
    private final List<Entity> summoned = new ArrayList<>();

    /** No loaded advancement listens (their criteria here are names only), so this keeps the entity for checks. */
    public void trigger(ServerPlayer player, Entity entity) {
        summoned.add(entity);
    }

    public List<Entity> summoned() {
        return summoned;
    }
}
