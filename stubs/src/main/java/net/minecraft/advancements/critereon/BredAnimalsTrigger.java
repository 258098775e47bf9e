// Stand-in for net.minecraft.advancements.critereon.BredAnimalsTrigger: fired when a player breeds two animals.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

public class BredAnimalsTrigger {
    private final List<Animal> parents = new ArrayList<>();

    /** No loaded advancement listens (their criteria here are names only), so this keeps the parents for checks. */
    public void trigger(ServerPlayer player, Animal parent, Animal partner, @Nullable AgeableMob child) {
        parents.add(parent);
        parents.add(partner);
    }

    public List<Animal> parents() {
        return parents;
    }
}
