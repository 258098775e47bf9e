// Stand-in for net.minecraft.world.phys.Vec2: skeleton, members added as the mod calls them.
package net.minecraft.world.phys;

public class Vec2 {
}
