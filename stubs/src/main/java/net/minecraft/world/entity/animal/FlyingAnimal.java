// Stand-in for net.minecraft.world.entity.animal.FlyingAnimal: marks an animal that flies.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
