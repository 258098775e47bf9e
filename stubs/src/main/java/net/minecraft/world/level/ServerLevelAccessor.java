// Stand-in for net.minecraft.world.level.ServerLevelAccessor: skeleton, members added as the mod calls them.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
