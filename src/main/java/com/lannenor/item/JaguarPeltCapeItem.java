package com.lannenor.item;

import com.lannenor.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/// A cape of jaguar pelt, worn in the head slot and drawn by GeckoLib. While it is worn,
/// ForgeEventBusEvents gives the wearer a jump boost.
public class JaguarPeltCapeItem extends ArmorItem implements GeoItem {
    /**
     * Helmet durability is the HELMET base times this, for example 11 × 5 = 55.
     */
    private static final int DURABILITY_MULTIPLIER = 5;

    /**
     * One armor point on the head, repaired with jaguar pelt. No vanilla layers: GeckoLib draws the
     * cape.
     */
    private static final Holder<ArmorMaterial> MATERIAL = Holder.direct(new ArmorMaterial(
            Map.of(ArmorItem.Type.HELMET, 1),
            15,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(new ItemLike[]{ModItems.JAGUAR_PELT.get()}),
            List.of(),
            0.0F,
            0.0F
    ));

    /// The provider handed to GeckoLib; the client fills it during setup, so a server never holds one.
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public JaguarPeltCapeItem(Properties properties) {
        super(
                MATERIAL,
                ArmorItem.Type.HELMET,
                properties.durability(ArmorItem.Type.HELMET.getDurability(DURABILITY_MULTIPLIER))
        );
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(renderProviderHolder.getValue());
    }

    /// The cape has no animation controllers; it follows the wearer's body.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
