// Stand-in for net.minecraft.client.renderer.block.ModelBlockRenderer: writes a block model's faces (a unit cube) to a consumer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    // Full sky and block light: the stand-in's levels are lit at 15 everywhere.
    static final int FULL_BRIGHT = 0xF000F0;
    // The four corners of each face of the unit cube: down, up, north, south, west, east.
    private static final float[][] FACES = {
        {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
        {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
        {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    public void tesselateWithoutAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
            VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay, ModelData modelData,
            RenderType renderType) {
        // Model, state, level and render type are ignored and a full-bright unit cube is drawn;
        // Minecraft tesselates the model's quads with light from the level and skips hidden faces
        // when checkSides is set.
        renderCube(poseStack.last(), consumer, FULL_BRIGHT, packedOverlay);
    }

    static void renderCube(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay) {
        for (int face = 0; face < FACES.length; face++) {
            float[] corners = FACES[face];
            for (int corner = 0; corner < 4; corner++) {
                consumer.addVertex(pose, corners[corner * 3], corners[corner * 3 + 1], corners[corner * 3 + 2])
                        .setColor(-1)
                        .setUv(corner == 1 || corner == 2 ? 1 : 0, corner >= 2 ? 1 : 0)
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]);
            }
        }
    }
}
