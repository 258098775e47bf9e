// Stand-in for net.minecraft.advancements.CriteriaTriggers: the vanilla criterion triggers the mod fires.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.BredAnimalsTrigger;
import net.minecraft.advancements.critereon.SummonedEntityTrigger;

public final class CriteriaTriggers {
    public static final SummonedEntityTrigger SUMMONED_ENTITY = new SummonedEntityTrigger();
    public static final BredAnimalsTrigger BRED_ANIMALS = new BredAnimalsTrigger();
}
