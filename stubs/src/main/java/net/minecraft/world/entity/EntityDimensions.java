// Stand-in for net.minecraft.world.entity.EntityDimensions: an entity's box width, height and eye height.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions scale(float factor) {
        return fixed ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    public EntityDimensions scale(float widthFactor, float heightFactor) {
        return fixed ? this : new EntityDimensions(width * widthFactor, height * heightFactor, eyeHeight * heightFactor, false);
    }
}
