// Stand-in for com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator: passes vertices on, with UVs taken from their position in the decal pose.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SheetedDecalTextureGenerator implements VertexConsumer {
    private final VertexConsumer delegate;
    private final Matrix4f inverse;
    private final float textureScale;

    public SheetedDecalTextureGenerator(VertexConsumer delegate, PoseStack.Pose pose, float textureScale) {
        this.delegate = delegate;
        this.inverse = new Matrix4f(pose.pose()).invert();
        this.textureScale = textureScale;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vector3f local = this.inverse.transformPosition(x, y, z, new Vector3f());
        // UVs always come from local x and z, whatever the normal; Minecraft's generator picks the
        // projection from the vertex normal.
        this.delegate.addVertex(x, y, z).setUv(local.x * this.textureScale, local.z * this.textureScale);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        this.delegate.setColor(argb);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        this.delegate.setOverlay(packedOverlay);
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        this.delegate.setLight(packedLight);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        this.delegate.setNormal(x, y, z);
        return this;
    }
}
