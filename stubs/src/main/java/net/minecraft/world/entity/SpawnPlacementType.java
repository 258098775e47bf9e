// Stand-in for net.minecraft.world.entity.SpawnPlacementType: where a natural spawn may stand.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
