// Stand-in for net.minecraft.world.entity.SpawnGroupData: skeleton, members added as the mod calls them.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
