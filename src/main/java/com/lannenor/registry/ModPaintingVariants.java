package com.lannenor.registry;

import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModPaintingVariants {

    private static final DeferredRegister<PaintingVariant> PAINTING_VARIANTS =
        DeferredRegister.create(ForgeRegistries.PAINTING_VARIANTS, "animalia");

    /**
     * Sizes are width then height in pixels, 16 per block: 16 by 32 is one block wide and two
     * tall.
     */
    public static final RegistryObject<PaintingVariant> CAROLUS_LINNAEUS =
        PAINTING_VARIANTS.register("carolus_linnaeus", () -> new PaintingVariant(16, 32));
    public static final RegistryObject<PaintingVariant> CHARLES_DARWIN =
        PAINTING_VARIANTS.register("charles_darwin", () -> new PaintingVariant(16, 32));
    public static final RegistryObject<PaintingVariant> JAGUAR_IN_THE_JUNGLE =
        PAINTING_VARIANTS.register("jaguar_in_the_jungle", () -> new PaintingVariant(32, 32));

    private ModPaintingVariants() {
    }

    public static void register(final IEventBus eventBus) {
        // Must run once on the mod event bus during mod construction; until then these
        // RegistryObjects stay empty.
        PAINTING_VARIANTS.register(eventBus);
    }
}
