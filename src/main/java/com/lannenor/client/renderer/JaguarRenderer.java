/*
 * Renders jaguars, choosing a texture from age, variant and special keys. A key matches when it
 * appears among the entity's tags or equals its trimmed, lower-cased custom name. Babies have only
 * two textures, while adults check the keys in a fixed priority order.
 */
package com.lannenor.client.renderer;

import com.lannenor.client.model.JaguarGeoModel;
import com.lannenor.entity.Jaguar;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class JaguarRenderer extends AgeScaledGeoEntityRenderer<Jaguar> {
    private static final ResourceLocation JAGUAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/jaguar.png");
    private static final ResourceLocation BLACK_PANTHER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/black_panther.png");
    private static final ResourceLocation BABY_JAGUAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/baby_jaguar.png");
    private static final ResourceLocation BABY_BLACK_PANTHER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/baby_black_panther.png");
    private static final ResourceLocation PINK_PANTHER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/pink_panther.png");
    private static final ResourceLocation BEAST_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animalia", "textures/entity/mister.png");

    public JaguarRenderer(EntityRendererProvider.Context context) {
        super(context, new JaguarGeoModel());
        this.shadowRadius = 0.55F;
    }

    @Override
    public ResourceLocation getTextureLocation(Jaguar animatable) {
        return getTexture(animatable);
    }

    public static ResourceLocation getTexture(Jaguar jaguar) {
        if (jaguar.isBaby()) {
            // Babies skip the "beast" and "pink panther" keys, so only "bagheera" or the
            // BLACK_PANTHER variant can darken a cub.
            return hasTextureKey(jaguar, "bagheera") || jaguar.getVariant() == Jaguar.JaguarVariant.BLACK_PANTHER
                    ? BABY_BLACK_PANTHER_TEXTURE
                    : BABY_JAGUAR_TEXTURE;
        }
        if (hasTextureKey(jaguar, "beast")) {
            return BEAST_TEXTURE;
        }
        // Three spellings are accepted, so a name such as "Pink Panther" matches after
        // lower-casing.
        if (hasTextureKey(jaguar, "pink_panther") || hasTextureKey(jaguar, "pink panther") || hasTextureKey(jaguar, "pink _panther")) {
            return PINK_PANTHER_TEXTURE;
        }
        // Checked after "beast" and the pink keys, so a black-panther variant that carries either
        // of those keys uses that texture instead.
        if (hasTextureKey(jaguar, "bagheera") || jaguar.getVariant() == Jaguar.JaguarVariant.BLACK_PANTHER) {
            return BLACK_PANTHER_TEXTURE;
        }
        return JAGUAR_TEXTURE;
    }

    /**
     * Tag matching is exact and case-sensitive, while the custom name is trimmed and lower-cased
     * first, so " Bagheera " matches "bagheera".
     */
    private static boolean hasTextureKey(Jaguar jaguar, String key) {
        if (jaguar.getTags().contains(key)) {
            return true;
        }
        return jaguar.hasCustomName() && key.equals(jaguar.getCustomName().getString().trim().toLowerCase());
    }
}
