/*
 * Client-only registration for the "animalia" mod: it registers entity and block-entity renderers
 * and the dizzy-star particle sprite set. During client setup it installs a lazily built armor
 * renderer for the jaguar pelt cape and hooks the elephant step handler to the stomp camera shake.
 * It also adds two item properties to the water dagger that model overrides can read. "charged" is
 * 1 while the holder is in water or a bubble column with this exact stack in a hand, and "active"
 * additionally requires the hydrodynamic effect.
 */
package com.lannenor.client;

import com.lannenor.client.particle.DizzyStarParticle;
import com.lannenor.client.renderer.CrocodileEggRenderer;
import com.lannenor.client.renderer.CrocodileRenderer;
import com.lannenor.client.renderer.ElephantRenderer;
import com.lannenor.client.renderer.HippoRenderer;
import com.lannenor.client.renderer.JaguarRenderer;
import com.lannenor.client.renderer.MohoRenderer;
import com.lannenor.client.renderer.RhinocerosRenderer;
import com.lannenor.client.renderer.armor.JaguarPeltCapeRenderer;
import com.lannenor.entity.elephant.ElephantClientPresentation;
import com.lannenor.item.JaguarPeltCapeItem;
import com.lannenor.registry.ModBlockEntities;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModParticles;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * The subscriber is limited to the client distribution, so these renderer classes are not wired up
 * on a dedicated server.
 */
@EventBusSubscriber(modid = "animalia", value = Dist.CLIENT)
public final class ClientEventBusEvents {
    /**
     * Holds only static handlers and is never instantiated.
     */
    private ClientEventBusEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.JAGUAR.get(), JaguarRenderer::new);
        event.registerEntityRenderer(ModEntities.CROCODILE.get(), CrocodileRenderer::new);
        event.registerEntityRenderer(ModEntities.HIPPO.get(), HippoRenderer::new);
        event.registerEntityRenderer(ModEntities.RHINOCEROS.get(), RhinocerosRenderer::new);
        event.registerEntityRenderer(ModEntities.ELEPHANT.get(), ElephantRenderer::new);
        event.registerEntityRenderer(ModEntities.MOHO.get(), MohoRenderer::new);
        // The renderer factory ignores its context and builds a new CrocodileEggRenderer each time
        // the factory is invoked.
        event.registerBlockEntityRenderer(ModBlockEntities.CROCODILE_EGG.get(), context -> new CrocodileEggRenderer());
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.DIZZY_STAR.get(), DizzyStarParticle.Provider::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, which
        // matters for the shared ItemProperties registry.
        event.enqueueWork(() -> {
            // The cast throws ClassCastException if the registered item is not a
            // JaguarPeltCapeItem.
            JaguarPeltCapeItem cape = (JaguarPeltCapeItem) ModItems.JAGUAR_PELT_CAPE.get();
            cape.renderProviderHolder.setValue(new GeoRenderProvider() {
                private GeoArmorRenderer<?> renderer;

                @Override
                public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    T entity,
                    ItemStack stack,
                    EquipmentSlot slot,
                    HumanoidModel<T> original) {
                    // Built once on first request and then reused for every entity, slot and
                    // stack; the original model passed in is ignored.
                    if (this.renderer == null) {
                        this.renderer = new JaguarPeltCapeRenderer();
                    }
                    return this.renderer;
                }
            });
            ElephantClientPresentation.registerStepHandler(ElephantStompCameraShake::triggerStep);

            ItemProperties.register(
                ModItems.WATER_DAGGER.get(),
                ResourceLocation.fromNamespaceAndPath("animalia", "charged"),
                (stack, level, entity, seed) -> isHeldInWater(stack, entity) ? 1.0F : 0.0F
            );
            ItemProperties.register(
                ModItems.WATER_DAGGER.get(),
                ResourceLocation.fromNamespaceAndPath("animalia", "active"),
                (stack, level, entity, seed) -> isHeldInWater(stack, entity) && entity.hasEffect(ModMobEffects.HYDRODYNAMIC) ? 1.0F : 0.0F
            );
        });
    }

    /**
     * Compares by identity, so only the very stack instance in the main hand or off hand counts;
     * an equal copy elsewhere does not.
     */
    private static boolean isHeldInWater(ItemStack stack, LivingEntity entity) {
        return entity != null
            && entity.isInWaterOrBubble()
            && (entity.getMainHandItem() == stack || entity.getOffhandItem() == stack);
    }
}
