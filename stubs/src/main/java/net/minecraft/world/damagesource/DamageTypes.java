// Stand-in for net.minecraft.world.damagesource.DamageTypes: the vanilla damage kinds, each registered with a plain DamageType.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> IN_FIRE = register("in_fire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire");
    ResourceKey<DamageType> LAVA = register("lava");
    ResourceKey<DamageType> HOT_FLOOR = register("hot_floor");
    ResourceKey<DamageType> DROWN = register("drown");
    ResourceKey<DamageType> FALL = register("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall");
    ResourceKey<DamageType> STALAGMITE = register("stalagmite");
    ResourceKey<DamageType> MAGIC = register("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");
    ResourceKey<DamageType> ARROW = register("arrow");
    ResourceKey<DamageType> TRIDENT = register("trident");

    /**
     * Vanilla only creates keys and loads types from data; here a type is registered whose msgId
     * is the path, unlike vanilla's (in_fire uses inFire).
     */
    private static ResourceKey<DamageType> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, id, new DamageType(name));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }
}
