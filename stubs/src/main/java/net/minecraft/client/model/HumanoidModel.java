// Stand-in for net.minecraft.client.model.HumanoidModel: the model of a humanoid body (and of armor worn on it).
package net.minecraft.client.model;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends EntityModel<T> {
}
