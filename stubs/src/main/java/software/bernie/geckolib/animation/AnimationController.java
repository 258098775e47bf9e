// Stand-in for software.bernie.geckolib.animation.AnimationController: runs its handler each frame and plays the RawAnimation it sets, stage by stage.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        STOPPED
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private int transitionLength;
    private double animationSpeed = 1.0;
    private RawAnimation currentRawAnimation;
    private RawAnimation pendingAnimation;
    private boolean needsReset;
    private State state = State.STOPPED;
    private double elapsed;
    private double lastTick = Double.NaN;
    private String currentAnimationName;
    private boolean finished;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTicks;
        this.handler = handler;
    }

    public AnimationController(T animatable, String name, AnimationStateHandler<T> handler) {
        this(animatable, name, 0, handler);
    }

    public String getName() {
        return this.name;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public void setAnimation(RawAnimation animation) {
        this.pendingAnimation = animation;
    }

    public void forceAnimationReset() {
        this.needsReset = true;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    public double getAnimationSpeed() {
        return this.animationSpeed;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public int getTransitionLength() {
        return this.transitionLength;
    }

    public boolean hasAnimationFinished() {
        return this.finished;
    }

    public State getAnimationState() {
        return this.state;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    // The name of the stage playing now (null when stopped or still blending in).
    public String getCurrentAnimationName() {
        return this.currentAnimationName;
    }

    // Runs the handler, then advances the animation to `tick`; lengthTicks gives each animation's length in ticks.
    public void process(AnimationState<T> animationState, double tick, ToDoubleFunction<String> lengthTicks) {
        // Only time, state and stage name are tracked here; GeckoLib's controller also samples the
        // current animation's keyframes and applies them to the model's bones, which this stub
        // never touches.
        double delta = Double.isNaN(this.lastTick) ? 0 : Math.max(0, tick - this.lastTick);
        this.lastTick = tick;
        this.pendingAnimation = null;
        PlayState result = this.handler.handle(animationState.withController(this));
        if (result == PlayState.STOP || this.pendingAnimation == null) {
            stop();
            return;
        }
        if (this.needsReset || this.state == State.STOPPED || !this.pendingAnimation.equals(this.currentRawAnimation)) {
            this.currentRawAnimation = this.pendingAnimation;
            this.needsReset = false;
            this.elapsed = 0;
            this.finished = false;
            this.state = this.transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
        } else {
            this.elapsed += delta * this.animationSpeed;
        }
        if (this.state == State.TRANSITIONING) {
            if (this.elapsed < this.transitionLength) {
                this.currentAnimationName = null;
                return;
            }
            this.state = State.RUNNING;
        }
        locateStage(this.elapsed - (this.transitionLength > 0 ? this.transitionLength : 0), lengthTicks);
    }

    private void locateStage(double time, ToDoubleFunction<String> lengthTicks) {
        List<RawAnimation.Stage> stages = this.currentRawAnimation.getAnimationStages();
        for (RawAnimation.Stage stage : stages) {
            this.currentAnimationName = stage.animationName();
            double length = lengthTicks.applyAsDouble(stage.animationName());
            if (stage.loopType() == RawAnimation.LoopType.LOOP || time < length) {
                this.finished = false;
                return;
            }
            time -= length;
        }
        this.finished = true;
        RawAnimation.Stage last = stages.isEmpty() ? null : stages.get(stages.size() - 1);
        if (last == null || last.loopType() == RawAnimation.LoopType.PLAY_ONCE) {
            this.currentAnimationName = null;
        }
    }

    private void stop() {
        this.state = State.STOPPED;
        this.currentAnimationName = null;
        this.finished = true;
    }
}
