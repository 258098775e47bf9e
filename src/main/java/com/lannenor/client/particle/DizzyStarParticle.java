/*
 * Draws a small star sprite that circles a rhinoceros's head only while that animal is alive and
 * in its COMEDOWN behaviour state. The provider reads the three extra doubles of a spawn request
 * as entity id, orbit phase and orbit radius. Each tick the particle looks the entity up again and
 * rebuilds its position from the entity's current body yaw and height, so the ring follows the
 * animal. It removes itself once the entity is missing, dead or out of COMEDOWN, or after a fixed
 * tick cap, and it steps through its sprite frames as it ages.
 */
package com.lannenor.client.particle;

import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class DizzyStarParticle extends TextureSheetParticle {
    /**
     * Hard cap on lifetime: even if the rhinoceros stays in COMEDOWN, the star is removed on the
     * tick where its age reaches 60.
     */
    private static final int SAFETY_LIFETIME_TICKS = 60;
    private static final int SPRITE_FRAME_COUNT = 3;
    private static final int SPRITE_HOLD_TICKS = 2;
    /**
     * Four steps are needed to play three frames forward and back without repeating the end
     * frames.
     */
    private static final int SPRITE_SEQUENCE_LENGTH = 4;
    /**
     * Distance in blocks ahead of the body along its yaw, where the orbit is centred.
     */
    private static final double HEAD_FORWARD_OFFSET = 1.7;
    private static final double HEAD_HEIGHT_OFFSET = 0.35;
    /**
     * The bob uses twice the orbit angle, so the star rises and falls twice per circle.
     */
    private static final double VERTICAL_BOB_AMPLITUDE = 0.08;
    /**
     * One full circle takes about 25 ticks, since 0.2513 × 25 is roughly 2π.
     */
    private static final double ANGULAR_SPEED_RADIANS_PER_TICK = 0.2513274192810059;
    private static final float PARTICLE_SIZE = 0.15F;

    private final SpriteSet sprites;
    private final int rhinocerosId;
    private final double phase;
    private final double radius;

    /**
     * The x, y and z passed in only seed the particle, because updateOrbitPosition moves it onto
     * the orbit before the first frame.
     */
    private DizzyStarParticle(ClientLevel level, double x, double y, double z, int rhinocerosId, double phase, double radius, SpriteSet sprites) {
        super(level, x, y, z);
        this.rhinocerosId = rhinocerosId;
        this.phase = phase;
        this.radius = radius;
        this.sprites = sprites;
        this.lifetime = SAFETY_LIFETIME_TICKS;
        this.gravity = 0.0F;
        // Turning off physics keeps blocks from pushing the star off its computed path.
        this.hasPhysics = false;
        this.quadSize = PARTICLE_SIZE;
        this.updateSprite();

        // A star spawned for a missing or non-dizzy rhinoceros is dropped at once, so it never
        // shows at its raw spawn point.
        if (!this.updateOrbitPosition()) {
            this.remove();
        }
    }

    @Override
    public void tick() {
        // Saving the previous position before moving lets the renderer blend between the old and
        // new orbit points.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The post-increment compares the old age, and the orbit is then computed with the new
        // age, so angle and sprite advance every tick.
        if (this.age++ >= this.lifetime || !this.updateOrbitPosition()) {
            this.remove();
            return;
        }

        this.updateSprite();
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    private void updateSprite() {
        // Cycles the sprite frames back and forth: 0, 1, 2, 1.
        int frame = (this.age / SPRITE_HOLD_TICKS) % SPRITE_SEQUENCE_LENGTH;
        // Frame index 3 folds to 4 − 3 = 1. Ages 0–1 give 0, 2–3 give 1, 4–5 give 2, 6–7 give 1,
        // and age 8 starts again at 0.
        frame = frame < SPRITE_FRAME_COUNT ? frame : SPRITE_SEQUENCE_LENGTH - frame;
        // With 2 as the upper bound, frames 0, 1 and 2 map to the first, middle and last sprite of
        // the set.
        this.setSprite(this.sprites.get(frame, SPRITE_FRAME_COUNT - 1));
    }

    private boolean updateOrbitPosition() {
        Entity entity = this.level.getEntity(this.rhinocerosId);
        if (!(entity instanceof Rhinoceros rhinoceros) || !rhinoceros.isAlive() || rhinoceros.getBehaviorState() != RhinocerosBehaviorState.COMEDOWN) {
            return false;
        }

        // Minecraft's forward vector for yaw θ is (−sin θ, cos θ), so a yaw of 0 puts the centre
        // 1.7 blocks toward +z.
        float yawRadians = rhinoceros.yBodyRot * Mth.DEG_TO_RAD;
        double centerX = rhinoceros.getX() - Mth.sin(yawRadians) * HEAD_FORWARD_OFFSET;
        // The centre sits 0.35 above the top of the bounding box, so it rises with the entity's
        // current height.
        double centerY = rhinoceros.getY() + rhinoceros.getBbHeight() + HEAD_HEIGHT_OFFSET;
        double centerZ = rhinoceros.getZ() + Mth.cos(yawRadians) * HEAD_FORWARD_OFFSET;

        // The phase offsets each star along the ring. At age 10 the angle is phase + 2.513, about
        // 144° further around.
        double angle = this.phase + this.age * ANGULAR_SPEED_RADIANS_PER_TICK;
        double bob = Mth.sin((float) (angle * 2.0)) * VERTICAL_BOB_AMPLITUDE;
        // Cosine on x and sine on z trace a horizontal circle of the given radius around the head
        // centre.
        this.setPos(
                centerX + Math.cos(angle) * this.radius,
                centerY + bob,
                centerZ + Math.sin(angle) * this.radius
        );
        return true;
    }

    /**
     * The spawn request's velocity slots carry the entity id, phase and radius, and Mth.floor
     * turns the id back into an int.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double rhinocerosId, double phase, double radius) {
            return new DizzyStarParticle(level, x, y, z, Mth.floor(rhinocerosId), phase, radius, this.sprites);
        }
    }
}
