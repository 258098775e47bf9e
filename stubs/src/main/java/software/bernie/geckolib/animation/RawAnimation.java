// Stand-in for software.bernie.geckolib.animation.RawAnimation: an ordered list of animation names, each with how it plays.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * GeckoLib's loop types also include DEFAULT, which takes the loop setting from the animation
     * file; this stub has only these three fixed kinds.
     */
    public enum LoopType {
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }

    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation then(String animationName, LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.PLAY_ONCE);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    public List<Stage> getAnimationStages() {
        return this.stages;
    }

    public List<String> getAnimationNames() {
        List<String> names = new ArrayList<>();
        for (Stage stage : this.stages) {
            names.add(stage.animationName());
        }
        return names;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RawAnimation raw && this.stages.equals(raw.stages);
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.stages;
    }
}
