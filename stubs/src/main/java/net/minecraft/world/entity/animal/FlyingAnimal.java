// Stand-in for net.minecraft.world.entity.animal.FlyingAnimal: skeleton, members added as the mod calls them.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
