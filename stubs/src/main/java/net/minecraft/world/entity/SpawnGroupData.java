// Stand-in for net.minecraft.world.entity.SpawnGroupData: data shared by the members of a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
