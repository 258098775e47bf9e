// Stand-in for net.minecraft.world.entity.ai.goal.BreedGoal: an animal in love walks to a partner in love and breeds.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class BreedGoal extends Goal {
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    protected final Level level;
    @Nullable
    protected Animal partner;
    private int loveTime;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speedModifier) {
        this(animal, speedModifier, animal.getClass());
    }

    public BreedGoal(Animal animal, double speedModifier, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.level = animal.level();
        this.partnerClass = partnerClass;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) {
            return false;
        }
        partner = getFreePartner();
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    /** Walks to the partner; after three seconds close together, the child is born. */
    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0) {
            breed();
        }
    }

    @Nullable
    private Animal getFreePartner() {
        Animal best = null;
        double bestDistance = Double.MAX_VALUE;
        // Takes every animal of the class in the box, while the game also filters them by
        // targeting conditions that limit range to 8 blocks.
        for (Animal other : level.getEntitiesOfClass(partnerClass, animal.getBoundingBox().inflate(8.0))) {
            if (animal.canMate(other) && animal.distanceToSqr(other) < bestDistance) {
                best = other;
                bestDistance = animal.distanceToSqr(other);
            }
        }
        return best;
    }

    protected void breed() {
        animal.spawnChildFromBreeding((ServerLevel) level, partner);
    }
}
