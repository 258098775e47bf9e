// Stand-in for net.minecraft.world.Container: something that holds item stacks (a chest, a barrel).
package net.minecraft.world;

public interface Container {
    boolean isEmpty();
}
