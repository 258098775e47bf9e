package com.lannenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModPaintingVariants {

    private static final DeferredRegister<PaintingVariant> PAINTING_VARIANTS =
        DeferredRegister.create(Registries.PAINTING_VARIANT, "animalia");

    /**
     * Sizes are width then height in blocks: 1 by 2 is one block wide and two tall. The asset id
     * names the painting's texture.
     */
    public static final DeferredHolder<PaintingVariant, PaintingVariant> CAROLUS_LINNAEUS =
        PAINTING_VARIANTS.register("carolus_linnaeus", () -> new PaintingVariant(1, 2, ResourceLocation.fromNamespaceAndPath("animalia", "carolus_linnaeus")));
    public static final DeferredHolder<PaintingVariant, PaintingVariant> CHARLES_DARWIN =
        PAINTING_VARIANTS.register("charles_darwin", () -> new PaintingVariant(1, 2, ResourceLocation.fromNamespaceAndPath("animalia", "charles_darwin")));
    public static final DeferredHolder<PaintingVariant, PaintingVariant> JAGUAR_IN_THE_JUNGLE =
        PAINTING_VARIANTS.register("jaguar_in_the_jungle", () -> new PaintingVariant(2, 2, ResourceLocation.fromNamespaceAndPath("animalia", "jaguar_in_the_jungle")));

    private ModPaintingVariants() {
    }

    public static void register(final IEventBus eventBus) {
        // Must run once on the mod event bus during mod construction; until then these
        // holders stay unbound.
        PAINTING_VARIANTS.register(eventBus);
    }
}
