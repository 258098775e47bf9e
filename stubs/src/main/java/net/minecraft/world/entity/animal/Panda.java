// Stand-in for net.minecraft.world.entity.animal.Panda: the panda type, which the mod only tests for (no panda is spawned here).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Panda extends Animal {
    protected Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }
}
