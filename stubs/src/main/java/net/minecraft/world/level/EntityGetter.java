// Stand-in for net.minecraft.world.level.EntityGetter: finds entities and players by box, class, distance or UUID.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    List<? extends Player> players();

    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, entity -> !entity.isSpectator());
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    /** Boxes of entities that others cannot pass through (none of the plain ones here), near the box. */
    default List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        // Only the other entity's canBeCollidedWith decides; vanilla, given a moving entity, asks
        // that entity's canCollideWith instead.
        for (Entity other : getEntities(entity, box.inflate(1.0E-7), Entity::canBeCollidedWith)) {
            shapes.add(new VoxelShape(List.of(other.getBoundingBox())));
        }
        return shapes;
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, true);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean ignoreSpectators) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : new ArrayList<>(players())) {
            double d = player.distanceToSqr(x, y, z);
            // Here the flag only skips spectators and creative players always count; vanilla
            // always skips spectators and uses the flag to skip creative players too.
            if ((!ignoreSpectators || !player.isSpectator()) && (maxDistance < 0.0 || d < maxDistance * maxDistance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
