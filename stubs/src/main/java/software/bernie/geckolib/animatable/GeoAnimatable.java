// Stand-in for software.bernie.geckolib.animatable.GeoAnimatable: an object animated by its registered controllers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    // The animation clock in ticks; by default wall time (20 ticks a second).
    default double getTick(Object object) {
        return System.nanoTime() / 50_000_000.0;
    }
}
