// Stand-in for net.minecraft.world.effect.MobEffects: the vanilla effects the mod names, registered under minecraft ids.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> JUMP = register("jump_boost", 0xFDFF84);
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", 0x88A3BE);

    private MobEffects() {
    }

    /**
     * Both get no attribute modifiers here; vanilla jump boost also raises safe fall distance.
     */
    private static Holder<MobEffect> register(String id, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id),
                new MobEffect(MobEffectCategory.BENEFICIAL, color) {
                });
    }
}
