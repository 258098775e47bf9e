// Stand-in for net.minecraft.world.entity.decoration.PaintingVariant: a painting size in blocks and its texture id.
package net.minecraft.world.entity.decoration;

public record PaintingVariant(int width, int height, net.minecraft.resources.ResourceLocation assetId) {
}
