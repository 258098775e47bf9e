// Stand-in for net.minecraft.world.entity.MobCategory: which spawn cap an entity counts toward.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
