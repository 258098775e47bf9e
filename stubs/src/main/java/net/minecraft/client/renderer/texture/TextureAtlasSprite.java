// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite: one named image on an atlas (no pixels here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + this.name + "]";
    }
}
